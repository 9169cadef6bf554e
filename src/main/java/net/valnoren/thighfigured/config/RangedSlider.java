package net.valnoren.thighfigured.config;

import java.math.BigInteger;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/// A slider over [min, max] that shows its value and hands each new value on in the option's own type.
public class RangedSlider extends AbstractSliderButton {
    private final Object like;
    private final double min;
    private final double max;
    private final Consumer<Object> onChange;

    public RangedSlider(int x, int y, int w, int h, Object value, Double min, Double max, Consumer<Object> onChange) {
        super(x, y, w, h, Component.empty(), (((Number) value).doubleValue() - min) / (max - min));
        this.like = value;
        this.min = min;
        this.max = max;
        this.onChange = onChange;
        updateMessage();
    }

    /// The value at the slider's position, in the type of the option's value.
    private Object current() {
        double d = Math.clamp(min + value * (max - min), min, max);
        return switch (like) {
            case Integer ignored -> (int) Math.round(d);
            case Float ignored -> (float) d;
            case BigInteger ignored -> BigInteger.valueOf(Math.round(d));
            default -> d;
        };
    }

    @Override
    protected void updateMessage() {
        Object current = current();
        setMessage(Component.literal(current instanceof Double || current instanceof Float
                ? String.format(Locale.ROOT, "%.2f", current) : current.toString()));
    }

    @Override
    protected void applyValue() {
        onChange.accept(current());
    }
}

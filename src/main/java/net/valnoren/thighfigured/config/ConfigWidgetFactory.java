package net.valnoren.thighfigured.config;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.valnoren.thighfigured.config.schema.SchemaOption;

/// Names, values and the edit boxes of the config screen's rows.
public final class ConfigWidgetFactory {
    private ConfigWidgetFactory() {
    }

    /// The key's translation in the game's language, or the fallback where there is none.
    public static String displayName(String translationKey, String fallbackName) {
        String translated = Component.translatable(translationKey).getString();
        return translated.equals(translationKey) ? fallbackName : translated;
    }

    public static boolean isValueDefault(SchemaOption opt) {
        return Objects.equals(opt.getter().get(), opt.defaultGetter().get());
    }

    /// True for the number types that the screen edits.
    public static boolean isNumeric(Object value) {
        return value instanceof Integer || value instanceof Double || value instanceof Float || value instanceof BigInteger;
    }

    /// An enum constant as words in title case (`VERY_FANCY` → "Very Fancy"), anything else as its text.
    public static String formatValue(Object value) {
        if (!(value instanceof Enum<?> constant)) return String.valueOf(value);
        return Arrays.stream(constant.name().split("_"))
                .map(word -> word.charAt(0) + word.substring(1).toLowerCase())
                .collect(Collectors.joining(" "));
    }

    /// An edit box whose text, where it parses as the value's own type, goes to the setter.
    public static EditBox createPlainEditBox(Font font, Consumer<Object> setter, Object value,
                                             int x, int y, int w, int h, Runnable onChange) {
        return createEditBox(font, String.valueOf(value), text -> parse(text, value), setter, x, y, w, h, onChange);
    }

    /// As [#createPlainEditBox], for a number that must lie within [min, max].
    public static EditBox createNumericEditBox(Font font, Consumer<Object> setter, Double min, Double max, Object value,
                                               int x, int y, int w, int h, Runnable onChange) {
        return createEditBox(font, String.valueOf(value), text -> parse(text, value).filter(number -> {
            double d = ((Number) number).doubleValue();
            return d >= min && d <= max;
        }), setter, x, y, w, h, onChange);
    }

    /// An edit box for "#RRGGBB", whose valid colours go to the setter.
    public static EditBox createColorEditBox(Font font, Consumer<Object> setter, ConfigColor color,
                                             int x, int y, int w, int h, Runnable onChange) {
        return createEditBox(font, color.toString(), ConfigColor::parse, setter, x, y, w, h, onChange);
    }

    /// Starts the box with its text before it gets its responder, so that opening the screen counts as no change.
    private static EditBox createEditBox(Font font, String text, Function<String, Optional<?>> parser, Consumer<Object> setter,
                                         int x, int y, int w, int h, Runnable onChange) {
        EditBox box = new EditBox(font, x, y, w, h, Component.empty());
        box.setMaxLength(Integer.MAX_VALUE);
        box.setValue(text);
        box.setResponder(typed -> parser.apply(typed).ifPresent(parsed -> {
            setter.accept(parsed);
            onChange.run();
        }));
        return box;
    }

    /// The text as a value of the same type as `like`, or empty where it does not parse as one.
    private static Optional<Object> parse(String text, Object like) {
        try {
            return Optional.of(switch (like) {
                case Integer ignored -> Integer.valueOf(text);
                case Double ignored -> Double.valueOf(text);
                case Float ignored -> Float.valueOf(text);
                case BigInteger ignored -> new BigInteger(text);
                default -> text;
            });
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}

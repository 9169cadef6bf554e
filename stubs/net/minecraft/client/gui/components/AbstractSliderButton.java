// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/// A slider whose `value`, 0 to 1, follows the mouse's x on a click or a drag.
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(MouseButtonEvent event) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        setValueFromMouse(event.x());
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Math.clamp((mouseX - (getX() + 4)) / (getWidth() - 8), 0.0, 1.0);
        if (value != old) applyValue();
        updateMessage();
    }

    /**
     * Draws plain filled rectangles with an 8-pixel handle where the game draws the slider's
     * sprites, and this stub has no keyboard handling, unlike the game's slider, which arrow keys
     * move.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        g.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF3C3C3C);
        int handleX = getX() + (int) (value * (getWidth() - 8));
        g.fill(handleX, getY(), handleX + 8, getY() + getHeight(), isMouseOver(mouseX, mouseY) ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }
}

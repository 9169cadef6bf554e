/*
 * Keeps the colour as hue, saturation and brightness, and makes RGB from them only through
 * chosen(). The popup is not a screen: its owner must forward keys, typed characters, presses,
 * drags and releases to it, and must call render each frame. Dragging rewrites the hex box, and
 * typing a valid hex moves the markers, so both show one colour. Done and Enter pass the colour to
 * onPick and then run onClose; Cancel runs only onClose.
 */
package net.valnoren.thighfigured.config.screen;

import java.awt.Color;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.valnoren.thighfigured.config.ConfigColor;

/// A colour picker drawn over the config screen: a saturation/brightness square for the chosen hue, a hue strip, a
/// swatch, a "#RRGGBB" field, and Done and Cancel.
public class ColorPickerPopup {
    private static final int PANEL_WIDTH = 170;
    private static final int PANEL_HEIGHT = 140;
    private static final int PADDING = 8;
    private static final int SQUARE_SIZE = 100;
    private static final int HUE_WIDTH = 12;
    private static final int ENTER_KEY = 257;

    /**
     * Records the area the drag began in; that area stays in force while the mouse wanders outside
     * it.
     */
    private enum Drag { SQUARE, HUE }

    private final Consumer<ConfigColor> onPick;
    private final Runnable onClose;
    private final int left;
    private final int top;
    private final int hueLeft;
    private final EditBox hexBox;
    private final Button doneButton;
    private final Button cancelButton;
    /**
     * Each of these three fields ranges from 0 to 1, the range java.awt.Color uses for HSB.
     */
    private float hue;
    private float saturation;
    private float brightness;
    /**
     * This is null while no press that began in the square or the strip is held.
     */
    private Drag dragging;

    public ColorPickerPopup(int screenWidth, int screenHeight, Font font, ConfigColor current, Consumer<ConfigColor> onPick, Runnable onClose) {
        this.onPick = onPick;
        this.onClose = onClose;
        // Centres the fixed panel: on a 640 by 360 screen, left is 235 and top is 110.
        this.left = (screenWidth - PANEL_WIDTH) / 2;
        this.top = (screenHeight - PANEL_HEIGHT) / 2;
        // The square spans left+8 to left+107, and the strip starts one padding further, at
        // left+116.
        this.hueLeft = left + PADDING * 2 + SQUARE_SIZE;
        int bottomRowY = top + PADDING * 2 + SQUARE_SIZE;
        // The HSB fields are set first. The responder is attached after setValue, so opening the
        // popup fires nothing.
        moveTo(current);
        hexBox = new EditBox(font, left + PADDING, bottomRowY, 66, 16, Component.empty());
        // Seven characters fit '#' and six hex digits.
        hexBox.setMaxLength(7);
        hexBox.setValue(current.toString());
        // A valid hex moves the picker; the picker's own colour is skipped so that black or grey keeps its hue.
        hexBox.setResponder(text -> ConfigColor.parse(text).filter(color -> !color.equals(chosen())).ifPresent(this::moveTo));
        hexBox.setFocused(true);
        doneButton = Button.builder(Component.literal("Done"), button -> done())
                .bounds(left + 80, bottomRowY, 40, 16).build();
        cancelButton = Button.builder(Component.literal("Cancel"), button -> onClose.run())
                .bounds(left + 124, bottomRowY, 38, 16).build();
    }

    private void moveTo(ConfigColor color) {
        float[] hsb = Color.RGBtoHSB(color.getRGB() >> 16 & 0xFF, color.getRGB() >> 8 & 0xFF, color.getRGB() & 0xFF, null);
        hue = hsb[0];
        saturation = hsb[1];
        brightness = hsb[2];
    }

    private ConfigColor chosen() {
        // HSBtoRGB puts an opaque alpha in the top byte, which the ConfigColor constructor masks
        // off.
        return new ConfigColor(Color.HSBtoRGB(hue, saturation, brightness));
    }

    private void done() {
        onPick.accept(chosen());
        onClose.run();
    }

    public boolean keyPressed(KeyEvent event) {
        // Enter confirms wherever the focus is; every other key goes to the hex box.
        if (event.key() == ENTER_KEY) {
            done();
            return true;
        }
        return hexBox.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return hexBox.charTyped(event);
    }

    /// Takes a click inside the panel; a click outside is left to the screen, which closes the popup.
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x();
        double y = event.y();
        if (!within(x, y, left, top, PANEL_WIDTH, PANEL_HEIGHT)) return false;
        // The square is tested before the strip, and a press anywhere else in the panel clears the
        // drag.
        dragging = within(x, y, left + PADDING, top + PADDING, SQUARE_SIZE, SQUARE_SIZE) ? Drag.SQUARE
                : within(x, y, hueLeft, top + PADDING, HUE_WIDTH, SQUARE_SIZE) ? Drag.HUE : null;
        if (dragging != null) return mouseDragged(event);
        // Cancel is tried only if Done did not take the press. The panel consumes the press either
        // way, so it never reaches the screen behind.
        if (!doneButton.mouseClicked(event, doubleClick)) cancelButton.mouseClicked(event, doubleClick);
        return true;
    }

    /// Picks the colour under the mouse in the square or the strip that the click began in.
    public boolean mouseDragged(MouseButtonEvent event) {
        if (dragging == null) return true;
        // Dividing by SQUARE_SIZE - 1 maps the last pixel to 1, so x = left + 8 + 99 gives 1.0.
        // The clamp pins a drag that leaves the area to its edge.
        float across = (float) Math.clamp((event.x() - left - PADDING) / (SQUARE_SIZE - 1), 0.0, 1.0);
        float down = (float) Math.clamp((event.y() - top - PADDING) / (SQUARE_SIZE - 1), 0.0, 1.0);
        if (dragging == Drag.SQUARE) {
            saturation = across;
            brightness = 1 - down;
        } else {
            hue = down;
        }
        // Setting the text runs the responder, but the parsed colour equals chosen() and is
        // skipped. Dragging to black therefore does not reset the hue to 0.
        hexBox.setValue(chosen().toString());
        return true;
    }

    public boolean mouseReleased() {
        dragging = null;
        return true;
    }

    private static boolean within(double x, double y, int left, int top, int width, int height) {
        // The test is half-open: x counts from left up to left + width - 1.
        return x >= left && y >= top && x < left + width && y < top + height;
    }

    public void render(GuiGraphicsExtractor g, int screenWidth, int screenHeight, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, screenWidth, screenHeight, 0x80000000);
        g.fill(left - 1, top - 1, left + PANEL_WIDTH + 1, top + PANEL_HEIGHT + 1, 0xFF5A5A5A);
        g.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF181818);

        int squareLeft = left + PADDING;
        int squareTop = top + PADDING;
        // Each pass draws one column of the square, fading from full brightness to black, and one
        // row of the hue strip. OR-ing in 0xFF000000 makes both opaque.
        for (int i = 0; i < SQUARE_SIZE; i++) {
            int column = 0xFF000000 | Color.HSBtoRGB(hue, i / (SQUARE_SIZE - 1f), 1);
            g.fillGradient(squareLeft + i, squareTop, squareLeft + i + 1, squareTop + SQUARE_SIZE, column, 0xFF000000);
            g.fill(hueLeft, squareTop + i, hueLeft + HUE_WIDTH, squareTop + i + 1, 0xFF000000 | Color.HSBtoRGB(i / (SQUARE_SIZE - 1f), 1, 1));
        }
        // Markers on the chosen point and hue
        int markX = squareLeft + Math.round(saturation * (SQUARE_SIZE - 1));
        // Reverses the mapping in mouseDragged, so the marker sits where the drag left it.
        int markY = squareTop + Math.round((1 - brightness) * (SQUARE_SIZE - 1));
        g.fill(markX - 2, markY - 2, markX + 3, markY + 3, 0xFFFFFFFF);
        g.fill(markX - 1, markY - 1, markX + 2, markY + 2, 0xFF000000 | chosen().getRGB());
        int hueY = squareTop + Math.round(hue * (SQUARE_SIZE - 1));
        g.fill(hueLeft - 1, hueY - 1, hueLeft + HUE_WIDTH + 1, hueY + 1, 0xFFFFFFFF);

        int swatchLeft = hueLeft + HUE_WIDTH + PADDING;
        // The swatch runs from left + 136 to left + 162 and is 26 high, making a square.
        g.fill(swatchLeft, squareTop, left + PANEL_WIDTH - PADDING, squareTop + 26, 0xFF000000 | chosen().getRGB());

        hexBox.extractRenderState(g, mouseX, mouseY, delta);
        doneButton.extractRenderState(g, mouseX, mouseY, delta);
        cancelButton.extractRenderState(g, mouseX, mouseY, delta);
    }
}

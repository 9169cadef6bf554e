/*
 * Offers Save, Discard and Cancel in one row. Save and Discard only run the caller's callbacks,
 * and those callbacks decide which screen comes next; Cancel puts the parent back with its edits
 * untouched.
 */
package net.valnoren.thighfigured.config.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/// Asks what to do with unsaved changes: save them, discard them, or go back to editing (Cancel or Escape).
public class ConfirmDiscardScreen extends Screen {
    /**
     * The screen that onClose shows again.
     */
    private final Screen parent;
    private final Runnable onSave;
    private final Runnable onDiscard;

    public ConfirmDiscardScreen(Screen parent, Runnable onSave, Runnable onDiscard) {
        super(Component.literal("Unsaved Changes"));
        this.parent = parent;
        this.onSave = onSave;
        this.onDiscard = onDiscard;
    }

    @Override
    protected void init() {
        // Three 100-wide buttons with 4-pixel gaps are centred on the screen, so a width of 640
        // puts them at x 166, 270 and 374.
        int y = height / 2;
        addRenderableWidget(Button.builder(Component.literal("Save"), button -> onSave.run())
                .bounds(width / 2 - 154, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Discard"), button -> onDiscard.run())
                .bounds(width / 2 - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(width / 2 + 54, y, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The title sits 40 pixels and the message 24 pixels above the buttons, and both are drawn
        // before super draws the widgets.
        g.centeredText(font, title, width / 2, height / 2 - 40, 0xFFFFFFFF);
        g.centeredText(font, "There are unsaved changes. Save them before closing?", width / 2, height / 2 - 24, 0xFFC8C8C8);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    /// Back to the config screen, edits kept.
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}

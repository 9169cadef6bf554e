// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/// A one-line text field: typing appends while it is focused, Backspace deletes, and the responder hears every
/// change of the text, setValue's included.
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused()) return false;
        // Appends at the end, with no cursor and no check on allowed characters, unlike the game's
        // field.
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace (GLFW key 259) is handled here, whereas the game's field also takes
        // arrows, Delete and the clipboard.
        if (!visible || !isFocused() || event.key() != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF000000);
        g.text(font, isFocused() ? value + "_" : value, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0, true);
    }
}

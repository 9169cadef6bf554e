package net.valnoren.thighfigured.config.screen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/// Plays the game's part for a test: opens a screen as the game does and hands it input at the places that the last
/// frame drew things, drawing a new frame after each input as the game's window does.
final class Player {
    static final int ESCAPE = 256;
    static final int BACKSPACE = 259;

    final Minecraft minecraft = new Minecraft();
    /**
     * Tests compare the screen after closing to this one by identity.
     */
    final Screen parent = new Screen(Component.literal("Parent")) {
    };
    GuiGraphicsExtractor frame;

    Player(TestConfig config) {
        open(new ConfigScreen(parent, config));
    }

    void open(Screen screen) {
        minecraft.gui.setScreen(screen);
        // The mouse is off the screen, so the first frame hovers nothing.
        render(-1, -1);
    }

    void render(int mouseX, int mouseY) {
        frame = minecraft.renderFrame(mouseX, mouseY);
    }

    boolean shows(String text) {
        return frame.texts().stream().anyMatch(drawn -> drawn.text().equals(text));
    }

    /// Where the last frame drew the text.
    GuiGraphicsExtractor.Text find(String text) {
        return frame.texts().stream().filter(drawn -> drawn.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("The frame does not show " + text + ": " + frame.texts()));
    }

    /// The widgets on the row whose label is the given text.
    List<AbstractWidget> row(String label) {
        // A label's text is drawn 8px below its row's top and a row is 24px tall: text at y 58
        // means widgets at y 50 to 73.
        int rowTop = find(label).y() - 8;
        return minecraft.screen.children().stream().filter(widget -> widget.getY() >= rowTop && widget.getY() < rowTop + 24).toList();
    }

    <T extends AbstractWidget> T widget(String label, Class<T> type) {
        return row(label).stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    Button button(String label, String message) {
        return row(label).stream().filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(message))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    void click(AbstractWidget widget) {
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    /// Clicks where the last frame drew the text.
    void click(String text, int button) {
        GuiGraphicsExtractor.Text drawn = find(text);
        // One pixel in, so that the point falls inside the text and not on its edge.
        click(drawn.x() + 1, drawn.y() + 1, button);
    }

    void click(double x, double y, int button) {
        minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
        // The click may have closed the screen, leaving none to get the release.
        if (minecraft.screen != null) minecraft.screen.mouseReleased(new MouseButtonEvent(x, y, button));
        // Drawn at the click point, so the frame shows what the mouse now hovers.
        render((int) x, (int) y);
    }

    void type(String text) {
        // Code points, so that a character outside the Basic Multilingual Plane arrives as one
        // event.
        text.codePoints().forEach(codePoint -> minecraft.screen.charTyped(new CharacterEvent(codePoint)));
        render(-1, -1);
    }

    void key(int key) {
        minecraft.screen.keyPressed(new KeyEvent(key));
        render(-1, -1);
    }

    void scroll(double amount) {
        // The centre of the 640x360 screen, inside the scrolling content.
        minecraft.screen.mouseScrolled(320, 180, 0, amount);
        render(-1, -1);
    }
}

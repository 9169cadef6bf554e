package net.valnoren.thighfigured.config.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/// Says that saved changes need the game restarted or the world reloaded, and offers to do it now or later.
public class RestartPromptScreen extends Screen {
    private final Screen parent;
    private final boolean gameRestart;
    private final Runnable onRestart;

    public RestartPromptScreen(Screen parent, boolean gameRestart, Runnable onRestart) {
        super(Component.literal(gameRestart ? "Restart Required" : "World Reload Required"));
        this.parent = parent;
        this.gameRestart = gameRestart;
        this.onRestart = onRestart;
    }

    @Override
    protected void init() {
        int y = height / 2;
        addRenderableWidget(Button.builder(Component.literal(gameRestart ? "Restart now" : "Reload world"), button -> onRestart.run())
                .bounds(width / 2 - 104, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Later"), button -> onClose())
                .bounds(width / 2 + 4, y, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        String message = gameRestart ? "Some changes take effect once the game restarts."
                : "Some changes take effect once the world is reloaded.";
        g.centeredText(font, title, width / 2, height / 2 - 40, 0xFFFFFFFF);
        g.centeredText(font, message, width / 2, height / 2 - 24, 0xFFC8C8C8);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    /// Back to the screen behind the config screen; the change waits for a later restart.
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}

// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.input;

/// A key press, by the game's key code: Escape 256, Enter 257, Backspace 259.
public record KeyEvent(int key) {
    public boolean isEscape() {
        return key == 256;
    }
}

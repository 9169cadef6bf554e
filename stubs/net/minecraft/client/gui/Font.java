// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

/// The game's text font, here a java.awt font of about the game's size, that GuiGraphicsExtractor draws with.
public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);

    public int width(String text) {
        return (int) Math.ceil(awtFont.getStringBounds(text, new FontRenderContext(null, false, false)).getWidth());
    }
}

// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/// One frame of the GUI: paints ARGB colours onto an image in GUI pixels, and keeps the strings that it drew inside
/// the scissor, tooltips included, so that a frame can be shown, saved or asked what it shows.
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<Text> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
    }

    public BufferedImage image() {
        return image;
    }

    /// The strings that the frame drew, where it drew them.
    public List<Text> texts() {
        return texts;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /// Vertical gradient from the top colour to the bottom colour.
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        graphics.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.setClip(new Rectangle(x1, y1, x2 - x1, y2 - y1));
    }

    public void disableScissor() {
        graphics.setClip(null);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (graphics.getClip() != null && !graphics.getClip().contains(x, y)) return;
        texts.add(new Text(text, x, y));
        graphics.setFont(font.awtFont);
        if (shadow) {
            graphics.setColor(new Color((color & 0xFF000000) | (color & 0xFCFCFC) >> 2, true));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 7);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    /// Draws the tooltip's lines in a box beside the mouse.
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        int width = lines.stream().mapToInt(line -> font.width(line.getString())).max().orElse(0);
        int left = x + 12;
        int top = y - 12;
        fill(left - 3, top - 3, left + width + 3, top + lines.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            text(font, lines.get(i).getString(), left, top + i * 10, 0xFFFFFFFF, true);
        }
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, List.of(text), Optional.empty(), x, y);
    }

    public record Text(String text, int x, int y) {
    }
}

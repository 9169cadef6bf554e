package net.valnoren.thighfigured.config;

import java.util.HexFormat;
import java.util.Optional;

/// An RGB colour value, written and read as "#RRGGBB".
public record ConfigColor(int rgb) {
    public ConfigColor {
        rgb &= 0xFFFFFF;
    }

    /// The colour as 0xRRGGBB.
    public int getRGB() {
        return rgb;
    }

    /// Reads "#RRGGBB"; empty where the text is no such colour.
    public static Optional<ConfigColor> parse(String text) {
        if (!text.matches("#[0-9a-fA-F]{6}")) return Optional.empty();
        return Optional.of(new ConfigColor(HexFormat.fromHexDigits(text, 1, 7)));
    }

    @Override
    public String toString() {
        return "#%06X".formatted(rgb);
    }
}

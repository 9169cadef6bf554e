package net.valnoren.thighfigured.config;

import java.util.List;

import net.valnoren.thighfigured.config.schema.SchemaNode;

/// A config that another mod hands to the config screen, generated over that mod's own fields.
public interface GeneratedConfig {
    String titleTranslationKey();

    String titleFallback();

    List<SchemaNode> schema();

    /// The screen's accent colour, as 0xRRGGBB.
    int accentColor();

    /// Writes the current values to the mod's config file.
    void save();
}

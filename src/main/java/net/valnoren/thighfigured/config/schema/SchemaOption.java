package net.valnoren.thighfigured.config.schema;

import java.util.function.Consumer;
import java.util.function.Supplier;

/// One field of the config, read and written through its getter and setter; `min` and `max` are null when the field
/// is unbounded.
public record SchemaOption(String path, String translationKey, String fallbackName, String tooltipKey,
                           Supplier<Object> getter, Consumer<Object> setter, Supplier<Object> defaultGetter,
                           Double min, Double max, RestartType restartType) implements SchemaNode {
}

package net.valnoren.thighfigured.config.schema;

import java.util.List;
import java.util.function.Supplier;

/// A list field: `getter` gives the live list, which the screen edits in place; `min` and `max` bound numeric items
/// and are null when they are unbounded.
public record SchemaList(String path, String translationKey, String fallbackName, String tooltipKey,
                         Supplier<List<Object>> getter, Supplier<List<Object>> defaultGetter,
                         Supplier<Object> newItemSupplier, Double min, Double max,
                         RestartType restartType) implements SchemaNode {
}

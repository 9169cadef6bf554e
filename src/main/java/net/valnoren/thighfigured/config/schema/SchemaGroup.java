package net.valnoren.thighfigured.config.schema;

import java.util.List;

/// A foldable group of nodes.
public record SchemaGroup(String path, String translationKey, String fallbackName, String tooltipKey,
                          List<SchemaNode> children, boolean expandedByDefault) implements SchemaNode {
}

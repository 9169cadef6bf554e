package net.valnoren.thighfigured.config.schema;

/// A titled divider between options.
public record SchemaSection(String name) implements SchemaNode {
}

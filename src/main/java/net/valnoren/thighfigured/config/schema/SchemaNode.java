package net.valnoren.thighfigured.config.schema;

/// One node of a config's schema, as the config screen lists it.
public sealed interface SchemaNode permits SchemaSection, SchemaOption, SchemaGroup, SchemaList {
}

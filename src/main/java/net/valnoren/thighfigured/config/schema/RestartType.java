package net.valnoren.thighfigured.config.schema;

/// What a change to a field needs before it takes effect.
public enum RestartType {
    NONE,
    WORLD,
    GAME
}

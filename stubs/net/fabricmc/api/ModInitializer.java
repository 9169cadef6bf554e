// Stand-in for Fabric Loader, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.fabricmc.api;

/// A mod's main entrypoint, named under "main" in its fabric.mod.json; the loader calls it once at start.
public interface ModInitializer {
    void onInitialize();
}

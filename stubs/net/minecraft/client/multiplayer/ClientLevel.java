// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.multiplayer;

/// The loaded world; here only whether there is one counts.
public class ClientLevel {
}

// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.input;

/// A typed character, as its code point.
public record CharacterEvent(int codepoint) {
}

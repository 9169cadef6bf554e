// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client.input;

/// A mouse button at a point in GUI pixels; button 0 is the left, 1 the right.
public record MouseButtonEvent(double x, double y, int button) {
}

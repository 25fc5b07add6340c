// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

/** A key the player presses; each press is one click, taken back one at a time. */
public class KeyMapping {
    private final String name;
    /** The keyboard key (a GLFW key code) that clicks it, see Options.press. */
    final int key;
    private int clicks;

    /** The category only matters to the game's controls screen. */
    public KeyMapping(String name, int key, Category category) { this.name = name; this.key = key; }

    public String getName() { return name; }
    public void click() { clicks++; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.fromNamespaceAndPath("minecraft", "movement"));
    }
}

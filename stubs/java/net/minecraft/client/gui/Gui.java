// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.gui;

/** Holds the open screen, if any. */
public class Gui {
    private Object screen;

    public Object screen() { return screen; }
    public void setScreen(Object screen) { this.screen = screen; }
}

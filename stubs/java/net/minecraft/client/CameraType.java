// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }
}

// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** The player presses a keyboard key (a GLFW key code): each mapping bound to it gets a click. */
    public void press(int key) {
        for (KeyMapping mapping : keyMappings) if (mapping.key == key) mapping.click();
    }

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}

// Stand-in for Minecraft 1.20.1's Options (not available here): only the members this mod calls.
package net.minecraft.client;

/** Client settings. */
public class Options {

    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType */
    public void setCameraType(CameraType type) {
        this.cameraType = type;
    }
}

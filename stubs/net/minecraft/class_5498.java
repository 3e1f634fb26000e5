// Stand-in for the host (Minecraft): Perspective, first person or one of the two third-person views.
package net.minecraft;

public enum class_5498 {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean ego;
    private final boolean vorne;

    class_5498(boolean ego, boolean vorne) {
        this.ego = ego;
        this.vorne = vorne;
    }

    public boolean method_31034() { return ego; }

    /** Host side: the camera looks at the player's face. */
    public boolean vonVorne() { return vorne; }
}

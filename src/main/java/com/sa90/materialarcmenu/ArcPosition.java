package com.sa90.materialarcmenu;

/**
 * Enum holding the appropriate positions for which the menu can appear.
 */
public enum ArcPosition {
    /**
     * Integer codes are matched by fromValue, so each constant needs its own value.
     */
    ARC_LEFT(0),
    ARC_RIGHT(1);

    int value;

    ArcPosition(int value) { this.value = value; }

    /**
     * Returns the Enum equivalent of the integer value of the position.
     * @param value integer value to convert
     * @return the enum value for the appropriate location
     */
    public static ArcPosition fromValue(int value) {
        for (ArcPosition location : ArcPosition.values()) {
            if (location.value == value) {
                return location;
            }
        }

        // Unknown codes fall back to the left position; for example, 5 gives ARC_LEFT.
        return ArcPosition.ARC_LEFT;
    }
}

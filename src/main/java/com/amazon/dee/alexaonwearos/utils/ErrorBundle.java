package com.amazon.dee.alexaonwearos.utils;

import android.os.Bundle;

/**
 * ErrorBundle helps constructing bundle for error screen
 */
public final class ErrorBundle {
    private ErrorBundle() {
    }

    /**
     * Creates the bundle for the error screen.
     *
     * @param screenType ScreenType to be rendered
     * @param exitDMid   id stored under "parentId"
     * @param className  name of the calling class
     * @return ErrorBundle
     */
    public static Bundle createErrorBundle(String screenType, int exitDMid, String className) {
        // exitDMid is stored under "parentId". All three keys are always present, even when a
        // string argument is null.
        Bundle extras = new Bundle();
        extras.putString("screenType", screenType);
        extras.putInt("parentId", exitDMid);
        extras.putString("className", className);
        return extras;
    }
}

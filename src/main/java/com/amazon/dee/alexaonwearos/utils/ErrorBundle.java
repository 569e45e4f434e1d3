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
     * @param parentId   id stored under "parentId"
     * @param className  name of the calling class
     * @return ErrorBundle
     */
    public static Bundle createErrorBundle(String screenType, int parentId, String className) {
        // parentId is stored under "parentId". All three keys are always present, even when a
        // string argument is null.
        Bundle extras = new Bundle();
        extras.putString("screenType", screenType);
        extras.putInt("parentId", parentId);
        extras.putString("className", className);
        return extras;
    }
}

package com.android.tools.r8;

/**
 * Stand-in for the outline helper that the R8 shrinker writes into a build; no package serves it.
 */
public final class GeneratedOutlineSupport {

    private GeneratedOutlineSupport() {
    }

    public static StringBuilder outline0(String text) {
        return new StringBuilder(text);
    }
}

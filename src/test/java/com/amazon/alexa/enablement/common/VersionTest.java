/*
 * Checks Version parsing from dotted text, its numeric comparisons, and that malformed text throws
 * IllegalArgumentException.
 */
package com.amazon.alexa.enablement.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.amazon.alexa.enablement.common.api.Version;

import org.junit.Test;

public class VersionTest {

    @Test
    public void parsesAndCompares() {
        Version version = Version.fromString("1.10.2");
        assertEquals(new Version(1, 10, 2), version);
        // Parts compare as numbers: 10 beats 9 in the minor place, though as text "1.10.2" sorts
        // before "1.9.9".
        assertTrue(version.isGreaterThan(new Version(1, 9, 9)));
        assertTrue(version.isLessThan(new Version(2, 0, 0)));
        assertTrue(version.isEqualTo(Version.of(1, 10, 2)));
    }

    @Test
    public void refusesMalformedVersions() {
        assertThrows(IllegalArgumentException.class, () -> Version.fromString("1.2x3"));
        // A pre-release suffix is refused like any other stray character.
        assertThrows(IllegalArgumentException.class, () -> Version.fromString("1.2.3-beta"));
    }
}

/*
 * Checks that isNewerVersion compares dot-separated segments as numbers: 1.10 is newer than 1.9,
 * and a version with an extra segment is newer. Equal versions, or a null on either side, are not
 * newer.
 */
package AppHolder.core.common.Scope.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionUtilsTest {

    @Test
    fun comparesSegmentByNumber() {
        assertTrue(VersionUtils.isNewerVersion("1.2", "1.2.1"))
        assertTrue(VersionUtils.isNewerVersion("1.9", "1.10"))
        assertFalse(VersionUtils.isNewerVersion("1.10", "1.9"))
        assertFalse(VersionUtils.isNewerVersion("1.2.1", "1.2"))
        assertFalse(VersionUtils.isNewerVersion("1.2.0", "1.2.0"))
        assertFalse(VersionUtils.isNewerVersion(null, "1.0"))
        assertFalse(VersionUtils.isNewerVersion("1.0", null))
    }
}

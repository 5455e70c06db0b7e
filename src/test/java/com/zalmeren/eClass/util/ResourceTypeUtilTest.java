/*
 * Maps a file extension to a numeric kind through ResourceTypeUtil. Matching ignores case, and an
 * extension that still has its dot, or null, gives -1.
 */
package com.zalmeren.eClass.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The playback screens pick how to show a courseware file from its extension. */
public class ResourceTypeUtilTest {

    @Test
    public void extensionGivesTheKindOfSource() {
        // "JPG" matching as 1 shows that upper-case extensions are accepted.
        assertEquals(1, ResourceTypeUtil.checkResourceTypeByPostfix("JPG"));
        assertEquals(2, ResourceTypeUtil.checkResourceTypeByPostfix("mp4"));
        assertEquals(3, ResourceTypeUtil.checkResourceTypeByPostfix("pptx"));
        assertEquals(5, ResourceTypeUtil.checkResourceTypeByPostfix("pdf"));
        assertEquals(113, ResourceTypeUtil.checkResourceTypeByPostfix("wav"));
        // The dot must already be stripped: ".jpg" is not recognised.
        assertEquals(-1, ResourceTypeUtil.checkResourceTypeByPostfix(".jpg"));
        assertEquals(-1, ResourceTypeUtil.checkResourceTypeByPostfix(null));
    }
}

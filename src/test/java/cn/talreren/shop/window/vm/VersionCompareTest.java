/*
 * Checks that AppViewModel.compareVersion weighs each dot-separated part as a number (1.10 is
 * newer than 1.9.9, 2.0 than 1.99.99), treats a missing trailing part as zero, and ranks an extra
 * nonzero part as newer.
 */
package cn.talreren.shop.window.vm;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * W48: the newer-version check compares versions part by part as numbers.
 */
public class VersionCompareTest {

    @Test
    public void versionsAreComparedPartByPart() {
        assertTrue(AppViewModel.compareVersion("1.10", "1.9.9") > 0);
        assertTrue(AppViewModel.compareVersion("1.9.9", "1.10") < 0);
        assertTrue(AppViewModel.compareVersion("2.0", "1.99.99") > 0);
        assertEquals(0, AppViewModel.compareVersion("1.2", "1.2.0"));
        assertTrue(AppViewModel.compareVersion("1.2.1", "1.2") > 0);
    }
}

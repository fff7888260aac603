/*
 * Loads OriginalLinuxClassConfiguration through AppshareTestSupport.load and checks it against the
 * virtual display. It reports unavailable off Linux and hands out one NativeServices object for
 * capturer, mouse capturer, toolbar, compressor and change detector, unless a property names
 * another toolbar class; destroy reaches the toolbar. The second test drives that object through
 * capture, change detection, pixel access, compression, flush, mouse and toolbar, reading native
 * calls back from the record.
 */
package com.ibm.rtc.meetings.appshare;

import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.desktop;
import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;
import com.ibm.sametime.appshare.host.linux.NativeToolbar;
import com.ibm.wkplc.appshare.host.linux.NativeServices;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * OriginalLinuxClassConfiguration and the NativeServices behind its roles, loaded as
 * the example host loads them.
 */
class OriginalLinuxClassConfigurationTest {

	private static final String NAME = OriginalLinuxClassConfiguration.class.getName();

	@Test
	void availabilityRolesOverrideAndDestroy() throws Exception {
		desktop();
		// A non-Linux system name gives availability 0 with reason 3 and no toolbar.
		ClassConfiguration other = AppshareTestSupport.load(NAME, "Windows 10", new Properties());
		assertEquals(List.of(0, 3), List.of(other.getAvailability(), other.getAvailabilityReason()));
		assertNull(other.getToolbar());

		// Upper-case LINUX is still taken as Linux and reports availability 2, reason 0.
		ClassConfiguration config = AppshareTestSupport.load(NAME, "LINUX", new Properties());
		assertEquals(List.of(2, 0), List.of(config.getAvailability(), config.getAvailabilityReason()));
		Object services = config.getCapturer();
		assertTrue(services instanceof NativeServices);
		// Each role must be the very same object as the capturer, not just another NativeServices.
		for (Object role : new Object[] { config.getMouseCapturer(), config.getToolbar(), config.getCompressor(),
				config.getChangeDetector() }) {
			assertSame(services, role);
		}

		Properties props = new Properties();
		// Naming NativeToolbar under ClassConfiguration.TOOLBAR swaps only that role; the capturer
		// is still checked to be NativeServices.
		props.setProperty(ClassConfiguration.TOOLBAR, NativeToolbar.class.getName());
		ClassConfiguration replaced = AppshareTestSupport.load(NAME, "Linux", props);
		assertTrue(replaced.getToolbar() instanceof NativeToolbar);
		assertTrue(replaced.getCapturer() instanceof NativeServices);
		record();
		replaced.getToolbar().init("Sharing", "Stop", "Prefs", "Help", "Leave", true);
		// destroy on the configuration reaches the replaced toolbar, which records
		// nativeDestroyToolbar after its six-argument init.
		replaced.destroy();
		assertEquals(List.of("nativeInitToolbar Sharing|Stop|Prefs|Help|Leave|true", "nativeDestroyToolbar"),
				record());
	}

	@Test
	void capturesDifferencesPngPixelsFlushMouseAndToolbar() throws Exception {
		desktop();
		ClassConfiguration config = AppshareTestSupport.load(NAME, "Linux", new Properties());
		Neighbors all = new Neighbors(true, true, true, true);
		ASImage first = config.getCapturer().getScreenCapture(0, 0, 4, 3);
		ASImage same = config.getCapturer().getScreenCapture(0, 0, 4, 3);
		// Two captures of an unchanged frame give no difference, returned as null.
		assertNull(config.getChangeDetector().getDifference(first, same, all));
		desktop(2, "window 101 0 10 20 300 200 - Editor");
		ASImage next = config.getCapturer().getScreenCapture(0, 0, 4, 3);
		ImageDifference diff = config.getChangeDetector().getDifference(first, next, all);
		// Changing the frame number changes the whole 4x3 capture, so all four sides are reported
		// changed.
		assertTrue(diff.isNorthChanged() && diff.isSouthChanged() && diff.isEastChanged() && diff.isWestChanged());

		// The value the native side is expected to give pixel (2,1): 2*7 + 1*13 + 101 = 128 with
		// full alpha, that is 0xFF000080.
		int pixel = 0xFF000000 | (2 * 7 + 1 * 13 + 101);
		assertEquals(pixel, first.getPixel(2, 1));
		// getPixels is row-major with width 4, so it has 4*3 = 12 entries and pixel (2,1) sits at
		// index 1*4 + 2 = 6.
		assertEquals(12, first.getPixels().length);
		assertEquals(pixel, first.getPixels()[1 * 4 + 2]);
		assertNotNull(config.getCompressor().compressImage(first));
		// After flush the pixel data is gone: getPixel gives 0, getPixels gives null, and the
		// compressor returns null for the image.
		first.flush();
		assertEquals(0, first.getPixel(2, 1));
		assertNull(first.getPixels());
		assertNull(config.getCompressor().compressImage(first));

		assertEquals(33, config.getMouseCapturer().getCurrentPosition().getX());
		assertArrayEquals(new byte[] { 0x47, 0x49, 0x46, 0x38 }, config.getMouseCapturer().getCursorImage(true));
		record();
		// Through NativeServices the toolbar records only the first two labels, whereas
		// NativeToolbar records all six arguments.
		config.getToolbar().init("Sharing", "Stop", "Prefs", "Help", "Leave", true);
		config.getToolbar().setVisible(true);
		// The display's pressed line lists buttons 2 and 5, so 2 is pressed and 3 is not.
		assertTrue(config.getToolbar().isButtonPressed(2));
		assertFalse(config.getToolbar().isButtonPressed(3));
		config.destroy();
		assertEquals(List.of("nativeInitToolbar Sharing|Stop", "nativeSetToolbarVisible true", "nativeDestroyToolbar"),
				record());
	}
}

/*
 * Gives the screen-sharing tests one way to drive and observe the native side. desktop and display
 * write the virtual display file the native code reads, record reads and empties the file the
 * native code appends its calls to, and load goes through AppshareHost.load. The check methods
 * replay one scripted scenario against any tracker, capturer or mouse capturer, rewriting the
 * display between calls, so each Linux and Mac implementation is held to the same expectations.
 */
package com.ibm.rtc.meetings.appshare;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.AppTracker;
import com.ibm.collaboration.realtime.appshare.host.AppshareHost;
import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Shared by the screen-sharing tests: writes the virtual display file (STAPPSHARE_DISPLAY, set by
 * surefire), reads the native record file (STAPPSHARE_RECORD), loads configurations as the
 * example host does, and holds the checks the Linux and Mac classes share.
 */
public final class AppshareTestSupport {

	/**
	 * Path.of throws NullPointerException when the variable is unset, so the class fails to
	 * initialise unless the test runner sets both variables.
	 */
	public static final Path DISPLAY = Path.of(System.getenv("STAPPSHARE_DISPLAY"));
	public static final Path RECORD = Path.of(System.getenv("STAPPSHARE_RECORD"));

	private AppshareTestSupport() {
	}

	/** Writes a display: screen 200x100 at the frame given, window 101 as given, the rest fixed. */
	public static void desktop(int frame, String window101) throws IOException {
		// Each string is one display item. Window 101's line is passed in so callers can change
		// its state, geometry or icon while the rest stays fixed. The frame number ending the
		// screen line is what the capture checks move from 1 to 2 to signal new screen content.
		display("screen 200 100 " + frame, window101, "window 102 0 50 60 100 80 - -",
				"window 103 1 0 0 10 10 - Minimised", "monitor DP-1 0 0 1024 768 1",
				"monitor HDMI-2 1024 0 800 600 0 fail", "monitor DP-3 1824 0 640 480 0", "pointer 33 44",
				"cursor 0x2a 47494638", "pressed 2 5");
	}

	public static void desktop() throws IOException {
		// Frame 1, with window 101 in state 0 at 10,20, sized 300x200, an icon given as hex digits
		// and the title Editor.
		desktop(1, "window 101 0 10 20 300 200 89504e47 Editor");
	}

	public static void display(String... lines) throws IOException {
		// Files.write replaces the whole file, so each call must describe the complete display.
		Files.write(DISPLAY, Arrays.asList(lines));
	}

	/** The native record since the last call (which empties it). */
	public static List<String> record() throws IOException {
		// A missing file means nothing was recorded since the last call, which gives an empty
		// list. Deleting the file afterwards makes the next call see only newer native calls.
		List<String> lines = Files.exists(RECORD) ? Files.readAllLines(RECORD) : new ArrayList<String>();
		Files.deleteIfExists(RECORD);
		return lines;
	}

	public static ClassConfiguration load(String className, String os, Properties props) throws Exception {
		return AppshareHost.load(className, os, props);
	}

	public static void assertArea(CaptureArea area, int x, int y, int w, int h) {
		// Comparing lists reports all four values in one failure message.
		assertEquals(List.of(x, y, w, h), List.of(area.getX(), area.getY(), area.getWidth(), area.getHeight()));
	}

	public static void assertUpdate(Update u, int mode, int x, int y, int w, int h) {
		assertNotNull(u);
		assertEquals(List.of(mode, x, y, w, h), List.of(u.getMode(), u.getX(), u.getY(), u.getWidth(), u.getHeight()));
	}

	/** Window 101 moved, resized, minimised once, restored, paused, gone, back. */
	public static void checkTracking(AppTracker tracker) throws IOException {
		// The icon field is a dash here, so only geometry and state matter.
		desktop(1, "window 101 0 10 20 300 200 - Editor");
		// Nothing is tracked yet, so there is no update.
		assertNull(tracker.getUpdate());
		assertArea(tracker.prepareToTrack(1, 101), 10, 20, 300, 200);
		// Right after prepareToTrack, nothing differs from the area it returned.
		assertNull(tracker.getUpdate());
		desktop(1, "window 101 0 15 25 300 200 - Editor");
		assertUpdate(tracker.getUpdate(), 0, 15, 25, 300, 200);
		desktop(1, "window 101 0 15 25 400 300 - Editor");
		assertUpdate(tracker.getUpdate(), 0, 15, 25, 400, 300);
		// An update is reported once; polling again without a display change gives null.
		assertNull(tracker.getUpdate());
		desktop(1, "window 101 1 15 25 400 300 - Editor");
		// State 1 yields mode 1 with an all-zero area, and only once, as the next poll shows.
		assertUpdate(tracker.getUpdate(), 1, 0, 0, 0, 0);
		assertNull(tracker.getUpdate());
		desktop(1, "window 101 0 15 25 400 300 - Editor");
		assertUpdate(tracker.getUpdate(), 0, 15, 25, 400, 300);
		// After doNotTrack, display changes produce no update and the tracked area stays at the
		// last one seen, 15,25 400x300, until prepareToTrack takes the new geometry.
		tracker.doNotTrack();
		desktop(1, "window 101 0 0 0 50 40 - Editor");
		assertNull(tracker.getUpdate());
		assertArea(tracker.getCurrentlyTrackedCaptureArea(), 15, 25, 400, 300);
		assertArea(tracker.prepareToTrack(1, 101), 0, 0, 50, 40);
		desktop(1, "window 101 2 0 0 50 40 - Editor");
		// Unlike state 1, state 2 repeats mode 2 on every poll until the state goes back to 0.
		assertUpdate(tracker.getUpdate(), 2, 0, 0, 0, 0);
		assertUpdate(tracker.getUpdate(), 2, 0, 0, 0, 0);
		desktop(1, "window 101 0 0 0 50 40 - Editor");
		assertUpdate(tracker.getUpdate(), 0, 0, 0, 50, 40);
	}

	/** Bandwidth, quality and parameters reach native code; updates follow the frame; area changes. */
	public static void checkCapturing(LightweightCapturer capturer, EffectiveNetworkBandwidth bandwidth)
			throws IOException {
		desktop();
		// Empties the record so the final list holds only the calls made below.
		record();
		bandwidth.setBandwidth(300);
		capturer.setQualityLevel(4);
		Properties params = new Properties();
		params.setProperty("quality", "4");
		capturer.setScreenSharingProperties(new AppshareHostingParameters(params));
		capturer.startCapturing(0, 0, 20, 10);
		// With the last argument true, an image comes back even though nothing changed; with
		// false, the result is null until the frame changes.
		assertNotNull(capturer.getImageUpdate(0, 0, 20, 10, true));
		assertNull(capturer.getImageUpdate(0, 0, 20, 10, false));
		assertFalse(capturer.hasImageChanged(0, 0, 20, 10, 0));
		// The change from frame 1 to 2 is what hasImageChanged reports. After getImageUpdate takes
		// that change, hasImageChanged reports no change again.
		desktop(2, "window 101 0 10 20 300 200 - Editor");
		assertTrue(capturer.hasImageChanged(0, 0, 20, 10, 0));
		assertNotNull(capturer.getImageUpdate(0, 0, 20, 10, false));
		assertFalse(capturer.hasImageChanged(0, 0, 20, 10, 0));
		capturer.updateKeyframe();
		capturer.resetBaselineKeyframe();
		capturer.moveCaptureArea(5, 6);
		// The expected record shows changeCaptureArea as nativeStopCapturing followed by
		// nativeStartCapturing 1|2|30|40 rather than a call of its own. getImageUpdate and
		// hasImageChanged leave no lines.
		capturer.changeCaptureArea(1, 2, 30, 40);
		capturer.stopCapturing();
		assertEquals(List.of("nativeBandwidthChanged 300", "nativeSetQualityLevel 4",
				"nativeSetScreenSharingProperties {quality=4}", "nativeStartCapturing 0|0|20|10",
				"nativeUpdateKeyframe", "nativeResetBaselineKeyframe", "nativeMoveCaptureArea 5|6",
				"nativeStopCapturing", "nativeStartCapturing 1|2|30|40", "nativeStopCapturing"), record());
	}

	/** Pointer, cursor id and image of the display file. */
	public static void checkMouse(com.ibm.collaboration.realtime.appshare.spi.MouseCapturer mouse)
			throws IOException {
		desktop();
		assertEquals(List.of(33, 44), List.of(mouse.getCurrentPosition().getX(), mouse.getCurrentPosition().getY()));
		// The cursor line gives its id in hex: 0x2a is 42.
		assertEquals(42L, mouse.getCursorId());
		// The hex digits after the id come back as the cursor image bytes, two digits per byte.
		assertArrayEquals(new byte[] { 0x47, 0x49, 0x46, 0x38 }, mouse.getCursorImage(true));
	}
}

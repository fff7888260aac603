/*
 * Holds the Mac host classes to the same scripted checks as the Linux ones, building each class
 * directly instead of through a configuration. The library is loaded once for the class, and each
 * test starts from the fixed desktop with an empty record. Where the Mac side differs, in which
 * windows and monitors it lists and in how toolbar labels reach native code, the tests pin the Mac
 * results.
 */
package com.ibm.sametime.appshare.host.mac;

import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.desktop;
import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.display;
import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare.host.AppshareHost;
import com.ibm.collaboration.realtime.appshare.host.SelectionServices;
import com.ibm.collaboration.realtime.appshare.host.WindowInfo;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.rtc.meetings.appshare.AppshareTestSupport;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Mac host classes, loaded and driven through their host interfaces as the example host
 * does.
 */
class MacHostClassesTest {

	@BeforeAll
	static void loadLibrary() {
		AppshareHost.loadMac();
	}

	@BeforeEach
	void clean() throws Exception {
		desktop();
		record();
	}

	@Test
	void a4Tracking() throws Exception {
		AppshareTestSupport.checkTracking(new AppTrackManager());
	}

	@Test
	void a5Capturing() throws Exception {
		NativeCapturer capturer = new NativeCapturer();
		EffectiveNetworkBandwidth bandwidth = new EffectiveNetworkBandwidth();
		// The capturer must be attached to the tracker before checkCapturing, which expects
		// nativeBandwidthChanged 300 as its first recorded call.
		capturer.setBandwidthTracker(bandwidth);
		AppshareTestSupport.checkCapturing(capturer, bandwidth);
	}

	@Test
	void a6WindowsMonitorsFramesAndHighlights() throws Exception {
		SelectionServices selection = new NativeSelectionService();
		List<WindowInfo> windows = selection.getWindowList();
		// Unlike Linux, all three windows of the fixed desktop are listed, and window 102's dash
		// title comes back as null.
		assertEquals(3, windows.size());
		assertNull(windows.get(1).getWindowTitle());
		List<MonitorInfo> monitors = selection.getMonitorList();
		// With the fixed desktop only DP-1 is listed. Two plain monitor lines then give two
		// entries, so each getMonitorList call reads the display again.
		assertEquals(1, monitors.size());
		assertEquals("DP-1", monitors.get(0).name);
		display("monitor A 0 0 10 10 1", "monitor B 10 0 10 10 0");
		assertEquals(2, selection.getMonitorList().size());
		int frame = selection.createSharedFrame("T", "S", "window", true);
		assertEquals(frame, selection.createSharedFrame("T2", "S2", "desktop", false));
		selection.deleteSharedFrame(frame);
		selection.createSharedFrame("T", "S", "window", true);
		selection.selectWindow(101);
		selection.deselectWindow();
		selection.highlightMonitor(1, false);
		selection.unHighlightMonitor();
		// Each getMonitorList call records its own create and delete pair, which is why two pairs
		// come before the frame calls.
		assertEquals(List.of("nativeCreateMonitorList", "nativeDeleteMonitorList", "nativeCreateMonitorList",
				"nativeDeleteMonitorList", "nativeCreateSharedFrame T|S|window|true", "nativeDeleteSharedFrame " + frame,
				"nativeCreateSharedFrame T|S|window|true", "nativeHighlightWindow 101", "nativeUnhighlightWindow",
				"nativeHighlightMonitor 1|false", "nativeUnhighlightMonitor"), record());
	}

	@Test
	void a7MouseAndToolbar() throws Exception {
		AppshareTestSupport.checkMouse(new NativeMouseCapturer());
		ASToolbar toolbar = new NativeToolbar();
		toolbar.init("Tools", "Stop", "Change", "Everything", "Really?", true);
		toolbar.setVisible(true);
		assertTrue(toolbar.isButtonPressed(2));
		toolbar.destroy();
		// The five labels reach native code as nine values: the first three labels, two nulls, the
		// last two labels, then the flag and false.
		assertEquals(List.of("nativeInitToolbar Tools|Stop|Change|null|null|Everything|Really?|true|false",
				"nativeSetToolbarVisible true", "nativeDestroyToolbar"), record());
	}

	@Test
	void a8LibraryLoading() throws Exception {
		MacLibLoader loader = new MacLibLoader();
		loader.loadNativeLib("ignored");
		new MacNativeLibrary().initLibrary();
		assertEquals(List.of(), record());
	}
}

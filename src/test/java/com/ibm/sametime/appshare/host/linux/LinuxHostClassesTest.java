/*
 * Runs the shared checks of AppshareTestSupport, plus Linux-specific expectations, against the
 * Linux host classes. The classes are reached through the wrappers of a freshly loaded
 * AppshareClassConfiguration and, in places, directly. Each test starts from the fixed desktop
 * with the record emptied, so every expected record lists only the native calls that test made.
 * Selection services, toolbar and library loading compare the exact order of recorded calls.
 */
package com.ibm.sametime.appshare.host.linux;

import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.desktop;
import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.SelectionServices;
import com.ibm.collaboration.realtime.appshare.host.WindowInfo;
import com.ibm.collaboration.realtime.appshare.host.grabbers.HybridGrabber;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.rtc.meetings.appshare.AppshareClassConfiguration;
import com.ibm.rtc.meetings.appshare.AppshareTestSupport;
import com.ibm.rtc.meetings.appshare.OriginalLinuxClassConfiguration;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Linux host classes behind the wrappers of AppshareClassConfiguration, loaded
 * as the example host loads it.
 */
class LinuxHostClassesTest {

	private ClassConfiguration config;

	@BeforeEach
	void load() throws Exception {
		// The display file must exist before loading. The record() call afterwards drops the
		// nativeInitLibrary line that loading writes.
		desktop();
		config = AppshareTestSupport.load(AppshareClassConfiguration.class.getName(), "Linux", new Properties());
		record();
	}

	@Test
	void a4TrackingThroughWrapperAndManager() throws Exception {
		AppshareTestSupport.checkTracking(config.getAppTracker());
		// The manager used without its wrapper must pass the same scenario; checkTracking rewrites
		// the display before it starts.
		AppshareTestSupport.checkTracking(new AppTrackManager());
	}

	@Test
	void a5Capturing() throws Exception {
		AppshareTestSupport.checkCapturing(((HybridGrabber) config.getGrabber()).getCapturer(),
				config.getBandwidthTracker());
	}

	@Test
	void a6WindowsMonitorsFramesAndHighlights() throws Exception {
		SelectionServices selection = config.getSelectionService();
		List<WindowInfo> windows = selection.getWindowList();
		// Window 102 is not listed: with the fixed desktop only 101 and 103 come back, with 101
		// first.
		assertEquals(List.of(101, 103), List.of(windows.get(0).getWindowHandle(), windows.get(1).getWindowHandle()));
		assertEquals(2, windows.size());
		assertEquals("Editor", windows.get(0).getWindowTitle());
		// The hex icon digits of window 101's line come back as bytes.
		assertArrayEquals(new byte[] { (byte) 0x89, 0x50, 0x4e, 0x47 }, windows.get(0).getWindowIconBytes());
		List<MonitorInfo> monitors = selection.getMonitorList();
		assertEquals(2, monitors.size());
		// HDMI-2, whose line ends in fail, is left out. DP-3 is therefore second in the list yet
		// keeps handle 2, its position among the monitor lines counting from 0.
		MonitorInfo third = monitors.get(1);
		// right and bottom are left plus width and top plus height: 1824 + 640 = 2464 and 0 + 480
		// = 480.
		assertEquals(List.of("DP-3", 2, 1824, 0, 2464, 480, false), List.of(third.name, third.handle, third.left,
				third.top, third.right, third.bottom, third.isPrimaryMonitor));
		assertTrue(monitors.get(0).isPrimaryMonitor);
		int frame = selection.createSharedFrame("T", "S", "window", true);
		// A second create while a frame exists returns the same handle and records nothing; the
		// expected record shows only two creates, one on each side of the delete.
		assertEquals(frame, selection.createSharedFrame("T2", "S2", "desktop", false));
		selection.deleteSharedFrame(frame);
		selection.createSharedFrame("T", "S", "window", true);
		selection.selectWindow(101);
		selection.deselectWindow();
		selection.highlightMonitor(2, true);
		selection.unHighlightMonitor();
		// getMonitorList records one create and one delete of the native monitor list, while
		// getWindowList records nothing.
		assertEquals(List.of("nativeCreateMonitorList", "nativeDeleteMonitorList",
				"nativeCreateSharedFrame T|S|window|true", "nativeDeleteSharedFrame " + frame,
				"nativeCreateSharedFrame T|S|window|true", "nativeHighlightWindow 101", "nativeUnhighlightWindow",
				"nativeHighlightMonitor 2|true", "nativeUnhighlightMonitor"), record());
	}

	@Test
	void a7MouseAndToolbar() throws Exception {
		AppshareTestSupport.checkMouse(config.getMouseCapturer());
		Properties props = new Properties();
		props.setProperty(ClassConfiguration.TOOLBAR, NativeToolbar.class.getName());
		ASToolbar toolbar = AppshareTestSupport
				.load(OriginalLinuxClassConfiguration.class.getName(), "Linux", props).getToolbar();
		record();
		toolbar.init("Sharing", "Stop", "Prefs", "Help", "Leave", false);
		toolbar.setVisible(false);
		// The display's pressed line lists 2 and 5, so 5 is pressed and 1 is not;
		// setVisible(false) is still recorded.
		assertTrue(toolbar.isButtonPressed(5));
		assertFalse(toolbar.isButtonPressed(1));
		toolbar.destroy();
		assertEquals(List.of("nativeInitToolbar Sharing|Stop|Prefs|Help|Leave|false", "nativeSetToolbarVisible false",
				"nativeDestroyToolbar"), record());
	}

	@Test
	void a8LibraryLoading() throws Exception {
		// Through the wrapper, the library is initialised with no executable name, which is
		// recorded as null.
		config.getLibLoader().loadNativeLib("stappshare");
		NativeLinuxLibLoader loader = new NativeLinuxLibLoader();
		loader.setExecutableName("stmeetings");
		// With an executable name set, loadNativeLib initialises with that name, and its path
		// argument never shows in the record. initLibrary then records the same line again.
		loader.loadNativeLib("/unused");
		loader.initLibrary();
		assertEquals(List.of("nativeInitLibrary null", "nativeInitLibrary stmeetings", "nativeInitLibrary stmeetings"),
				record());
	}
}

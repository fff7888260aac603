/*
 * Loads AppshareClassConfiguration through AppshareTestSupport.load against the virtual display.
 * It checks which wrapper classes fill each role, that the grabber's capturer is wired to the
 * configuration's bandwidth tracker, that wrapper calls wait on SWT's OS.lock, and that native
 * failures become null or false results. A second test starts child JVMs to see the configuration
 * report itself unavailable and the library loader fail when no native library is found.
 */
package com.ibm.rtc.meetings.appshare;

import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.desktop;
import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.display;
import static com.ibm.rtc.meetings.appshare.AppshareTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.appshare.host.AppshareHost;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.grabbers.HybridGrabber;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.RegionFactoryImpl;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.SimpleFrameRegionSelector;
import com.ibm.sametime.appshare.host.linux.wrapper.AppTrackManagerWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeCapturerWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeLinuxLibLoaderWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeMouseCapturerWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeSelectionServiceWrapper;
import com.ibm.sametime.appshare.model.LightweightCapturer;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.internal.gtk.OS;
import org.junit.jupiter.api.Test;

/**
 * AppshareClassConfiguration loaded as the example host loads it.
 */
@SuppressWarnings("deprecation")
class AppshareClassConfigurationTest {

	@Test
	void availableWithLibraryWiresWrappersThatLockAndFallBack() throws Exception {
		desktop();
		// Emptied before load, so the nativeInitLibrary line written while loading is the first
		// line checked at the bandwidth step.
		record();
		ClassConfiguration config = AppshareTestSupport.load(AppshareClassConfiguration.class.getName(), "Linux",
				new Properties());
		// Availability 2 with reason 0 is what the configuration reports when the native library
		// loads.
		assertEquals(List.of(2, 0), List.of(config.getAvailability(), config.getAvailabilityReason()));
		assertInstanceOf(SimpleFrameRegionSelector.class, config.getRegionSelector());
		assertInstanceOf(RegionFactoryImpl.class, config.getRegionFactory());
		LightweightCapturer capturer = ((HybridGrabber) config.getGrabber()).getCapturer();
		assertInstanceOf(NativeCapturerWrapper.class, capturer);
		assertInstanceOf(AppTrackManagerWrapper.class, config.getAppTracker());
		assertInstanceOf(NativeMouseCapturerWrapper.class, config.getMouseCapturer());
		assertInstanceOf(NativeLinuxLibLoaderWrapper.class, config.getLibLoader());
		assertInstanceOf(NativeSelectionServiceWrapper.class, config.getSelectionService());
		// the grabber's capturer is the one listening to the configuration's bandwidth tracker
		config.getBandwidthTracker().setBandwidth(640);
		// Loading and the bandwidth change are the only native calls since the record was emptied,
		// so exactly these two lines are expected.
		assertEquals(List.of("nativeInitLibrary null", "nativeBandwidthChanged 640"), record());

		// a call waits for OS.lock while another thread holds it
		OS.lock.lock();
		// getCurrentPosition goes through the wrapper, which has to take OS.lock. While this
		// thread holds the lock, the caller is still alive after 300 ms. Once the lock is
		// released, the caller must finish within 5 s.
		Thread caller = new Thread(() -> config.getMouseCapturer().getCurrentPosition());
		try {
			caller.start();
			caller.join(300);
			assertTrue(caller.isAlive());
		} finally {
			OS.lock.unlock();
		}
		caller.join(5000);
		assertFalse(caller.isAlive());

		// native failures are logged and the documented defaults come back
		config.getAppTracker().prepareToTrack(1, 101);
		// A malformed screen line makes every native call fail. prepareToTrack above ran on the
		// good display first, so getUpdate is asked about a window that is already tracked.
		display("screen x");
		assertNull(config.getAppTracker().getUpdate());
		assertNull(config.getAppTracker().prepareToTrack(1, 101));
		assertNull(config.getSelectionService().getWindowList());
		assertNull(config.getSelectionService().getMonitorList());
		assertNull(config.getMouseCapturer().getCurrentPosition());
		assertNull(capturer.getImageUpdate(0, 0, 10, 10, true));
		assertFalse(capturer.hasImageChanged(0, 0, 10, 10, 0));
	}

	@Test
	void unavailableWithoutLibrary() throws Exception {
		// Child JVMs run with the same java executable as the test.
		Path java = Path.of(System.getProperty("java.home"), "bin", "java");
		// surefire puts the full test class path in this property; outside surefire,
		// java.class.path is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The child runs AppshareHost's main with only -cp, so none of the test JVM's system
		// properties reach it. Without the library it prints availability 0 reason 4 and still
		// exits with status 0.
		Process p = new ProcessBuilder(java.toString(), "-cp", classPath, AppshareHost.class.getName(),
				AppshareClassConfiguration.class.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out.startsWith("availability 0 reason 4"), out);
		// the wrapper's load without the library fails in the caller too
		p = new ProcessBuilder(java.toString(), "-cp", classPath, AppshareClassConfigurationTest.class.getName())
				.redirectErrorStream(true).start();
		out = new String(p.getInputStream().readAllBytes());
		// An uncaught UnsatisfiedLinkError ends main, and the JVM then exits with status 1.
		assertEquals(1, p.waitFor(), out);
		assertTrue(out.contains("UnsatisfiedLinkError"), out);
	}

	/** The child JVM of unavailableWithoutLibrary. */
	public static void main(String[] args) {
		// Nothing catches here, because the error must escape main so the parent sees exit status
		// 1 and the error name in the output.
		new NativeLinuxLibLoaderWrapper().loadNativeLib("stappshare");
	}
}

/*
 * Example host: a plain stand-in for the screen-sharing host program that loads the project's
 * screen-sharing classes. It does the host's part and no more: it loads a ClassConfiguration by
 * class name (or, with "mac", the Mac classes through MacLibLoader and MacNativeLibrary), asks
 * for availability, initialises it and drives each service it holds, printing what comes back.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.grabbers.HybridGrabber;
import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;
import com.ibm.sametime.appshare.host.mac.MacLibLoader;
import com.ibm.sametime.appshare.host.mac.MacNativeLibrary;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Usage: AppshareHost &lt;ClassConfiguration class name | mac&gt; [key=value ...]
 * <p>
 * The key=value pairs become the properties handed to init and createConnections (for example
 * appshare.toolbar=... to replace a role) and the screen-sharing parameters. The key polls
 * (default 1) sets how often the window tracker is asked for an update, one second apart. The
 * capture is written as PNG to capture.png in the working directory.
 */
public class AppshareHost {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: AppshareHost <ClassConfiguration class | mac> [key=value ...]"); //$NON-NLS-1$
			return;
		}
		Properties props = new Properties();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			props.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		if ("mac".equals(args[0])) { //$NON-NLS-1$
			loadMac();
			LightweightCapturer capturer = new com.ibm.sametime.appshare.host.mac.NativeCapturer();
			EffectiveNetworkBandwidth bandwidth = new EffectiveNetworkBandwidth();
			capturer.setBandwidthTracker(bandwidth);
			driveServices(new com.ibm.sametime.appshare.host.mac.NativeSelectionService(),
					new com.ibm.sametime.appshare.host.mac.AppTrackManager(), capturer, bandwidth,
					new com.ibm.sametime.appshare.host.mac.NativeMouseCapturer(),
					new com.ibm.sametime.appshare.host.mac.NativeToolbar(), props);
			return;
		}
		ClassConfiguration config = load(args[0], System.getProperty("os.name"), props); //$NON-NLS-1$
		if (config.getAvailability() == 0) {
			System.out.println("not available: stopping"); //$NON-NLS-1$
			return;
		}
		LightweightCapturer lightweight = null;
		if (config.getGrabber() instanceof HybridGrabber) {
			lightweight = ((HybridGrabber) config.getGrabber()).getCapturer();
		}
		driveServices(config.getSelectionService(), config.getAppTracker(), lightweight,
				config.getBandwidthTracker(), config.getMouseCapturer(), config.getToolbar(), props);
		if (config.getCapturer() != null) {
			driveCapture(config, props);
		}
		config.destroy();
		System.out.println("destroyed"); //$NON-NLS-1$
	}

	/**
	 * Loads a class configuration as the host does: by name with its no-argument constructor,
	 * then availability for the OS named, and when available init and createConnections.
	 */
	public static ClassConfiguration load(String className, String osName, Properties props) throws Exception {
		ClassConfiguration config = (ClassConfiguration) Class.forName(className).getDeclaredConstructor()
				.newInstance();
		config.determineAvailability(osName);
		System.out.println("availability " + config.getAvailability() + " reason " //$NON-NLS-1$ //$NON-NLS-2$
				+ config.getAvailabilityReason());
		if (config.getAvailability() != 0) {
			config.init(props);
			config.createConnections(props);
			System.out.println("roles: regionSelector=" + name(config.getRegionSelector()) //$NON-NLS-1$
					+ " regionFactory=" + name(config.getRegionFactory()) //$NON-NLS-1$
					+ " grabber=" + name(config.getGrabber()) //$NON-NLS-1$
					+ " appTracker=" + name(config.getAppTracker()) //$NON-NLS-1$
					+ " mouseCapturer=" + name(config.getMouseCapturer()) //$NON-NLS-1$
					+ " libLoader=" + name(config.getLibLoader()) //$NON-NLS-1$
					+ " selectionService=" + name(config.getSelectionService()) //$NON-NLS-1$
					+ " toolbar=" + name(config.getToolbar()) //$NON-NLS-1$
					+ " capturer=" + name(config.getCapturer()) //$NON-NLS-1$
					+ " compressor=" + name(config.getCompressor()) //$NON-NLS-1$
					+ " changeDetector=" + name(config.getChangeDetector())); //$NON-NLS-1$
		}
		return config;
	}

	/**
	 * Loads and initialises the Mac library as the host does.
	 */
	public static void loadMac() {
		new MacLibLoader().loadNativeLib("MacShare"); //$NON-NLS-1$
		new MacNativeLibrary().initLibrary();
		System.out.println("MacShare loaded and initialised"); //$NON-NLS-1$
	}

	private static String name(Object o) {
		return o == null ? "-" : o.getClass().getSimpleName(); //$NON-NLS-1$
	}

	/**
	 * Drives each service given (null ones are left out) and prints what comes back. The capturer
	 * must already listen to the bandwidth tracker given.
	 */
	public static void driveServices(SelectionServices selection, AppTracker tracker, LightweightCapturer capturer,
			EffectiveNetworkBandwidth bandwidth, MouseCapturer mouse, ASToolbar toolbar, Properties props)
			throws InterruptedException {
		int handle = 0;
		if (selection != null) {
			List<WindowInfo> windows = selection.getWindowList();
			System.out.println("windows: " + windows); //$NON-NLS-1$
			if (windows != null && !windows.isEmpty()) {
				handle = windows.get(0).getWindowHandle();
			}
			System.out.println("monitors: " + selection.getMonitorList()); //$NON-NLS-1$
			int frame = selection.createSharedFrame("Shared", "Window", "window", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			System.out.println("shared frame " + frame + ", again " //$NON-NLS-1$ //$NON-NLS-2$
					+ selection.createSharedFrame("Shared", "Window", "window", true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			selection.bringWindowToFront(handle);
			selection.selectWindow(handle);
			selection.deselectWindow();
			selection.highlightMonitor(0, true);
			selection.unHighlightMonitor();
			selection.deleteSharedFrame(frame);
			System.out.println("selected/deselected window " + handle + ", highlighted monitor 0, deleted frame"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		CaptureArea area = null;
		if (tracker != null) {
			area = tracker.prepareToTrack(1, handle);
			System.out.println("tracking " + handle + ": " + area); //$NON-NLS-1$ //$NON-NLS-2$
			int polls = Integer.parseInt(props.getProperty("polls", "1")); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < polls; i++) {
				if (i > 0) {
					Thread.sleep(1000);
				}
				System.out.println("update: " + tracker.getUpdate()); //$NON-NLS-1$
			}
			tracker.doNotTrack();
		}
		if (capturer != null) {
			int x = area == null ? 0 : area.getX();
			int y = area == null ? 0 : area.getY();
			int w = area == null || area.getWidth() <= 0 ? 64 : area.getWidth();
			int h = area == null || area.getHeight() <= 0 ? 48 : area.getHeight();
			bandwidth.setBandwidth(512);
			capturer.setQualityLevel(3);
			capturer.setScreenSharingProperties(new AppshareHostingParameters(props));
			capturer.startCapturing(x, y, w, h);
			System.out.println("image update: " + length(capturer.getImageUpdate(x, y, w, h, true)) + " bytes, again " //$NON-NLS-1$ //$NON-NLS-2$
					+ length(capturer.getImageUpdate(x, y, w, h, false)) + " bytes, changed " //$NON-NLS-1$
					+ capturer.hasImageChanged(x, y, w, h, 0));
			capturer.updateKeyframe();
			capturer.resetBaselineKeyframe();
			capturer.moveCaptureArea(x + 1, y + 1);
			capturer.changeCaptureArea(x, y, w / 2, h / 2);
			System.out.println("event in shared area: " + capturer.isEventInSharedArea(true, x, y)); //$NON-NLS-1$
			capturer.stopCapturing();
		}
		if (mouse != null) {
			System.out.println("pointer " + mouse.getCurrentPosition() + ", cursor id " + mouse.getCursorId() //$NON-NLS-1$ //$NON-NLS-2$
					+ ", cursor image " + length(mouse.getCursorImage(true)) + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (toolbar != null) {
			toolbar.init("Sharing Tools", "Stop Sharing", "Preferences", "Help", "Leave", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			toolbar.setVisible(true);
			StringBuilder pressed = new StringBuilder();
			for (int id = 0; id < 8; id++) {
				if (toolbar.isButtonPressed(id)) {
					pressed.append(' ').append(id);
				}
			}
			System.out.println("toolbar shown, pressed:" + pressed); //$NON-NLS-1$
		}
	}

	/**
	 * Takes two captures of the screen, compares them, writes the first as PNG and reads pixels.
	 */
	private static void driveCapture(ClassConfiguration config, Properties props) throws Exception {
		ASImage first = config.getCapturer().getScreenCapture(0, 0, 64, 48);
		ASImage second = config.getCapturer().getScreenCapture(0, 0, 64, 48);
		System.out.println("difference: " //$NON-NLS-1$
				+ config.getChangeDetector().getDifference(first, second, new Neighbors(true, true, true, true)));
		byte[] png = config.getCompressor().compressImage(first);
		String file = props.getProperty("png", "capture.png"); //$NON-NLS-1$ //$NON-NLS-2$
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(png);
		} finally {
			out.close();
		}
		System.out.println("wrote " + file + " (" + config.getCompressor().getFormat() + ", " + png.length //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " bytes), pixel(1,1) " + Integer.toHexString(first.getPixel(1, 1)) + ", " //$NON-NLS-1$ //$NON-NLS-2$
				+ first.getPixels().length + " pixels"); //$NON-NLS-1$
		first.flush();
		second.flush();
		System.out.println("after flush: pixel " + first.getPixel(1, 1) + ", pixels " + first.getPixels()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int length(byte[] bytes) {
		return bytes == null ? 0 : bytes.length;
	}
}

/*
 * Stand-in for the screen-sharing host framework's ClassConfiguration: the base of a platform's
 * set of screen-sharing classes. The host loads a subclass by name, asks it for its availability,
 * initialises it and takes from it the object for each role (grabber, capturer, trackers, ...).
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.host.grabbers.RegionGrabber;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.RegionFactory;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.RegionSelector;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.collaboration.realtime.appshare.spi.Capturer;
import com.ibm.collaboration.realtime.appshare.spi.ChangeDetector;
import com.ibm.collaboration.realtime.appshare.spi.Compressor;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.util.Properties;

/**
 * The screen-sharing classes of one platform.
 */
public abstract class ClassConfiguration {

	/** Property keys naming a class that replaces a role (see setClassesFromProperties). */
	public static final String REGION_SELECTOR = "appshare.regionSelector"; //$NON-NLS-1$
	public static final String REGION_FACTORY = "appshare.regionFactory"; //$NON-NLS-1$
	public static final String GRABBER = "appshare.grabber"; //$NON-NLS-1$
	public static final String APP_TRACKER = "appshare.appTracker"; //$NON-NLS-1$
	public static final String MOUSE_CAPTURER = "appshare.mouseCapturer"; //$NON-NLS-1$
	public static final String LIB_LOADER = "appshare.libLoader"; //$NON-NLS-1$
	public static final String SELECTION_SERVICE = "appshare.selectionService"; //$NON-NLS-1$
	public static final String TOOLBAR = "appshare.toolbar"; //$NON-NLS-1$
	public static final String CAPTURER = "appshare.capturer"; //$NON-NLS-1$
	public static final String COMPRESSOR = "appshare.compressor"; //$NON-NLS-1$
	public static final String CHANGE_DETECTOR = "appshare.changeDetector"; //$NON-NLS-1$

	private int availability;
	private int availabilityReason;

	private RegionSelector regionSelector;
	private RegionFactory regionFactory;
	private RegionGrabber grabber;
	private EffectiveNetworkBandwidth bandwidthTracker;
	private AppTracker appTracker;
	private MouseCapturer mouseCapturer;
	private NativeLibLoader libLoader;
	private SelectionServices selectionService;
	private ASToolbar toolbar;
	private Capturer capturer;
	private Compressor compressor;
	private ChangeDetector changeDetector;

	public abstract void init(Properties props) throws IOException, PrivilegedActionException,
			ClassNotFoundException, IllegalAccessException, InstantiationException;

	public abstract void createConnections(Properties props);

	public abstract void destroy();

	/**
	 * Sets availability and reason for the OS named.
	 */
	protected abstract void determineAvailability(String currentOS);

	protected abstract boolean isPreferredOS(String currentOS);

	/**
	 * @return true when currentOS starts with supported, ignoring case
	 */
	protected boolean osIsSupported(String supported, String currentOS) {
		return currentOS != null && currentOS.regionMatches(true, 0, supported, 0, supported.length());
	}

	/**
	 * Loads the native library through the lib loader when one is set, else libstappshare from
	 * java.library.path.
	 */
	protected void loadNativeLibrary() throws UnsatisfiedLinkError {
		if (libLoader != null) {
			libLoader.loadNativeLib("stappshare"); //$NON-NLS-1$
		} else {
			System.loadLibrary("stappshare"); //$NON-NLS-1$
		}
	}

	/**
	 * Replaces each role whose key the properties hold by a new instance of the class named.
	 */
	@SuppressWarnings("deprecation")
	protected void setClassesFromProperties(Properties props) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException {
		if (props == null) {
			return;
		}
		String[] keys = { REGION_SELECTOR, REGION_FACTORY, GRABBER, APP_TRACKER, MOUSE_CAPTURER, LIB_LOADER,
				SELECTION_SERVICE, TOOLBAR, CAPTURER, COMPRESSOR, CHANGE_DETECTOR };
		for (String key : keys) {
			String className = props.getProperty(key);
			if (className == null || className.trim().length() == 0) {
				continue;
			}
			Object o = Class.forName(className.trim()).newInstance();
			if (key.equals(REGION_SELECTOR)) {
				setRegionSelector((RegionSelector) o);
			} else if (key.equals(REGION_FACTORY)) {
				setRegionFactory((RegionFactory) o);
			} else if (key.equals(GRABBER)) {
				setGrabber((RegionGrabber) o);
			} else if (key.equals(APP_TRACKER)) {
				setAppTracker((AppTracker) o);
			} else if (key.equals(MOUSE_CAPTURER)) {
				setMouseCapturer((MouseCapturer) o);
			} else if (key.equals(LIB_LOADER)) {
				setLibLoader((NativeLibLoader) o);
			} else if (key.equals(SELECTION_SERVICE)) {
				setSelectionService((SelectionServices) o);
			} else if (key.equals(TOOLBAR)) {
				setToolbar((ASToolbar) o);
			} else if (key.equals(CAPTURER)) {
				setCapturer((Capturer) o);
			} else if (key.equals(COMPRESSOR)) {
				setCompressor((Compressor) o);
			} else {
				setChangeDetector((ChangeDetector) o);
			}
		}
	}

	public int getAvailability() {
		return availability;
	}

	protected void setAvailability(int availability) {
		this.availability = availability;
	}

	public int getAvailabilityReason() {
		return availabilityReason;
	}

	protected void setAvailabilityReason(int availabilityReason) {
		this.availabilityReason = availabilityReason;
	}

	public RegionSelector getRegionSelector() {
		return regionSelector;
	}

	public void setRegionSelector(RegionSelector regionSelector) {
		this.regionSelector = regionSelector;
	}

	public RegionFactory getRegionFactory() {
		return regionFactory;
	}

	public void setRegionFactory(RegionFactory regionFactory) {
		this.regionFactory = regionFactory;
	}

	public RegionGrabber getGrabber() {
		return grabber;
	}

	public void setGrabber(RegionGrabber grabber) {
		this.grabber = grabber;
	}

	public EffectiveNetworkBandwidth getBandwidthTracker() {
		return bandwidthTracker;
	}

	public void setBandwidthTracker(EffectiveNetworkBandwidth bandwidthTracker) {
		this.bandwidthTracker = bandwidthTracker;
	}

	public AppTracker getAppTracker() {
		return appTracker;
	}

	public void setAppTracker(AppTracker appTracker) {
		this.appTracker = appTracker;
	}

	public MouseCapturer getMouseCapturer() {
		return mouseCapturer;
	}

	public void setMouseCapturer(MouseCapturer mouseCapturer) {
		this.mouseCapturer = mouseCapturer;
	}

	public NativeLibLoader getLibLoader() {
		return libLoader;
	}

	public void setLibLoader(NativeLibLoader libLoader) {
		this.libLoader = libLoader;
	}

	public SelectionServices getSelectionService() {
		return selectionService;
	}

	public void setSelectionService(SelectionServices selectionService) {
		this.selectionService = selectionService;
	}

	public ASToolbar getToolbar() {
		return toolbar;
	}

	public void setToolbar(ASToolbar toolbar) {
		this.toolbar = toolbar;
	}

	public Capturer getCapturer() {
		return capturer;
	}

	public void setCapturer(Capturer capturer) {
		this.capturer = capturer;
	}

	public Compressor getCompressor() {
		return compressor;
	}

	public void setCompressor(Compressor compressor) {
		this.compressor = compressor;
	}

	public ChangeDetector getChangeDetector() {
		return changeDetector;
	}

	public void setChangeDetector(ChangeDetector changeDetector) {
		this.changeDetector = changeDetector;
	}
}

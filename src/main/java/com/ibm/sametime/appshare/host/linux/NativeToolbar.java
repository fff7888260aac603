package com.ibm.sametime.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the Native Toolbar interface for Linux
 *
 */
public class NativeToolbar implements ASToolbar {
	
	private static Logger logger = Logger.getLogger(NativeToolbar.class.getName());

	/**
     * Implements the native toolbar destruction on linux.
     * 
     */
    public void destroy() {
		// Failures, including a missing native library, are logged and not rethrown, so destroy
		// never throws.
		try {
			nativeDestroyToolbar();
		} catch (Throwable e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
    }

    /**
     * Initialize the native toolbar.
     */
    public void init(String toolbarMessage, String stopSharingLabel, String prefsLabel, String helpLabel,
                     String leaveSessionLabel, boolean displayHighlightAuthor) {
		// A failed init is only logged. Later toolbar calls still go to native code and log their
		// own failures.
		try {
			nativeInitToolbar(toolbarMessage, stopSharingLabel, prefsLabel, helpLabel,
					leaveSessionLabel, displayHighlightAuthor);
		} catch (Throwable e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}

    }

    /**
     * Return true if the button passed in is pressed
     *
     * @param id The button id
     * @return true if the button passed in is pressed
     */
    public boolean isButtonPressed(int id) {
    	// False on failure, which looks the same as a button that is not pressed.
    	boolean pressed = false; 
		try {
    		pressed = nativeIsButtonPressed(id);
		} catch (Throwable e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
    	return pressed;
    }

	/**
	 * Set the toolbar visible or not.
	 * 
	 * @param isVisible the toolbar gets visible. 
	 */
    public void setVisible(final boolean isVisible) {
		// A failure is logged and the visibility change is silently lost.
		try {
			nativeSetToolbarVisible(isVisible);
		} catch (Throwable e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
    }
	
	// Calls into the native library for system specific implementation
	
	/**
	 * Set the toolbar visible or not.
	 * 
	 * @param isVisible The toolbar gets visible
	 */
    public static native void nativeSetToolbarVisible(boolean isVisible);
    
    /**
     * Implements the native toolbar initialization on linux.
     * 
     */
    public static native void nativeInitToolbar(String toolbarMessage, String stopSharingLabel, String prefsLabel, String helpLabel,
            String leaveSessionLabel, boolean displayHighlightAuthor);

    /**
     * Return true if the button passed in is pressed
     *
     * @param id The button id
     * @return true if the button passed in is pressed
     */
    public static native boolean nativeIsButtonPressed(int id);
    
    /**
     * Implements the native toolbar destruction on linux.
     * 
     */
    public static native void nativeDestroyToolbar();

}

/*
 * Floating sharing toolbar driven entirely by static native calls; init builds it, setVisible
 * shows or hides it, isButtonPressed polls a button by id, and destroy removes it.
 */
package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;

/**
 * <p> Sharing toolbar backed by native calls.</p>
 */
public class NativeToolbar implements ASToolbar{
	//ASToolbar
	public void destroy() {
		nativeDestroyToolbar();
	}

	public void init(String name, String stopSharingLabel,
			String changeSharingLabel, String sharingEverythingLabel,
			String confirmationMessage, boolean hostMonitor) {
		// The native init takes more labels than this interface offers: the third and
		// more-function labels are passed as null, sharingEverythingLabel fills runNotepadLabel,
		// confirmationMessage fills dialogWarning, hostMonitor fills installOfficeButton, and the
		// last flag is always false.
		nativeInitToolbar(name,  stopSharingLabel, changeSharingLabel, null, null, 
				sharingEverythingLabel, confirmationMessage, hostMonitor, false);
		
	}
		
	
	public boolean isButtonPressed(int buttonId){
		// Polled rather than event-driven; the id is passed through unchanged.
		return nativeIsButtonPressed(buttonId);
	}
	
	public void setVisible(boolean visible){
		nativeSetToolbarVisible(visible);
	}

	
	/*****************************
	 * Native calls **************
	 *****************************/
	//Toolbar
	public static native void nativeSetToolbarVisible(boolean visible);
	public static native void nativeInitToolbar(String name, String firstButtonLabel, String secondButtonLabel,  String thirdButtonLabel,
			String moreFunctionButtonLabel, String runNotepadLabel,  String dialogWarning,  boolean installOfficeButton, boolean installInternetExplorerButton);
	public static native boolean nativeIsButtonPressed(int bottonId);
	public static native void nativeDestroyToolbar();

}

package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.host.NativeLibrary;

/**
 * 
 * <p> Called to Initialize the native implementation
 * </p>
 * 
 */
public class MacNativeLibrary implements NativeLibrary {

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.appshare.host.NativeLibrary#initLibrary()
	 */
	public void initLibrary() {
		// Nothing to initialize on this platform.
	}	
}

/*
 * Stand-in for the screen-sharing host framework's SelectionServices role: lists the windows and
 * monitors that can be shared and marks the one chosen.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;

import java.util.List;

/**
 * Window and monitor selection.
 */
public interface SelectionServices {

	void bringWindowToFront(int handle);

	int createSharedFrame(String title, String subtitle, String mode, boolean isWindowList);

	void deleteSharedFrame(int handle);

	void selectWindow(int handle);

	void deselectWindow();

	List<WindowInfo> getWindowList();

	List<MonitorInfo> getMonitorList();

	void highlightMonitor(int monitorIndex, boolean fullScreen);

	void unHighlightMonitor();
}

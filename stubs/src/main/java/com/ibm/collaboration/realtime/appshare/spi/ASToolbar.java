/*
 * Stand-in for the screen-sharing host framework's ASToolbar role: the sharing toolbar shown to
 * the presenter.
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * The presenter's sharing toolbar.
 */
public interface ASToolbar {

	void init(String toolbarMessage, String stopSharingLabel, String prefsLabel, String helpLabel,
			String leaveSessionLabel, boolean displayHighlightAuthor);

	void setVisible(boolean visible);

	boolean isButtonPressed(int id);

	void destroy();
}

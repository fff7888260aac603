/*
 * Stand-in for the screen-sharing host framework's ImageDifference: which edges of a region
 * changed between two captures.
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * The edges of a region that changed.
 */
public class ImageDifference {

	private boolean northChanged;

	private boolean southChanged;

	private boolean eastChanged;

	private boolean westChanged;

	public boolean isNorthChanged() {
		return northChanged;
	}

	public void setNorthChanged(boolean northChanged) {
		this.northChanged = northChanged;
	}

	public boolean isSouthChanged() {
		return southChanged;
	}

	public void setSouthChanged(boolean southChanged) {
		this.southChanged = southChanged;
	}

	public boolean isEastChanged() {
		return eastChanged;
	}

	public void setEastChanged(boolean eastChanged) {
		this.eastChanged = eastChanged;
	}

	public boolean isWestChanged() {
		return westChanged;
	}

	public void setWestChanged(boolean westChanged) {
		this.westChanged = westChanged;
	}

	public String toString() {
		return "ImageDifference[north=" + northChanged + ",south=" + southChanged //$NON-NLS-1$ //$NON-NLS-2$
				+ ",east=" + eastChanged + ",west=" + westChanged + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}

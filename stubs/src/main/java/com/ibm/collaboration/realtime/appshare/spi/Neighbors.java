/*
 * Stand-in for the screen-sharing host framework's Neighbors: which neighbouring regions of a
 * compared region exist, handed to native code as edge bits (north 1, south 2, east 4, west 8).
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * The neighbours of a region.
 */
public class Neighbors {

	private final boolean north;

	private final boolean south;

	private final boolean east;

	private final boolean west;

	public Neighbors(boolean north, boolean south, boolean east, boolean west) {
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
	}

	/**
	 * @return the neighbours as edge bits
	 */
	public byte toByte() {
		return (byte) ((north ? 1 : 0) | (south ? 2 : 0) | (east ? 4 : 0) | (west ? 8 : 0));
	}
}

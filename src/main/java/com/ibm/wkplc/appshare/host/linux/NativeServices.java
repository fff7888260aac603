/*
 * Backs the app-sharing capture, change-detection, compression, mouse and toolbar interfaces with
 * native methods. getScreenCapture wraps the handle it gets from native code in a NativeImage.
 * getDifference and compressImage cast their ASImage arguments back to NativeImage to reach those
 * handles, so they accept only images made here. Native calls that take an image handle run under
 * LOCK. Mouse, cursor and toolbar calls do not take the lock.
 */
package com.ibm.wkplc.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.ASPoint;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.collaboration.realtime.appshare.spi.Capturer;
import com.ibm.collaboration.realtime.appshare.spi.ChangeDetector;
import com.ibm.collaboration.realtime.appshare.spi.Compressor;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

import java.io.IOException;

public class NativeServices implements ChangeDetector, Capturer, Compressor, MouseCapturer, ASToolbar {

    // Bit flags for difference:
    private static final byte CONTAINS_CHANGE = -128; // 10000000;
    private static final byte NORTH_EDGE_CHANGED = 1; // 00000001
    private static final byte SOUTH_EDGE_CHANGED = 2; // 00000010;
    private static final byte EAST_EDGE_CHANGED  = 4; // 00000100
    private static final byte WEST_EDGE_CHANGED  = 8; // 00001000

    /**
     * Shared with NativeImage so that capture, difference, compression, pixel reads and flush
     * never run on native image handles at the same time.
     */
    protected static final Object LOCK = new Object();

    /**
     * Never reassigned here, so getFormat always reports this initial value.
     */
    private String lastFormat = "png";

    public NativeServices() {
    }

    public void destroy() {
        nativeDestroyToolbar();
    }

    /**
     * Returns null when the native result lacks the change bit, and otherwise an ImageDifference
     * carrying the four edge flags.
     */
    public ImageDifference getDifference(ASImage previousImage, ASImage currentImage, Neighbors neighbors) {
        ImageDifference difference = null;
        byte differenceFlags;
        NativeImage previous = (NativeImage) previousImage;
        NativeImage current = (NativeImage) currentImage;

        synchronized (LOCK) {
            differenceFlags = nativeGetDifference(previous.getImageHandle(),
                                                  current.getImageHandle(),
                                                  neighbors.toByte());
        }

        // The byte is sign-extended to int, so masking with -128 tests bit 7. For example, native
        // flags -123 (bits 7, 2 and 0) yield a change with the north and east edges set.
        if ((differenceFlags & CONTAINS_CHANGE) != 0) {
            difference = new ImageDifference();
            // The edge masks are small positive values, so any set bit gives a positive result
            // after masking.
            difference.setNorthChanged((differenceFlags & NORTH_EDGE_CHANGED) > 0);
            difference.setSouthChanged((differenceFlags & SOUTH_EDGE_CHANGED) > 0);
            difference.setEastChanged((differenceFlags & EAST_EDGE_CHANGED) > 0);
            difference.setWestChanged((differenceFlags & WEST_EDGE_CHANGED) > 0);
        }

        return difference;
    }

    /**
     * The width and height stored on the image are the requested ones, taken as given and not read
     * back from native code.
     */
    public ASImage getScreenCapture(int x, int y, int width, int height) {
        int imageHandle;
        synchronized (LOCK) {
            imageHandle = nativeGetScreenCapture(x, y, width, height);
        }
        return new NativeImage(width, height, imageHandle);
    }

    /**
     * Does nothing, because each image releases its own native handle through NativeImage.flush.
     */
    public void cleanupScreenCaptures() { }

    public byte[] compressImage(ASImage image) throws IOException {
        NativeImage nativeImage = (NativeImage) image;
        byte[] bytes = null;

        synchronized (LOCK) {
            // A flushed image yields null instead of compressed bytes.
            if (nativeImage.isValid) {
                bytes = nativeGetCompressedBytes(nativeImage.getImageHandle());
            }
        }

        return bytes;
    }

    public String getFormat() {
        return lastFormat;
    }

    /**
     * X and Y come from two separate native calls, so they can reflect different moments if the
     * pointer moves between them.
     */
    public ASPoint getCurrentPosition() {
        return new ASPoint(nativeGetMouseX(), nativeGetMouseY());
    }

    /**
     * The native cursor bytes are returned whatever showCursor is.
     */
    public byte[] getCursorImage(boolean showCursor) {
        return nativeGetCursorBytes();
    }

    public long getCursorId() {
        return 0;
    }

    public void setVisible(boolean visible) {
        nativeSetToolbarVisible(visible);
    }

    /**
     * Only the toolbar message and the stop-sharing label are passed to the native toolbar.
     */
    public void init(final String toolbarMessage, final String stopSharingLabel, final String prefsLabel, final String helpLabel, final String leaveSessionLabel, final boolean displayHighlightAuthor) {
        nativeInitToolbar(toolbarMessage, stopSharingLabel);
    }

    public boolean isButtonPressed(final int id) {
        return nativeIsButtonPressed(id);
    }

    static native int nativeGetScreenCapture(int x, int y, int width, int height);

    static native byte nativeGetDifference(int previousImageHandle, int currentImageHandle, byte neighbors);

    static native byte[] nativeGetCompressedBytes(int imageHandle);

    static native int nativeGetPixel(int imageHandle, int x, int y);

    static native int[] nativeGetPixels(int imageHandle);

    static native void nativeFlush(int imageHandle);

    static native int nativeGetMouseX();

    static native int nativeGetMouseY();

    static native byte[] nativeGetCursorBytes();

    native void nativeSetToolbarVisible(boolean b);

    native boolean nativeIsButtonPressed(int n);

    native void nativeInitToolbar(String s1,
                                  String s2);

    native void nativeDestroyToolbar();

}

/*
 * Wraps an image held by native code, referenced by an integer handle, and records its width and
 * height. Pixel reads and flush take the LOCK of NativeServices and check isValid. After flush
 * releases the handle, getPixel returns 0 and getPixels returns null without calling native code.
 * NativeServices creates these images from screen captures and passes their handles to native
 * difference and compression calls.
 */
package com.ibm.wkplc.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.spi.ASImage;

public class NativeImage implements ASImage {

    /**
     * Read only under NativeServices.LOCK, including directly by NativeServices.compressImage.
     */
    protected boolean isValid = true;
    
    private final int width;
    private final int height;
    private final int imageHandle;

    public NativeImage(int width, int height, int imageHandle) {
        this.width = width;
        this.height = height;
        this.imageHandle = imageHandle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        int pixel = 0;
        synchronized (NativeServices.LOCK) {
            if (isValid) {
                pixel = NativeServices.nativeGetPixel(getImageHandle(), x, y);
            }
        }
        return pixel;
    }

    public int[] getPixels() {
        int[] pixels = null;
        synchronized (NativeServices.LOCK) {
            if (isValid) {
                pixels = NativeServices.nativeGetPixels(getImageHandle());
            }
        }
        return pixels;
    }

    public void flush() {
        synchronized (NativeServices.LOCK) {
            if (isValid) {
                NativeServices.nativeFlush(getImageHandle());
                // Cleared while still holding the lock, so a repeated flush or a later read never
                // reaches native code with a released handle.
                isValid = false;
            }
        }
    }
    
    int getImageHandle() {
        return imageHandle;
    }

}

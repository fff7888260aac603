/*
 * Test harness for the native Mac screen-sharing calls, usable as an applet or from main(). It
 * loads the native library from a fixed directory, then runs checks on the cursor, window-list,
 * monitor-list and toolbar wrappers, printing results and writing image bytes to files. The
 * constructor calls init(), so the library is loaded before runTests() runs under either entry
 * point.
 */
package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare.host.WindowInfo;

import java.applet.Applet;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Applet to try out Mac native code in a consumable manner.
 * 
 */

public class MacNativeTestApplet extends Applet {

	/**
	 * get rid of the serial ID warn.
	 */
	private static final long serialVersionUID = 2704006903810992758L;
	
	private String libPath = "/Users/jdoe/source/jdoe_STUIMM8_5_uim-meetings/st.16/uim-meetings/lwp/plugins/com.ibm.rtc.meetings.appshare.osx.base";
	
	public MacNativeTestApplet() {
		init();
	}

	public void init() {
		System.out.println(System.getProperty("java.library.path"));
		try {
			// System.load needs an absolute file path, so the library file name is joined to
			// libPath; a load failure is printed and the tests then proceed, failing at their
			// first native call.
			System.load(libPath + "/libMacShare.jnilib");
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	public void start() {
		runTests();
	}	

	public void mouseTest() {
		NativeMouseCapturer mc = new NativeMouseCapturer();
		byte[] imgBytes = mc.getCursorImage(true);
		// 0 stands in for a window handle, so the cursor image goes to test0.gif.
		writeFile(imgBytes,0);
	}

	protected void writeFile(byte[] imgBytes, int hwnd) {
		try{
			System.out.println("WRITING FILE..................................: " + "test" + hwnd +".gif");
			// The file goes in the working directory; try-with-resources closes the stream even
			// when the write fails, and any exception is printed rather than thrown.
			try (FileOutputStream fout = new FileOutputStream("test"+ hwnd +".gif")) {
				fout.write(imgBytes);
			}
		}catch(Exception e){
			System.out.println("EXCEPTION WRITING FILE: " + e);
		}
		
	}

	public void applicationListTest() {
		NativeSelectionService ss = new NativeSelectionService();
		List windowlist = ss.getWindowList();
		for(Iterator i = windowlist.iterator();i.hasNext();) {
			com.ibm.collaboration.realtime.appshare.host.WindowInfo wi = (WindowInfo) i.next();
			System.out.println("WINDOW NAME: " + wi.getWindowTitle());
			System.out.println("WINDOW HANDLE: " + wi.getWindowHandle());
			// The window handle becomes the file suffix, so each window's icon gets its own file,
			// and a repeated handle overwrites the earlier one.
			writeFile(wi.getWindowIconBytes(),wi.getWindowHandle());
		}
	}
	public void monitorListTest() {
		NativeSelectionService ss = new NativeSelectionService();
		List monlst = ss.getMonitorList();
		for(Iterator i = monlst.iterator();i.hasNext();) {
			MonitorInfo mi = (MonitorInfo)i.next();
			System.out.println("MonitorID: " + mi.handle);
			System.out.println("\ttop: " + mi.top);
			System.out.println("\tleft: " + mi.left);
			System.out.println("\tbottom: " + mi.bottom);
			System.out.println("\tright: " + mi.right);
			System.out.println(" \tis primary: " + mi.isPrimaryMonitor);
		}
	}
	
	public void toolbarTest() {
		NativeToolbar tb = new NativeToolbar();
		tb.init("Sharing Tools", "Stop Sharing", "Switch To...", "Stop Sharing", "Really stop sharing?", false);
		tb.setVisible(true);
	}
	
	protected synchronized void runTests() {
		
		mouseTest();
		// wait() requires this object's monitor, which is why the method is synchronized; the
		// thread stays parked until notified or interrupted, and any exception is swallowed.
		try{wait();}catch (Exception e){}
	}


	public static void main(String[] args) {
		new MacNativeTestApplet().runTests();
	}

}

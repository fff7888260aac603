/*
 * Stand-in for the community toolkit's timer: calls its listener every period (milliseconds) on a
 * thread of its own, from start() until stop(). A listener that throws is logged and called again at
 * the next period.
 */
package com.lotus.sametime.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Timer {

	private static final Logger s_logger = Logger.getLogger(Timer.class.getName());

	private final long _period;
	private final TimerListener _listener;
	private volatile boolean _running = false;

	public Timer(final long period, final TimerListener listener) {
		_period = period;
		_listener = listener;
	}

	public synchronized void start() {
		if (_running) {
			return;
		}
		_running = true;
		final Thread thread = new Thread(this::run, "Timer-" + _period);	//$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		_running = false;
	}

	private void run() {
		while (_running) {
			try {
				Thread.sleep(_period);
			} catch (InterruptedException e) {
				return;
			}
			if (!_running) {
				return;
			}
			try {
				_listener.timerElapsed(this);
			} catch (RuntimeException e) {
				s_logger.log(Level.SEVERE, "timer listener failed", e);	//$NON-NLS-1$
			}
		}
	}
}

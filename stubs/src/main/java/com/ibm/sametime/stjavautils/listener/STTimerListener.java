/*
 * Stand-in for the server utilities' timer listener: a toolkit TimerListener whose subclasses
 * implement handleTimerTick; true keeps the timer running, false stops it.
 */
package com.ibm.sametime.stjavautils.listener;

import com.lotus.sametime.core.util.Timer;
import com.lotus.sametime.core.util.TimerListener;

public abstract class STTimerListener implements TimerListener {

	public final void timerElapsed(final Timer timer) {
		if (!handleTimerTick()) {
			timer.stop();
		}
	}

	/** @return true to keep the timer running, false to stop it */
	protected abstract boolean handleTimerTick();
}

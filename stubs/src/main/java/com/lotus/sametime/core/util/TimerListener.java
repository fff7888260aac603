/*
 * Stand-in for the community toolkit's timer listener: told on the timer's thread each time a
 * Timer's period has passed.
 */
package com.lotus.sametime.core.util;

public interface TimerListener {

	void timerElapsed(Timer timer);
}

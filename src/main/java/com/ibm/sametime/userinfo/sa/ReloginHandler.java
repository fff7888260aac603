/*
 * Retries the application's login on a fixed timer. The constructor builds a Timer with the given
 * rate and starts it at once, and each tick calls login on the STUserInfoSA it was given.
 * stopTimer halts the timer and clears the flag that wasStarted reports, so callers can tell
 * whether retries are still running.
 */
package com.ibm.sametime.userinfo.sa;

import com.ibm.sametime.stjavautils.listener.STTimerListener;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.lotus.sametime.core.util.Timer;

public class ReloginHandler  {
	
	private final Timer _reloginTimer;
	private final STUserInfoSA _stUserInfo;
	private static final STLogger s_logger = STLogger.getNewInstance(ReloginHandler.class);
	private boolean _wasStarted = false;
	/**
	 * The listener is created when the field is initialised, before the constructor body runs, so
	 * it exists when the Timer is built.
	 */
	private STTimerListener _timerListener = new ReloginHandlerTimerListener(); 
	
	protected ReloginHandler(long rate, STUserInfoSA userInfoSa){
		_stUserInfo = userInfoSa;
		_reloginTimer = new Timer(rate, _timerListener); 	
		_reloginTimer.start();
		_wasStarted = true;
		if (s_logger.isInfoEnabled()){
			s_logger.info("ReloginHandler", "Relogin Timer is started");
		}
	}
	public void stopTimer(){
		_reloginTimer.stop();
		_wasStarted = false;
		if (s_logger.isInfoEnabled()){
			s_logger.info("stopTimer", "Stopping the timer");
		}
	}
	
	public boolean wasStarted(){
		return _wasStarted;
	}
private class ReloginHandlerTimerListener extends STTimerListener{
	protected boolean handleTimerTick() {
		if (s_logger.isInfoEnabled()){
			s_logger.info("handleTimerTick", "Trying reconnection to server using timer operation");
		}
		// Each tick makes one login attempt, whatever the outcome of earlier attempts.
		_stUserInfo.login();
		return false;
	}
}
}

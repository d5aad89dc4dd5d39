package com.telriren.framework.util.statistics;

import java.io.Serializable;

/**
 * Times one block of code in milliseconds; a Statistics keeps a list of them.
 */
public class StopWatch
implements Serializable {

	private long _start;

	private long _stop = -1;

	public StopWatch(boolean startNow) {
		if (startNow) {
			start();
		}
	}

	public void start() {
		_start = System.currentTimeMillis();
		_stop = -1;
	}

	public void stop() {
		_stop = System.currentTimeMillis();
	}

	public boolean isStopped() {
		return _stop >= 0;
	}

	/**
	 * The elapsed milliseconds, up to now while the watch still runs.
	 */
	public long duration() {
		return (isStopped() ? _stop : System.currentTimeMillis()) - _start;
	}
}

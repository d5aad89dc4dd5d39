package com.telriren.framework.util.statistics;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>Title: Statistics</p>
 * <p>Description: A Statistics object, which is used to track the statistics 
 * that can be calculated for a set (i.e., List) of stopwatches.   To get an 
 * overall performance picture of code, wrap that code as follows:</p>
 * <p>Statistics stats = new Statistics(&quot;Display Call&quot;);</p>
 * <p><i>
 * <br/>	for (int i = 0; i < 100; i++) {
 * <br/>	StopWatch sw = stats.start();
 * <br/>	myObject.getDisplayObject();
 * <br/>	sw.stop();
 * <br/>	}
 * </i></p>
 * <p>System.out.println(stats.format());</p>
 * <p>This instance of statistics will act as a container for all of the
 * stopwatch objects associated with the code wrapped by these statistics.
 * When finally queried, it will loop through the current stopwatches and
 * return the statistics that can then be formatted or used by tools.</p>
 */
public class Statistics
implements Serializable {

	/** The default size for the maxnumber of stopwatches tracked. */
	private final static int DEFAULT_MAX_SIZE = 100;

	/** The name of the statistics.  This will appear in the format output. */
	private String _statName;

	/**
	 * This maxSize is the maximum number of stopwatches this class
	 * will have in its collection.  When new stopwatches are added,
	 * oldest ones will be removed.
	 */
	private int _maxSize;

	/**
	 * The List collection of stopwatches tracked by this Statistics instance.
	 * This List will remain at the maximum set size and will remove any 
	 * older stopwatches.
	 */
	private final List<StopWatch> _stats = new LinkedList<StopWatch>();

	/**
	 * Constructor that sets the name/id of the statistics but defaults
	 * the max number of stopwatches being counted.
	 * 
	 * @param name  String name of the statistics, which will be used in formatting.
	 */
	public Statistics(String name) {
		this(name, DEFAULT_MAX_SIZE);
	}

	/**
	 * The constructor initializes the name of the statistics and sets the 
	 * maximum number of stopwatches tracked by the statistics.
	 * 
	 * @param name    String value representing the Statistics.
	 * @param maxSize The Statistics instance keeps a maximum number of 
	 * stopwatch objects.  It will remove stopwatches beyond the maxSize.
	 */
	public Statistics(String name, int maxSize) {
		_statName = name;
		_maxSize = maxSize;
	}

	/**
	 * Creates and starts a StopWatch instance and returns it so the client
	 * code can stop the stopwatch when their block is completed.  
	 *
	 * @return A StopWatch instance that the client will need to stop when 
	 * finished with the code block they are recording.
	 */
	public StopWatch start() {
		StopWatch stopWatch = new StopWatch(true);
		synchronized (_stats) {
			_stats.add(stopWatch);

			// if over max size, remove the older stopwatches
			if (_stats.size() > _maxSize) {
				_stats.remove(0);
			}
		}
		return stopWatch;
	}

	/**
	 * Returns the maximum number of stopwatches tracked by this Statistics instance.
	 * @return The maximum number of Stopwatches.
	 * 
	 */
	public int getMaxSize() {
		return _maxSize;
	}

	/**
	 * Sets the maximum number of stopwatches this instance will
	 * remember and track for the statistics.
	 * 
	 * @param maxSize  An integer indicating the maximum number of 
	 * StopWatch objects the statistics will track.
	 */
	public void setMaxSize(int maxSize) {
		synchronized (_stats) {
			_maxSize = maxSize;

			// if over max size, remove the older stopwatches
			while (_stats.size() > _maxSize) {
				_stats.remove(0);
			}
		}
	}

	/**
	 * Stops the last StopWatch in the List, finishing the timing block.
	 */
	public void stop() {
		getLast().stop();
	}

	/**
	 * Returns the last StopWatch in the collection of stopwatches.
	 * 
	 * @return The last stopwatch added to this collection of Stopwatch objects.
	 */
	public StopWatch getLast() {
		StopWatch watch;
		synchronized (_stats) {
			watch = _stats.get(_stats.size() - 1);
		}
		return watch;
	}

	/**
	 * Formats the Stopwatch calculations into a human-readable format, that 
	 * can be used for logs and system reporting tools.
	 *
	 * @return The String which can be logged for time-tracking of recorded blocks.
	 */
	public String format() {
		Stats stats = calcStats();
		DecimalFormat decimalFormatter = new DecimalFormat("###,##0.0");
		return ""
				+ _statName + ": "
				+ "Count=" + stats._size + ", "
				+ "Max=" + stats._max + ", "
				+ "Min=" + stats._min + ", "
				+ "Avg=" + decimalFormatter.format(stats._avg);
	}

	/**
	 * Returns a tab delimited String of values representing the
	 * statistics.
	 * 
	 * @return A String that is tab-delimited.
	 */
	public String tabDelimitedString() {
		Stats stats = calcStats();
		return ""
				+ _statName + '\t'
				+ stats._size + '\t'
				+ stats._max + '\t'
				+ stats._min + '\t'
				+ stats._avg;
	}

	/**
	 * Returns String representation of this statistics instance.
	 *
	 * @return A String that can be used for reporting and debugging.
	 */
	@Override
	public String toString() {
		return format();
	}

	/**
	 * Writes XML statistics data on the passed in PrintWriter.
	 * 
	 * @param out  The PrintWriter instance on which we will write
	 * an XML representation of this statistic.
	 */
	public void writeStatisticsOn(PrintWriter out) {
		Stats stats = calcStats();
		DecimalFormat decimalFormatter = new DecimalFormat("###,##0.0");

		out.print("<Statistics name='");
		out.print(_statName);

		out.print("' count='");
		out.print(stats._size);

		out.print("' max='");
		out.print(stats._max);

		out.print("' min='");
		out.print(stats._min);

		out.print("' avg='");
		out.print(decimalFormatter.format(stats._avg));

		out.println("'/>");
	}

	/**
	 * Calculates based on the information the statistics minimum, maximum
	 * average and number of tracked objects.
	 *
	 * @return Stats instance that represents the current statistics.
	 */
	private Stats calcStats() {
		Stats stats = new Stats();
		synchronized (_stats) {
			for (StopWatch watch : _stats) {
				if (watch.isStopped()) {
					long duration = watch.duration();

					// Calculate these so we don't have to sum later
					stats._total += duration;
					stats._max = Math.max(stats._max, duration);
					stats._min = Math.min(stats._min, duration);
					++stats._size;
				}
			}
		}
		if (stats._size != 0) {
			stats._avg = stats._total / stats._size;
		}
		return stats;
	}

	/**
	 * Returns the number of stopwatches recorded by this statistics.
	 * @return The number of stopwatches collected.
	 */
	public int getCount() {
		return _stats.size();
	}

	/**
	 * Clears out all the stopwatches for this statistics.
	 */
	public void clear() {
		synchronized (_stats) {
			_stats.clear();
		}
	}

	/**
	 * Internal class for easier storage/manipulation of minimal data.
	 */
	private static class Stats {
		private double _total = 0;
		private long _max = -1;
		private long _min = Long.MAX_VALUE;
		private double _avg = 0;
		private int _size = 0;
	}
}

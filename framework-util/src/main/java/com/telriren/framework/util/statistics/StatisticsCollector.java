package com.telriren.framework.util.statistics;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * <p>
 * Title:StatisticsCollector
 * </p>
 * <p>
 * Description: This class collects named Statistics, creating them on demand
 * when a stopwatch with a new name is started.
 * </p>
 */
public final class StatisticsCollector implements Serializable {
	/** End of line delimiter used when outputting text data. */
	public static final String ENDL = System.getProperty("line.separator");

	/** The default size for the maxnumber of stopwatches tracked. */
	private final static int DEFAULT_MAX_SIZE = 100;

	/**
	 * This maxSize is the maximum number of stopwatches this class will have in
	 * its collection. When new stopwatches are added, oldest ones will be
	 * removed.
	 */
	private int _maxSize;

	// The Statistics gathered, keyed by name. The map is sorted and concurrent, so lookups and
	// reports need no lock while start adds a new name.
	private Map<String, Statistics> _statistics = new ConcurrentSkipListMap<String, Statistics>();

	// Default Constructor.
	public StatisticsCollector() {
		this(DEFAULT_MAX_SIZE);
	}

	/**
	 * Constructor that can take a maxSize that this collection will use. All
	 * subsequent statistics retrieved from this collection will used this same
	 * maximum setting.
	 * 
	 * @param maxSize
	 *            The maximum number of tracked stopwatches in the Statistics
	 *            instances in this collection.
	 */
	public StatisticsCollector(int maxSize) {
		_maxSize = maxSize;
	}

	/**
	 * Clears all statistics that have been collected in this instance of the
	 * collector.
	 */
	public void clear() {
		synchronized (_statistics) {
			_statistics.clear();
		}
	}

	/**
	 * Starts a stopwatch for the name. This will look up or create the named
	 * statistics.
	 * 
	 * @param name
	 *            The name of the statistics associated with the stopwatch.
	 * 
	 * @return The Stopwatch instance that can be stopped, which will continue
	 *         counting on the associated statistics.
	 */
	public StopWatch start(String name) {
		synchronized (_statistics) {

			// Fetch the appropriate Statistics.
			Statistics stats = getStatistics(name);
			if (stats == null) {
				stats = new Statistics(name, _maxSize);
				_statistics.put(name, stats);
			}

			return stats.start();
		}
	}

	/**
	 * Will retrieve the statistics based on the name of the statistics.
	 * 
	 * @param name
	 *            The statistics name, which is the same name as the stopwatch.
	 * 
	 * @return The Statistics instance of the statistics name or null if not
	 *         found.
	 */
	public Statistics getStatistics(String name) {
		return _statistics.get(name);
	}

	/**
	 * Return a tab delimited String of the calculated statistics.
	 * 
	 * @return A tab delimited String for importing into Excel, for instance.
	 */
	public String tabDelimitedString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Name");
		sb.append('\t');
		sb.append("Count");
		sb.append('\t');
		sb.append("Max");
		sb.append('\t');
		sb.append("Min");
		sb.append('\t');
		sb.append("Avg");
		sb.append(ENDL);

		// Loop on the statistics, setting the name and the stats
		for (Statistics stats : _statistics.values()) {
			sb.append(stats.tabDelimitedString());
			sb.append(ENDL);
		}

		return sb.toString();
	}

	/**
	 * Writes all statistics in this collection using XML format.
	 * 
	 * @param out
	 *            The PrintWriter on which the XML is written.
	 */
	public void writeStatisticsOn(PrintWriter out) {
		out.println("<StatisticsCollector>");

		// Loop on the statistics, setting the name and the stats
		for (Statistics stats : _statistics.values()) {
			stats.writeStatisticsOn(out);
		}

		out.println("</StatisticsCollector>");
	}

	/**
	 * @return The String to output or log that lists all the recorded
	 *         statistics.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Loop on the statistics, setting the name and the stats
		for (Statistics stats : _statistics.values()) {
			sb.append(stats);
			sb.append(ENDL);
		}

		return sb.toString();
	}
	
	/**
	 * 
	 * @return A list of statistics 
	 */
	public List<Statistics> getStatistics() {
		return new ArrayList<Statistics>(_statistics.values());	
	}
}

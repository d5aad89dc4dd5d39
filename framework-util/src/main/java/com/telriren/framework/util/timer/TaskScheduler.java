package com.telriren.framework.util.timer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides scheduled one-time execution of generic TimerTask objects. The TaskScheduler is implemented as a singleton backed by a single
 * daemon Timer.
 *
 */
public class TaskScheduler
{
    /**
     * Created eagerly during class initialization, so there is exactly one instance.
     */
    private static final TaskScheduler _instance = new TaskScheduler();
    private Timer _timer;
    private Log _log = LogFactory.getLog(getClass());


    /**
     * Private constructor to prevent direct instantiation.
     */
    private TaskScheduler()
    {
        // A daemon thread does not keep the JVM alive, so tasks still pending at exit never run.
        _timer = new Timer("Framework Task Scheduler", true);
    }


    /**
     * Returns the singleton instance of the TaskScheduler.
     * 
     * @return A reference to the singleton instance.
     */
    public static final TaskScheduler getInstance()
    {
        return _instance;
    }


    /**
     * Schedules a task for ONE-TIME-ONLY execution in a separate Thread.
     * 
     * @param timerTask
     *            The task to schedule.
     * @param when
     *            The Date object specifying the time for execution
     */
    public void schedule(TimerTask timerTask, Date when)
    {
        schedule(timerTask, when, true);
    }


    /**
     * Schedules a task for ONE-TIME-ONLY execution. If runInSeparateThread is false, the
     * timerTask is executed on the same Thread that is notifying all scheduled tasks, so any other tasks have to wait for it to complete.
     * 
     * @param timerTask
     *            The task to schedule.
     * @param when
     *            The Date object specifying the time for execution.
     * @param runInSeparateThread
     *            Indicates whether or not the timerTask should be run in a separate Thread. If set to false, the timerTask is executed on the same
     *            Thread that is notifying all scheduled tasks, so any other tasks have to wait for it to complete.
     */
    public void schedule(TimerTask timerTask, Date when, boolean runInSeparateThread)
    {
        // SimpleDateFormat is not thread-safe, so a fresh one is made per call rather than shared.
        SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
        _log.info("scheduling " + timerTask + " [" + timerTask.getClass() + "] task for " + timeFormat.format(when));
        // Only the proxy is scheduled in the separate-thread case, so cancelling the passed task
        // does not remove it from the timer.
        if (runInSeparateThread)
            _timer.schedule(new ProxyTimerTask(timerTask), when);
        else
            _timer.schedule(timerTask, when);
    }

    /**
     * Runs on the timer thread and only starts a new thread. A slow or throwing task therefore
     * cannot delay other tasks or end the Timer.
     */
    static class ProxyTimerTask extends TimerTask
    {
        TimerTask _timerTask;


        ProxyTimerTask(TimerTask timerTask)
        {
            _timerTask = timerTask;
        }


        @Override
        public void run()
        {
            // A new thread inherits daemon status from the timer thread, so it does not keep the
            // JVM alive either.
            Thread t = new Thread(_timerTask);
            t.start();
        }


        @Override
        public String toString()
        {
            return this.getClass().getSimpleName() + " for " + _timerTask.toString();
        }
    }
}

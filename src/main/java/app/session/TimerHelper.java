/*
 * Runs a repeating window-change poll and a time synchronization for the session code. start
 * replaces any running timer with one that, after 700 ms and then every 300 ms, hashes the current
 * activity's window roots and calls the listener only when that hash differs from the previous
 * one. syncTime sends one request to the configured time server on AsyncTask's shared pool and
 * pushes a time info event whether it succeeds or fails. getInstance returns one lazily created
 * shared helper.
 */
package app.session;

import android.app.Application;
import android.os.AsyncTask;

import java.util.Timer;
import java.util.TimerTask;

import pro.userx.Config;

public class TimerHelper {
    private static TimerHelper instance;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * These values are kept across stop and start, so a restarted timer compares against the time
     * and hash from the previous run; the hash starts at 0.
     */
    private long lastTickMillis = 0;
    private long lastRootsHash = 0;

    public interface TickListener {
        void onTick();
    }

    public static TimerHelper getInstance() {
        if (instance == null) {
            synchronized (TimerHelper.class) {
                if (instance == null) {
                    instance = new TimerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the caller gets no result, only the pushed time info event and a log line
     * with the processing time or the error.
     */
    public static void syncTime(final boolean instant) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserXLog.debugInfoTagged("TimerHelper", "syncTime start");

                    final long startMillis = System.currentTimeMillis();
                    Application ctx = UserX.getApplication();
                    final RequestBuilder builder = RequestBuilder.create()
                            .withHost(Config.getTimeServerHost())
                            .withConnectionTimeout(4000)
                            .withContext(ctx)
                            .withMaxDelay(3000);

                    if (instant) {
                        RequestBuilder.clearCache();
                    }

                    builder.initialize();

                    final long processingTime = System.currentTimeMillis() - startMillis;
                    StreamingService.pushTimeInfoEvent();
                    UserXLog.debugInfoTagged("TimerHelper", "syncTime finished, processingTime: " + processingTime);
                } catch (Exception ex) {
                    StreamingService.pushTimeInfoEvent();
                    UserXLog.debugError("TimerHelper", "syncTime error, msg: " + ex.getMessage());
                }
            }
        });
    }

    public void start(TickListener listener) {
        stop();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Any Throwable is caught because an exception escaping a TimerTask ends the
                // Timer's thread and stops all further ticks.
                try {
                    if (UserX.isSessionAllowed()) {
                        final long now = System.currentTimeMillis();

                        // A run within 100 ms of the previous allowed run skips the hash check but
                        // still advances lastTickMillis, so runs that bunch up after a stall
                        // collapse into one check; ticks are skipped entirely while sessions are
                        // not allowed.
                        if (now - lastTickMillis > 100) {
                            long hash = ViewUtils.getWindowRootsHash(ActivityService.findCurrentActivity());
                            if (lastRootsHash != hash) {
                                listener.onTick();
                            }
                            lastRootsHash = hash;
                        }

                        lastTickMillis = now;
                    }
                } catch (Throwable e) {
                }
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 700, 300);
    }

    /**
     * Cancelling an already cancelled task or timer has no further effect; the fields keep the
     * cancelled objects until start replaces them.
     */
    public void stop() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

}

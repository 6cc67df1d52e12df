/*
 * Installs a default uncaught-exception handler that records a crash for the current session
 * before passing the exception on. installHandler saves whatever handler was set before and chains
 * to it. handleException resets the lifecycle's last pause time; when crash tracking and the
 * session allow it, it pushes a crash event tagged with reportTag and finalizes the stream.
 * reportTag is generated once when the class loads and stays the same for the process.
 */
package app.session;

import android.app.Application;
import android.util.Log;

public class CrashHandler {

    public static Thread.UncaughtExceptionHandler previousHandler;
    public static final String reportTag = DeviceUtils.generateReportId();

    public static String getReportTag() {
        return reportTag;
    }

    /**
     * Runs the same recording path as the installed handler, which always ends in previousHandler.
     */
    public static void forwardException(Thread crashedOnThread, Throwable tr) {
        handleException(crashedOnThread, tr);
    }

    public static void init() {
        installHandler();
    }

    /**
     * Any Throwable raised while recording the crash is swallowed, and the previous handler is
     * called in any case.
     */
    public static void handleException(Thread brokenOnThread, Throwable err) {
        try {
            UserX userX = UserX.getInstance();
            // Clearing the pause time runs first and in its own try, so a failure there does not
            // stop the crash from being streamed.
            try {
                if(userX!=null && userX.getLifecycle()!=null) {
                    userX.getLifecycle().resetLastPauseTime();
                } else {
                    UserXLog.debugError("ExceptionHandlerService",
                            "Unable to clearActivityPauseTime: Applog or callback is null!");
                }
            } catch(Exception e) {
                UserXLog.debugErrorWithThrowable("ExceptionHandlerService",
                        "Unable to clearActivityPauseTime!", e);
            }
            if(UserX.isCrashTrackingEnabled() && UserX.isSessionAllowed()) {
                UserXLog.debugErrorWithThrowable("ExceptionHandlerService", "Handled uncaught exception!", err);

                UserXLog.debugInfoTagged("ExceptionHandlerService", "has activity request");

                // The message, the full stack trace text and reportTag go to the stream;
                // getMessage may be null for exceptions without a message.
                StreamingService.pushCrashEvent(err.getMessage(),
                        Log.getStackTraceString(err), reportTag);

                final Application app = UserX.getApplication();
                if(app!=null) {
                    // Without an Application, the stream is left unfinalized, but the crash event
                    // has already been pushed.
                    StreamingService.finalizeStream(app, userX.getSessionState().getCurrentSession());
                }
            }
        } catch(Throwable t) {
            // Ignore exceptions raised while handling the crash.
        } finally {
            previousHandler.uncaughtException(brokenOnThread, err);
        }
    }

    public static void installHandler() {
        // previousHandler must be read before the new handler is set, or the chain would point
        // back at this one.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread crashedOnThread, Throwable tr) {
                UserXLog.debugInfoTagged("ExceptionHandlerService", "Detected uncaught exception: " + tr.getMessage());
                forwardException(crashedOnThread, tr);
            }
        });
    }
}

/*
 * Runs one server task, chosen by ServerRequestType, inside a Runnable handed to a shared static
 * TaskExecutor, and reads the task's string arguments from the Bundle. The listener is called
 * afterwards in every case: when the task succeeds, when it throws, and when the type matches no
 * branch.
 */
package app.session;

import android.content.Context;
import android.os.Bundle;

public class ApiTasksExecutor {
    public interface OnFinishedListener {
        void onFinished();
    }

    private static final TaskExecutor executor = new TaskExecutor(3);

    public static void execute(final Context context, final ServerRequestType type, final Bundle extras, final OnFinishedListener listener) {

        UserXLog.info("task shcheduled");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null Bundle or a failing task throws here; the catch logs it, so onFinished
                // below still runs.
                try {
                    if (ServerRequestType.REQUEST_CONFIGS == type) {
                        UserXLog.info("execute REQUEST_CONFIGS");
                        new RequestConfigsTask(context).requestConfigs(extras.getString("REQUEST"));
                    } else if (ServerRequestType.UPLOAD_ICON == type) {
                        UserXLog.info("execute UPLOAD_ICON");
                        new UploadIconTask(context).uploadIcon();
                    } else if (ServerRequestType.UPLOAD_SESSION == type) {
                        UserXLog.info("execute UPLOAD_SESSION");
                        // parseBoolean returns true only for "true" in any letter case, so a
                        // missing ONLY_VIDEO key gives false.
                        new UploadSessionTask(context).uploadPendingStreams(extras.getString("INITIATED_FOLDER_NAME"), Boolean.parseBoolean(extras.getString("ONLY_VIDEO")));
                    }
                } catch (Exception e) {
                    UserXLog.debugErrorWithThrowable("ApiTasksExecutor", "Unable to execute task!", e);
                }

                UserXLog.debugInfoTagged("ApiTasksExecutor", "call onFinished");
                listener.onFinished();
            }
        });
    }
}

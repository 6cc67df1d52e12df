/*
 * Turns config download, session upload and icon upload requests into background work. Each
 * request builds a string map with an ACTION key and passes it to callApi. On Lollipop and later,
 * callApi schedules a JobScheduler job for ApiJobService; below that, it sets an exact wake-up
 * alarm for ApiAlarmService, with the map copied into the job's or the intent's extras. Session
 * uploads run only when the sending method is ANY or Wi-Fi is connected, and only while the shared
 * shouldContinue flag is true. Each kind of request has a fixed job id, which cancelJobs uses to
 * drop pending jobs.
 */
package app.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.server.alarm.ApiAlarmService;
import pro.userx.server.job.ApiJobService;
import pro.userx.server.model.request.ClientConfigsRequest;
import pro.userx.server.model.response.SendingMethod;

public class ApiService {
    /**
     * Static, so one flag is shared by every ApiService; only session uploads check it, while
     * config and icon requests ignore it.
     */
    private static final AtomicBoolean shouldContinue = new AtomicBoolean(true);

    private final Context context;

    public ApiService(Context context) {
        this.context = context;
    }

    public static void setShouldContinue(boolean shouldContinue) {
        ApiService.shouldContinue.set(shouldContinue);
        UserXLog.debugInfoTagged("ApiService", "setShouldContinue: " + shouldContinue);
    }

    /**
     * Returns the live AtomicBoolean rather than its value, so callers see later changes and can
     * set it without the log line in setShouldContinue.
     */
    public static AtomicBoolean getShouldContinue() {
        return shouldContinue;
    }

    /**
     * The context is checked here because ClientConfigsRequest and scheduling both need it; an
     * exception while building the request is logged and dropped, and scheduling errors are
     * already handled inside callApi.
     */
    public void downloadConfigs() {
        if (context == null) {
            StreamingService.pushLogEvent("DownloadConfigs: empty context");
            UserXLog.debugInfoTagged("ApiService", "requested DownloadConfigs with empty context! Exit.");
            return;
        }

        StreamingService.pushLogEvent("DownloadConfigs: start");
        UserXLog.debugInfoTagged("ApiService", "Initiated configs download");

        try {
            callApi(this.buildConfigParams(), false, 2147483147);
        } catch (Exception ex) {
            UserXLog.debugException("ApiService", ex);
        }
    }

    public void uploadSession(final String sessionFolderName) {
        startSessionUpload(sessionFolderName, false);
    }

    /**
     * Passes a null folder name, which the HashMap stores as a null value under
     * INITIATED_FOLDER_NAME.
     */
    public void uploadSessionNow(boolean uploadOnlyVideoData) {
        startSessionUpload(null, uploadOnlyVideoData);
    }

    public void uploadIcon() {
        callApi(buildIconParams(), false, 2147483146);
    }

    /**
     * Has no effect below Lollipop, where requests go through AlarmManager; cancelling an id with
     * no pending job does nothing.
     */
    public void cancelJobs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // job ids of the configs, icon and session requests
            scheduler.cancel(2147483147);
            scheduler.cancel(2147483146);
            scheduler.cancel(2147483145);
        }
    }

    private Map<String, String> buildConfigParams() {
        String json = ApiJsonMapper.toConfigJson(new ClientConfigsRequest(context));
        Map<String, String> params = new HashMap<>();
        params.put("ACTION", ServerRequestType.REQUEST_CONFIGS.name());
        params.put("REQUEST", json);

        return params;
    }

    private Map<String, String> buildSessionParams(String sessionFolderName, boolean uploadOnlyVideoData) {
        Map<String, String> params = new HashMap<>();
        params.put("ACTION", ServerRequestType.UPLOAD_SESSION.name());
        params.put("INITIATED_FOLDER_NAME", sessionFolderName);
        params.put("ONLY_VIDEO", String.valueOf(uploadOnlyVideoData));

        return params;
    }

    private Map<String, String> buildIconParams() {
        Map<String, String> params = new HashMap<>();
        params.put("ACTION", ServerRequestType.UPLOAD_ICON.name());

        return params;
    }

    private void startSessionUpload(final String sessionFolderName, final boolean uploadOnlyVideoData) {
        UserXLog.debugInfoTagged("ApiService", "Initiated session upload");
        // Example: with any sending method other than ANY and no Wi-Fi, the upload is dropped
        // here, not deferred, and only the log line above records the attempt.
        if (PreferencesStore.getSendingMethod() == SendingMethod.ANY || DeviceUtils.isWifiConnected(context)) {
            if (ApiService.shouldContinue.get()) {
                try {
                    callApi(buildSessionParams(sessionFolderName, uploadOnlyVideoData), true, 2147483145);
                } catch (Exception ex) {
                    UserXLog.debugException("ApiService", ex);
                }
            }
        }
    }

    /**
     * Only session uploads pass delayed as true. A new job whose id is still pending replaces the
     * earlier job, so repeated requests of one kind collapse into the latest. Success is logged
     * whenever scheduling returns without an exception, including when scheduleAlarm found no
     * AlarmManager.
     */
    private void callApi(Map<String, String> params, boolean delayed, int id) {
        try {
            String logMessage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleJob(params, delayed, id);
                logMessage = "callApiJob success";
            } else {
                scheduleAlarm(params, delayed);
                logMessage = "callApiAlarm success";
            }
            UserXLog.info(logMessage);
        } catch (Exception e) {
            UserXLog.errorWithThrowable("Unable to call api!", e.getMessage(), e);
        }
    }

    private void scheduleJob(Map<String, String> values, boolean delayed, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PersistableBundle bundle = new PersistableBundle();
        // A null map gives a job with empty extras; otherwise every entry is copied as a string
        // under its own key, so the extras mirror the map.
        if (values != null) {
            for (String key : values.keySet()) {
                bundle.putString(key, values.get(key));
            }
        }
        JobInfo.Builder jobBuilder = new JobInfo.Builder(jobId, new ComponentName(context, ApiJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle);
        if (delayed) {
            // Delayed requests wait at least 5 s. The others may run as soon as any network is
            // available.
            jobBuilder.setMinimumLatency(5 * 1000);
        }

        scheduler.schedule(jobBuilder.build());
    }

    private void scheduleAlarm(Map<String, String> values, boolean delayed) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ApiAlarmService.class);
        if (values != null) {
            for (String key : values.keySet()) {
                intent.putExtra(key, values.get(key));
            }
        }

        // Delayed requests fire 5 s later; for example, a current time of 1,000,000 gives
        // 1,005,000.
        long when = delayed ? TimeUtils.currentTime() + 5000 : TimeUtils.currentTime();
        // Every alarm request shares request code 100500 and the same component, and extras are
        // ignored when PendingIntents are matched. FLAG_CANCEL_CURRENT therefore cancels any
        // earlier pending intent, and only the latest request's extras survive.
        PendingIntent pendingIntent = PendingIntent.getService(context, 100500,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, set() may be batched and shifted by the system, so setExact is
                // used to keep the requested time; RTC_WAKEUP wakes the device if it is asleep.
                manager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
            }
        }
    }
}

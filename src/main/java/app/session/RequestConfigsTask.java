/*
 * Sends one blocking POST of the given JSON to the configs endpoint and, only on HTTP 200 with an
 * OK status and non-null data, copies each config value into PreferencesStore. The request stamp
 * is written before connecting, so it marks every attempt, including failed ones. TLS uses the
 * console context from SslContextHolder. Every exception is logged and swallowed, and the
 * connection is disconnected in finally whatever the outcome.
 */
package app.session;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pro.userx.Config;
import pro.userx.server.model.response.ClientConfigApiResponse;
import pro.userx.server.model.response.ClientConfigsResponse;
import pro.userx.server.model.response.Status;

/**
 * Posts the client description (JSON from ApiJsonMapper.toConfigJson) to api/clientConfigs and
 * stores the answered configs in PreferencesStore.
 */
public class RequestConfigsTask extends SslContextHolder {

    public RequestConfigsTask(Context context) {
        super(context);
    }

    public void requestConfigs(String json) {
        HttpURLConnection conn = null;
        try {
            PreferencesStore.setLastConfigsRequestStamp(TimeUtils.getSystemTime());

            conn = (HttpURLConnection) new URL(Config.getServerUrl() + "api/clientConfigs").openConnection();
            // The socket factory must be set before getOutputStream, which is the call that
            // actually connects; after that it has no effect.
            applySsl(conn, consoleSslContext);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Api-Key", PreferencesStore.getApiKey());
            conn.setRequestProperty("Sdk-Version", String.valueOf(258));
            // Asks the server to close the socket after the reply instead of keeping it for reuse.
            conn.setRequestProperty("Connection", "Close");
            // Without this, getOutputStream would fail and no body could be sent.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes("UTF-8"));
            // The body is fully written and closed before getResponseCode reads the reply.
            os.close();

            int responseCode = conn.getResponseCode();
            // Any code other than 200, including other 2xx codes, returns early and leaves all
            // stored configs unchanged.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                UserXLog.error("Configs request error " + responseCode);
                return;
            }

            ClientConfigApiResponse response = ApiJsonMapper.parseClientConfigResponse(ApiJsonMapper.readJson(conn.getInputStream()));
            ClientConfigsResponse configs = response.getData();
            // A reply that parses but reports a non-OK status or carries no data also leaves the
            // stored configs untouched.
            if (response.getStatus() != Status.OK || configs == null) {
                UserXLog.debugWarning("RequestConfigsTask", "Configs status: " + response.getStatus() + ", error: " + response.getErrorCode());
                return;
            }

            PreferencesStore.setAllowSaveVideo(configs.isAllowSaveVideo());
            PreferencesStore.setSendingMethod(configs.getSendingMethod());
            PreferencesStore.setFps(configs.getFps());
            PreferencesStore.setCrashlyticsEnabled(configs.isCrashlyticsEnabled());
            PreferencesStore.setGaEnabled(configs.isGoogleAnalyticsEnabled());
            PreferencesStore.setNeedToUploadAppIcon(configs.isNeedToUploadAppIcon());
            PreferencesStore.setAllowRecordSession(configs.isAllowRecordSession());
            PreferencesStore.setManualVideoRecordEnabled(configs.isManualVideoRecordEnabled());
            PreferencesStore.setDebug(configs.isDebug());
            PreferencesStore.setScreensCompareDisabled(configs.isScreensCompareDisabled());
            // An account unblocked on the server must be cleared here, since any non-zero
            // inactive time blocks the sessions.
            PreferencesStore.setAccountInactiveStartTime(configs.isBlocked() ? TimeUtils.currentTime() : 0L);
            // Stored together with the start time above: a blocked account gets the server's
            // duration, an unblocked one gets zero for both.
            PreferencesStore.setAccountInactiveTime(configs.isBlocked() ? configs.getBlockingDuration() : 0L);
            PreferencesStore.setTriggerModeAllowed(configs.isAllowTriggerMode());
            UserXLog.info("Configs received");
        } catch (Exception e) {
            // Timeouts (30 s each for connect and read), IO errors and parse failures all end here
            // without changing further preferences.
            UserXLog.debugErrorWithThrowable("RequestConfigsTask", "Unable to request configs!", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

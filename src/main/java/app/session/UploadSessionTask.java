/*
 * Uploads recorded session streams to the server with POST requests, retrying and deleting local
 * files after success. uploadPendingStreams removes old streams, takes the streams in storage
 * order up to and including the requested stamp, and calls uploadStreams while the shared
 * shouldContinue flag stays set. uploadStreams builds a snapshot, posts the meta files first and
 * then each image group, and stops at the first non-zero result. It deletes the stream folders on
 * 0 or 2. upload sends one request whose body joins the files, and maps the reply to a status
 * code.
 */
package app.session;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

import pro.userx.Config;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.Status;
import pro.userx.server.model.response.UploadMetaApiResponse;

public class UploadSessionTask extends SslContextHolder {

    public UploadSessionTask(final Context context) {
        super(context);
    }

    /**
     * Returns -1 when no snapshot can be built, otherwise the last upload result.
     */
    public final int uploadStreams(List<KeyedTimestamp> streams, boolean onlyVideo) {
        Snapshot snapshot = StorageUtils.buildSnapshot(streams);
        if (snapshot == null) {
            return -1;
        }

        int result = 0;

        String streamName = DeviceUtils.join(snapshot.getStreamsWithData(), ",");

        UserXLog.debugInfoTagged("UploadSessionTask", "data to upload: " + snapshot.getStreamsWithData() + " streams with images, meta bytes: " + snapshot.getMetaBytes() + ", images bytes: " + snapshot.getImageBytes());

        List<String> metaPaths = snapshot.getMetaPaths();
        // Meta is skipped in video-only mode or when there is none; result stays 0, so the images
        // still go.
        if (!onlyVideo && !metaPaths.isEmpty()) {
            result = upload(streamName, Config.getBaseUrl() + "api/uploadSessionV2", metaPaths, true);
        }

        // Images are sent only after meta returned 0; a 2 skips them.
        if (result == 0) {
            List<TimedItemList> imageGroups = snapshot.getImageGroups();
            if (!imageGroups.isEmpty()) {
                for (TimedItemList imageGroup : imageGroups) {
                    result = upload(streamName, Config.getBaseUrl() + "api/uploadVideo", imageGroup.getItems(), false);
                    if (result != 0) {
                        break;
                    }
                }
            }
        }

        // Folders are deleted on 0 or 2, so after a 2 the unsent images are dropped rather than
        // kept for another attempt; on -1 everything stays.
        if (result == 0 || result == 2) {
            for (String stamp : snapshot.getStreamFolders()) {
                StorageUtils.deleteStream(StreamingService.getStreamPath(stamp));
            }
        }

        return result;
    }

    // returns 0 on success, 2 when the server does not accept video, -1 on error
    public final int upload(String streamName, String url, List<String> files, boolean metaPayload) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            applySsl(connection, cloudSslContext);

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            connection.setRequestProperty("Api-Key", PreferencesStore.getApiKey());
            connection.setRequestProperty("StreamName", streamName);
            connection.setRequestProperty("AppPackage", Config.getAppPackage());
            connection.setRequestProperty("OSName", "ANDROID");
            connection.setRequestProperty("DeviceId", DeviceUtils.getDeviceId(appContext));
            connection.setRequestProperty("DeviceIdV2", DeviceUtils.getDeviceIdV2());
            connection.setRequestProperty("Sdk-Version", String.valueOf(258));

            connection.setDoOutput(true);

            // Asks the server to close the connection after the reply instead of keeping it open
            // for reuse.
            connection.setRequestProperty("Connection", "Close");

            connection.setDoInput(true);

            connection.connect();

            OutputStream os = connection.getOutputStream();

            // Files are written back to back into one body in list order, with no separators added
            // here.
            for (String stream : files) {
                StorageUtils.writeStreamTo(stream, os);
            }

            os.flush();
            os.close();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                JSONObject object = ApiJsonMapper.readJson(connection.getInputStream());
                BaseApiResponse parsedResponse = ApiJsonMapper.parseUploadResponse(object);
                if (parsedResponse.getStatus() != Status.OK) {
                    UserXLog.debugWarning("UploadSessionTask", "Upload status != OK, response: " + object.toString());
                    return -1;
                }

                int uploadStatus;
                if (metaPayload) {
                    // For meta, missing data counts as permission and gives 0, while
                    // canUploadVideo false gives 2; image uploads return 0 on any OK reply.
                    uploadStatus = (parsedResponse.getData() == null || ((UploadMetaApiResponse) parsedResponse.getData()).isCanUploadVideo()) ? 0 : 2;
                } else {
                    uploadStatus = 0;
                }

                // Sent files are deleted only after the server answered with an OK status.
                for (String path : files) {
                    StorageUtils.deleteStream(path);
                }
                return uploadStatus;
            } else {
                UserXLog.error("Upload error " + responseCode);
            }
        } catch (SSLException e) {
            UserXLog.debugErrorWithThrowable("UploadSessionTask", "SSLException!", e);
        } catch (Exception ex) {
            UserXLog.debugErrorWithThrowable("UploadSessionTask", "Unable to upload data!", ex);
        }

        return -1;
    }

    public void uploadPendingStreams(String stamp, boolean onlyVideo) {
        final AtomicBoolean shouldContinue = ApiService.getShouldContinue();
        // A null or cleared flag stops the run before storage is touched.
        if (shouldContinue == null || !shouldContinue.get()) {
            UserXLog.debugInfoTagged("UploadSessionTask", "stop data uploading (immediately after doWork), reason: shouldContinue = false");
            return;
        }

        if (onlyVideo) {
            UserXLog.debugInfoTagged("UploadSessionTask", "upload video only");
        }

        List<KeyedTimestamp> keyedTimestamps = StorageUtils.getAllStreams();
        List<KeyedTimestamp> allStreams = new ArrayList<>();

        for (KeyedTimestamp keyedTimestamp : keyedTimestamps) {
            String key = keyedTimestamp.getKey();
            // Old streams are deleted here and never scheduled.
            if (StorageUtils.isOldStream(key)) {
                StorageUtils.deleteStream(StreamingService.getStreamPath(key));
                UserXLog.info("old stream removed");
                continue;
            }

            allStreams.add(keyedTimestamp);
        }

        List<KeyedTimestamp> scheduledStreams = new ArrayList<>();
        // Takes streams in storage order up to and including stamp; for streams A, B, C and stamp
        // B it schedules A and B, and an unknown stamp schedules all of them.
        for (KeyedTimestamp scheduledStream : allStreams) {
            scheduledStreams.add(scheduledStream);
            if (scheduledStream.getKey().equals(stamp)) {
                break;
            }
        }

        if (scheduledStreams.isEmpty()) {
            UserXLog.info("No data to upload");
            return;
        }

        UserXLog.info("Streams to upload: " + scheduledStreams.size());

        int res = -1;
        int attempts = 0;
        // Only -1 increments attempts; the loop ends on 0, after five -1 results, or when the flag
        // is cleared.
        while (res != 0) {
            if (attempts >= 5) {
                break;
            }

            // Checked before each attempt, so a cleared flag stops the retries between requests.
            if (!shouldContinue.get()) {
                UserXLog.debugInfoTagged("UploadSessionTask", "stop data uploading, reason: shouldContinue = false");
                return;
            }

            try {
                UserXLog.info("trying to upload data. attempts: " + attempts);
                res = uploadStreams(scheduledStreams, onlyVideo);
            } catch (Exception ex) {
                UserXLog.error("Unable to upload data! Msg: " + ex.getMessage());
                return;
            }

            if (res == -1) {
                attempts++;
            } else {
                UserXLog.info("stream successfully uploaded");
            }
        }
    }
}

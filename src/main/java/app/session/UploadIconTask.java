/*
 * Uploads the application icon to the server. The icon drawable is turned into a bitmap,
 * PNG-compressed, Base64-encoded and wrapped in an UploadAppIconRequest, which is posted as JSON
 * over an HttpURLConnection set up with the inherited SSL context. A 200 reply clears the stored
 * need-to-upload flag. Any other code, or any exception, only logs and leaves the flag as it was.
 */
package app.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLException;

import pro.userx.Config;
import pro.userx.server.model.request.UploadAppIconRequest;

public class UploadIconTask extends SslContextHolder {

    public UploadIconTask(Context appContext) {
        super(appContext);
    }

    public void uploadIcon() {
        UserXLog.info("Upload icon");

        try {
            Drawable icon = appContext.getPackageManager().getApplicationIcon(appContext.getPackageName());
            Bitmap bitmap = BitmapUtils.drawableToBitmap(icon);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Base64.DEFAULT inserts line breaks into long output, so the encoded string carries
            // newlines.
            String data = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

            UploadAppIconRequest request = new UploadAppIconRequest(appContext, data);

            // The endpoint path is appended straight to the base URL with no separator, so the
            // base URL must end with a slash.
            final HttpURLConnection conn = (HttpURLConnection) new URL(Config.getServerUrl() + "api/uploadAppIcon").openConnection();
            // applySsl and consoleSslContext come from SslContextHolder; the SSL setup has to be
            // applied before connect.
            applySsl(conn, consoleSslContext);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Api-Key", PreferencesStore.getApiKey());
            conn.setRequestProperty("Sdk-Version", String.valueOf(258));

            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", "Close");
            conn.setDoInput(true);

            conn.connect();

            DataOutputStream bufferStream = new DataOutputStream(conn.getOutputStream());

            bufferStream.write(ApiJsonMapper.toIconJson(request).getBytes("UTF-8"));

            bufferStream.flush();
            bufferStream.close();
            // Reading the response code waits for the server's reply; the connection is then
            // closed before the code is checked.
            int responseCode = conn.getResponseCode();
            conn.disconnect();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                UserXLog.error("Upload icon error " + responseCode);
                return;
            }
            // Only an exact 200 clears the flag; any other status, including other 2xx codes, is
            // logged as an error.
            PreferencesStore.setNeedToUploadAppIcon(false);
            UserXLog.info("Upload icon success");

        } catch (SSLException sslException) {
            UserXLog.debugErrorWithThrowable("UploadIconTask","SSLException!",sslException);
        } catch (Exception | OutOfMemoryError e) {
            UserXLog.debugException("UploadIconTask", e);
        }
    }
}

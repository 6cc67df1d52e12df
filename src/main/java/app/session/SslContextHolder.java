package app.session;

import android.content.Context;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS setup shared by the server tasks: cloudSslContext for session uploads, consoleSslContext
 * for configs and the icon. Both are the platform default (no pinning).
 */
public class SslContextHolder {
    protected Context appContext;
    SSLContext cloudSslContext;
    SSLContext consoleSslContext;

    public SslContextHolder(Context context) {
        this.appContext = context;
        try {
            cloudSslContext = SSLContext.getDefault();
            consoleSslContext = cloudSslContext;
        } catch (NoSuchAlgorithmException e) {
            UserXLog.debugErrorWithThrowable("SslContextHolder", "No default SSL context", e);
        }
    }

    /**
     * Must run before connect. Plain http connections (and a missing context) are left as they are.
     */
    void applySsl(HttpURLConnection connection, SSLContext sslContext) {
        if (connection instanceof HttpsURLConnection && sslContext != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }
}

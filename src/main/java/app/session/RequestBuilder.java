package app.session;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * One SNTP (RFC 4330) query to the time server; the result goes into TimeSyncPrefs, from which
 * TimeUtils.getCurrentTime follows the server clock.
 */
public class RequestBuilder {
    /** Seconds from the NTP epoch (1900) to the Unix epoch (1970). */
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    /** The sync cache; static so that clearCache() and TimeUtils need no instance. */
    static TimeSyncPrefs cache;

    private String host;
    private int port = 123;
    private int connectionTimeout;
    private int maxDelay;

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    /**
     * "host" or "host:port"; the port defaults to 123.
     */
    public RequestBuilder withHost(String host) {
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            this.port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        this.host = host;
        return this;
    }

    public RequestBuilder withConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
        return this;
    }

    public RequestBuilder withContext(Context context) {
        cache = new TimeSyncPrefs(context);
        return this;
    }

    /**
     * The longest round trip, in ms, whose answer is still trusted.
     */
    public RequestBuilder withMaxDelay(int maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Sends one client request (mode 3) and stores the server time of the moment the answer
     * arrived. Throws on timeout, on a reply that does not answer this request, and when the
     * round trip exceeds the max delay.
     */
    public void initialize() throws IOException {
        byte[] buffer = new byte[48];
        // LI 0, version 3, mode 3 (client)
        buffer[0] = 0x1B;
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(connectionTimeout);
            InetAddress address = InetAddress.getByName(host);

            long requestTime = System.currentTimeMillis();
            long requestTicks = System.nanoTime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));

            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            long uptime = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (System.nanoTime() - requestTicks) / 1000000L;
            byte[] reply = response.getData();

            int mode = reply[0] & 0x7;
            int stratum = reply[1] & 0xFF;
            if (response.getLength() < 48 || mode != 4 || stratum == 0 || stratum > 15
                    || ByteBuffer.wrap(reply).getLong(24) != ByteBuffer.wrap(buffer).getLong(40)) {
                throw new IOException("Invalid SNTP reply, mode " + mode + ", stratum " + stratum);
            }

            long receiveTime = readTimestamp(reply, 32);
            long transmitTime = readTimestamp(reply, 40);
            long roundTrip = (responseTime - requestTime) - (transmitTime - receiveTime);
            if (roundTrip > maxDelay) {
                throw new IOException("SNTP round trip " + roundTrip + " ms exceeds " + maxDelay + " ms");
            }
            long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;

            cache.put("cached_sntp_time", responseTime + offset);
            cache.put("cached_device_uptime", uptime);
            cache.put("cached_boot_time", responseTime - uptime);
            UserXLog.debugInfoTagged("RequestBuilder", "time synced, offset: " + offset + ", round trip: " + roundTrip);
        } finally {
            socket.close();
        }
    }

    private static void writeTimestamp(byte[] buffer, int at, long millis) {
        ByteBuffer.wrap(buffer).putInt(at, (int) (millis / 1000L + NTP_EPOCH_OFFSET))
                .putInt(at + 4, (int) ((millis % 1000L) * 0x100000000L / 1000L));
    }

    private static long readTimestamp(byte[] buffer, int at) {
        long seconds = ByteBuffer.wrap(buffer).getInt(at) & 0xFFFFFFFFL;
        long fraction = ByteBuffer.wrap(buffer).getInt(at + 4) & 0xFFFFFFFFL;
        return (seconds - NTP_EPOCH_OFFSET) * 1000L + (fraction * 1000L + 0x80000000L) / 0x100000000L;
    }
}

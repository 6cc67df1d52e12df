// Stand-in for the recording backend (the HTTP API under {base}api/) and the SNTP time server the
// library talks to. It binds 127.0.0.1 only, stores what it receives under a folder and answers
// as the library's code expects. Plain JDK, no libraries.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stored layout under dir: configs/N.json (config request bodies, N = 1, 2, ...),
 * STREAMNAME/meta.stream (uploadSessionV2 bodies appended), STREAMNAME/screens.bin (uploadVideo
 * bodies appended), icon.png (the decoded iconBase64). STREAMNAME is the StreamName header as
 * sent (names joined by ",").
 */
public class BackendStandIn {
    /** Seconds from the NTP epoch (1900) to the Unix epoch (1970). */
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private final HttpServer http;
    private final DatagramSocket sntp;
    private final File dir;
    /** The config fields answered in "data", as raw JSON value texts. */
    private final Map<String, String> config = new LinkedHashMap<>();
    /** Milliseconds by which the SNTP clock runs ahead of this machine's clock. */
    private volatile long clockOffset;

    private BackendStandIn(int httpPort, int sntpPort, File dir, File configJson) throws IOException {
        this.dir = dir;
        config.put("allowSaveVideo", "true");
        config.put("sendingMethod", "\"ANY\"");
        config.put("fps", "3");
        config.put("crashlyticsEnabled", "false");
        config.put("googleAnalyticsEnabled", "false");
        config.put("needToUploadAppIcon", "false");
        config.put("allowRecordSession", "true");
        config.put("manualVideoRecordEnabled", "false");
        config.put("debug", "false");
        config.put("screensCompareDisabled", "false");
        config.put("blocked", "false");
        config.put("blockingDuration", "0");
        config.put("allowTriggerMode", "true");
        if (configJson != null) {
            config.putAll(readFlatJson(new String(Files.readAllBytes(configJson.toPath()), StandardCharsets.UTF_8)));
        }

        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/api/clientConfigs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = received(exchange);
                File configs = new File(dir, "configs");
                synchronized (BackendStandIn.this) {
                    configs.mkdirs();
                    Files.write(new File(configs, (configs.list().length + 1) + ".json").toPath(), body);
                }
                StringBuilder data = new StringBuilder();
                for (Map.Entry<String, String> e : config.entrySet()) {
                    data.append(data.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":").append(e.getValue());
                }
                answer(exchange, "{\"status\":\"OK\",\"errorCode\":null,\"data\":{" + data + "}}");
            }
        });
        http.createContext("/api/uploadSessionV2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (append(exchange, "meta.stream")) {
                    answer(exchange, "{\"status\":\"OK\",\"errorCode\":null,\"data\":{\"canUploadVideo\":"
                            + config.get("allowSaveVideo") + "}}");
                }
            }
        });
        http.createContext("/api/uploadVideo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (append(exchange, "screens.bin")) {
                    answer(exchange, "{\"status\":\"OK\",\"errorCode\":null}");
                }
            }
        });
        http.createContext("/api/uploadAppIcon", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = new String(received(exchange), StandardCharsets.UTF_8);
                byte[] png = Base64.getMimeDecoder().decode(unquote(readFlatJson(json).get("iconBase64")));
                dir.mkdirs();
                Files.write(new File(dir, "icon.png").toPath(), png);
                answer(exchange, "{\"status\":\"OK\",\"errorCode\":null}");
            }
        });
        http.start();

        sntp = new DatagramSocket(new InetSocketAddress(local, sntpPort));
        Thread sntpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serveSntp();
            }
        }, "sntp-stand-in");
        sntpThread.setDaemon(true);
        sntpThread.start();
    }

    /**
     * Starts both servers on 127.0.0.1; a port of 0 picks a free one (see httpPort/sntpPort).
     * configJson is a flat JSON object whose fields replace the defaults, or null.
     */
    public static BackendStandIn start(int httpPort, int sntpPort, File dir, File configJson) throws IOException {
        return new BackendStandIn(httpPort, sntpPort, dir, configJson);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int sntpPort() {
        return sntp.getLocalPort();
    }

    /** Makes the SNTP answers run millis ahead of this machine's clock (behind when negative). */
    public void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public void stop() {
        http.stop(0);
        sntp.close();
    }

    /**
     * Reads the body and prints one line: endpoint, Api-Key, stream, byte count.
     */
    private static byte[] received(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(1)
                + " Api-Key=" + exchange.getRequestHeaders().getFirst("Api-Key")
                + " stream=" + exchange.getRequestHeaders().getFirst("StreamName")
                + " bytes=" + body.length);
        return body;
    }

    /**
     * Appends the body to dir/STREAMNAME/fileName; answers 400 (and returns false) for a missing
     * or path-like StreamName.
     */
    private boolean append(HttpExchange exchange, String fileName) throws IOException {
        byte[] body = received(exchange);
        String stream = exchange.getRequestHeaders().getFirst("StreamName");
        if (stream == null || stream.isEmpty() || stream.contains("/") || stream.contains("\\") || stream.contains("..")) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return false;
        }
        File folder = new File(dir, stream);
        synchronized (this) {
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(folder, fileName), true)) {
                out.write(body);
            }
        }
        return true;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Answers each 48-byte client request with this machine's clock plus clockOffset: mode 4, stratum 1, originate
     * = the client's transmit time, receive and transmit = now. Ends when the socket is closed.
     */
    private void serveSntp() {
        byte[] buffer = new byte[512];
        while (!sntp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                sntp.receive(request);
                long received = System.currentTimeMillis() + clockOffset;
                if (request.getLength() < 48) {
                    continue;
                }
                ByteBuffer in = ByteBuffer.wrap(buffer);
                byte[] reply = new byte[48];
                ByteBuffer out = ByteBuffer.wrap(reply);
                // LI 0, the client's version, mode 4 (server); stratum 1; the client's poll;
                // precision 2^-10 s
                out.put(0, (byte) ((buffer[0] & 0x38) | 4)).put(1, (byte) 1).put(2, buffer[2]).put(3, (byte) -10);
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, reply, 12, 4);
                putTimestamp(out, 16, received);
                out.putLong(24, in.getLong(40));
                putTimestamp(out, 32, received);
                putTimestamp(out, 40, System.currentTimeMillis() + clockOffset);
                sntp.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
                System.out.println("SNTP " + request.getSocketAddress() + " bytes=" + request.getLength());
            } catch (IOException e) {
                if (!sntp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void putTimestamp(ByteBuffer out, int at, long millis) {
        out.putInt(at, (int) (millis / 1000L + NTP_EPOCH_OFFSET)).putInt(at + 4, (int) ((millis % 1000L) * 0x100000000L / 1000L));
    }

    /**
     * Reads a flat JSON object (no nested objects or arrays) into raw value texts: strings keep
     * their quotes, numbers, booleans and null stay as written.
     */
    static Map<String, String> readFlatJson(String json) {
        Map<String, String> values = new LinkedHashMap<>();
        int i = json.indexOf('{') + 1;
        while (true) {
            i = skipSpace(json, i);
            if (json.charAt(i) == '}') {
                return values;
            }
            int keyEnd = endOfString(json, i);
            String key = unquote(json.substring(i, keyEnd));
            i = skipSpace(json, json.indexOf(':', keyEnd) + 1);
            int end = i;
            if (json.charAt(i) == '"') {
                end = endOfString(json, i);
            } else {
                while (",} \t\r\n".indexOf(json.charAt(end)) < 0) {
                    end++;
                }
            }
            values.put(key, json.substring(i, end));
            i = skipSpace(json, end);
            if (json.charAt(i) == ',') {
                i++;
            }
        }
    }

    private static int skipSpace(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** Index just past the closing quote of the string starting at i. */
    private static int endOfString(String s, int i) {
        int j = i + 1;
        while (s.charAt(j) != '"') {
            j += s.charAt(j) == '\\' ? 2 : 1;
        }
        return j + 1;
    }

    /** Decodes a quoted JSON string token. */
    static String unquote(String token) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < token.length() - 1; i++) {
            char c = token.charAt(i);
            if (c == '\\') {
                c = token.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(token.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Arguments: --port N (HTTP, 0 = any free), --sntp-port N (0 = any free), --dir FOLDER,
     * optional --config FILE.json. Runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = 0;
        int sntpPort = 0;
        File dir = new File("backend-data");
        File config = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--sntp-port".equals(args[i])) {
                sntpPort = Integer.parseInt(args[i + 1]);
            } else if ("--dir".equals(args[i])) {
                dir = new File(args[i + 1]);
            } else if ("--config".equals(args[i])) {
                config = new File(args[i + 1]);
            } else {
                throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        BackendStandIn server = start(port, sntpPort, dir, config);
        System.out.println("BackendStandIn http://127.0.0.1:" + server.httpPort() + "/ sntp 127.0.0.1:"
                + server.sntpPort() + " dir " + dir.getAbsolutePath());
    }
}

package app.session;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads back what the library wrote into its stream folders. */
final class TestStreams {

    /** Every event line of every stream folder, oldest stream first. */
    static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        File[] streams = new File(StreamingService.getStreamsRoot()).listFiles();
        if (streams == null) return events;
        Arrays.sort(streams);
        for (File stream : streams) {
            File meta = new File(stream, "meta.stream");
            if (!meta.exists()) continue;
            for (String line : Files.readAllLines(meta.toPath(), StandardCharsets.UTF_8)) {
                events.add(new JSONObject(line));
            }
        }
        return events;
    }

    /** The events of one type, e.g. "SCREEN". */
    static List<JSONObject> events(String type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events()) {
            if (type.equals(event.optString("type"))) found.add(event);
        }
        return found;
    }
}

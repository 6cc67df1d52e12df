package app.session;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Files of the recorded streams. Each stream is a folder streams/&lt;stamp&gt;/ holding
 * meta.stream (one JSON event per line) and screens.bin (image records, each
 * [8-byte big-endian timestamp][4-byte big-endian length][JPEG bytes], so a body of several
 * records stays splittable).
 */
public class StorageUtils {
    /** Streams older than this are deleted instead of uploaded. */
    private static final long MAX_STREAM_AGE = 7L * 24 * 60 * 60 * 1000;
    private static final int JPEG_QUALITY = 80;

    /**
     * Appends one line to the current stream's meta.stream; false on an IO error.
     */
    public static synchronized boolean writeEvent(String eventJson) {
        File dir = new File(StreamingService.getCurrentStreamPath());
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(StreamingService.getMetaFilePath(dir.getName()), true)) {
            out.write((eventJson + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            UserXLog.debugErrorWithThrowable("StorageUtils", "Unable to write event!", e);
            return false;
        }
    }

    /**
     * Appends the image as a JPEG record to the current stream's screens.bin and pushes its IMAGE
     * event. The id of the result is the screens file path. lastImagePath (the previous
     * image's id) is not needed in this layout. Returns null on failure.
     */
    public static TimestampedId saveImage(Bitmap image, String lastImagePath) {
        try {
            File dir = new File(StreamingService.getCurrentStreamPath());
            dir.mkdirs();
            File screens = new File(StreamingService.getScreensFilePath(dir.getName()));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            if (!image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg)) {
                UserXLog.debugError("StorageUtils", "Unable to compress image!");
                return null;
            }
            long timestamp = TimeUtils.getCurrentTime();
            long offset = screens.length();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(screens, true))) {
                out.writeLong(timestamp);
                out.writeInt(jpeg.size());
                jpeg.writeTo(out);
            }
            TimestampedId saved = new TimestampedId(timestamp, dir.getName(), offset, screens.getPath());
            StreamingService.pushImageEvent(saved);
            return saved;
        } catch (Exception e) {
            UserXLog.debugErrorWithThrowable("StorageUtils", "Unable to save image!", e);
            return null;
        }
    }

    /**
     * The bytes used by all recorded streams, which the recorder compares with its maximum before
     * each capture.
     */
    public static long getStreamsSize() {
        return sizeOf(new File(StreamingService.getStreamsRoot()));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Stream folders under the streams root, oldest first; key is the folder name.
     */
    public static List<KeyedTimestamp> getAllStreams() {
        List<KeyedTimestamp> streams = new ArrayList<>();
        File[] dirs = new File(StreamingService.getStreamsRoot()).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    streams.add(new KeyedTimestamp(dir.getName(), true, Long.parseLong(dir.getName())));
                }
            }
        }
        Collections.sort(streams, new Comparator<KeyedTimestamp>() {
            @Override
            public int compare(KeyedTimestamp a, KeyedTimestamp b) {
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        return streams;
    }

    public static boolean isOldStream(String streamName) {
        return TimeUtils.getSystemTime() - Long.parseLong(streamName) > MAX_STREAM_AGE;
    }

    /**
     * Collects the existing meta and image files of the given streams, one image group per
     * stream. Null when none of the stream folders exists.
     */
    public static Snapshot buildSnapshot(List<KeyedTimestamp> streams) {
        List<String> withData = new ArrayList<>();
        List<String> folders = new ArrayList<>();
        List<String> metaPaths = new ArrayList<>();
        List<TimedItemList> imageGroups = new ArrayList<>();
        long metaBytes = 0;
        long imageBytes = 0;
        for (KeyedTimestamp stream : streams) {
            String name = stream.getKey();
            if (!new File(StreamingService.getStreamPath(name)).isDirectory()) {
                continue;
            }
            folders.add(name);
            File meta = new File(StreamingService.getMetaFilePath(name));
            File screens = new File(StreamingService.getScreensFilePath(name));
            if (meta.length() > 0) {
                metaPaths.add(meta.getPath());
                metaBytes += meta.length();
            }
            if (screens.length() > 0) {
                List<String> files = new ArrayList<>();
                files.add(screens.getPath());
                imageGroups.add(new TimedItemList(files, screens.length()));
                imageBytes += screens.length();
            }
            if (meta.length() > 0 || screens.length() > 0) {
                withData.add(name);
            }
        }
        if (folders.isEmpty()) {
            return null;
        }
        return new Snapshot(withData, folders, metaPaths, imageGroups, metaBytes, imageBytes);
    }

    /**
     * Copies the raw bytes of the file at path to out.
     */
    public static void writeStreamTo(String path, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Deletes a file, or a stream folder with everything in it.
     */
    public static void deleteStream(String path) {
        deleteRecursively(path);
    }

    public static void deleteRecursively(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            UserXLog.debugWarning("StorageUtils", "Unable to delete " + file.getPath());
        }
    }
}

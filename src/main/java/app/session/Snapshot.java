package app.session;

import java.util.List;

/**
 * What one upload round sends: the meta files of the streams, their image files in groups (one
 * request each), and the stream folders to delete once the server accepted them.
 */
public class Snapshot {
    private final List<String> streamsWithData;
    private final List<String> streamFolders;
    private final List<String> metaPaths;
    private final List<TimedItemList> imageGroups;
    private final long metaBytes;
    private final long imageBytes;

    public Snapshot(List<String> streamsWithData, List<String> streamFolders, List<String> metaPaths,
                    List<TimedItemList> imageGroups, long metaBytes, long imageBytes) {
        this.streamsWithData = streamsWithData;
        this.streamFolders = streamFolders;
        this.metaPaths = metaPaths;
        this.imageGroups = imageGroups;
        this.metaBytes = metaBytes;
        this.imageBytes = imageBytes;
    }

    /**
     * Names of the streams whose meta or images are sent (the StreamName header).
     */
    public List<String> getStreamsWithData() {
        return streamsWithData;
    }

    /**
     * Total size of the meta files.
     */
    public long getMetaBytes() {
        return metaBytes;
    }

    /**
     * Total size of the image files.
     */
    public long getImageBytes() {
        return imageBytes;
    }

    /**
     * Paths of the meta files, sent together in one request.
     */
    public List<String> getMetaPaths() {
        return metaPaths;
    }

    /**
     * Image files in groups; each group is one request, with its size in bytes.
     */
    public List<TimedItemList> getImageGroups() {
        return imageGroups;
    }

    /**
     * Names of every stream folder in this snapshot, deleted after a successful upload.
     */
    public List<String> getStreamFolders() {
        return streamFolders;
    }
}

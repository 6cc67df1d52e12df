package pro.userx.server.model.response;

/**
 * Data of the meta upload answer: whether the images of the streams are wanted.
 */
public class UploadMetaApiResponse {
    private final boolean canUploadVideo;

    public UploadMetaApiResponse(boolean canUploadVideo) {
        this.canUploadVideo = canUploadVideo;
    }

    public boolean isCanUploadVideo() {
        return canUploadVideo;
    }
}

package pro.userx.server.model.request;

import android.content.Context;

/**
 * Body of the icon upload: the common request fields plus the PNG icon in Base64.
 */
public class UploadAppIconRequest extends BaseApiRequest {
    private final String iconBase64;

    public UploadAppIconRequest(Context context, String iconBase64) {
        super(context);
        this.iconBase64 = iconBase64;
    }

    public String getIconBase64() {
        return iconBase64;
    }
}

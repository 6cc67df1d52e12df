package pro.userx.server.model.request;

import android.content.Context;

/**
 * Body of the configs request: the common request fields.
 */
public class ClientConfigsRequest extends BaseApiRequest {
    public ClientConfigsRequest(Context context) {
        super(context);
    }
}

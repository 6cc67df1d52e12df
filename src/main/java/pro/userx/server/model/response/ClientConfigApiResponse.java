/*
 * Narrows BaseApiResponse to the configs answer: the constructor accepts only
 * ClientConfigsResponse data, so the cast in the overridden getter holds.
 */
package pro.userx.server.model.response;

public class ClientConfigApiResponse extends BaseApiResponse {
    public ClientConfigApiResponse(ClientConfigsResponse data, ErrorCode errorCode, Status status) {
        super(data, errorCode, status);
    }

    @Override
    public ClientConfigsResponse getData() {
        return (ClientConfigsResponse) super.getData();
    }
}

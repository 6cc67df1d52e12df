package pro.userx.server.model.response;

/**
 * A parsed server answer: status, optional error code, and the data model (null when the answer
 * has no data or is not OK).
 */
public class BaseApiResponse {
    private final Object data;
    private final ErrorCode errorCode;
    private final Status status;

    public BaseApiResponse(Object data, ErrorCode errorCode, Status status) {
        this.data = data;
        this.errorCode = errorCode;
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Status getStatus() {
        return status;
    }
}

package pro.userx.server.model.response;

/**
 * Error names the server may send with status ERR. An unknown name fails the parsing.
 */
public enum ErrorCode {
    INVALID_API_KEY, INVALID_REQUEST, INTERNAL_ERROR
}

/*
 * The three kinds of server request: fetching configs, uploading a session and uploading an icon.
 */
package app.session;

public enum ServerRequestType {
    REQUEST_CONFIGS,
    UPLOAD_SESSION,
    UPLOAD_ICON;
}

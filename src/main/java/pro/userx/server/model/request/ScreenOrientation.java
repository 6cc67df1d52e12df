/*
 * Two plain orientation constants, with no fields or methods.
 */
package pro.userx.server.model.request;

public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE
}

/*
 * Five plain screen-kind constants, with no fields or methods.
 */
package pro.userx.server.model.request;

public enum DeviceScreenType {
    ACTIVITY, FRAGMENT, DRAWER_LAYOUT, MENU, MODAL
}

package pro.userx.server.model.request;

import java.util.Locale;

public enum NetworkType {
    WIFI, MOBILE, OTHER, NONE;

    /**
     * The lower-case name, as sent in the USERX_NETWORK_TYPE system event.
     */
    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}

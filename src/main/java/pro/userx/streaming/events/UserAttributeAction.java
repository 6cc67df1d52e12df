package pro.userx.streaming.events;

public enum UserAttributeAction {
    SET, INCREMENT;

    /**
     * Returns null for a null or unknown name.
     */
    public static UserAttributeAction convert(String name) {
        for (UserAttributeAction a : values()) {
            if (a.name().equals(name)) {
                return a;
            }
        }
        return null;
    }
}

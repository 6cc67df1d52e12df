package pro.userx.streaming.events;

public enum UserAttributeType {
    STRING, NUMBER, BOOLEAN;

    /**
     * Returns null for a null or unknown name.
     */
    public static UserAttributeType convert(String name) {
        for (UserAttributeType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }
}

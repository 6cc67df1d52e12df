package pro.userx.userattributes;

/**
 * A user attribute for UserX.setAttributes. The type and the action are the names of
 * UserAttributeType (STRING, NUMBER, BOOLEAN) and UserAttributeAction (SET, INCREMENT); an
 * attribute with an unknown type or action, an empty name or an empty value is skipped.
 */
public class Attribute {
    private final String name;
    private final Object value;
    private final String type;
    private final String action;

    public Attribute(String name, Object value, String type, String action) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.action = action;
    }

    /**
     * Sets the attribute; the type follows the value: NUMBER for a Number, BOOLEAN for a Boolean,
     * STRING otherwise.
     */
    public Attribute(String name, Object value) {
        this(name, value, value instanceof Number ? "NUMBER" : value instanceof Boolean ? "BOOLEAN" : "STRING", "SET");
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }
}

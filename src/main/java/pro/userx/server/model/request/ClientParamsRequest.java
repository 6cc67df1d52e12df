package pro.userx.server.model.request;

import java.util.HashMap;
import java.util.Map;

/**
 * A user event from the legacy API calls: a name and its parameters (null when there are none).
 * The elapsed time, index and tag given by the callers are not part of the event, which is
 * stamped when it is pushed.
 */
public class ClientParamsRequest {
    private final String name;
    private final Map<String, String> params;

    public ClientParamsRequest(long elapsedTime, int index, Object tag, String name) {
        this.name = name;
        this.params = null;
    }

    /**
     * An event with a single parameter: key = value.
     */
    public ClientParamsRequest(long elapsedTime, int index, Object tag, String name, String key, String value) {
        this.name = name;
        this.params = new HashMap<>();
        this.params.put(key, value);
    }

    public ClientParamsRequest(long elapsedTime, int index, Object tag, String name, HashMap<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}

package pro.userx.server.model.request;

import java.util.HashMap;
import java.util.Map;

/**
 * A user event from the legacy API calls: a name (first argument) and its parameters (second
 * argument, null when there are none). The elapsed time, index and tag given by the callers are not
 * part of the event, which is stamped when it is pushed.
 */
public class ClientParamsRequest {
    private final String firstArg;
    private final Map<String, String> secondArg;

    public ClientParamsRequest(long elapsedTime, int index, Object tag, String name) {
        this.firstArg = name;
        this.secondArg = null;
    }

    /**
     * An event with a single parameter: key = value.
     */
    public ClientParamsRequest(long elapsedTime, int index, Object tag, String name, String key, String value) {
        this.firstArg = name;
        this.secondArg = new HashMap<>();
        this.secondArg.put(key, value);
    }

    public ClientParamsRequest(long elapsedTime, int index, Object tag, String name, HashMap<String, String> params) {
        this.firstArg = name;
        this.secondArg = params;
    }

    public String getFirstArg() {
        return firstArg;
    }

    public Map<String, String> getSecondArg() {
        return secondArg;
    }
}

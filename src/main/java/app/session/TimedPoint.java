/*
 * A screen coordinate with an optional tick; the no-argument and two-argument constructors leave
 * the tick at 0 until setTick is called.
 */
package app.session;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedPoint {
    private int x;
    private int y;
    private long tick;

    public TimedPoint() {

    }

    public TimedPoint(int x, int y, long tick) {
        this.x = x;
        this.y = y;
        this.tick = tick;
    }

    public TimedPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public long getTick() {
        return tick;
    }

    public void setTick(long tick) {
        this.tick = tick;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Always writes all three keys, a zero tick included.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("x", x);
        json.put("y", y);
        json.put("tick", tick);

        return json;
    }
}

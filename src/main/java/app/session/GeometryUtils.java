/*
 * Straight-line distance between two timed points, truncated to an int: (0,0) to (3,4) gives 5,
 * and (0,0) to (1,1) gives 1.
 */
package app.session;

public class GeometryUtils {
    public static int distance(TimedPoint from, TimedPoint to) {
        int fromX = from.getX();
        int fromY = from.getY();
        int toX = to.getX();
        int dy = to.getY() - fromY;
        int dx = toX - fromX;
        return (int) Math.sqrt(dy * dy + dx * dx);
    }
}

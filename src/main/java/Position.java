/**
 * Mutable holder for a float coordinate pair plus an int index.
 */
public final class Position {

    float x, y;
    int index;

    final void set(float fx, float fy, int i) {
        this.x = fx;
        this.y = fy;
        this.index = i;
    }
}

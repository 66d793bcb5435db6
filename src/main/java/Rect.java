public final class Rect {

    float x, y, dx, dy;
    int state, counter;

    /**
     * Replaces all six fields at once; none are checked, so speeds, states and counters may be
     * zero or negative.
     */
    final void launch(float x, float y, float dx, float dy,
            int state, int counter) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.state = state;
        this.counter = counter;
    }
}

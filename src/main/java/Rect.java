public final class Rect {

    float x, y, dx, dy;
    int state, counter;

    /**
     * Replaces all six fields at once; none are checked, so speeds, states and counters may be
     * zero or negative.
     */
    final void setBounds(float x, float y, float width, float height,
            int frameIndex, int frameCount) {
        this.x = x;
        this.y = y;
        this.dx = width;
        this.dy = height;
        this.state = frameIndex;
        this.counter = frameCount;
    }

    final void launch(float x, float y, float dx, float dy, int state, int counter) {
        setBounds(x, y, dx, dy, state, counter);
    }
}

public final class Motion {

    float x, y, angle;
    boolean active = false;
    int state;

    /**
     * Sets position and zeroes angle; active and state keep their values.
     */
    final void reset(float x, float y, float speed) {
        this.x = x;
        this.y = y;
        this.angle = 0;
    }
}

public final class Motion {

    float x, y, dy;
    boolean jumping = false;
    int stoneIndex;

    /**
     * Sets position and zeroes dy; jumping and stoneIndex keep their values.
     */
    final void reset(float x, float y, float speed) {
        this.x = x;
        this.y = y;
        this.dy = 0;
    }
}

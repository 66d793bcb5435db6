public final class Rect {

    float x, y, width, height;
    int frameIndex, frameCount;

    /**
     * Replaces all six fields at once; none are checked, so sizes and frame numbers may be zero or
     * negative.
     */
    final void setBounds(float x, float y, float width, float height,
            int frameIndex, int frameCount) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
    }
}

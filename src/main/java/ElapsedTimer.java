/**
 * Measures whole seconds since the last start or mark call by taking wall-clock milliseconds and
 * dividing by 1000, which truncates the remainder.
 */
public final class ElapsedTimer {

    private long startTime = 0;
    private long lastTime = 0;
    private boolean running = false;
    private long elapsedSeconds;

    public final void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Moves the reference point to now and leaves running unchanged, so a read 2500 ms later
     * returns 2.
     */
    public final void mark() {
        startTime = System.currentTimeMillis();
    }

    public final long getElapsedSeconds() {
        if (running) {
            elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000);
        } else {
            elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000);
        }
        return elapsedSeconds;
    }
}

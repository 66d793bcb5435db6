import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts GoGo in MicroEmulator's headless host (memory record store) and plays it through the
 * host's event queue, as the window would.
 */
final class Host {
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, FIRE = Canvas.FIRE;
    static final int SOFT_RIGHT = -7, STAR = 42;

    static GameCanvas2 canvas;
    static boolean splashShown;

    static GameCanvas2 start() throws Exception {
        GoGo.instance = null;
        Headless.main(new String[] {"--appclassloader", "system", "GoGo"});
        waitFor("GoGo's canvas", () -> GoGo.instance != null && access() != null
                && access().getDisplayAccess() != null
                && access().getDisplayAccess().getCurrent() instanceof GameCanvas2);
        canvas = (GameCanvas2) display().getCurrent();
        splashShown = GameCanvas2.screenState == 0;
        waitState(2);
        return canvas;
    }

    static void stop() {
        if (GoGo.instance != null && !ended()) {
            GoGo.instance.notifyDestroyed();
        }
    }

    static boolean ended() {
        return MIDletBridge.getMIDletContext(GoGo.instance) == null;
    }

    static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(GoGo.instance);
    }

    static DisplayAccess display() {
        return access().getDisplayAccess();
    }

    /** FIRE on run in the main menu, then waits for play. */
    static void run() throws InterruptedException {
        action(FIRE);
        waitState(1);
    }

    /** A game action (Canvas.UP, DOWN, FIRE) pressed on the phone's keypad. */
    static void action(int gameAction) throws InterruptedException {
        key(canvas.getKeyCode(gameAction));
    }

    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        sync();
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    /** Runs r on the host's event thread, between two frames, and waits for it. */
    static void onEventThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GoGo.instance).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        waitFor("the event thread", () -> done.getCount() == 0 || ended());
    }

    /** Waits until every event queued so far has been handled. */
    static void sync() throws InterruptedException {
        onEventThread(() -> { });
    }

    /** Waits for the state, then for the frame that set it to finish. */
    static void waitState(int state) throws InterruptedException {
        waitFor("screen state " + state, () -> GameCanvas2.screenState == state);
        sync();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static boolean soundOn() throws Exception {
        Field f = GameCanvas2.class.getDeclaredField("soundEnabled");
        f.setAccessible(true);
        return f.getBoolean(canvas);
    }

    static boolean musicPlaying() {
        return canvas.music.getState() == javax.microedition.media.Player.STARTED;
    }
}

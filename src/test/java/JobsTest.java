/*
 * Plays GoGo through Host as a player would. Each test gets a fresh MIDlet from Host.start, which
 * waits for the main menu; the test then sends key codes or taps, which Host queues and syncs on
 * before each check. Results are read from the static GameCanvas2.screenState and from fields of
 * the canvas c; as these tests use it, 2 is the main menu, 1 play, 12 pause, 13 game over, 4
 * options, 5 help and 14 about. The game runs its own frames meanwhile, so anything it changes
 * over time is awaited with waitFor or waitState rather than read at once.
 */
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test a job of shared/JOBS.md, played through the host as a player plays it. */
public class JobsTest {
    /**
     * The canvas that Host.start returned, the same object as Host.canvas; every test reads and
     * writes its fields.
     */
    private GameCanvas2 c;

    @Before
    public void start() throws Exception {
        c = Host.start();
    }

    @After
    public void stop() {
        Host.stop();
    }

    /** Drops the player below the screen, which ends the run. */
    private void fall() throws Exception {
        // Written on the event thread so that no frame runs in the middle of the change; y is in
        // screen heights, so 1.5 is half a screen below the bottom edge.
        Host.onEventThread(() -> c.player.y = 1.5f);
        // The next frame sees the fall and sets 13, and waitState also lets that frame finish
        // before the test goes on.
        Host.waitState(13);
    }

    @Test
    public void startShowsTheSplashThenTheMainMenu() throws Exception {
        // showAtStart sets this right before calling startMainApp, so true shows the start went
        // through VservManager.
        assertTrue(VservManager.startMainApp);
        assertTrue(GoGo.instance.gamestart);
        assertSame(c, Host.display().getCurrent());
        // Host.start records whether the first state it saw was 0, the splash, before it waited
        // for the menu.
        assertTrue(Host.splashShown);
        assertEquals(2, GameCanvas2.screenState);
        // The main menu opens on item 3, the run item that Host.run fires; its four items wrap, as
        // RulesTest checks.
        assertEquals(3, c.menuSelection);
        // The start already lays the ground row edge to edge.
        assertEquals(c.stoneImages[0].getWidth() / c.screenWidth, c.stones[1].x, 1e-6f);
    }

    @Test
    public void mainMenuMovesAndOpensWithKeysAndTaps() throws Exception {
        Host.action(Host.DOWN);
        assertEquals(4, c.menuSelection);
        // Item 4 opens options, and SOFT_RIGHT there goes back to the main menu.
        Host.action(Host.FIRE);
        assertEquals(4, GameCanvas2.screenState);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(2, GameCanvas2.screenState);
        // Taps pick a button by position whatever the selection: here (96, 70) opens about, as
        // (96, 30) exits in ExitTest.
        Host.tap(96, 70);
        assertEquals(14, GameCanvas2.screenState);
    }

    @Test
    public void aRunScrollsScoresJumpsAndEnds() throws Exception {
        Host.run();
        // Snapshots taken before waiting; each wait compares the live field against them, so the
        // game's frames, not the test, must move the values.
        float speed = c.scrollSpeed;
        float x = c.stones[1].x;
        Host.waitFor("the stones to scroll", () -> c.stones[1].x < x);
        Host.waitFor("the speed to rise", () -> c.scrollSpeed > speed);
        Host.waitFor("the score", () -> c.score > 10);
        // FIRE jumps only while standing on a stone, so each pass first waits for that; if the
        // player has left the stone before the key arrives, the press does nothing and the loop
        // tries again, unless the run has already ended.
        do {
            Host.waitFor("the player standing", () -> !c.player.jumping && c.player.stoneIndex >= 0);
            Host.action(Host.FIRE);
        } while (!c.player.jumping && GameCanvas2.screenState == 1);
        assertTrue(c.player.jumping);
        // Nothing steers the player after the jump, so the run ends by itself and reaches game
        // over.
        Host.waitState(13);
    }

    @Test
    public void pauseAndResume() throws Exception {
        Host.run();
        // SOFT_RIGHT in play pauses on item 1, resume, so FIRE goes straight back to play.
        Host.key(Host.SOFT_RIGHT);
        assertEquals(12, GameCanvas2.screenState);
        assertEquals(1, c.menuSelection);
        Host.action(Host.FIRE);
        assertEquals(1, GameCanvas2.screenState);
        Host.tap(156, 200);
        assertEquals(12, GameCanvas2.screenState);
        Host.tap(88, 70);
        assertEquals(1, GameCanvas2.screenState);
        // The emulator's own pause of the MIDlet lands on the same pause screen; the music stops
        // too, which may take a moment, hence the wait.
        Host.access().pauseApp();
        assertEquals(12, GameCanvas2.screenState);
        Host.waitFor("the music to stop", () -> !Host.musicPlaying());
        // In the pause menu SOFT_RIGHT leaves the run for the main menu, whereas in play it
        // pauses.
        Host.key(Host.SOFT_RIGHT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void gameOverSavesTheHighScore() throws Exception {
        Host.run();
        // The run is left alone, so it ends on its own.
        Host.waitState(13);
        // With false the store isn't created here, so it must already exist; each record holds a
        // score as decimal text and the last one is read.
        RecordStore store = RecordStore.openRecordStore("GOGO", false);
        int saved = Integer.parseInt(new String(store.getRecord(store.getNumRecords())));
        assertTrue(saved > 0);
        assertEquals(saved, c.getHighScore());

        // FIRE on game over starts a new run at once, with the score reset below the saved one.
        Host.action(Host.FIRE);
        assertEquals(1, GameCanvas2.screenState);
        assertTrue(c.score < saved);
        fall();
        // Game over also restarts on a tap at (83, 142), and leaves for the main menu on
        // SOFT_RIGHT or on a tap at (151, 190), the back spot these tests use on several screens.
        Host.tap(83, 142);
        assertEquals(1, GameCanvas2.screenState);
        fall();
        Host.key(Host.SOFT_RIGHT);
        assertEquals(2, GameCanvas2.screenState);
        Host.run();
        fall();
        Host.tap(151, 190);
        assertEquals(2, GameCanvas2.screenState);
        // A restart builds a new canvas, which reads the stored score back.
        assertEquals(saved, new GameCanvas2(GoGo.instance).getHighScore());
    }

    @Test
    public void optionsToggleSoundOpenHelpAndGoBack() throws Exception {
        // Item 4 opens options on item 1, sound: FIRE turns sound off and a tap at (88, 130) turns
        // it on again.
        Host.action(Host.DOWN);
        Host.action(Host.FIRE);
        assertEquals(4, GameCanvas2.screenState);
        assertEquals(1, c.menuSelection);
        Host.action(Host.FIRE);
        assertFalse(Host.soundOn());
        Host.tap(88, 130);
        assertTrue(Host.soundOn());
        Host.action(Host.DOWN);
        Host.action(Host.DOWN);
        Host.action(Host.FIRE);
        assertEquals(5, GameCanvas2.screenState);
        // Back from help lands in options, and back again in the main menu, whose selection is put
        // back to 3.
        Host.key(Host.SOFT_RIGHT);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(2, GameCanvas2.screenState);
        assertEquals(3, c.menuSelection);
        Host.action(Host.DOWN);
        Host.action(Host.FIRE);
        Host.tap(151, 190);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void helpGoesBackToOptions() throws Exception {
        Host.action(Host.DOWN);
        Host.action(Host.FIRE);
        // In options a tap at (88, 200) opens help; each way out of help, whether FIRE, SOFT_RIGHT
        // or the back tap, returns to options, not to the main menu.
        Host.tap(88, 200);
        assertEquals(5, GameCanvas2.screenState);
        Host.action(Host.FIRE);
        assertEquals(4, GameCanvas2.screenState);
        Host.tap(88, 200);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(4, GameCanvas2.screenState);
        Host.tap(88, 200);
        Host.tap(151, 190);
        assertEquals(4, GameCanvas2.screenState);
    }

    @Test
    public void aboutGoesBackToTheMainMenu() throws Exception {
        // UP from item 3 selects 2, about; FIRE, SOFT_RIGHT and the back tap each return from it
        // to the main menu.
        Host.action(Host.UP);
        Host.action(Host.FIRE);
        assertEquals(14, GameCanvas2.screenState);
        Host.action(Host.FIRE);
        assertEquals(2, GameCanvas2.screenState);
        Host.tap(96, 70);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(2, GameCanvas2.screenState);
        Host.tap(96, 70);
        Host.tap(151, 190);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void musicLoopsOnlyDuringPlayWithSoundOn() throws Exception {
        // Silent in the main menu; the music starts only once play does.
        assertFalse(Host.musicPlaying());
        Host.run();
        Host.waitFor("the music", Host::musicPlaying);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the music to stop in pause", () -> !Host.musicPlaying());
        // STAR, key code 42, in the pause menu flips sound, so play resumes silent; the sleep
        // gives music time to start if it were going to, since a wait can prove a change but not
        // its absence.
        Host.key(Host.STAR);
        Host.action(Host.FIRE);
        assertEquals(1, GameCanvas2.screenState);
        Thread.sleep(300);
        assertFalse(Host.musicPlaying());
        Host.key(Host.SOFT_RIGHT);
        // A second STAR turns sound back on, and resuming plays the music again.
        Host.key(Host.STAR);
        Host.action(Host.FIRE);
        Host.waitFor("the music with sound on again", Host::musicPlaying);
        fall();
        // Game over stops the music too.
        Host.waitFor("the music to stop at game over", () -> !Host.musicPlaying());
    }
}

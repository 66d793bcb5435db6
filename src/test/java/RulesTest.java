/*
 * Checks the rules under the jobs, some through Host's keys and taps but most by building a case
 * by hand. pausedRun starts a run, pauses it and wraps the canvas c in a GameCanvas; step then
 * calls that object's paint on an off-screen 176 by 220 image once per frame, and each call moves,
 * collides and scores using c's own fields. Tests set the player, stones, police, coin,
 * helicopter, score or random on c directly, step, and read the outcome from c and from
 * GameCanvas2.screenState, which the steps change even while the state is 12, pause.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on. */
public class RulesTest {
    private GameCanvas2 c;
    /**
     * Only paint's side effects matter; what it draws goes to an image nobody looks at.
     */
    private Graphics g;

    @Before
    public void start() throws Exception {
        c = Host.start();
        g = Image.createImage(176, 220).getGraphics();
    }

    @After
    public void stop() {
        Host.stop();
    }

    /** Starts a run and pauses it, so that the test steps the game by hand. */
    private GameCanvas pausedRun() throws Exception {
        Host.run();
        Host.key(Host.SOFT_RIGHT);
        Host.waitState(12);
        // The wrapper works on c's state, so changes made to c before a step take effect in it.
        return new GameCanvas(c);
    }

    private void step(GameCanvas game, int frames) {
        for (int i = 0; i < frames; i++) {
            game.paint(g);
        }
    }

    private float playerHalfHeight() {
        // Sprite height in pixels over screen height gives the player's height in the screen units
        // that y uses.
        return c.characterFrames[0].getHeight() / c.screenHeight / 2f;
    }

    /** Puts stone 0 under the player, at y above the stone's centre line, and parks the police. */
    private void onStone(float y) {
        c.stones[0].x = c.player.x + c.scrollSpeed;
        c.player.y = c.stones[0].y + y;
        // Zero dy and jumping false make the next frame treat the player as standing, not
        // mid-jump.
        c.player.dy = 0f;
        c.player.jumping = false;
        // Launched still at (-2, -2), off the screen, so the police can't end the run.
        c.police.launch(-2f, -2f, 0f, 0f, 0, -1);
    }

    @Test
    public void collisionEdgesCountAndTapsHitUpToFivePixelsPastAButton() throws Exception {
        // Touching counts: a gap exactly equal to the allowed reach along x or along y collides,
        // and 0.01 more does not.
        assertTrue(GameCanvas.collides(0f, 0f, 1f, 1f, 1.5f, 0f, 0.5f));
        assertFalse(GameCanvas.collides(0f, 0f, 1f, 1f, 1.51f, 0f, 0.5f));
        assertTrue(GameCanvas.collides(0f, 0f, 1f, 1f, 0f, -1.5f, 0.5f));
        assertFalse(GameCanvas.collides(0f, 0f, 1f, 1f, 0f, -1.51f, 0.5f));

        // The run button's spot comes from image sizes as x = 176 - w and y = 3h + 20; with w =
        // 40, for instance, the taps land at 136 + 26 = 162 and 136 - 26 = 110, both missing, and
        // at 136 + 25 = 161, which hits.
        int w = c.runImages[0].getWidth(), h = Image.createImage("/UI/exitde.png").getHeight();
        int x = 176 - w, y = 3 * h + 20;
        Host.tap(x + w / 2 + 6, y);
        Host.tap(x - w / 2 - 6, y);
        // Both taps six pixels past an edge miss, so the menu stays; five pixels past starts the
        // run.
        assertEquals(2, GameCanvas2.screenState);
        Host.tap(x + w / 2 + 5, y);
        assertEquals(1, GameCanvas2.screenState);
    }

    @Test
    public void menusWrapAtBothEnds() throws Exception {
        // The main menu has four items: down goes 3, 4, 1, and up from 1 wraps to 4.
        Host.action(Host.DOWN);
        Host.action(Host.DOWN);
        assertEquals(1, c.menuSelection);
        Host.action(Host.UP);
        assertEquals(4, c.menuSelection);

        // In options the keys step between items 1 and 2 either way.
        Host.action(Host.FIRE);
        assertEquals(4, GameCanvas2.screenState);
        Host.action(Host.UP);
        assertEquals(2, c.menuSelection);
        Host.action(Host.DOWN);
        assertEquals(1, c.menuSelection);

        // Going back to the main menu resets the selection to 3, so FIRE runs and SOFT_RIGHT then
        // pauses; the pause menu wraps over three items.
        Host.key(Host.SOFT_RIGHT);
        Host.action(Host.FIRE);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(12, GameCanvas2.screenState);
        Host.action(Host.UP);
        assertEquals(3, c.menuSelection);
        Host.action(Host.DOWN);
        assertEquals(1, c.menuSelection);
    }

    @Test
    public void theHighScoreIsTheLastParsedRecordAndOnlyABetterScoreIsSaved() throws Exception {
        // A fresh store reads as 0; saveScore adds a record, and the last record counts, not the
        // largest: 90 then 70 gives 70.
        assertEquals(0, c.getHighScore());
        c.saveScore("90");
        c.saveScore("70");
        assertEquals(70, c.getHighScore());

        GameCanvas game = pausedRun();
        RecordStore store = RecordStore.openRecordStore("GOGO", false);
        // A score equal to the stored 70 ends the run at y 1.05 without a new record, while 71
        // below adds the third.
        c.score = 70;
        c.player.y = 1.05f;
        step(game, 1);
        assertEquals(13, GameCanvas2.screenState);
        assertEquals(2, store.getNumRecords());

        c.score = 71;
        c.player.y = 1.05f;
        step(game, 1);
        assertEquals(3, store.getNumRecords());
        assertEquals(71, c.getHighScore());

        // Text that doesn't parse as a number leaves the high score as it was, 71.
        c.saveScore("x");
        assertEquals(71, c.getHighScore());
    }

    @Test
    public void theEndScreensTimerCountsFromAMarkEvenWithoutAStart() {
        ElapsedTimer timer = new ElapsedTimer();
        // mark alone sets the point the seconds count from, so a read right after it gives 0.
        timer.mark();
        assertEquals(0, timer.getElapsedSeconds());
    }

    @Test
    public void numbersAreDrawnDigitByDigitFromTheFontStrip() throws Exception {
        Image strip = Image.createImage("/font_strip.png");
        // The strip holds 11 equal cells and digit d sits at x = d * cell, so 907 drawn at (5, 3)
        // expects 9 at x 5, 0 at 5 + cell and 7 at 5 + 2 * cell, with no gap.
        int cell = strip.getWidth() / 11, h = strip.getHeight();
        Image drawn = Image.createImage(3 * cell + 5, h + 3);
        Image expected = Image.createImage(3 * cell + 5, h + 3);
        c.drawNumber(drawn.getGraphics(), 907, 5, 3);
        int[] digits = {9, 0, 7};
        for (int i = 0; i < 3; i++) {
            expected.getGraphics().drawRegion(strip, digits[i] * cell, 0, cell, h, 0,
                    5 + i * cell, 3, Graphics.TOP | Graphics.LEFT);
        }
        assertArrayEquals(pixels(expected), pixels(drawn));
        // The expected image must differ from a blank one, or the match above would prove nothing.
        assertFalse(java.util.Arrays.equals(pixels(expected), pixels(Image.createImage(3 * cell + 5, h + 3))));
    }

    private static int[] pixels(Image image) {
        // getRGB with a scan length equal to the width fills the array row by row.
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void aGrabbedCoinHalvesTheSpeedAndSlowsScoringUntilTheSpeedPasses005() throws Exception {
        GameCanvas game = pausedRun();
        // An even draw when the helicopter wraps makes it carry the police, so the coin is let go.
        c.random = new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        };
        // Moved past the wrap point in one frame; landing near -4 shows the wrap, and with it the
        // zero draw, took place.
        c.helicopter.x = 4.5f;
        c.police.y = 2f;
        step(game, 1);
        assertEquals(-4f, c.helicopter.x, 0.2f);

        // The coin is launched on the player standing on stone 0, so the next frame grabs it and
        // its state becomes 2.
        onStone(-playerHalfHeight() - 0.001f);
        c.coin.launch(c.player.x, c.player.y, 0f, 0f, 1, 0);
        float speed = c.scrollSpeed;
        step(game, 1);
        assertEquals(2, c.coin.state);
        // The frame's rise of 0.0001 comes before the halving: a speed of 0.03 becomes 0.0301 / 2
        // = 0.01505.
        assertEquals((speed + 0.0001f) / 2f, c.scrollSpeed, 1e-6f);

        int score = c.score;
        // At this low speed scoring is slowed to one point per four frames, so 8 frames give 2.
        step(game, 8);
        assertEquals(score + 2, c.score);

        // At 0.06 each frame scores, so 4 frames give 4.
        c.scrollSpeed = 0.06f;
        score = c.score;
        step(game, 4);
        assertEquals(score + 4, c.score);
    }

    @Test
    public void aRunEndsBelowTheScreenOnAStoneSideOrOnThePoliceButNotOnAStone() throws Exception {
        GameCanvas game = pausedRun();
        // Standing on top of the stone, half a height plus 0.001 above its centre line, doesn't
        // end the run.
        onStone(-playerHalfHeight() - 0.001f);
        step(game, 1);
        assertEquals(12, GameCanvas2.screenState);

        // The police on the player's spot ends it.
        c.police.launch(c.player.x, c.player.y, 0f, 0f, 0, -1);
        step(game, 1);
        assertEquals(13, GameCanvas2.screenState);

        // The state is put back to pause by hand so the same run can be stepped again; onStone
        // also parks the police launched above.
        GameCanvas2.screenState = 12;
        // Half a height plus 0.005 below the centre line hits the stone's side.
        onStone(playerHalfHeight() + 0.005f);
        step(game, 1);
        assertEquals(13, GameCanvas2.screenState);

        GameCanvas2.screenState = 12;
        // Just below the bottom edge, at y 1.01, ends the run.
        c.player.y = 1.01f;
        step(game, 1);
        assertEquals(13, GameCanvas2.screenState);
    }

    @Test
    public void fireJumpsOnlyWhileStandingOnAStone() throws Exception {
        Host.run();
        int fire = c.getKeyCode(Host.FIRE);
        boolean[] jumped = new boolean[3];
        // All on the event thread so no frame runs between the writes and the presses; keyPressed
        // is called directly, past the display, and the array carries the results out of the
        // lambda.
        Host.onEventThread(() -> {
            // Mid-jump, FIRE leaves dy alone.
            c.player.jumping = true;
            c.player.dy = 0.02f;
            c.keyPressed(fire);
            jumped[0] = c.player.dy != 0.02f;
            c.player.jumping = false;
            // Not on a stone, with stoneIndex -1, FIRE doesn't jump either.
            c.player.stoneIndex = -1;
            c.keyPressed(fire);
            jumped[1] = c.player.jumping;
            // On stone 0 it jumps and dy is set to jumpSpeed.
            c.player.stoneIndex = 0;
            c.keyPressed(fire);
            jumped[2] = c.player.jumping && c.player.dy == c.jumpSpeed;
        });
        assertArrayEquals(new boolean[] {false, false, true}, jumped);
    }
}

/*
 * Runs a full-screen MIDP game shell in which the static screenState number decides what paint
 * draws and which handler each key or pointer event goes to, while run() repaints every 50 ms and
 * starts or stops one MIDI Player depending on whether state 1 is showing. The constructor opens a
 * record store, then loadImages reads every image, cuts frame strips, allocates object pools and
 * finishes with resetGame, which places stones, clouds and pooled objects at start positions
 * stored as fractions of the screen size. The menu screens share menuSelection: keys move it with
 * wrap-around and FIRE acts on it, pointer presses set it with hitTest over the same centres paint
 * draws at, and a release acts only if it still lands on the pressed button. Play itself is
 * delegated to a GameCanvas built from this object when a game starts, and every exit path builds
 * a config table and starts an end-of-app manager at most once, guarded by a static flag.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that some thread can drive run(); no code here creates or starts that
 * thread.
 */
public final class GameCanvas2 extends Canvas implements Runnable {

    private MIDlet midlet;
    private boolean soundEnabled;
    /**
     * Static, so all instances share one current screen. Values used: 0 draws handImage then moves
     * on, 1 is play, 2 the main menu, 4 options, 5 the help image, 12 pause, 13 game over, 14 the
     * aboutUsImage screen, and 15 and 16 the exit screens gated by adTimer.
     */
    static int screenState;
    /**
     * Replaced in the constructor by the real canvas size. They stay float because stone and cloud
     * positions are kept as fractions of the screen and computed by dividing pixel sizes by these
     * values, e.g. a 60-pixel stone on a 240-pixel screen spans 0.25.
     */
    float screenWidth = 240, screenHeight = 320;
    int spawnInterval = 50;
    private int frameCounter = 0;

    /**
     * Highlighted item of whichever screen is showing, so its meaning depends on screenState;
     * pointer releases set it back to 0, meaning nothing is highlighted. The start value 3 makes
     * the main menu open with the run button highlighted, because paint's case 3 for state 2
     * overlays runImages[1].
     */
    int menuSelection = 3;
    int gameTimer = 0;
    int frameTick = 0;
    int score = 0;
    /**
     * Horizontal distance the stone row moves on each accepted jump key; resetGame restores 0.03.
     */
    float scrollSpeed = 0.03f;
    float accel = 0.001f;
    /**
     * resetGame sets this to -0.08, so a jump begins with a negative dy, moving the same way as
     * the immediate 0.05 subtraction from player.y in keyPressed.
     */
    float jumpSpeed = 0.08f;
    /**
     * Null until a game is started from the main menu, where a new GameCanvas is built each time;
     * state 1 and the game-over retry both go through this reference, so they rely on a game
     * having been started first.
     */
    private GameCanvas gameScreen;
    private Image fontStrip;
    private Image gameOverImage;
    private Image boxImage;
    private Image scoreImage;
    private Image scoreDrawImage;
    private Image exitImages[];
    private Image aboutImages[];
    Image runImages[];
    private Image optionsImages[];
    private Image helpImages[];
    private Image continueImages[];
    private Image homeImages[];
    private Image backgroundImage;
    private Image helpBackground;
    private Image handImage;
    private Image pauseImage;
    Image waterDropImage;
    Image crateImage;
    Image pauseImages[];
    Image characterFrames[];
    private Image[] birdFrames;
    Image brickImages[];
    Image helicopterFrames[];
    Image stoneImages[];
    Image backImages[];
    Image policeFrames[];
    Image gemImages[];
    Image newScoreImages[];
    private Image soundImages[];
    private Image frontImage;
    /**
     * Preallocated pools built once in loadImages and reused across runs; resetGame re-launches
     * each entry at negative coordinates instead of allocating new objects.
     */
    Position stones[];//stone
    Position backClouds[];
    Position clouds[];
    Motion player;
    Rect bullets[];
    Rect particles[];
    Rect sparks[];
    Rect helicopter;
    Rect police;
    Rect coin;
    Random random = new Random();
    /**
     * Stays null if opening the store fails, in which case getHighScore returns the cached value
     * and saveScore stores nothing.
     */
    private RecordStore recordStore = null;
    /**
     * Last value parsed from the record store; it is kept when a later read fails, and starts at
     * 0.
     */
    private int highScore;
    private Image aboutUsImage;
    public Image[] skyImages;

    public Player music;
    /**
     * Timer the exit screens consult: their input is ignored until getElapsedSeconds() exceeds 10.
     */
    private ElapsedTimer adTimer;
    /**
     * Static so that the table, the midlet handed to the manager and the once-only flag outlive
     * any single canvas instance.
     */
    static Hashtable<String, String> configHashTable;
    static MIDlet vservMidlet;
    /**
     * Set to true right before the end-of-app manager is created; each of the paths that create it
     * checks this first and returns early, so the manager is started at most once.
     */
    static boolean isEndInstanceRunning;

    /**
     * The record store is opened before loadImages because loadImages ends in resetGame, which
     * calls getHighScore. Any exception from timer setup or loading is absorbed by the second
     * catch, leaving later fields null and resetGame possibly not run.
     */
    public GameCanvas2(MIDlet m) {
        midlet = m;
        // Full-screen mode is switched on before the size is first read below, so screenWidth and
        // screenHeight hold the full-screen size rather than the size with soft-key bars.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.soundEnabled = true;
        frameCounter = 0;

        // Start on state 0, which paint leaves for the main menu once its frame count passes 15.
        screenState = 0;
        try {
            // The true argument creates the store named GOGO when it does not yet exist.
            recordStore = RecordStore.openRecordStore("GOGO", true);
        } catch (Exception e) {
        }

        try {
            // The timer is marked and started now, and marked again when the main menu's exit key
            // enters state 16; states 15 and 16 only respond once more than 10 elapsed seconds are
            // reported.
            adTimer = new ElapsedTimer();
            adTimer.mark();
            adTimer.start();
            loadImages();
        } catch (Exception e) {

        }
    }

    /**
     * Loads every image, cuts frame strips and allocates pools, then resets the game. All steps in
     * the first try share one catch, so the first exception skips the rest of that block, but
     * character frames, bird frames, the music Player and resetGame still run afterwards. Because
     * loadImage returns null rather than throwing, a missing file usually shows up later as an
     * exception at the first step that uses that image.
     */
    private void loadImages() {
        try {
            fontStrip = loadImage("font_strip.png");
            // Each two-entry button array holds the normal image at index 0 and the highlighted
            // one at index 1; paint draws index 0 for every button, then draws index 1 over the
            // selected one.
            backImages = new Image[2];
            backImages[0] = loadImage("UI/backde.png");
            backImages[1] = loadImage("UI/back.png");
            continueImages = new Image[2];
            continueImages[0] = loadImage("UI/contde.png");
            continueImages[1] = loadImage("UI/continue.png");
            exitImages = new Image[2];
            exitImages[0] = loadImage("UI/exitde.png");
            exitImages[1] = loadImage("UI/exit.png");
            helpImages = new Image[2];
            helpImages[0] = loadImage("UI/helpde.png");
            helpImages[1] = loadImage("UI/help.png");
            homeImages = new Image[2];
            homeImages[0] = loadImage("UI/homede.png");
            homeImages[1] = loadImage("UI/home.png");
            optionsImages = new Image[2];
            optionsImages[0] = loadImage("UI/optionsde.png");
            optionsImages[1] = loadImage("UI/options.png");
            runImages = new Image[2];
            runImages[0] = loadImage("UI/runde.png");
            runImages[1] = loadImage("UI/run.png");
            pauseImages = new Image[2];
            pauseImages[0] = loadImage("UI/pause0.png");
            pauseImages[1] = loadImage("UI/pause1.png");
            newScoreImages = new Image[2];
            newScoreImages[0] = loadImage("UI/newscore0.png");
            newScoreImages[1] = loadImage("UI/newscore1.png");
            // Even indices are drawn normally and odd indices when the sound item is selected; 0
            // and 1 show the sound-on state, 2 and 3 the sound-off state.
            soundImages = new Image[4];
            soundImages[0] = loadImage("UI/soundonse.png");
            soundImages[1] = loadImage("UI/soundonde.png");
            soundImages[2] = loadImage("UI/soundoffse.png");
            soundImages[3] = loadImage("UI/soundoffde.png");
            aboutImages = new Image[2];
            aboutImages[0] = loadImage("UI/aboutde.png");
            aboutImages[1] = loadImage("UI/aboutsel.png");
            gameOverImage = loadImage("UI/game_over.jpg");
            pauseImage = loadImage("UI/game-pouse.png");
            boxImage = loadImage("UI/box.png");
            frontImage = loadImage("UI/front_240.jpg");
            backgroundImage = loadImage("UI/uibg.jpg");
            helpBackground = loadImage("UI/help.jpg");


            handImage = loadImage("UI/mano.png");
            aboutUsImage = loadImage("UI/aboutus.png");
            loadImage("black.png");
            brickImages = new Image[5];
            brickImages[0] = loadImage("brick1.png");
            brickImages[1] = loadImage("brick2.png");
            brickImages[2] = loadImage("brick3.png");
            brickImages[3] = loadImage("brick4.png");
            brickImages[4] = loadImage("brickwall.png");

            waterDropImage = loadImage("waterdrop.png");
            scoreImage = loadImage("UI/score.png");
            scoreDrawImage = loadImage("UI/scoredraw.png");
            helicopterFrames = new Image[2];
            // heli.png holds two frames side by side and is cut at half its width: for a 100-pixel
            // strip, frame 0 covers x 0 to 49 and frame 1 covers x 50 to 99. With an odd width the
            // integer division drops the last column.
            Image temp = loadImage("heli.png");
            helicopterFrames[0] = Image.createImage(temp, 0, 0,
                    temp.getWidth() / 2, temp.getHeight(), Sprite.TRANS_NONE);
            helicopterFrames[1] = Image.createImage(temp, temp.getWidth() / 2, 0, temp.getWidth() / 2, temp.getHeight(), Sprite.TRANS_NONE);

            policeFrames = new Image[3];
            // police.png is cut into three equal frames; a 90-pixel strip gives 30-pixel frames
            // starting at x 0, 30 and 60.
            Image temp1 = loadImage("police.png");
            policeFrames[0] = Image.createImage(temp1, 0 * temp1.getWidth() / 3, 0,
                    temp1.getWidth() / 3, temp1.getHeight(), Sprite.TRANS_NONE);
            policeFrames[1] = Image.createImage(temp1, 1 * temp1.getWidth() / 3, 0, temp1.getWidth() / 3, temp1.getHeight(), Sprite.TRANS_NONE);
            policeFrames[2] = Image.createImage(temp1, 2 * temp1.getWidth() / 3, 0, temp1.getWidth() / 3, temp1.getHeight(), Sprite.TRANS_NONE);

            skyImages = new Image[3];
            
            // All three sky slots come from sky0.jpg. This call uses Image.createImage directly,
            // with its own leading slash, so a missing file throws and jumps to the catch below
            // instead of yielding null.
            skyImages[0]=Image.createImage("/sky0.jpg");
            skyImages[1] = Image.createImage(skyImages[0]);
            skyImages[2] = Image.createImage(skyImages[0]);
            crateImage = loadImage("box.png");

            // Reads g0.png to g4.png, one file for each of the five slots.
            gemImages = new Image[5];
            for (int i = 0; i < gemImages.length; i++) {
                gemImages[i] = loadImage("g" + i + ".png");
            }

            helicopter = new Rect();
            police = new Rect();
            // Pool sizes: 20 bullets, 100 particles and 30 sparks, each slot filled with its own
            // Rect so resetGame can call launch on every entry.
            bullets = new Rect[20];
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Rect();
            }


            particles = new Rect[100];
            for (int i = 0; i < particles.length; i++) {
                particles[i] = new Rect();
            }


            this.coin = new Rect();
            sparks = new Rect[30];
            for (int i = 0; i < sparks.length; i++) {
                sparks[i] = new Rect();
            }

            // backClouds and clouds are filled in the same loop because both hold 6 entries;
            // resetGame positions only clouds.
            backClouds = new Position[6];
            clouds = new Position[6];
            for (int i = 0; i < clouds.length; i++) {
                this.backClouds[i] = new Position();
                clouds[i] = new Position();
            }

            // Only eight stone files are read; slots 8 to 11 are built from earlier slots, slot 8
            // from stone6 and slots 9 to 11 in a chain starting from stone8. These calls throw on
            // a missing file, unlike loadImage.
            stoneImages = new Image[12];
            stoneImages[0] = Image.createImage("/stone1.png");
            stoneImages[1] = Image.createImage("/stone2.png");
            stoneImages[2] = Image.createImage("/stone3.png");
            stoneImages[3] = Image.createImage("/stone4.png");
            stoneImages[4] = Image.createImage("/stone5.png");
            stoneImages[5] = Image.createImage("/stone6.png");
            stoneImages[6] = Image.createImage("/stone7.png");
            stoneImages[7] = Image.createImage("/stone8.png");
            stoneImages[8] = Image.createImage(stoneImages[5]);
            stoneImages[9] = Image.createImage(stoneImages[7]);
            stoneImages[10] = Image.createImage(stoneImages[9]);
            stoneImages[11] = Image.createImage(stoneImages[10]);


            // Eight stones are created; resetGame assigns them image indexes i % 12, so initially
            // they use slots 0 to 7.
            player = new Motion();
            stones = new Position[8];
            for (int i = 0; i < stones.length; i++) {
                stones[i] = new Position();
            }
        } catch (Exception e) {
            System.out.println("__hhhh______" + e);
        }
        // These run outside the try above, so an exception from them leaves loadImages and is
        // caught by the constructor, which then skips the music Player and resetGame.
        loadCharacterFrames();
        loadBirdFrames();
        try {
            // One Player is made from the MIDI resource and reused by run(), which starts and
            // stops it; if creation fails music stays null.
            music = Manager.createPlayer(getClass().getResourceAsStream("/gogo.mid"), "audio/midi");
        } catch (Exception ee) {
            System.out.println("sound " + ee);
        }
        // Runs last because it reads the stone and sky images and every pool created above.
        resetGame();
    }

    /**
     * Adds a leading slash so the name resolves from the root of the application's resources. Any
     * failure, including a missing file, returns null instead of throwing.
     */
    private static Image loadImage(String str) {
        try {
            return Image.createImage("/" + str);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Restores the start-of-run state: timers, stone row, cloud row, pooled objects, player,
     * speeds and score. It reads the arrays built by loadImages and calls getHighScore, so it has
     * to run after both the record store is opened and the images are loaded.
     */
    final void resetGame() {
        frameTick = 0;
        // gameTimer is 50 normally and 40 when no high score has been stored yet, that is when
        // getHighScore returns 0.
        gameTimer = 50;
        // gameScreen is still null on the first call from loadImages, hence the check.
        if (gameScreen != null) {
            gameScreen.hitFlag = false;
        }
        if (getHighScore() == 0) {
            gameTimer = 40;
        }
        int i;
        // Stones are laid edge to edge from the left: x = i * stoneWidth / screenWidth. With
        // 60-pixel stones on a 240-pixel screen the x values are 0, 0.25, 0.5 and so on up to
        // 1.75, so the row reaches past the right edge.
        for (i = 0; i < stones.length; i++) {
            stones[i].index = i % stoneImages.length;
            float xx = i * (stoneImages[stones[i].index].getWidth() / this.screenWidth);
            // y puts the stone's centre half its height above the bottom: a 64-pixel stone on a
            // 320-pixel screen gives (320 - 32) / 320 = 0.9. The third argument repeats the image
            // index.
            stones[i].set(xx, (this.screenHeight - (stoneImages[stones[i].index].getHeight() / 2)) / this.screenHeight, stones[i].index);
        }
        for (i = 0; i < clouds.length; i++) {
            // Clouds are spaced by the width of sky0 at height 0.1, and the third value cycles 0,
            // 1, 2, the same range as the three skyImages slots.
            clouds[i].set(i * (skyImages[0].getWidth() / this.screenWidth), 0.1f, i % 3);
        }
        for (i = 0; i < bullets.length; i++) {
            // Each bullet is given its own index i as the fifth argument, while particles below
            // all get 0.
            bullets[i].launch(-100, -100, 0, 0, i, 0);
        }
        for (i = 0; i < particles.length; i++) {
            particles[i].launch(-100, -100, 0, 0, 0, 0);
        }
        // The helicopter, police, coin and sparks all start at x of -2, far to the left of the
        // 0-to-1 range the stone row begins in; only the coin gets 50 as its last argument.
        helicopter.launch(-2, 0.1f, 0.1f, 0, 0, 0);
        police.launch(-2, -2, 0, 0.01f, 0, 0);
        coin.launch(-2, 0.5f, 0.01f, 0, 0, 50);
        for (i = 0; i < sparks.length; i++) {
            sparks[i].launch(-2, -2, 0, 0.01f, 0, 0);
        }
        // The player restarts near the top left at (0.1, 0.2) in the same fractional coordinates.
        this.player.reset(0.1f, 0.2f, 0);
        scrollSpeed = 0.03f;
        // The speeds are restored here with values that differ from the field initialisers:
        // jumpSpeed is negative and accel is 0.01.
        jumpSpeed = -0.08f;
        accel = 0.01f;
        score = 0;
    }

    /**
     * A release is passed on as event type 2 to the handler for the current screen; pressed is
     * type 0 and dragged type 1.
     */
    public final void pointerReleased(int x, int y) {
        switch (screenState) {
            case 1:
                // During play the release goes to the GameCanvas, and menuSelection is cleared so
                // no menu highlight remains for the pause screen.
                this.gameScreen.handlePointer(2, x, y);
                this.menuSelection = 0;
                break;
            case 2:
                this.handleMainMenuPointer(2, x, y);
                break;
            case 4:
                this.handleOptionsPointer(2, x, y);
                break;
            case 5:
                this.handleHelpPointer(2, x, y);
                break;
            case 12:
                this.handlePausePointer(2, x, y);
                break;
            case 13:
                this.handleGameOverPointer(2, x, y);
                break;
            case 14:
                this.handleBackPointer(2, x, y);
                break;
            case 15:
            case 16:
                // the button image of this screen is never loaded, so these lookups hit null
                if (isInsideRect(x, y, 0, (int) this.screenHeight - ((Image) null).getHeight(), ((Image) null).getWidth(), ((Image) null).getHeight())) {
                }
                if (this.adTimer.getElapsedSeconds() > 10) {
                    if (!(isInsideRect(x, y, (int) this.screenWidth - ((Image) null).getWidth(), (int) this.screenHeight - ((Image) null).getHeight(), ((Image) null).getWidth(), ((Image) null).getHeight())) || screenState == 15) {
                        screenState = 0;
                    }
                    if (screenState == 16) {
                        vservMidlet = midlet;
                        if (isEndInstanceRunning) {
                            return;
                        }
                        this.isEndInstanceRunning = true;
                        configHashTable = new Hashtable<String, String>();
                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");
                        VservManager vservManager = new VservManager(vservMidlet, configHashTable);
                        vservManager.showAtEnd();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drag events carry type 1. Most handlers act only on types 0 and 2, but handleHelpPointer and
     * handleBackPointer recompute the highlight on every event, so dragging onto or off the back
     * button updates it.
     */
    protected final void pointerDragged(int x,
            int y) {
        switch (screenState) {
            case 1:
                this.gameScreen.handlePointer(1, x, y);
                break;
            case 2:
                this.handleMainMenuPointer(1, x, y);
                break;
            case 4:
                this.handleOptionsPointer(1, x, y);
                break;
            case 5:
                this.handleHelpPointer(1, x, y);
                break;
            case 12:
                this.handlePausePointer(1, x, y);
                break;
            case 13:
                this.handleGameOverPointer(1, x, y);
                break;
            case 14:
                this.handleBackPointer(1, x, y);
            default:
                break;
        }
    }

    /**
     * A press is type 0, which in the menu handlers selects the button under the point without
     * acting on it yet.
     */
    public final void pointerPressed(int x,
            int y) {
        switch (screenState) {
            case 1:
                this.gameScreen.handlePointer(0, x, y);
                break;
            case 2:
                this.handleMainMenuPointer(0, x, y);
                break;
            case 4:
                this.handleOptionsPointer(0, x, y);
                break;
            case 5:
                this.handleHelpPointer(0, x, y);
                break;
            case 12:
                this.handlePausePointer(0, x, y);
                break;
            case 13:
                this.handleGameOverPointer(0, x, y);
                break;
            case 14:
                this.handleBackPointer(0, x, y);
                break;
            case 15:
            case 16:
                if (isInsideRect(x, y, (int) this.screenWidth / 2 - 150, (int) this.screenHeight / 2 - 25, 300, 50)) {
                }
                // the button image of this screen is never loaded, so these lookups hit null
                ((Image) null).getHeight();
                ((Image) null).getWidth();
                ((Image) null).getHeight();
                if (this.adTimer.getElapsedSeconds() > 10) {
                    ((Image) null).getWidth();
                    ((Image) null).getHeight();
                    ((Image) null).getWidth();
                    ((Image) null).getHeight();
                }
                break;
            default:
                break;
        }
    }

    protected final void keyReleased(int keyState) {
        getGameAction(keyState);
    }

    /**
     * Handles state 14. Every event clears menuSelection and sets it to 2 only if the point is on
     * the back button, so presses and drags both move the highlight, and a release on the button
     * returns to the main menu. Because the selection was just cleared, menuSelection % 2 is 0 and
     * pauseImages[0] supplies the button position.
     */
    private boolean handleBackPointer(int type, int x, int y) {
        this.menuSelection = 0;
        // The back button centre is placed using the pause image size, while the hit box uses half
        // the back image size plus a 5-pixel margin. With a 240x320 screen and 40x40 images the
        // centre is (205, 280) and hits are accepted for x from 180 to 230 and y from 255 to 305.
        if (hitTest((int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), this.backImages[0].getWidth() / 2, this.backImages[0].getHeight() / 2, x, y, 5.0F)) {
            this.menuSelection = 2;
        }


        // Only a release acts, so pressing on the button and sliding off before lifting does
        // nothing.
        if (type == 2) {
            switch (this.menuSelection) {
                case 2:
                    this.screenState = 2;
                    this.menuSelection = 0;
                    break;
            }
        }
        return true;
    }

    /**
     * Keyboard counterpart of the pointer handlers. On menu screens UP and DOWN move menuSelection
     * with wrap-around and FIRE acts on it; key code -7 leaves most screens, and in state 1 it
     * opens the pause screen.
     */
    protected final void keyPressed(int keyState) {
        switch (screenState) {
            case 1: {

                GameCanvas gc = this.gameScreen;
                int action;
                // FIRE or UP starts a jump, but only while the player is not already airborne and
                // its stoneIndex is not negative.
                if (((action = gc.getGameAction(keyState)) == FIRE) || (action == UP)) {
                    if ((!(gc.game.player.jumping)) && (gc.game.player.stoneIndex >= 0)) {
                        int i;
                        // Before the jump every stone is snapped so that its bottom edge sits on
                        // the screen bottom: y = 1 - (height / screenHeight) / 2, e.g. a 64-pixel
                        // stone on a 320-pixel screen gives 0.9.
                        for (i = 0; i < gc.game.stones.length; i++) {
                            gc.game.stones[i].y = 1.0F - (((float) (gc.game.stoneImages[gc.game.stones[i].index].getHeight()) / gc.game.screenHeight) / 2.0F);
                        }
                        // The row then moves left by one scrollSpeed step. A stone overlapping the
                        // player, tested with the stone's half sizes and half the height of the
                        // first character frame, resets the player's motion and clears jumping;
                        // the lines after the loop set jumping again, so the jump still starts.
                        for (i = 0; i < gc.game.stones.length; i++) {
                            gc.game.stones[i].x -= gc.game.scrollSpeed;
                            if ((GameCanvas.collides(gc.game.stones[i].x, gc.game.stones[i].y, ((float) (gc.game.stoneImages[gc.game.stones[i].index].getWidth()) / gc.game.screenWidth) / 2.0F, ((float) (gc.game.stoneImages[gc.game.stones[i].index].getHeight()) / gc.game.screenHeight) / 2.0F, gc.game.player.x, gc.game.player.y, ((float) (gc.game.characterFrames[0].getHeight()) / gc.game.screenHeight) / 2.0F))) {
                                gc.game.player.reset(gc.game.player.x, gc.game.player.y, 0.0F);
                                gc.game.player.dy = 0.0F;
                                gc.game.player.jumping = false;
                            }
                        }
                        // The jump takes jumpSpeed as its vertical speed and lifts player.y by
                        // 0.05 at once.
                        gc.game.player.jumping = true;
                        gc.game.player.dy = gc.game.jumpSpeed;
                        gc.game.player.y -= 0.05F;
                        gc.shakeOffset = 0.0F;
                        gc.pendingReset = true;
                    }
                    // Runs for any FIRE or UP press, including one where the jump was refused.
                    gc.game.menuSelection = 0;
                }

                // Key -7 pauses, opening state 12 with its first item, continue, selected.
                if (keyState == -7) {
                    this.screenState = 12;
                    gc.game.menuSelection = 1;
                }
            }
            break;
            case 2: {
                // Keys cycle through items 1 to 4, UP from 1 wrapping to 4 and DOWN from 4
                // wrapping to 1, matching paint's top-to-bottom order exit, about, run, options.
                switch (getGameAction(keyState)) {
                    case UP:
                        if (this.menuSelection != 1) {
                            this.menuSelection--;
                        } else {
                            this.menuSelection = 4;
                        }
                        break;
                    case DOWN:
                        if (this.menuSelection != 4) {
                            this.menuSelection++;
                        } else {
                            this.menuSelection = 1;
                        }
                        break;
                    case FIRE:
                        // FIRE acts on the item: 1 enters exit state 16 and marks adTimer, 2 opens
                        // state 14, 3 starts a new game, 4 opens options.
                        switch (this.menuSelection) {
                            case 1:
                                screenState = 16;
                                this.adTimer.mark();
                                break;
                            case 2:
                                this.screenState = 14;
                                this.menuSelection = 20;
                                break;
                            case 3:
                                try {
                                    // A new GameCanvas is built for every start; screenState
                                    // changes only after the constructor returns, so an
                                    // IOException leaves the main menu showing.
                                    this.gameScreen = new GameCanvas(this);
                                    this.screenState = 1;
                                    this.gameScreen.resetGame();
                                    this.menuSelection = 0;
                                } catch (IOException ex) {
                                }
                                break;
                            case 4:
                                this.screenState = 4;
                                break;
                        }
                        // Runs after every FIRE, so any screen entered from here starts with item
                        // 1 selected.
                        this.menuSelection = 1;
                        break;
                }
            }
            break;
            case 4: {
                // The options screen has two key items, 1 for sound and 2 for help, and UP and
                // DOWN wrap between them.
                switch (getGameAction(keyState)) {
                    case UP:
                        if (this.menuSelection != 1) {
                            this.menuSelection--;
                        } else {
                            this.menuSelection = 2;
                        }
                        break;
                    case DOWN:
                        if (this.menuSelection != 2) {
                            this.menuSelection++;
                        } else {
                            this.menuSelection = 1;
                        }
                        break;
                    case FIRE:
                        // FIRE on item 1 flips soundEnabled, which run() uses on its next tick to
                        // decide whether the music plays during a game.
                        switch (this.menuSelection) {
                            case 1:
                                if (this.soundEnabled) {
                                    this.soundEnabled = false;
                                } else {
                                    this.soundEnabled = true;
                                }
                                break;
                            case 2:
                                this.screenState = 5;
                                break;
                            case 3:
                                this.screenState = 2;
                                break;
                        }
                        this.menuSelection = 1;
                }
                // Key -7 returns to the main menu with item 3, the run button, highlighted.
                if (keyState == -7) {
                    this.screenState = 2;
                    this.menuSelection = 3;
                }
                
            }
            break;
            case 5: {
                // FIRE or key -7 both go back to the options screen; only -7 also resets the
                // selection to 1.
                switch (getGameAction(keyState)) {
                    case FIRE:
                        this.screenState = 4;
                }
                if (keyState == -7) {
                    this.screenState = 4;
                    this.menuSelection = 1;
                }
            }
            break;
            case 12: {
                // Pause items are 1 continue, 2 home and 3 sound, the order paint draws them in;
                // UP and DOWN wrap between 1 and 3.
                switch (getGameAction(keyState)) {
                    case UP:
                        if (this.menuSelection != 1) {
                            this.menuSelection--;
                        } else {
                            this.menuSelection = 3;
                        }
                        break;
                    case DOWN:
                        if (this.menuSelection != 3) {
                            this.menuSelection++;
                        } else {
                            this.menuSelection = 1;
                        }
                        break;
                    case FIRE:
                        switch (this.menuSelection) {
                            case 1:
                                this.screenState = 1;
                                break;
                            case 2:
                                this.screenState = 2;
                                this.menuSelection = 3;
                                break;
                            case 3:
                                this.soundEnabled = !(this.soundEnabled);
                                break;
                        }
                }
                // Key -7 leaves the game for the main menu with the run button highlighted.
                if (keyState == -7) {
                    this.screenState = 2;
                    this.menuSelection = 3;
                }
                // The star key flips sound from the pause screen without moving the selection.
                if (keyState == KEY_STAR) {
                    if (this.soundEnabled) {
                        this.soundEnabled = false;
                    } else {
                        this.soundEnabled = true;
                    }
                }
            }
            break;
            case 13: {
                // Both UP and DOWN select item 1, the run button, so the keys only ever highlight
                // that item.
                switch (getGameAction(keyState)) {
                    case UP:
                        this.menuSelection = 1;
                        break;
                    case DOWN:
                        this.menuSelection = 1;
                        break;
                    case FIRE:
                        switch (this.menuSelection) {
                            case 1:
                                // Retrying resets the existing GameCanvas instead of building a
                                // new one as the main menu does.
                                this.gameScreen.resetGame();
                                this.screenState = 1;
                                break;
                            case 2:
                                this.screenState = 2;
                                this.menuSelection = 3;
                                break;
                        }
                }
                if (keyState == -7) {
                    this.screenState = 2;
                    this.menuSelection = 3;
                }
            }
            break;
            case 14: {
                // FIRE or key -7 both return to the main menu with the run button highlighted.
                switch (getGameAction(keyState)) {
                    case FIRE:
                        this.screenState = 2;
                        this.menuSelection = 3;
                        break;
                }
                if (keyState == -7) {
                    this.screenState = 2;
                    this.menuSelection = 3;
                }
            }
            break;
            case 15: {
                // Input is ignored until adTimer reports more than 10 seconds. Key -7 then sets
                // state 0, and because frameCounter is not reset and already exceeds 15, the next
                // paint moves straight on to the main menu.
                this.getGameAction(keyState);
                if (this.adTimer.getElapsedSeconds() > 10) {
                    if (keyState == -7) {

                        this.screenState = 0;
                    }
                }
            }

            break;

            case 16: {
                this.getGameAction(keyState);
                // After the same 10-second wait, key -7 starts the end-of-app manager unless the
                // static flag shows it was already started.
                if (this.adTimer.getElapsedSeconds() > 10) {
                    if (keyState == -7) {
                       
                            vservMidlet = midlet;
                            if (isEndInstanceRunning) {
                                return;
                            }
                            this.isEndInstanceRunning = true;
                            configHashTable = new Hashtable<String, String>();
                            configHashTable.put("staticAdOnlyOnFailure", "false");
                            configHashTable.put("zoneId", "YOUR_ZONE_ID");
                            configHashTable.put("viewMandatory", "true");
                            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                            configHashTable.put("staticAdPosition", "0");
                            configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                            configHashTable.put("showAds", "true");

                            VservManager vservManager = new VservManager(vservMidlet, configHashTable);
                            vservManager.showAtEnd();
                    }
                }
            }
        }
    }

    /**
     * Draws num in pixel digits from fontStrip, which is treated as 11 equal-width cells laid side
     * by side. Each character c is taken from cell c - 48, so the characters '0' to '9' map to
     * cells 0 to 9. Each digit is drawn one cell width to the right of the previous one.
     */
    final void drawNumber(Graphics g,
            int num,
            int x,
            int y) {
        String str = "" + num;

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Example: a 110-pixel-wide strip gives 10-pixel cells, so 307 draws cells 3, 0 and 7
            // at x, x + 10 and x + 20. Anchor 0 is treated by MIDP as top-left.
            g.drawRegion(this.fontStrip, (c - 48) * this.fontStrip.getWidth() / 11, 0, this.fontStrip.getWidth() / 11, this.fontStrip.getHeight(), Sprite.TRANS_NONE, x + i * this.fontStrip.getWidth() / 11, y, 0);
        }
    }

    /**
     * Clears to white and then draws the current screen. State 0 also counts its own paints, and
     * states 15 and 16 start the end-of-app manager from inside paint.
     */
    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        System.out.println("game screen   " + screenState);
        switch (screenState) {
            case 0:
                // frameCounter grows by one per paint, so the switch to the main menu happens on
                // the 16th paint; with run() requesting a repaint about every 50 ms, that is
                // roughly 800 ms.
                frameCounter++;
                g.drawImage(this.handImage, (int) (screenWidth / 2), (int) (screenHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
                if (frameCounter > 15) {
                    screenState = 2;
                }
                break;
            case 1:
                this.gameScreen.paint(g);
                break;
            case 2:
                // Anchor 20 is TOP | LEFT (16 + 4), and anchor 3 used for the buttons is HCENTER |
                // VCENTER (1 + 2).
                g.drawImage(this.frontImage, 0, 0, 20);
                // Button centres sit one image width in from the right edge, at y = k * h + (k -
                // 1) * 10 for k = 1 to 4, where h is the exit image height; with h = 40 the
                // centres fall at 40, 90, 140 and 190. handleMainMenuPointer tests exactly these
                // centres.
                g.drawImage(this.exitImages[0], (int) this.screenWidth - this.exitImages[0].getWidth(), this.exitImages[0].getHeight(), 3);
                g.drawImage(this.aboutImages[0], (int) this.screenWidth - this.aboutImages[0].getWidth(), 2 * this.exitImages[0].getHeight() + 10, 3);
                g.drawImage(this.runImages[0], (int) this.screenWidth - this.runImages[0].getWidth(), 3 * this.exitImages[0].getHeight() + 20, 3);
                g.drawImage(this.optionsImages[0], (int) this.screenWidth - this.optionsImages[0].getWidth(), 4 * this.exitImages[0].getHeight() + 30, 3);
                // The highlighted image is drawn at the same centre over the normal one, so only
                // the selected button changes.
                switch (this.menuSelection) {
                    case 1:
                        g.drawImage(this.exitImages[1], (int) this.screenWidth - this.exitImages[0].getWidth(), this.exitImages[0].getHeight(), 3);
                        break;
                    case 2:
                        g.drawImage(this.aboutImages[1], (int) this.screenWidth - this.aboutImages[0].getWidth(), 2 * this.exitImages[0].getHeight() + 10, 3);
                        break;
                    case 3:
                        g.drawImage(this.runImages[1], (int) this.screenWidth - this.runImages[0].getWidth(), 3 * this.exitImages[0].getHeight() + 20, 3);
                        break;
                    case 4:
                        g.drawImage(this.optionsImages[1], (int) this.screenWidth - this.optionsImages[0].getWidth(), 4 * this.exitImages[0].getHeight() + 30, 3);

                        break;
                }
                break;
            case 4:
                g.drawImage(this.backgroundImage, 0, 0, 20);
                // Anchor 0 counts as top-left, so the box's top edge is at y 0 and it is centred
                // horizontally by subtracting half its width.
                g.drawImage(this.boxImage, (int) this.screenWidth / 2 - this.boxImage.getWidth() / 2, 0, 0);
                g.drawImage(this.scoreImage, (int) this.screenWidth / 2 - this.scoreImage.getWidth() / 2, 5, 0);
                g.drawImage(this.scoreDrawImage, (int) this.screenWidth / 2 - this.scoreImage.getWidth() / 2, this.scoreDrawImage.getHeight() + 30, 0);
                g.drawImage(this.helpImages[0], (int) this.screenWidth / 2, (int) this.screenHeight - this.helpImages[0].getHeight() + 10, 3);
                g.drawImage(this.backImages[0], (int) (this.screenWidth - this.pauseImages[0].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[0].getHeight()), 3);

                // The sound icon is centred at y = boxHeight - soundHeight, the same point
                // handleOptionsPointer tests; the image chosen depends on soundEnabled.
                if (this.soundEnabled) {
                    g.drawImage(this.soundImages[0], (int) this.screenWidth / 2, this.boxImage.getHeight() - this.soundImages[0].getHeight(), 3);
                } else {
                    g.drawImage(this.soundImages[2], (int) this.screenWidth / 2, this.boxImage.getHeight() - this.soundImages[0].getHeight(), 3);
                }

                // Item 1 highlights the sound icon in its current on or off state, item 2 the help
                // button, item 3 the back button.
                switch (this.menuSelection) {
                    case 1:
                        if (this.soundEnabled) {
                            g.drawImage(this.soundImages[1], (int) this.screenWidth / 2, this.boxImage.getHeight() - this.soundImages[0].getHeight(), 3);
                        } else {
                            g.drawImage(this.soundImages[3], (int) this.screenWidth / 2, this.boxImage.getHeight() - this.soundImages[0].getHeight(), 3);
                        }
                        break;
                    case 2:

                        g.drawImage(this.helpImages[1], (int) this.screenWidth / 2, (int) this.screenHeight - this.helpImages[0].getHeight() + 10, 3);

                        break;
                    case 3:
                        g.drawImage(this.backImages[1], (int) (this.screenWidth - this.pauseImages[0].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[0].getHeight()), 3);

                        break;
                }

                // wid is the digit count times fontStrip width / 20 (integer division). For a
                // 220-pixel strip and a high score of 1234, wid = 4 * 11 = 44, so drawing starts
                // 44 pixels left of the screen centre while each digit is 20 pixels wide.
                // getHighScore reads the record store on every paint of this screen.
                float wid = ("" + getHighScore()).length() * (this.fontStrip.getWidth() / 20);
                drawNumber(g, getHighScore(), (int) (this.screenWidth / 2 - wid), 2 * this.scoreImage.getHeight());
                break;
            case 5:
                g.drawImage(this.helpBackground, 0, 0, 20);
                // menuSelection % 2 picks the image: handleHelpPointer sets 1 while the pointer is
                // over the back button, which shows the highlighted image.
                g.drawImage(this.backImages[this.menuSelection % 2], (int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), 3);
                break;
            case 12:
                g.drawImage(this.backgroundImage, 0, 0, 20);


                // Layout example with a 320-pixel screen, a 200-pixel box and 40-pixel continue
                // image: box top 70, continue centre 110, home centre 170, sound centre 230.
                // handlePausePointer hit-tests the same centres.
                g.drawImage(this.pauseImage, (int) this.screenWidth / 2 - this.pauseImage.getWidth() / 2, 5, 0);
                g.drawImage(this.boxImage, (int) (this.screenWidth / 2 - this.boxImage.getWidth() / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 10, 0);

                g.drawImage(this.continueImages[0], (int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 10 + this.continueImages[0].getHeight(), 3);
                g.drawImage(this.homeImages[0], (int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 30 + 2 * this.continueImages[0].getHeight(), 3);
                if (this.soundEnabled) {
                    g.drawImage(this.soundImages[0], (int) (this.screenWidth / 2) + 1, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 50 + 3 * this.continueImages[0].getHeight(), 3);
                } else {
                    g.drawImage(this.soundImages[2], (int) (this.screenWidth / 2) + 1, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 50 + 3 * this.continueImages[0].getHeight(), 3);
                }
                g.drawImage(this.backImages[0], (int) (this.screenWidth - this.pauseImages[0].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[0].getHeight()), 3);
                // Item 4, selected only by a press on the back button, highlights that button.
                switch (this.menuSelection) {
                    case 1:

                        g.drawImage(this.continueImages[1], (int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 10 + this.continueImages[0].getHeight(), 3);
                        break;
                    case 2:
                        g.drawImage(this.homeImages[1], (int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 30 + 2 * this.continueImages[0].getHeight(), 3);
                        break;
                    case 3:
                        if (this.soundEnabled) {
                            g.drawImage(this.soundImages[1], (int) (this.screenWidth / 2) + 1, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 50 + 3 * this.continueImages[0].getHeight(), 3);
                        } else {
                            g.drawImage(this.soundImages[3], (int) (this.screenWidth / 2) + 1, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 50 + 3 * this.continueImages[0].getHeight(), 3);
                        }
                        break;
                    case 4:
                        g.drawImage(this.backImages[1], (int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), 3);

                        break;

                }




                break;
            case 13:

                g.drawImage(this.backgroundImage, 0, 0, 20);

                // The game-over screen repeats the box layout, with the current score drawn under
                // scoreDrawImage and the run button used for retrying.
                g.drawImage(this.gameOverImage, (int) this.screenWidth / 2 - this.gameOverImage.getWidth() / 2, 5, 0);
                g.drawImage(this.boxImage, (int) (this.screenWidth / 2 - this.boxImage.getWidth() / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 10, 0);
                g.drawImage(this.scoreImage, (int) this.screenWidth / 2 - this.scoreImage.getWidth() / 2, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + this.scoreImage.getHeight(), 0);
                g.drawImage(this.scoreDrawImage, (int) this.screenWidth / 2 - this.scoreImage.getWidth() / 2, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 10 + 2 * this.scoreImage.getHeight(), 0);
                g.drawImage(this.backImages[0], (int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), 3);


                // The run button centre is screenWidth / 2 + runWidth / 2 - 45; with a 240-pixel
                // screen and an 80-pixel image that is 120 + 40 - 45 = 115.
                g.drawImage(this.runImages[0], (int) this.screenWidth / 2 + this.runImages[0].getWidth() / 2 - 45, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 4 * this.scoreImage.getHeight() + 2, 3);
                switch (this.menuSelection) {
                    case 1:
                        g.drawImage(this.runImages[1], (int) this.screenWidth / 2 + this.runImages[0].getWidth() / 2 - 45, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 4 * this.scoreImage.getHeight() + 2, 3);

                        break;
                    case 2:
                        g.drawImage(this.backImages[1], (int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), 3);

                        break;

                }

                // The score is placed with the same rule as the options screen's high score: start
                // at the screen centre minus the digit count times fontStrip width / 20.
                float scoreWid = ("" + this.score).length() * (this.fontStrip.getWidth() / 20);
                drawNumber(g, this.score, (int) (this.screenWidth / 2 - scoreWid), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 2 * this.scoreImage.getHeight() + 15);
                break;
            case 14:
                // The magenta fill is drawn first and the background image then goes on top at the
                // top-left corner, so magenta shows only where the background does not cover.
                g.setColor(255, 0, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                g.drawImage(this.backgroundImage, 0, 0, 0);
                g.drawImage(this.backImages[0], (int) (this.screenWidth - this.pauseImages[0].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[0].getHeight()), 3);
                g.drawImage(this.aboutUsImage, (int) this.screenWidth / 2, (int) this.screenHeight / 2, 3);
                switch (this.menuSelection) {
                    case 2:
                        g.drawImage(this.backImages[1], (int) (this.screenWidth - this.pauseImages[1].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[1].getHeight()), 3);
                        break;
                }


                break;
            // State 15 has no statements of its own and falls into 16. The first paint sets the
            // static flag, builds the config table and calls showAtEnd; every later paint sets
            // vservMidlet and returns straight away.
            case 15:

            case 16:
                vservMidlet = midlet;
                if (isEndInstanceRunning) {
                    return;
                }
                this.isEndInstanceRunning = true;
                // A new table with the same eight entries is built each time an exit path gets
                // past the flag check; the manager receives it together with the midlet.
                configHashTable = new Hashtable<String, String>();
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                configHashTable.put("showAds", "true");
                VservManager vservManager = new VservManager(vservMidlet, configHashTable);
                vservManager.showAtEnd();
                break;
        }

    }

    /**
     * Loop for whatever thread runs this object: sleep 50 ms, request a repaint, then match the
     * music to screenState and soundEnabled. Every Exception is caught inside the loop body, so an
     * exception ends only the current tick, never the loop.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(50L);
                repaint();
                if (screenState == 1) {
                    if (soundEnabled) {
                        // start() is called on every tick of play. Under MMAPI, setLoopCount on a
                        // Player that is already started throws IllegalStateException, which the
                        // catch absorbs, so after the first tick the count stays at -1 (repeat
                        // indefinitely) and playback continues.
                        music.setLoopCount(-1);
                        music.start();
                    } else {
                        music.stop();
                    }

                } else {
                    // Any state other than 1, including pause and the menus, stops the music. If
                    // music is null the exception is absorbed, and the repaint has already been
                    // requested for that tick.
                    music.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cuts ch.png into 14 frames whose start positions step by width / 14, each cut 30 pixels wide
     * and full height; a 420-pixel strip gives starts 0, 30, ..., 390. The loop bound 13 and the
     * array size 14 have to change together.
     */
    private void loadCharacterFrames() {
        this.characterFrames = new Image[14];
        Image temp = loadImage("ch.png");
        for (int i = 0; i <= 13; i++) {
            this.characterFrames[i] = Image.createImage(temp, i * temp.getWidth() / 14,
                    0, 30, temp.getHeight(), //height
                    Sprite.TRANS_NONE);
        }
    }

    private void loadBirdFrames() {
        this.birdFrames = new Image[5];
        Image temp = loadImage("b0.png");
        temp = loadImage("bird.png");
        for (int i = 0; i < this.birdFrames.length; i++) {
            // Frames are width / 5 wide; a 250-pixel bird.png yields 50-pixel frames starting at x
            // 0, 50, 100, 150 and 200.
            birdFrames[i] = Image.createImage(temp, i * (temp.getWidth() / this.birdFrames.length), 0,
                    temp.getWidth() / this.birdFrames.length, temp.getHeight(), Sprite.TRANS_NONE);
        }
    }

    /**
     * Pointer handling for state 13. A press highlights back (2) or run (1), and the run test
     * comes second so it wins where they overlap. A release performs the highlighted action only
     * if it is still on that button, then clears the highlight; run restarts the existing
     * gameScreen.
     */
    private boolean handleGameOverPointer(int type, int x, int y) {
        if (type == 0) {
            this.menuSelection = 0;
            if (hitTest((int) (this.screenWidth - this.pauseImages[0].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[0].getHeight()), this.backImages[0].getWidth() / 2, this.backImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 2;
            }

            // This test uses the same centre paint gives the run button, with half the image size
            // plus 5 pixels of margin.
            if (hitTest((int) this.screenWidth / 2 + this.runImages[0].getWidth() / 2 - 45, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 4 * this.scoreImage.getHeight() + 2, this.runImages[0].getWidth() / 2, this.runImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 1;
            }

        }

        // The switch reads the selection set by the press; a press outside both buttons leaves 0,
        // so the release does nothing.
        if (type == 2) {
            switch (this.menuSelection) {
                case 1:

                    if (hitTest((int) this.screenWidth / 2 + this.runImages[0].getWidth() / 2 - 45, (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 4 * this.scoreImage.getHeight() + 2, this.runImages[0].getWidth() / 2, this.runImages[0].getHeight() / 2, x, y, 5.0F)) {

                        this.gameScreen.resetGame();
                        this.screenState = 1;
                    }
                    break;
                case 2:
                    // For item 2, menuSelection % 2 is 0, so the position comes from
                    // pauseImages[0] as in the press test.
                    if (hitTest((int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), this.backImages[0].getWidth() / 2, this.backImages[0].getHeight() / 2, x, y, 5.0F)) {
                        this.screenState = 2;
                    }
                    break;

                case 3:
                    this.screenState = 2;
                    break;


            }

            this.menuSelection = 0;
        }
        return true;
    }

    /**
     * Pointer handling for state 12. A press tests continue (1), home (2), sound (3) and back (4)
     * in that order, a later match overriding an earlier one. A release re-tests the chosen button
     * before acting, except for back, which returns to the main menu directly.
     */
    private boolean handlePausePointer(int type, int x, int y) {
        if (type == 0) {
            this.menuSelection = 0;
            if (hitTest((int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 10 + this.continueImages[0].getHeight(), this.continueImages[0].getWidth() / 2, this.continueImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 1;
            }

            if (hitTest((int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 30 + 2 * this.continueImages[0].getHeight(), this.homeImages[0].getWidth() / 2, this.homeImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 2;
            }

            if (hitTest((int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 50 + 3 * this.continueImages[0].getHeight(), this.soundImages[0].getWidth() / 2, this.soundImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 3;
            }
            // menuSelection % 2 here depends on the tests above in this press: 0 or 2 picks
            // pauseImages[0], 1 or 3 picks pauseImages[1], and the back button's hit centre
            // follows that image's size.
            if (hitTest((int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), this.backImages[0].getWidth() / 2, this.backImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 4;
            }

        }

        // Continue returns to play, home opens the main menu, and sound flips soundEnabled while
        // staying on the pause screen.
        if (type == 2) {
            switch (this.menuSelection) {
                case 1:
                    if (hitTest((int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 10 + this.continueImages[0].getHeight(), this.continueImages[0].getWidth() / 2, this.continueImages[0].getHeight() / 2, x, y, 5.0F)) {

                        this.screenState = 1;

                    }
                    break;
                case 2:
                    if (hitTest((int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 30 + 2 * this.continueImages[0].getHeight(), this.homeImages[0].getWidth() / 2, this.homeImages[0].getHeight() / 2, x, y, 5.0F)) {

                        this.screenState = 2;

                    }
                    break;
                case 3:
                    if (hitTest((int) (this.screenWidth / 2), (int) this.screenHeight / 2 - this.boxImage.getHeight() / 2 + 50 + 3 * this.continueImages[0].getHeight(), this.soundImages[0].getWidth() / 2, this.soundImages[0].getHeight() / 2, x, y, 5.0F)) {
                        this.soundEnabled = !(this.soundEnabled);
                    }
                    break;
                // Back is acted on without re-testing where the release landed.
                case 4:
                    this.screenState = 2;


                    break;


            }

            this.menuSelection = 0;
        }
        return true;
    }

    /**
     * Pointer handling for state 2. A press selects one of the four buttons using the centres
     * paint draws them at; a release acts only if it is still on that button, then clears the
     * selection.
     */
    private boolean handleMainMenuPointer(int type, int x, int y) {
        if (type == 0) {
            this.menuSelection = 0;

            // hitTest takes centres and half sizes: here the centre is one image width in from the
            // right edge at the exit image's height, with a 5-pixel margin around half the exit
            // image.
            if (hitTest(this.screenWidth - this.exitImages[0].getWidth(), this.exitImages[0].getHeight(), this.exitImages[0].getWidth() / 2, this.exitImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 1;
            }

            if (hitTest(this.screenWidth - this.aboutImages[0].getWidth(), 2 * this.exitImages[0].getHeight() + 10, this.aboutImages[0].getWidth() / 2, this.aboutImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 2;
            }

            if (hitTest(this.screenWidth - this.runImages[0].getWidth(), 3 * this.exitImages[0].getHeight() + 20, this.runImages[0].getWidth() / 2, this.runImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 3;
            }

            if (hitTest(this.screenWidth - this.optionsImages[0].getWidth(), 4 * this.exitImages[0].getHeight() + 30, this.optionsImages[0].getWidth() / 2, this.optionsImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 4;
            }
        }

        if (type == 2) {

            // Release actions: 1 starts the end-of-app manager, 2 opens the aboutUsImage screen, 3
            // starts a game, 4 opens options.
            switch (this.menuSelection) {
                case 1:
                    if (hitTest(this.screenWidth - this.exitImages[0].getWidth(), this.exitImages[0].getHeight(), this.exitImages[0].getWidth() / 2, this.exitImages[0].getHeight() / 2, x, y, 5.0F)) {
                        // If the manager was already started this returns false before
                        // menuSelection is cleared.
                        vservMidlet = this.midlet;
                        if (isEndInstanceRunning) {
                            return false;
                        }
                        this.isEndInstanceRunning = true;

                        configHashTable = new Hashtable<String, String>();
                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");
                        VservManager vservManager = new VservManager(vservMidlet, configHashTable);
                        vservManager.showAtEnd();

                    }
                    break;
                case 2:
                    if (hitTest(this.screenWidth - this.aboutImages[0].getWidth(), 2 * this.exitImages[0].getHeight() + 10, this.aboutImages[0].getWidth() / 2, this.aboutImages[0].getHeight() / 2, x, y, 5.0F)) {

                        screenState = 14;

                    }
                    break;
                case 3:
                    // On a hit a new GameCanvas is built and reset; if its constructor throws
                    // IOException, screenState stays on the menu.
                    if (hitTest(this.screenWidth - this.runImages[0].getWidth(), 3 * this.exitImages[0].getHeight() + 20, this.runImages[0].getWidth() / 2, this.runImages[0].getHeight() / 2, x, y, 5.0F)) {
                        try {
                            gameScreen = new GameCanvas(this);
                            this.screenState = 1;
                            this.gameScreen.resetGame();
                        } catch (IOException ex) {
                        }

                    } else {
                        break;
                    }
                    // a hit on the run button also goes on to the options check
                case 4:
                    // Reached for item 4, or after a run hit; it opens options only if the same
                    // release point also lies on the options button.
                    if (hitTest(this.screenWidth - this.optionsImages[0].getWidth(), 4 * this.exitImages[0].getHeight() + 30, this.optionsImages[0].getWidth() / 2, this.optionsImages[0].getHeight() / 2, x, y, 5.0F)) {
                        this.screenState = 4;

                    }
                    break;

            }

            this.menuSelection = 0;

        }
        return true;
    }

    /**
     * Pointer handling for state 4. A press tests back (3), help (2) and sound (1) in that order,
     * a later match overriding an earlier one. A release toggles sound or opens help only if still
     * on that button, while back returns to the main menu without re-testing.
     */
    private boolean handleOptionsPointer(int type, int x, int y) {
        if (type == 0) {
            this.menuSelection = 0;
            if (hitTest((int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), this.backImages[0].getWidth() / 2, this.backImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 3;
            }

            if (hitTest(this.screenWidth / 2, this.screenHeight - this.helpImages[0].getHeight(), this.helpImages[0].getWidth() / 2, this.helpImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 2;
            }

            if (hitTest((int) (this.screenWidth / 2), this.boxImage.getHeight() - this.soundImages[0].getHeight(), this.soundImages[0].getWidth() / 2, this.soundImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 1;
            }

        }

        // The selection set by the press decides which button the release is checked against;
        // afterwards the highlight is cleared.
        if (type == 2) {
            switch (this.menuSelection) {
                case 1:
                    if (hitTest((int) (this.screenWidth / 2), this.boxImage.getHeight() - this.soundImages[0].getHeight(), this.soundImages[0].getWidth() / 2, this.soundImages[0].getHeight() / 2, x, y, 5.0F)) {
                        this.soundEnabled = !this.soundEnabled;
                    }
                    break;
                case 2:
                    if (hitTest(this.screenWidth / 2, this.screenHeight - this.helpImages[0].getHeight(), this.helpImages[0].getWidth() / 2, this.helpImages[0].getHeight() / 2, x, y, 5.0F)) {
                        this.screenState = 5;
                    }
                    break;
                // Back is acted on without re-testing where the release landed.
                case 3:

                    this.screenState = 2;


            }
            this.menuSelection = 0;
        }
        return true;
    }

    /**
     * Pointer handling for state 5. Every event recomputes the highlight, 1 while the point is
     * over the back button, so paint shows the highlighted image during presses and drags; a
     * release on the button returns to options.
     */
    private boolean handleHelpPointer(int type, int x, int y) {
        this.menuSelection = 0;

        if (hitTest((int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), this.backImages[0].getWidth() / 2, this.backImages[0].getHeight() / 2, x, y, 5.0F)) {
            this.menuSelection = 1;
        }
        // The release repeats the hit test because the highlight is recomputed on every event,
        // whatever the press selected.
        if (type == 2) {
            if (hitTest((int) (this.screenWidth - this.pauseImages[this.menuSelection % 2].getWidth()) + 5, (int) (this.screenHeight - this.pauseImages[this.menuSelection % 2].getHeight()), this.backImages[0].getWidth() / 2, this.backImages[0].getHeight() / 2, x, y, 5.0F)) {
                this.screenState = 4;

            }
            this.menuSelection = 0;
        }
        return true;
    }

    /**
     * Treats the element as a box centred at (eleX, eleY) with half-width eleW and half-height
     * eleH, widened by margin on every side; the edges count as hits. Example: centre x 200,
     * half-width 20, margin 5 accepts px from 175 to 225.
     */
    private static boolean hitTest(float eleX, float eleY, float eleW, float eleH, float px, float py, float margin) {
        if ((Math.abs(px - eleX) > eleW + margin) || (Math.abs(py - eleY) > eleH + margin)) {
            return false;
        }
        return true;
    }

    /**
     * Reads every record from id 1 to getNumRecords, growing the 5-byte buffer whenever a record
     * is larger, and parses each one as a decimal int into highScore. The value of the last record
     * read wins. If the store is null, empty or a read fails, the cached highScore is returned
     * unchanged, 0 if nothing was ever read.
     */
    public final int getHighScore() {
        try {
            byte data[] = new byte[5];
            // Record ids are assumed to run from 1 up to the record count.
            for (int i = 1; i <= this.recordStore.getNumRecords(); i++) {
                if (this.recordStore.getRecordSize(i) > data.length) {
                    data = new byte[this.recordStore.getRecordSize(i)];
                }
                int inputLength = this.recordStore.getRecord(i, data, 0);
                // A record that is not a decimal number throws NumberFormatException, which ends
                // the loop and keeps the value parsed before it.
                this.highScore = Integer.parseInt(new String(data, 0, inputLength));
            }

        } catch (Exception ex) {
        }
        return this.highScore;
    }

    /**
     * Appends a new record rather than replacing one; since getHighScore keeps the last record it
     * reads, the most recent string saved becomes the reported high score. The string should be a
     * decimal integer so getHighScore can parse it.
     */
    public final void saveScore(String str) {
        byte data[] = str.getBytes();
        try {
            // The bytes use the platform default encoding; any failure, including a null
            // recordStore, is absorbed and nothing is stored.
            this.recordStore.addRecord(data, 0, data.length);
        } catch (Exception ex) {
        }
    }

    /**
     * Strict comparisons exclude the edges: with left 10 and width 20, x from 11 to 29 is inside
     * but 10 and 30 are not; the same holds vertically.
     */
    private static boolean isInsideRect(int pointX, int pointY, int left,
            int top, int width, int height) {
        if (pointX > left && pointX < left + width) {
            if (pointY > top && pointY < top + height) {
                return true;
            }
            return false;
        }
        return false;
    }

}

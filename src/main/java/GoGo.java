/*
 * A MIDlet lifecycle shell that delays the game until VservManager.startMainApp is set. Until
 * then, startApp builds a configuration table once and hands it to VservManager.showAtStart.
 * Afterwards, startApp creates a GameCanvas2, shows it and runs it on its own thread. pauseApp
 * does nothing before the game has started; after that it moves screenState from 1 to 12 and stops
 * the canvas music.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GoGo extends MIDlet {
    private GameCanvas2 canvas;
    public boolean gamestart;
    static GoGo instance;

    /* VservMidlet Related Initialization and Startapp start */
    static Hashtable configHashTable;//Configuration variable
    static MIDlet vservMidlet; //Reference to MIDlet
    static boolean isStartInstanceRunning = false;
    /* VservMidlet Related Initialization and Startapp end */

    public GoGo() {
    }

    public void startMainApp() {
        try {
            // Lifecycle calls can repeat startApp after a pause, so this flag keeps a second
            // canvas and game thread from being created.
            if (!gamestart) {
                // The static instance gives other classes a reference to the running MIDlet.
                instance = this;
                canvas = new GameCanvas2(this);
                Display.getDisplay(this).setCurrent(canvas);
                // The canvas is run as a Runnable on its own thread, so startApp returns without
                // waiting for the game loop.
                Thread gamePlay = new Thread(canvas);
                gamePlay.start();
                gamestart = true;
            }
        } catch (Exception e) {
        }

    }

    protected void pauseMainApp() {
        try {
            if (GameCanvas2.screenState == 1) {
                GameCanvas2.screenState = 12;
                canvas.music.stop();
            }
        } catch (Exception e) {
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

    public void constructorMainApp() {
    }

    protected void startApp() {
        if (VservManager.startMainApp) {
            startMainApp();
        } else {
            // This flag makes a second startApp call, made before the main app begins, return
            // without building another VservManager.
            if (isStartInstanceRunning) {
                return;
            }
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();

            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("staticAdTemplate", "staticAd_start.txt");
            configHashTable.put("zoneId", "YOUR_ZONE_ID");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds", "true");
            new VservManager(this, configHashTable).showAtStart();
        }
    }
}

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Exit ends the MIDlet, from the keys or a tap; each test starts the program anew. */
public class ExitTest {

    @Before
    public void start() throws Exception {
        GameCanvas2.isEndInstanceRunning = false;
        Host.start();
    }

    @After
    public void stop() {
        Host.stop();
    }

    @Test
    public void fireOnExitEndsTheMidlet() throws Exception {
        Host.action(Host.UP);
        Host.action(Host.UP);
        assertFalse(Host.ended());
        Host.action(Host.FIRE);
        Host.waitFor("the MIDlet to end", Host::ended);
    }

    @Test
    public void aTapOnExitEndsTheMidlet() throws Exception {
        assertFalse(Host.ended());
        Host.tap(96, 30);
        Host.waitFor("the MIDlet to end", Host::ended);
    }
}

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet; in a JVM of its own, since the phone then goes back to its launcher. */
public class ExitTest {

   /**
    * Phone boots only once per JVM, so nothing can run after the MIDlet has ended here.
    */
   @Test
   public void exitEndsTheMidlet() throws Exception {
      Phone.menu();
      assertSame(GameMidlet.midlet, MIDletBridge.getCurrentMIDlet());
      Phone.mainMenuItem(7);
      Phone.waitFor("the launcher", 5000, () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
      assertNotSame(GameMidlet.midlet, MIDletBridge.getCurrentMIDlet());
   }
}

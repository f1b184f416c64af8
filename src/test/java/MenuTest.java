/*
 * Tests of the start and the menus on empty RecordStores, run in name order. They check the logos
 * and the blinking press START by pixel colour, the English texts of a fresh start, help wrapping
 * and scrolling and its controls view, the credits, and what the Profile and Settings save. Each
 * test returns to the main menu before the next one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start and the menus, on a fresh phone (RecordStores empty). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   private static final int LOGO1 = 0x102060, LOGO2 = 0x601020, WHITE = 0xffffff;

   @Test
   public void a_startShowsTheLogosThenPressStartThenTheMenu() throws Exception {
      Phone.boot();
      Phone.waitFor("logo1", 5000, () -> Phone.pixel(10, 10) == LOGO1);
      Phone.waitFor("logo2", 6000, () -> Phone.pixel(10, 10) == LOGO2);
      // Over up to 8 s (40 × 200 ms), the pixel at 64,122 must be seen both white and in the logo
      // colour, which shows that the text blinks.
      boolean shown = false, hidden = false;
      for (int i = 0; i < 40 && !(shown && hidden); i++) {
         shown |= Phone.pixel(64, 122) == WHITE;
         hidden |= Phone.pixel(64, 122) == LOGO2;
         Thread.sleep(200);
      }
      assertTrue("press START flashes", shown && hidden);
      Phone.menu();
      // Continue is hidden before any match, so the cursor opens on row 1.
      assertEquals(1, MenuScreen.cursor);
   }

   @Test
   public void b_aFreshStartIsInEnglish() throws Exception {
      Phone.menu();
      assertEquals(0, SaveData.getValue(2));
      assertEquals("New game", Resources.mainMenuValues[1]);
      assertEquals("Settings", Resources.menuTextItems[2]);
      assertEquals("GOAL!", Resources.messageItems[9]);
      assertEquals("Deportivo", Resources.teamOptionItems[0][0]);
      assertEquals("Game controls:", Resources.controlsHelpItems[0]);
      assertTrue(Resources.helpText.startsWith("  In the main menu"));
      assertEquals("Pass", GameCanvas.menuCommands[3].getLabel());
   }

   @Test
   public void c_helpWrapsAndScrollsAndSwitchesToTheControls() throws Exception {
      Phone.menu();
      Phone.mainMenuItem(5);
      // lineBreaks is filled once help opens. Each row holds a line's start and end offsets in
      // helpText, and every line must fit in 110 px of the footer font.
      Phone.waitFor("the help page", 2000, () -> MenuScreen.lineBreaks != null);
      assertTrue(MenuScreen.lineCount > 10);
      for (int i = 0; i < MenuScreen.lineCount; i++)
         assertTrue(Screen.footerFont.substringWidth(Resources.helpText, MenuScreen.lineBreaks[i][0],
                 MenuScreen.lineBreaks[i][1] - MenuScreen.lineBreaks[i][0]) <= 110);
      assertEquals(0, MenuScreen.cursor);
      Phone.press(-2);
      assertEquals(1, MenuScreen.cursor);
      // One down press scrolls a line, and the up mark then shows white at 10,31.
      Phone.waitFor("the scroll mark up", 2000, () -> Phone.pixel(10, 31) == WHITE);
      Phone.soft(0);
      assertEquals(1, MenuScreen.textMode);
      assertArrayEquals(Resources.controlsHelpItems, MenuScreen.lines);
      Phone.soft(0);
      assertEquals(0, MenuScreen.textMode);
      Phone.soft(1);
      // Leaving help keeps the cursor on its row 5, so one down press reaches 6; About below
      // likewise goes from row 6 to 5 on one up press.
      Phone.press(-2);
      assertEquals(6, MenuScreen.cursor);
      Phone.press(-1);
   }

   @Test
   public void d_aboutShowsTheCredits() throws Exception {
      Phone.menu();
      Phone.mainMenuItem(6);
      Thread.sleep(300);
      int white = 0;
      for (int y = 30; y < 100; y++)
         for (int x = 8; x < 120; x++)
            if (Phone.pixel(x, y) == WHITE) white++;
      // More than 200 white pixels in x 8-119 and y 30-99 count as the credits being drawn.
      assertTrue("credits drawn", white > 200);
      Phone.soft(1);
      Phone.press(-1);
      assertEquals(5, MenuScreen.cursor);
   }

   @Test
   public void e_profileChoicesAreKeptAndTheCpuListLeavesOutYourTeam() throws Exception {
      Phone.menu();
      Phone.mainMenuItem(3);
      Phone.keys(-5, -5, -2, -2, -5);            // Your team, Team: the third
      Phone.keys(-2, -2, -5, -2, -2, -5);        // Tactics: Defense
      // getSavedValue gives what is saved and getValue what is in use. Both choices are saved as
      // 2, and the tactics also read 2 in use, while the team in use stays 0. The GameData bytes
      // sit at the same indexes as these values.
      assertEquals(2, SaveData.getSavedValue(6));
      assertEquals(2, SaveData.getSavedValue(8));
      assertEquals(2, SaveData.getValue(8));      // Tactics apply from the next match
      assertEquals(0, SaveData.getValue(6));      // the team from the next New game
      Phone.soft(1);
      Phone.keys(-2, -5, -5, -2, -2, -5);        // CPU team, Team: the third offered
      // The CPU list leaves out team 2, the user's, so the third team offered, after 0 and 1, is
      // 3.
      assertEquals(3, SaveData.getSavedValue(10));
      byte[] kept = Phone.record("GameData");
      assertEquals(2, kept[6]);
      assertEquals(3, kept[10]);
      Phone.soft(1);
      Phone.soft(1);
      Phone.soft(1);
      assertEquals(3, MenuScreen.cursor);
   }

   @Test
   public void f_settingsSetDifficultyAndSoundAndStarFlipsSound() throws Exception {
      Phone.menu();
      Phone.mainMenuItem(4);
      Phone.keys(-5, -2, -2, -5);                // Difficulty: hard
      assertEquals(2, SaveData.getValue(0));
      Phone.keys(-2, -5, -2, -5);                // Sound: off
      // Sound off is 1; key 42 flips it back to 0, and the flip is already in GameData byte 1.
      assertEquals(1, SaveData.getValue(1));
      Phone.press(42);
      assertEquals(0, SaveData.getValue(1));
      assertEquals(0, Phone.record("GameData")[1]);
      Phone.soft(1);
   }
}

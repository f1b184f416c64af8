/*
 * Three tests run in name order on one running game, each starting where the last one left it. A
 * Profile is filled in through menu keys, and the match it starts must carry those choices. The
 * game type is then set to Championship, and stage 0 is won with the scoring key sequence. Last, a
 * fresh LogoScreen must load the saved championship back so that Continue resumes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game from the Profile: a match, the championship, and Continue after a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest {

   @Test
   public void a_newGameMatchIsPlayedWithTheProfile() throws Exception {
      Phone.menu();
      Phone.mainMenuItem(3);
      Phone.keys(-5, -5, -2, -2, -2, -2, -5);      // Your team, Team: the fifth
      Phone.keys(-2, -5, -2, -2, -5);              // Form: Yellow
      Phone.keys(-2, -2, -5, -2, -5);              // Formation: 4-4-2
      Phone.soft(1);
      Phone.keys(-2, -5, -5, -5);                  // CPU team, Team: the first
      Phone.keys(-2, -5, -2, -2, -2, -5);          // Form: the fourth offered, SkyBlue
      Phone.soft(1);
      Phone.keys(-2, -2, -5, -2, -5);              // Match Time: 2 min.
      Phone.soft(1);
      Phone.press(-1);
      Phone.press(-1);
      Phone.mainMenuItem(1);
      Phone.waitFor("the match", 3000, () -> GameCanvas.isCurrentScreen(GameMidlet.matchScreen) && MatchScreen.state == 9);
      // What the key sequences should select: the fifth team is index 4, the first CPU team 0,
      // Yellow kit 2, the fourth CPU kit offered 4, the 4-4-2 formation 1, and two minutes 120
      // seconds.
      assertEquals(3, MatchScreen.gameMode);
      assertEquals(4, MatchScreen.homeTeamIndex);
      assertEquals(0, MatchScreen.awayTeamIndex);
      assertEquals(2, Phone.get(MatchScreen.class, "homeKitIndex"));
      assertEquals(4, MatchScreen.awayKitIndex);
      assertEquals(1, Phone.get(MatchScreen.class, "homeFormation"));
      assertEquals(120, Phone.get(MatchScreen.class, "matchSeconds"));
      // Players 0 and 10 are the first of the home (0-9) and CPU (10-19) outfield players, so each
      // wears its own side's kit.
      assertEquals(2, MatchScreen.players[0].imageSlot);
      assertEquals(4, MatchScreen.players[10].imageSlot);
      Phone.playOn();
      Phone.soft(1);
   }

   @Test
   public void b_aChampionshipWinGoesOnToTheNextStage() throws Exception {
      Phone.menu();
      // Once a match has been played, the menu shows Continue on row 0, so a down press first
      // moves the cursor off it.
      Phone.press(-2);
      Phone.mainMenuItem(3);
      Phone.keys(-1, -1, -1, -2, -2, -5, -2, -5);  // Game type: Championship
      Phone.keys(-2, -5, -1, -5);                  // Match Time: 1 min.
      Phone.soft(1);
      Phone.press(-1);
      Phone.press(-1);
      Phone.mainMenuItem(1);
      Phone.waitFor("the championship", 3000, () -> GameCanvas.isCurrentScreen(GameMidlet.matchScreen) && MatchScreen.state == 9);
      assertEquals(1, MatchScreen.gameMode);
      assertEquals(0, MatchScreen.stageIndex);
      assertEquals(23, Phone.message());
      int opponent = MatchScreen.awayTeamIndex;
      Phone.playOn();
      // These are the five keys that set the home score to thirty (see MatchTest), so this stage
      // ends in a home win.
      Phone.keys(52, 55, 57, 54, 56);
      Phone.waitFor("the next stage", 240000, () -> {
         if (MatchScreen.state != 1) Phone.press(-5);
         Thread.sleep(200);
         return MatchScreen.stageIndex == 1;
      });
      assertNotEquals(opponent, MatchScreen.awayTeamIndex);
      assertEquals(0, Phone.homeGoals());
   }

   @Test
   public void c_continueResumesTheChampionshipAfterARestart() throws Exception {
      Phone.playOn();
      Phone.soft(1);
      int opponent = MatchScreen.awayTeamIndex;
      byte[] played = Phone.record("Played");
      // The byte before last of the Played record must read 1 once stage 1 has been reached.
      assertEquals(1, played[played.length - 2]);
      // the game starts again: the logo screen loads what was saved
      MatchScreen.stageIndex = 0;
      // These fields are cleared so the checks below can pass only if LogoScreen reads them back
      // from the saved records; skipFirst, set true here, must likewise end up false.
      MatchScreen.awayTeamIndex = -1;
      MatchScreen.gameMode = 0;
      MenuScreen.skipFirst = true;
      new LogoScreen((GameMidlet) GameMidlet.midlet);
      assertEquals(1, MatchScreen.gameMode);
      assertEquals(1, MatchScreen.stageIndex);
      assertEquals(opponent, MatchScreen.awayTeamIndex);
      assertFalse(MenuScreen.skipFirst);
      assertEquals(0, MenuScreen.cursor);
      Phone.press(-5);
      assertTrue(GameCanvas.isCurrentScreen(GameMidlet.matchScreen));
   }
}

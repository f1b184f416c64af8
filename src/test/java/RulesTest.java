/*
 * Checks of the match rules on a running Fast Start match. Each case holds the game loop and
 * places the ball and players by hand. It then either calls Ball and Player2 directly or lets the
 * loop run until MatchScreen reaches a decision. The helpers hold the loop, move everyone else out
 * of the way, drop a loose ball and return the state it leads to, or set up the end of a match at
 * a chosen score. The After method lets the loop go again even when a case fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The match rules, on a match set up by Fast Start; the game loop is held while a case is laid out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {

   private static Ball ball;
   private static Player2[] players;

   @Before
   public void match() throws Exception {
      Phone.boot();
      if (!GameCanvas.isCurrentScreen(GameMidlet.matchScreen)) {
         Phone.menu();
         Phone.mainMenuItem(2);
         Phone.waitFor("the match", 3000, () -> GameCanvas.isCurrentScreen(GameMidlet.matchScreen) && MatchScreen.started);
      }
      ball = MatchScreen.ball;
      players = MatchScreen.players;
      hold();
   }

   @After
   public void resume() {
      GameCanvas.suspended = false;
   }

   /** Holds the game loop: the phone runs paints and serial calls in turn, so a tick begun before has ended. */
   private static void hold() throws Exception {
      GameCanvas.suspended = true;
      CountDownLatch held = new CountDownLatch(1);
      Display.getDisplay(GameMidlet.midlet).callSerially(held::countDown);
      assertTrue("the game loop held", held.await(5, TimeUnit.SECONDS));
   }

   /** Everyone but the given players stands far from where the case is played. */
   private static void clearAround(int... kept) {
      for (int i = 0; i < 22; i++) {
         boolean keep = false;
         for (int k : kept) keep |= k == i;
         // Even indexes go to x 20 and odd ones to x 330, at y 100 + 15 × i. For example, player 4
         // goes to 20,160 and player 21 to 330,415. That puts the players 15 px apart, more than a
         // player's 14 px height.
         if (!keep) players[i].setCenter(i % 2 == 0 ? 20 : 330, 100 + i * 15);
      }
   }

   /** The ball left loose at x,y in play, last touched by lastOwner; returns the state the game goes to. */
   private static int ballOut(int x, int y, int lastOwner, int homeSide) throws Exception {
      hold();
      MatchScreen.homeSide = homeSide;
      Phone.set(MatchScreen.class, "awaySide", 5 - homeSide);
      // awaySide is kept at 5 minus homeSide, so sides 2 and 3 pair up. The clock and old messages
      // are cleared so that only the ball's position decides.
      Phone.set(MatchScreen.class, "elapsedMillis", 0L);
      ((Vector) Phone.get(MatchScreen.class, "messageQueue")).removeAllElements();
      ball.setOwner(lastOwner);
      // Owning the ball and then releasing it records lastOwner, which setOwner keeps for i >= 0.
      // It also leaves the ball loose in state 2 with every player unlocked.
      ball.setOwner(-1);
      ball.moveTo(x, y);
      clearAround();
      MatchScreen.state = 1;
      GameCanvas.suspended = false;
      Phone.waitFor("a decision", 2000, () -> MatchScreen.state != 1);
      return MatchScreen.state;
   }

   /** The second half of a match in that game mode over at that score, and the game loop let go. */
   private static void timeUp(int gameMode, int home, int away) throws Exception {
      MatchScreen.gameMode = gameMode;
      ((Vector) Phone.get(MatchScreen.class, "messageQueue")).removeAllElements();
      Phone.set(MatchScreen.class, "timeUpFlag", 1);
      Phone.set(MatchScreen.class, "homeGoals", home);
      Phone.set(MatchScreen.class, "awayGoals", away);
      // 61000 ms is past the 60 s of a Fast Start match, so once released the loop ends the match
      // at the given score.
      Phone.set(MatchScreen.class, "elapsedMillis", 61000L);
      MatchScreen.state = 1;
      GameCanvas.suspended = false;
   }

   @Test
   public void aPassFliesOverPlayersToTheReceiverAndIsTakenWhenLow() throws Exception {
      // Player 2 stands at 135,300, on the line of a pass from 100 to 200. The ball moves delta ×
      // t × 4 / 60 (a span of 3 × 20 ticks), so it reaches the receiver at tick 15. While it
      // passes over player 2, about a third of the way, bounceTicks holds it 7 or 8 high. That is
      // above the limit of 2, so only the receiver can take it.
      clearAround(0, 1, 2);
      players[0].setCenter(100, 300);
      players[0].facing = 2;
      players[1].setCenter(200, 300);
      players[2].setCenter(135, 300);
      ball.setOwner(0);
      ball.update();
      players[0].passTo(players[1]);
      assertEquals(-1, ball.owner);
      assertEquals(5, ball.state);
      assertTrue(players[0].locked);
      int ticks = 0;
      while (ball.owner < 0 && ticks++ < 3 * Ball.bounceTicks.length / 4)
         ball.update();
      assertEquals("caught by the receiver, not by the player it flew over", 1, ball.owner);
      assertEquals(1, ball.lastOwner);
      assertFalse(players[0].locked);
   }

   @Test
   public void bAFlightEndsWithTheBallStill() throws Exception {
      clearAround();
      ball.setOwner(-1);
      ball.moveTo(175, 300);
      // A kick 60 px up reaches y 240 at tick 15 (60 × 15 × 4 / 60 = 60). Ticks 16 to 19 carry it
      // on to 76 px. At tick 20, setOwner(-1) ends the flight in state 2, after which update
      // leaves the ball still.
      ball.kickTo(175, 240);
      for (int i = 0; i < 3 * Ball.bounceTicks.length / 4; i++)
         ball.update();
      assertEquals("at the target by three quarters of the flight", 240, ball.getCenterY());
      for (int i = 0; i < Ball.bounceTicks.length / 4; i++)
         ball.update();
      assertEquals(2, ball.state);
      int y = ball.getCenterY();
      ball.update();
      assertEquals(y, ball.getCenterY());
   }

   @Test
   public void cOnlyTheOtherTeamTacklesAndOnlyInPlay() throws Exception {
      clearAround(0, 1, 10);
      players[0].setCenter(175, 300);
      players[1].setCenter(180, 300);
      players[10].setCenter(170, 300);
      ball.setOwner(0);
      MatchScreen.state = 9;
      // Tackles happen only in state 1 and only by the other team, with a one-in-16 chance per
      // tick. So 300 ticks in state 9 leave the ball with player 0. In play, player 10 takes it
      // and teammate 1 never can; 300 misses in a row have odds of about 4 in a billion.
      for (int i = 0; i < 300; i++)
         ball.update();
      assertEquals("no tackle at a restart", 0, ball.owner);
      MatchScreen.state = 1;
      for (int i = 0; i < 300 && ball.owner == 0; i++)
         ball.update();
      assertEquals(10, ball.owner);
   }

   @Test
   public void dGoalsCountForTheSideThatScores() throws Exception {
      int home = Phone.homeGoals();
      int away = (Integer) Phone.get(MatchScreen.class, "awayGoals");
      // With homeSide 2, the home side attacks the line at y 30. So a ball at 150,25 is a home
      // goal with message 9, and one at 150,525 is an away goal, which leaves goalScored false.
      assertEquals(5, ballOut(150, 25, 0, 2));
      assertEquals(home + 1, Phone.homeGoals());
      assertTrue(MatchScreen.goalScored);
      assertEquals(9, Phone.message());
      assertEquals(5, ballOut(150, 525, 0, 2));
      assertEquals(away + 1, Phone.get(MatchScreen.class, "awayGoals"));
      assertFalse(MatchScreen.goalScored);
   }

   @Test
   public void eOverTheLinesComeCornersGoalKicksAndThrowIns() throws Exception {
      // x 300 is wide of the goal. With home player 3 the last to touch it, a ball over the home
      // side's own line gives the CPU a corner (11). Over the CPU's line it gives a goal kick (16)
      // to keeper 21. Over the touchline at x 345 it gives a throw-in (8).
      assertEquals("your own line: a corner", 11, ballOut(300, 25, 3, 3));
      assertEquals(13, Phone.message());
      hold();
      // Home player 3 waits just below the ball, yet in state 11 Ball.update lets no teammate of
      // the last toucher take it, so the taker is still the CPU's.
      players[3].setCenter(ball.getCenterX(), ball.getCenterY() + 10);
      GameCanvas.suspended = false;
      Phone.waitFor("the CPU taker at the corner", 40000, () -> MatchScreen.state == 9);
      assertEquals(2, players[ball.owner].team);
      assertEquals("their line: a goal kick", 16, ballOut(300, 25, 3, 2));
      Phone.waitFor("their keeper with the ball", 40000, () -> MatchScreen.state == 9);
      assertEquals(21, ball.owner);
      assertEquals("the touchline: a throw-in", 8, ballOut(345, 450, 3, 3));
      assertEquals(14, Phone.message());
      Phone.waitFor("the CPU thrower", 40000, () -> MatchScreen.state == 9);
      assertEquals(2, players[ball.owner].team);
   }

   @Test
   public void fKeepersStayInTheirBoxAndPlayersOnThePitch() throws Exception {
      Player2 top = players[MatchScreen.homeSide == 3 ? 20 : 21];
      // Player2.clampToArea keeps outfield players within x 10-340 and y 30-520, so player 3 at
      // -20,600 goes to 10 and to 520 minus its height. The top keeper is pushed to x 74 and to y
      // 90 minus its height. The bottom one is pushed to x 276 minus its width and to y 460.
      top.x = 0;
      top.y = 200;
      top.clampToArea();
      assertEquals(74, top.x);
      assertEquals(90 - top.height, top.y);
      Player2 bottom = players[MatchScreen.homeSide == 3 ? 21 : 20];
      bottom.x = 400;
      bottom.y = 300;
      bottom.clampToArea();
      assertEquals(276 - bottom.width, bottom.x);
      assertEquals(460, bottom.y);
      players[3].x = -20;
      players[3].y = 600;
      players[3].clampToArea();
      assertEquals(10, players[3].x);
      assertEquals(520 - players[3].height, players[3].y);
   }

   @Test
   public void gTheCpuRunsFasterOnHard() throws Exception {
      SaveData.setSavedValue(0, 0);
      // setup gives team 2 the speed that SPEEDS holds for the difficulty (setting 0), and onTurn
      // steps OUTER_DIRS × speedLevel / 6. So the step right is longer at hard (2) than at easy
      // (0).
      players[10].setup(175, 300, 2, 10, 1, 2);
      players[10].onTurn(2);
      int easy = players[10].getCenterX() - 175;
      SaveData.setSavedValue(0, 2);
      players[10].setup(175, 300, 2, 10, 1, 2);
      players[10].onTurn(2);
      assertTrue(players[10].getCenterX() - 175 > easy);
      SaveData.setSavedValue(0, 0);
   }

   @Test
   public void hEachStageMeetsANewOpponentAndNeverYourTeam() throws Exception {
      Set<Integer> met = new HashSet<>();
      for (int stage = 0; stage < 7; stage++) {
         int opponent = SaveData.pickUniqueSlot(stage);
         assertNotEquals(MatchScreen.homeTeamIndex, opponent);
         assertTrue(met.add(opponent));
      }
   }

   @Test
   public void iSettingsAreKeptAcrossARestart() throws Exception {
      SaveData.setSavedValue(1, 1);
      SaveData.setSavedValue(9, 3);
      // The in-memory values are zeroed, so only load, reading the RecordStore as a restart would,
      // can bring back 1 and 3.
      byte[] values = (byte[]) Phone.get(SaveData.class, "values");
      values[1] = 0;
      values[9] = 0;
      SaveData.load();
      assertEquals(1, SaveData.getValue(1));
      assertEquals(3, SaveData.getValue(9));
      SaveData.setSavedValue(1, 0);
   }

   @Test
   public void jDirectionsRunClockwiseFromUp() {
      int[][] to = {{0, -10}, {10, -10}, {10, 0}, {10, 10}, {0, 10}, {-10, 10}, {-10, 0}, {-10, -10}};
      for (int dir = 0; dir < 8; dir++)
         assertEquals(dir, Sprite.directionIndex(50, 50, 50 + to[dir][0], 50 + to[dir][1]));
      assertEquals("mostly down", 4, Sprite.directionIndex(0, 0, 7, 10));
      assertEquals("mostly left", 6, Sprite.directionIndex(0, 0, -13, 10));
   }

   @Test
   public void kEachTeamKeepsItsKitFromMatchToMatch() {
      // Team 3 ends on kit 1 and team 2 on kit 2, which map to image slots 0 and 1, and slot 0's
      // image is loaded.
      MatchScreen.assignPlayerImage(0, 3);
      MatchScreen.assignPlayerImage(1, 2);
      MatchScreen.assignPlayerImage(1, 3);
      MatchScreen.assignPlayerImage(2, 2);
      assertEquals(0, MatchScreen.playerImageSlot[1]);
      assertEquals(1, MatchScreen.playerImageSlot[2]);
      assertNotNull(MatchScreen.playerImages[MatchScreen.playerImageSlot[1]]);
   }

   @Test
   public void lTheLanguageSwitchesEveryTable() {
      Resources.setLanguage(1);
      assertEquals(1, SaveData.getValue(2));
      assertEquals("\u041d\u0430\u0447\u0430\u0442\u044c \u0438\u0433\u0440\u0443", Resources.mainMenuValues[1]);
      assertTrue(Resources.helpText.startsWith("  \u0412"));
      Resources.setLanguage(0);
      assertEquals("Fast Start", Resources.mainMenuValues[2]);
      assertEquals("Match Time", Resources.matchLabelItems[3]);
   }

   @Test
   public void mInAChampionshipATieGoesToGoldenGoalAndALossEndsIt() throws Exception {
      // Game mode 1 is the Championship. A 1-1 draw at time up sets tieBreakPending with message
      // 8. Once home is set to 0, behind by 1, the match ends in state 6 with message 5, and the
      // menu opens with skipFirst set.
      timeUp(1, 1, 1);
      Phone.waitFor("the golden goal", 2000, () -> MatchScreen.state != 1);
      assertTrue((Boolean) Phone.get(MatchScreen.class, "tieBreakPending"));
      assertEquals(8, Phone.message());
      hold();
      Phone.set(MatchScreen.class, "tieBreakPending", false);
      ((Vector) Phone.get(MatchScreen.class, "messageQueue")).removeAllElements();
      Phone.set(MatchScreen.class, "homeGoals", 0);
      MatchScreen.state = 1;
      GameCanvas.suspended = false;
      Phone.waitFor("the end", 2000, () -> MatchScreen.state == 6);
      assertEquals(5, Phone.message());
      Phone.waitFor("the menu", 20000, () -> {
         Phone.press(-5);
         return GameCanvas.isCurrentScreen(GameMidlet.menuScreen);
      });
      assertTrue(MenuScreen.skipFirst);
   }

   @Test
   public void nABallCaughtOverTheLineAfterAPassGoesBackToPlay() throws Exception {
      clearAround(0);
      players[0].setCenter(335, 300);
      players[0].facing = 2;
      ball.setOwner(0);
      ball.update();
      MatchScreen.state = 17;
      GameCanvas.suspended = false;
      Phone.waitFor("play again", 2000, () -> MatchScreen.state != 17);
   }

   @Test
   public void oARestartPassLeavesTheTakerBeforeAPlayerBesideHimCanTakeIt() throws Exception {
      clearAround(0, 10, 11);
      // Thrower 10 at x 345 faces left toward player 11 at x 250, with home player 0 beside him.
      // Ball.update ignores catches in the first two flight ticks, so player 0 cannot take the
      // throw at the taker's feet.
      players[10].setCenter(345, 278);
      players[10].facing = 6;
      players[11].setCenter(250, 278);
      players[0].setCenter(334, 262);
      players[0].facing = 2;
      ball.setOwner(10);
      MatchScreen.state = 9;
      ball.update();
      players[10].passTargetIndex = 11;
      GameCanvas.suspended = false;
      Phone.waitFor("the throw", 2000, () -> {
         if (MatchScreen.state == 9) Phone.press(-5);
         return MatchScreen.state != 9 && MatchScreen.state != 17;
      });
      hold();
      assertEquals("in play, not a throw-in again", 1, MatchScreen.state);
      assertEquals(11, ball.owner);
   }

   @Test
   public void pAKeeperGoesBackToTheMiddleOfItsBoxWhenTheBallIsWide() throws Exception {
      Player2 bottom = players[MatchScreen.homeSide == 3 ? 21 : 20];
      int holder = bottom.team == 3 ? 10 : 0;
      clearAround(holder, bottom.owner);
      // With the ball held wide at 40,480, ten think calls must bring the keeper from 100,500 to
      // within 70 px of 175,470.
      players[holder].setCenter(40, 480);
      ball.setOwner(holder);
      ball.update();
      bottom.setCenter(100, 500);
      for (int i = 0; i < 10; i++)
         bottom.think();
      assertTrue("towards 175,470", Sprite.distanceTo(bottom, 175, 470) < 70);
   }

   @Test
   public void qThePassGoesOnlyToATeammateTheHolderFaces() throws Exception {
      clearAround(0, 1);
      // The other outfield players are parked at y 480 and y 40, so only player 1, 80 px below
      // player 0 facing down (4), can be faced.
      for (int i = 2; i < 20; i++)
         players[i].setCenter(175, i < 10 ? 480 : 40);
      players[0].setCenter(175, 300);
      players[0].facing = 4;
      players[1].setCenter(175, 380);
      ball.setOwner(0);
      ball.update();
      Phone.set(MatchScreen.class, "elapsedMillis", 0L);
      ((Vector) Phone.get(MatchScreen.class, "messageQueue")).removeAllElements();
      MatchScreen.state = 1;
      GameCanvas.suspended = false;
      Phone.waitFor("the teammate faced", 2000, () -> MatchScreen.facedTeammateIndex == 1);
      hold();
      // Facing up (0), with player 1 put back behind, leaves nobody ahead. facedTeammateIndex is
      // then -1, and the pass soft key leaves the ball with player 0.
      players[0].facing = 0;
      players[1].setCenter(175, 380);
      GameCanvas.suspended = false;
      Thread.sleep(200);
      assertEquals("no teammate ahead", -1, MatchScreen.facedTeammateIndex);
      Phone.soft(0);
      assertEquals(0, ball.owner);
   }

   @Test
   public void rASkippedMessageGivesWayToTheNextForItsWholeTime() throws Exception {
      // Mode 4 at 1-0 shows win message 6, and fire skips it. Message 31 must then get its full
      // time: messageTime, an end time, still lies more than 9 s ahead after 200 ms.
      timeUp(4, 1, 0);
      Phone.waitFor("the win", 2000, () -> Phone.message() == 6);
      Phone.press(-5);
      Phone.waitFor("the cup", 2000, () -> Phone.message() == 31);
      Thread.sleep(200);
      assertTrue("its 12 s", (Long) Phone.get(MatchScreen.class, "messageTime") - System.currentTimeMillis() > 9000);
      assertEquals("the cup's image", 64, ((Image) Phone.get(MatchScreen.class, "messageImage")).getWidth());
      Phone.waitFor("the menu", 20000, () -> {
         Phone.press(-5);
         return GameCanvas.isCurrentScreen(GameMidlet.menuScreen);
      });
   }
}

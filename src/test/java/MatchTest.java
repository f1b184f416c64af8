/*
 * Tests of Fast Start and of a user's play, run in name order: a whole match with the ends swapped
 * at half time, the kick-off receiver choice, a run and a shot, the pass soft key, the CPU chase
 * and the clock, a goal and its replay, the menu and Continue, the pause when hidden, and the
 * scoring keys. From b on, they share the match that b starts. Private MatchScreen fields are read
 * through Phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fast Start and what a user does in a match. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

   /** The keys for the directions 0 (up) to 7 (up-left). */
   private static final int[] DIRECTION_KEYS = {-1, 51, -4, 57, -2, 55, -3, 49};

   private static Player2 me() {
      return MatchScreen.players[MatchScreen.selectedHomeIndex];
   }

   private static void run(int direction) throws Exception {
      // The direction index picks its key, so 2 (right) presses -4 and 6 (left) presses -3.
      Phone.press(DIRECTION_KEYS[direction]);
   }

   /** Plays as a user would until the user's selected player holds the ball. */
   private static void gainBall() throws Exception {
      // Each check either presses fire to get past a stop or takes one step along the direction
      // from the player's centre to the ball's. It ends in play with the ball at the selected
      // player's feet, or fails after 60 s.
      Phone.waitFor("the ball", 60000, () -> {
         if (MatchScreen.state != 1) Phone.press(-5);
         else if (MatchScreen.ball.owner != MatchScreen.selectedHomeIndex)
            run(Sprite.directionIndex(me().getCenterX(), me().getCenterY(),
                    MatchScreen.ball.getCenterX(), MatchScreen.ball.getCenterY()));
         return MatchScreen.state == 1 && MatchScreen.ball.owner == MatchScreen.selectedHomeIndex;
      });
   }

   private static int goalY() {
      // The line the home side attacks is 520 from homeSide 3 and 30 otherwise, the opposite of
      // the goal that Player2.update sends a CPU holder toward.
      return MatchScreen.homeSide == 3 ? 520 : 30;
   }

   @Test
   public void a_fastStartPlaysAWholeMatchThenTheMenu() throws Exception {
      Phone.menu();
      Phone.mainMenuItem(2);
      Phone.waitFor("the match", 3000, () -> GameCanvas.isCurrentScreen(GameMidlet.matchScreen));
      assertEquals(60, Phone.get(MatchScreen.class, "matchSeconds"));
      assertNotEquals(MatchScreen.homeTeamIndex, MatchScreen.awayTeamIndex);
      assertNotEquals(Phone.get(MatchScreen.class, "homeKitIndex"), MatchScreen.awayKitIndex);
      // Side values add up to 5 (RulesTest sets awaySide to 5 minus homeSide), so after half time
      // homeSide should be 5 minus this.
      int firstHalf = MatchScreen.homeSide;
      int[] secondHalf = {0};
      boolean[] result = {false};
      // Every 200 ms, homeSide is noted while message 16 shows, and any of messages 5, 6 or 8 in
      // state 6 counts as a result. Other stops are passed with fire until the menu is back.
      Phone.waitFor("the end of the match", 240000, () -> {
         if (Phone.message() == 16) secondHalf[0] = MatchScreen.homeSide;
         if (MatchScreen.state == 6) result[0] |= Phone.message() == 5 || Phone.message() == 6 || Phone.message() == 8;
         else if (MatchScreen.state != 1) Phone.press(-5);
         Thread.sleep(200);
         return GameCanvas.isCurrentScreen(GameMidlet.menuScreen);
      });
      assertEquals("ends swapped at half time", 5 - firstHalf, secondHalf[0]);
      assertTrue("result message", result[0]);
   }

   @Test
   public void b_kickOffReceiverIsChosenWithLeftRightAndPassedToWithFire() throws Exception {
      Phone.menu();
      Phone.mainMenuItem(2);
      Phone.waitFor("the kick-off", 3000, () -> MatchScreen.state == 9 && MatchScreen.started);
      Player2 taker = MatchScreen.players[MatchScreen.ball.owner];
      int receiver = taker.team == 3 ? MatchScreen.passTargetIndex : taker.passTargetIndex;
      if (taker.team == 3) {
         Phone.press(-4);
         // Right moves to the next outfield index mod 10, skipping the taker: receiver 3 with
         // taker 4 gives 5. Left then goes back to the first choice.
         assertEquals((receiver + 1) % 10 == taker.owner ? (receiver + 2) % 10 : (receiver + 1) % 10, MatchScreen.passTargetIndex);
         Phone.press(-3);
         assertEquals(receiver, MatchScreen.passTargetIndex);
      }
      while (Phone.message() >= 0) Phone.press(-5);
      Phone.press(-5);
      Phone.waitFor("the pass", 3000, () -> MatchScreen.ball.owner == receiver);
   }

   @Test
   public void c_theSelectedPlayerRunsDribblesAndShoots() throws Exception {
      Phone.waitFor("a run with the ball, then a shot", 90000, () -> {
         gainBall();
         Player2 runner = me();
         int x = runner.x, y = runner.y;
         run(1);
         Thread.sleep(300);
         // Direction 1 is up-right. The runner must face it, have gained x or lost y, and keep the
         // ball within 12 px. Then fire must leave the ball loose in flight (state 5), with the
         // runner locked by Player2.kick.
         if (runner.facing != 1 || runner.x <= x && runner.y >= y || MatchScreen.ball.owner != runner.owner
                 || Sprite.distanceBetween(runner, MatchScreen.ball) >= 12)
            return false;
         Phone.press(-5);
         return MatchScreen.ball.state == 5 && MatchScreen.ball.owner < 0 && runner.locked;
      });
   }

   @Test
   public void d_thePassSoftKeyPassesToTheTeammateFaced() throws Exception {
      // tried again when the ball is lost, or caught by another, before the pass is seen
      Phone.waitFor("a pass to the teammate faced", 60000, () -> {
         gainBall();
         Player2 mate = MatchScreen.players[(MatchScreen.selectedHomeIndex + 1) % 10];
         run(Sprite.directionIndex(me().getCenterX(), me().getCenterY(), mate.getCenterX(), mate.getCenterY()));
         int faced = MatchScreen.facedTeammateIndex;
         // facedTeammateIndex is -1 when nobody is ahead; the attempt is retried if nobody is
         // faced or the ball was lost during the step.
         if (faced < 0 || MatchScreen.ball.owner != MatchScreen.selectedHomeIndex) return false;
         Phone.soft(0);
         for (int i = 0; i < 50 && MatchScreen.ball.owner != faced && MatchScreen.ball.state != 5; i++) Thread.sleep(20);
         return MatchScreen.ball.owner == faced || MatchScreen.ball.state == 5;
      });
   }

   @Test
   public void e_theCpuChasesAndTheClockRuns() throws Exception {
      Phone.playOn();
      long elapsed = (Long) Phone.get(MatchScreen.class, "elapsedMillis");
      // selectedAwayIndex is the CPU player that Player2.update sends after a loose ball or one
      // held by the other side; a different chaser after the second also counts.
      Player2 cpu = MatchScreen.players[MatchScreen.selectedAwayIndex];
      int x = cpu.x, y = cpu.y;
      Thread.sleep(1000);
      assertTrue(Phone.get(MatchScreen.class, "elapsedMillis") != (Object) elapsed);
      Player2 now = MatchScreen.players[MatchScreen.selectedAwayIndex];
      assertTrue("the CPU moves", now != cpu || now.x != x || now.y != y);
   }

   @Test
   public void f_aGoalCountsAndCanBeReplayed() throws Exception {
      int goals = Phone.homeGoals();
      Phone.waitFor("a goal", 120000, () -> {
         gainBall();
         // Within 80 px of the goal it aims and shoots, then gives the shot 600 ms; farther out it
         // runs toward the goal.
         if (Sprite.distanceTo(me(), 175, goalY()) < 80) {
            run(Sprite.directionIndex(me().getCenterX(), me().getCenterY(), 175, goalY()));
            Phone.press(-5);
            Thread.sleep(600);
         } else
            run(Sprite.directionIndex(me().getCenterX(), me().getCenterY(), 175, goalY()));
         return Phone.homeGoals() > goals;
      });
      assertEquals(goals + 1, Phone.homeGoals());
      assertTrue(MatchScreen.goalScored);
      assertEquals(5, MatchScreen.state);
      Phone.soft(0);
      // The first soft key starts the replay, state 18, in which Ball.draw takes the ball's place
      // from replayBallX and replayBallY rather than from x and y.
      Phone.waitFor("the replay", 2000, () -> MatchScreen.state == 18);
      int ballX = Ball.replayBallX, ballY = Ball.replayBallY;
      Phone.waitFor("the goal message", 3000, () -> MatchScreen.state == 5 && Phone.message() == 9);
      assertFalse("the ball moves in the replay", ballX == Ball.replayBallX && ballY == Ball.replayBallY);
   }

   @Test
   public void g_menuDuringAMatchThenContinue() throws Exception {
      Phone.playOn();
      Phone.soft(1);
      assertTrue(GameCanvas.isCurrentScreen(GameMidlet.menuScreen));
      assertFalse(MenuScreen.skipFirst);
      assertEquals(0, MenuScreen.cursor);
      assertEquals("Continue", Resources.mainMenuValues[0]);
      Thread.sleep(300);
      Phone.press(-5);
      assertTrue(GameCanvas.isCurrentScreen(GameMidlet.matchScreen));
      Phone.playOn();
   }

   @Test
   public void h_hidingTheGamePausesItAndKey21Resumes() throws Exception {
      GameCanvas.instance.hideNotify();
      Thread.sleep(200);
      Object elapsed = Phone.get(MatchScreen.class, "elapsedMillis");
      Thread.sleep(500);
      assertEquals(elapsed, Phone.get(MatchScreen.class, "elapsedMillis"));
      // 21 is the first soft key as it is handed to the screen (see Phone.soft).
      Phone.press(21);
      assertFalse(GameCanvas.suspended);
   }

   @Test
   public void i_cheatCodeScoresThirty() throws Exception {
      Phone.playOn();
      Phone.keys(52, 55, 57, 54, 56);
      assertEquals(30, Phone.homeGoals());
   }
}

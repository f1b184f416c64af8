import javax.microedition.lcdui.Graphics;

/** Il pallone: sta ai piedi di chi lo possiede, vola dopo un calcio e rimbalza. */
public final class Ball extends Sprite {

   /** Altezza sull'erba a ogni tick del volo: salita, discesa, rimbalzi. */
   public static int[] bounceTicks = {0,2,4,6,7,8,8,7,6,4,2,0,2,3,2,0,1,1,0,0};

   /** Posizione disegnata durante il replay (righe 5-6 del replay). */
   public static int replayBallX = 0, replayBallY = 0;

   /** Ultimo giocatore che ha toccato la palla, -1 se nessuno. */
   public int lastOwner = -1;
   /** Tick del volo in corso. */
   public int flightTick = 0;

   // Partenza e spostamento totale del volo
   private int startX = 0, startY = 0, deltaX = 0, deltaY = 0;

   public Ball() {
      width = 5;
      height = 5;
      owner = -1;
   }

   public static boolean isHeld() {
      return MatchScreen.ball.owner >= 0;
   }

   public final void setOwner(int i) {
      owner = i;
      state = 2;
      // Una presa o la fine del volo sblocca chi aveva calciato
      for (int p = 0; p < 22; p++)
         if (MatchScreen.players[p] != null)
            MatchScreen.players[p].locked = false;
      if (i >= 0)
         lastOwner = i;
   }

   public final void releaseOwner() {
      owner = -1;
   }

   public final void moveTo(int px, int py) {
      setCenter(px, py);
      state = 2;
   }

   /** Calcia la palla verso x,y: ci arriva ai tre quarti del volo. */
   public final void kickTo(int px, int py) {
      owner = -1;
      flightTick = 0;
      state = 5;
      startX = getCenterX();
      startY = getCenterY();
      deltaX = px - startX;
      deltaY = py - startY;
   }

   private int lift() {
      return state == 5 && flightTick < bounceTicks.length ? bounceTicks[flightTick] : 0;
   }

   public final void update() {
      Player2[] players = MatchScreen.players;
      if (owner >= 0) {
         Player2 holder = players[owner];
         setCenter(holder.getCenterX() + UNIT_DIRS[holder.facing][0] * 8,
                 holder.getCenterY() + UNIT_DIRS[holder.facing][1] * 8);
         // Contrasto: chi dell'altra squadra tocca la palla a volte la ruba
         if (MatchScreen.state != 1) return;
         for (int i = 0; i < 22; i++)
            if (players[i] != null && players[i].team != holder.team && !players[i].locked
                    && overlaps(players[i], this) && randomInt(16) == 0) {
               setOwner(i);
               return;
            }
         return;
      }
      if (state == 5) {
         if (++flightTick >= bounceTicks.length)
            setOwner(-1);
         else {
            int span = 3 * bounceTicks.length;
            setCenter(startX + deltaX * flightTick * 4 / span, startY + deltaY * flightTick * 4 / span);
            animFrame = (animFrame + 1) % 4;
         }
      }
      // Palla bassa: la prende chi la tocca (in un corner o rimessa dal fondo solo l'altra squadra),
      // ma non prima che abbia lasciato i piedi di chi l'ha calciata
      if (lift() > 2 || state == 5 && flightTick < 2) return;
      boolean restart = MatchScreen.state == 11 || MatchScreen.state == 16;
      for (int i = 0; i < 22; i++)
         if (players[i] != null && !players[i].locked && overlaps(players[i], this)
                 && !(restart && players[i].team == players[lastOwner].team)) {
            setOwner(i);
            return;
         }
   }

   public final void draw(Graphics g) {
      int drawX = replayBallX, drawY = replayBallY;
      if (MatchScreen.state != 18) {
         drawX = x;
         drawY = y - lift();
      }
      int[][] replay = MatchScreen.replayData;
      int row = MatchScreen.replayBase;
      replay[row][22] = x;
      replay[row + 1][22] = y;
      replay[row + 2][22] = facing;
      replay[row + 3][22] = animFrame;
      replay[row + 4][22] = state;
      replay[row + 5][22] = drawX;
      replay[row + 6][22] = drawY;
      drawX -= MatchScreen.cameraX;
      drawY -= MatchScreen.cameraY;
      g.clipRect(drawX, drawY, width, height);
      g.drawImage(MatchScreen.ballsImage, drawX - animFrame * width, drawY, 20);
      g.setClip(0, 25, 128, 103);
   }
}

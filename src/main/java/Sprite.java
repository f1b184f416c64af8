import java.util.Random;

public class Sprite {

   /* ====== Stato ====== */
   public int x = 0, y = 0;
   public int centerX = 0, centerY = 0;
   public int speed = 0, turnRate = 0;
   private int targetX = 0, targetY = 0;
   public int width = 0, height = 0;
   public int facing = 0;
   public int speedLevel = 0;
   public int animFrame = 0;
   public int team = 0;
   public int owner = 0;
   /**
    * 2 means at rest and 3 means moving, as set by moveTowards.
    */
   public int state = 2;

   /** Riferimento statico: ogni instanza insegue/controlla questa palla. */
   public static Ball target = MatchScreen.ball;

   /* ====== Tabelle di direzione ====== */
   public static final int[][] OUTER_DIRS = {
      {0,-3},{2,-2},{3,0},{2,2},{0,3},{-2,2},{-3,0},{-2,-2}
   };
   /**
    * In both tables, index 0 is up and indices run clockwise to 7 (up-left), with y growing
    * downward, matching directionIndex.
    */
   public static final int[][] UNIT_DIRS = {
      {0,-1},{1,-1},{1,0},{1,1},{0,1},{-1,1},{-1,0},{-1,-1}
   };

   public static final int[] SPEEDS = {3,5,6};

   /** RNG condiviso. */
   private static final Random rng = new Random();

   /* ==================================================================*
    * HELPERS STATICI
    * ==================================================================*/

   /** Ritorna un intero random 0..max-1. */
   public static int randomInt(int max) {
      // max must be above zero.
      return Math.abs(rng.nextInt()) % max;
   }

   /* ====== Distanza Chebyshev (movimento a scacchiera) ====== */

   public static final int distanceBetween(Sprite a, Sprite b) {
      // Chebyshev distance between centres, meaning the larger of the x and y gaps. Centres 30
      // apart in x and 10 in y give 30.
      return max(
              abs((a.x + a.width / 2) - (b.x + b.width / 2)),
              abs((a.y + a.height / 2) - (b.y + b.height / 2)));
   }

   public static final int distanceTo(Sprite a, int x, int y) {
      return max(
              abs(a.x + a.width / 2 - x),
              abs(a.y + a.height / 2 - y));
   }

   private static int chebyshevDistance(int x1, int y1, int x2, int y2) {
      return max(abs(x1 - x2), abs(y1 - y2));
   }

   /**
    * Ritorna true se i centri di a e b distano al massimo la somma delle
    * rispettive larghezze e altezze.
    */
   public static final boolean overlaps(Sprite a, Sprite b) {
      // The threshold is the full sum of sizes, twice the edge-touch distance. Two 10-px-wide
      // sprites count as overlapping with centres up to 20 px apart.
      return abs(a.getCenterX() - b.getCenterX())
              <= (a.width + b.width)
              && abs(a.getCenterY() - b.getCenterY())
              <= (a.height + b.height);
   }

   /** Callback ereditato: chiamato a ogni passo di moveTowards con la direzione corrente. */
   public void onTurn(int newDirIndex) { }

   public final boolean isOnScreen() {
      return x + width >= MatchScreen.cameraX
              && y + height >= MatchScreen.cameraY
              && x <= MatchScreen.cameraX + 128
              && y <= MatchScreen.cameraY + 128;
   }

   /* ==================================================================*
    * POSIZIONE/CENTRO
    * ==================================================================*/

   public final void setCenter(int cx, int cy) {
      // Halving uses integer division. Width 5 centred at 10 gives x 8, and getCenterX then
      // returns 10.
      x = cx - width  / 2;
      y = cy - height / 2;
      centerX = cx;
      centerY = cy;
   }

   public final int getCenterX() { return x + width  / 2; }
   public final int getCenterY() { return y + height / 2; }

   /* ==================================================================*
    * DIREZIONE
    * ==================================================================*/

   public final int directionTo(int tx, int ty) {
      return directionIndex(getCenterX(), getCenterY(), tx, ty);
   }

   public static final int directionIndex(int x1, int y1, int x2, int y2) {
      // Equal points have dy 0 and return 6.
      int dx = x2 - x1, dy = y2 - y1;

      // Caso allineato su un asse: restituisco direzioni cardinali
      if (dy == 0) return dx > 0 ? 2 : 6;
      if (dx == 0) return dy > 0 ? 4 : 0;

      /* Ratio (in percentuale) dx/dy:
       *  tra 80 e 120 (esclusi) → diagonale
       *  <80 → prevale verticale
       *  altrimenti → prevale orizzontale */
      int slope = (abs(dx * 100)) / abs(dy);

      // dx 9 and dy -10 give a slope of 90, which is up-right (1). Exactly 80 or 120 counts as
      // horizontal, so dx 4 and dy 5 give 80 and return 2.
      if (slope > 80 && slope < 120) {       // diagonale
         if (dx > 0 && dy < 0) return 1;
         if (dx > 0 && dy > 0) return 3;
         if (dx < 0 && dy > 0) return 5;
         return 7;                                      // dx<0 && dy<0
      } else if (slope < 80) {                          // prevale verticale
         return dy > 0 ? 4 : 0;
      } else {                                          // prevale orizzontale
         return dx > 0 ? 2 : 6;
      }
   }

   /**
    * Ruota gradualmente verso la direzione indicata e avanza.
    *
    * @return true quando il centro è entro 2 pixel dal punto
    */
   public final boolean moveTowards(int tx, int ty) {
      // Se già vicinissimo → stop immediato + return true
      if (abs(getCenterX() - tx) <= 2
              && abs(getCenterY() - ty) <= 2) {

         state = 2;
         return true;
      }

      // The heading turns when facing is not adjacent to desired, with 0 and 7 counting as
      // adjacent. It also turns when they are equal, except for team 3 and for team 2 outside
      // MatchScreen state 1. A two-step gap turns one step, so facing 2 toward 4 becomes 3; wider
      // gaps snap straight to desired.
      int desired = directionIndex(getCenterX(), getCenterY(), tx, ty);

      // Se la direzione è adiacente a quella voluta si allinea solo con
      // probabilità 1/20, altrimenti ruota verso di essa
      if ((team != 3
              && (team != 2 || MatchScreen.state == 1)
              && desired == facing)
              || (!(desired == 0 && facing == 7) && !(desired == 7 && facing == 0)
              && desired + 1 != facing
              && desired - 1 != facing)) {

         if ((desired == 0 && facing == 6) || (desired == 6 && facing == 0))
            facing = 7;
         else if ((desired == 7 && facing == 1) || (desired == 1 && facing == 7))
            facing = 0;
         else if (facing == desired + 2 || facing == desired - 2)
            facing = (facing + desired) / 2;
         else
            facing = desired;

      } else if (MatchScreen.randomInt(20) == 0) {
         // An adjacent direction is adopted only one time in 20, so the heading lags a step
         // behind.
         facing = desired;
      }

      state = 3;

      // Only onTurn runs between these signs and the check below. The snap therefore fires only if
      // onTurn carried the centre past the target.
      int dx = getCenterX() - tx > 0 ? 1 : -1;
      int dy = getCenterY() - ty > 0 ? 1 : -1;

      onTurn(facing);

      // Se il punto è stato superato, si ferma esattamente su di esso
      if (dx == ((getCenterX() - tx > 0) ? -1 : 1)) setCenter(tx, getCenterY());
      if (dy == ((getCenterY() - ty > 0) ? -1 : 1)) setCenter(getCenterX(), ty);
      return false;
   }

   /* ==================================================================*
    * WANDER (movimento casuale attorno a un punto)
    * ==================================================================*/

   public final boolean wanderTo(int anchorX, int anchorY) {
      // Se il target dista meno di 30 px dall'anchor, muovi normalmente
      if (chebyshevDistance(targetX, targetY, anchorX, anchorY) < 30) {
         // The current target is kept while it lies within 30 px of the anchor.
         return moveTowards(targetX, targetY);
      }

      // Altrimenti crea un nuovo target random attorno all'anchor
      targetX = randomInt(60) - 30 + anchorX;
      if (targetX + width > 340) targetX = 340 - width;
      else if (targetX - 10 <= 10) targetX = 20;

      targetY = randomInt(60) - 30 + anchorY;
      if (targetY + height > 520) targetY = 520 - height;
      else if (targetY < 30) targetY = 30;

      return moveTowards(targetX, targetY);
   }

   /* ==================================================================*
    * WRAPPER MATH
    * ==================================================================*/
   public static final int abs(int i) { return Math.abs(i); }
   public static final int max(int i,int j) { return Math.max(i, j); }

}

import javax.microedition.lcdui.Graphics;

/** Giocatore di movimento: tiene il suo posto nel modulo, insegue la palla, dribbla, passa e tira. */
public class Player2 extends Sprite {

   /** Giocatore attivo della sua squadra. */
   public boolean selected = false;
   /** Non puo' prendere la palla (ha appena calciato o passato). */
   public boolean locked = false;
   /** Divisa: 0-6 i colori di Forma, 7 e 8 i portieri. */
   public int imageSlot = 0;
   /** Compagno a cui sta per passare. */
   public int passTargetIndex = -1;
   /** Linea del modulo: 1 difesa, 2 centrocampo, 3 attacco. */
   public int line = 0;

   // Posto nel modulo
   private int formationX = 0, formationY = 0;

   public Player2() {
      width = 10;
      height = 14;
   }

   /**
    * Team 2 takes its speed from the difficulty, saved value 0; any other team always gets
    * SPEEDS[2]. Only team 3 gets the tactic shift below.
    */
   public final void setup(int px, int py, int team, int id, int kit, int line) {
      setCenter(px, py);
      this.team  = team;
      this.owner = id;
      speedLevel = Sprite.SPEEDS[team == 2 ? SaveData.getValue(0) : 2];
      state = 2;
      selected = false;
      locked = false;
      this.line = line;
      imageSlot = kit;
      MatchScreen.assignPlayerImage(kit, team);
      // The player already stands at px, py; only the spot update() brings him back to is shifted
      // by the tactic.
      formationX = px;
      formationY = py;
      // Tattica del giocatore (0 attacco, 1 standard, 2 difesa): sposta il modulo verso una delle porte
      if (team == 3)
         formationY += (1 - SaveData.getValue(8)) * 30 * (team == MatchScreen.homeSide ? 1 : -1);
   }

   /** Passo lungo la direzione dir, piu' lungo quanto piu' e' veloce. */
   public final void onTurn(int dir) {
      // Multiplied before dividing so little is lost; integer division truncates toward zero, so a
      // product smaller than 6 in size gives no step.
      x += OUTER_DIRS[dir][0] * speedLevel / 6;
      y += OUTER_DIRS[dir][1] * speedLevel / 6;
   }

   /** Tasti dell'utente per il giocatore selezionato: -1 fermo. */
   public final void applyDirection(int dir) {
      // Stopping keeps facing, so a later kick still goes the way last run.
      if (dir == -1) {
         state = 2;
         return;
      }
      facing = dir;
      state = 3;
      onTurn(dir);
   }

   public final void think() {
      update();
   }

   public void update() {
      Ball ball = MatchScreen.ball;
      // Team 2 with the ball shoots within 100 of the goal centre, else passes on one frame in 50
      // on average, else runs on.
      if (team == 2 && ball.owner == owner) {
         // Con la palla: verso la porta dell'utente, da vicino tira
         int goalY = MatchScreen.homeSide == 3 ? 30 : 520;
         if (Sprite.distanceTo(this, 175, goalY) < 100) {
            facing = directionTo(175, goalY);
            kick();
         } else if (randomInt(50) == 0)
            passTo(MatchScreen.players[findNearestTeammate()]);
         else
            moveTowards(175, goalY);
      } else if (owner == MatchScreen.selectedAwayIndex
              && (ball.owner < 0 || MatchScreen.players[ball.owner].team != team)) {
         // The away chaser goes for the ball when it is loose or held by the other team.
         moveTowards(ball.getCenterX(), ball.getCenterY());
      } else if (owner != MatchScreen.selectedHomeIndex) {
         // Il modulo segue la palla lungo il campo, l'attacco piu' della difesa
         wanderTo(formationX, formationY + (ball.getCenterY() - 275) * line / 6);
      }
      // Runs every frame, also for the selected home player, whom update() otherwise leaves to
      // applyDirection.
      advance();
   }

   /** Fine del frame: animazione della corsa. */
   public final void advance() {
      if (state == 3)
         animFrame = (animFrame + 1) % 4;
      else
         animFrame = 0;
   }

   public final void kick() {
      // Only the holder kicks; the target lies 40 direction steps ahead, and locked keeps him from
      // taking the ball straight back.
      if (MatchScreen.ball.owner != owner) return;
      MatchScreen.ball.kickTo(getCenterX() + OUTER_DIRS[facing][0] * 40,
              getCenterY() + OUTER_DIRS[facing][1] * 40);
      locked = true;
   }

   public final void passTo(Player2 receiver) {
      if (MatchScreen.ball.owner != owner) return;
      MatchScreen.ball.kickTo(receiver.getCenterX(), receiver.getCenterY());
      locked = true;
   }

   public final int distanceToBall() {
      return Sprite.distanceBetween(this, MatchScreen.ball);
   }

   /** Il compagno di movimento piu' vicino: riceve il passaggio della rimessa. */
   public final int findNearestTeammate() {
      // Outfield indices only: team 3 scans 0-9, the other team 10-19, so keepers 20 and 21 are
      // never picked. Returns -1 when nobody else is nearer than 10000.
      int first = team == 3 ? 0 : 10;
      int best = -1;
      int bestDist = 10000;
      for (int i = first; i < first + 10; i++) {
         int dist = Sprite.distanceBetween(this, MatchScreen.players[i]);
         if (i != owner && dist < bestDist) {
            bestDist = dist;
            best = i;
         }
      }
      return best;
   }

   public void clampToArea() {
      // Bounds apply to the top-left corner: x in 10..340-width, y in 30..520-height.
      if (x < 10) x = 10;
      if (x + width > 340) x = 340 - width;
      if (y < 30) y = 30;
      if (y + height > 520) y = 520 - height;
   }

   public final void drawHighlight(Graphics g) {
      // 0xFFFF00, yellow: an ellipse 2 px wider on each side, straddling the bottom edge under the
      // feet.
      g.setColor(16776960);
      g.drawArc(x - MatchScreen.cameraX - 2, y + height - 3 - MatchScreen.cameraY, width + 4, 6, 0, 360);
   }

   public final void draw(Graphics g) {
      int[][] replay = MatchScreen.replayData;
      int row = MatchScreen.replayBase;
      // Recorded before the on-screen check, so the replay also has players off camera; rows
      // replayBase..+4 hold x, y, facing, frame and state, one column per owner.
      replay[row][owner] = x;
      replay[row + 1][owner] = y;
      replay[row + 2][owner] = facing;
      replay[row + 3][owner] = animFrame;
      replay[row + 4][owner] = state;
      if (!isOnScreen()) return;
      // pm.png: una riga per direzione, una colonna per frame della corsa
      int drawX = x - MatchScreen.cameraX;
      int drawY = y - MatchScreen.cameraY;
      g.clipRect(drawX, drawY, width, height);
      // Clipped to one cell, the sheet is shifted so the frame column and facing row land on it;
      // 20 is TOP|LEFT.
      g.drawImage(MatchScreen.playerImages[MatchScreen.playerImageSlot[imageSlot]],
              drawX - animFrame * width, drawY - facing * height, 20);
      // Must follow every cell drawn, or later drawing stays clipped to this player.
      g.setClip(0, 25, 128, 103);
   }
}

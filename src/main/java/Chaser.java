/** Giocatore che difende l'area: insegue la palla nella propria zona e la passa a un compagno. */
public final class Chaser extends Player2 {

    /**
     * Places the keeper by its centre and stores its owner id, which update compares with the
     * ball's owner to detect possession.
     */
    public final void setupKeeper(int px, int py, int team, int id) {
        setCenter(px, py);
        this.team  = team;
        this.owner = id;
        // Team 2 indexes SPEEDS {3,5,6} with saved setting 0, so that setting must be 0..2; other
        // teams always get 6.
        if (team == 2)
            speedLevel = Sprite.SPEEDS[SaveData.getValue(0)];
        else
            speedLevel = Sprite.SPEEDS[2];
        locked     = false;
        imageSlot  = 7 + (team == 2 ? 1 : 0);
        MatchScreen.assignPlayerImage(imageSlot, imageSlot);
    }

    public final void update() {
        // Chebyshev distance between centres; beyond 100 the keeper neither moves nor calls
        // advance this frame.
        int dist = Sprite.distanceBetween(this, Sprite.target);
        if (dist > 100) return;                                 // troppo lontano

        /* 1) Raggiungi palla */
        if (Sprite.target.owner != -1
                && MatchScreen.players[Sprite.target.owner].team == team) {
            /* palla già in mano alla mia squadra */
        } else if (isInPenaltyArea(Sprite.target.getCenterX(), Sprite.target.getCenterY())) {
            moveTowards(Sprite.target.getCenterX(), Sprite.target.getCenterY());
        } else if (Sprite.target.getCenterX() < 276 && Sprite.target.getCenterX() > 74) {
            // When the ball is level with the area but outside it, the keeper tracks its x along
            // y=75 (upper half) or y=475 (lower half).
            if (y < 275) {
                if (!moveTowards(Sprite.target.getCenterX(), 75))
                    state = 3;
            } else if (!moveTowards(Sprite.target.getCenterX(), 475))
                state = 3;
        } else {
            // When the ball is wide of the area, the keeper returns to (175,80) or (175,470), and
            // once there it turns to face the ball.
            if (y < 275) {
                if (moveTowards(175, 80))
                    facing = Sprite.directionIndex(getCenterX(), getCenterY(),
                            Sprite.target.getCenterX(), Sprite.target.getCenterY());
            } else if (moveTowards(175, 470))
                facing = Sprite.directionIndex(getCenterX(), getCenterY(),
                        Sprite.target.getCenterX(), Sprite.target.getCenterY());
        }

        /* 2) Se ho la palla, la passo a un compagno */
        if (Sprite.target.owner == owner) {
            int mate = findNearestTeammate();
            // The ball is pushed 10 px toward midfield before the pass, so y=60 becomes 70 and
            // y=490 becomes 480.
            Sprite.target.y += (Sprite.target.y < 275 ? 10 : -10);
            if (team == 2)
                passTo(MatchScreen.players[mate]);
            else {
                MatchScreen.passTargetIndex = mate;
                MatchScreen.state = 9;
            }
        }

        advance();
    }

    /**
     * Upper box y 20..100, lower y 450..530, both x 74..276, ends included; (175,60) is inside,
     * (175,200) is not.
     */
    private static boolean isInPenaltyArea(int xMid, int yMid) {
        if (xMid > 276) return false;
        if (xMid < 74) return false;
        if (yMid < 275) {
            if (yMid < 20) return false;
            if (yMid > 100) return false;
        } else {
            if (yMid < 450) return false;
            if (yMid > 530) return false;
        }
        return true;
    }

    /**
     * The box is tighter than isInPenaltyArea's; with height 10, y=85 in the upper half becomes
     * 80.
     */
    public final void clampToArea() {
        if (x + width > 276) x = 276 - width;
        if (x < 74) x = 74;
        if (y < 275) {
            if (y < 30) y = 30;
            if (y + height > 90) y = 90 - height;
        } else {
            if (y < 460) y = 460;
            if (y + height > 520) y = 520 - height;
        }
    }
}

/*
 * Runs a football match on a 128×128 screen. It places two ten-player teams and two goalkeepers
 * from formation tables, and each frame it advances them through a numeric state machine: open
 * play, restarts, goal pause, replay and match end. It then draws the scrolling pitch, the HUD and
 * the head of a message queue. render drives everything: it calls updateState, which dispatches on
 * state, then draws and records the camera into a ten-slot ring that playReplayFrame reads back.
 * Key callbacks only set flags and indices (fireHeld, direction flags, pass target), which the
 * next frame consumes. Nearly all state is public or private static, and every match start goes
 * through startRound.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen extends Screen
{
    /**
     * Key codes the last five presses are compared against in checkCheatCode, oldest first: keypad
     * 4, 7, 9, 6, 8.
     */
    private static final int[] cheatSequence = { Canvas.KEY_NUM4, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM6, Canvas.KEY_NUM8 };
    /**
     * Rolling history of at most five Integer key codes; the oldest is dropped when a sixth
     * arrives.
     */
    private static final Vector keyHistory = new Vector();
    /**
     * Flipped by checkCheatCode; it can only be turned on when homeGoals is already 30 or more.
     */
    public static boolean cheatEnabled = false;
    /**
     * Maps a kit index to the playerImages slot holding its sprite sheet, or -1 when none does;
     * assignPlayerImage keeps it in step with slotOwner.
     */
    public static int[] playerImageSlot = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Four loaded kit sheets: slot 0 for team 3, slot 1 for team 2, and slots 2 and 3 for kits 7
     * and 8.
     */
    public static final Image[] playerImages = { null, null, null, null };
    /**
     * Kit index currently loaded in each playerImages slot, -1 while empty.
     */
    public static final int[] slotOwner = { -1, -1, -1, -1 };
    static
    {
        Resources.loadImage("/im/shad.png");
    }
    /**
     * These images are loaded by loadImages and dropped by unloadImages when the screen is left;
     * messageImage is also swapped by updateMessages.
     */
    private static Image topBarImage = null;
    private static Image groundImage = null;
    private static Image gatesImage = null;
    public static Image ballsImage = null;
    private static Image messageImage = null;
    /**
     * Holds a relative duration while the head message has not started, and an absolute
     * currentTimeMillis deadline once updateMessages has converted it.
     */
    private static long messageTime = 0L;
    /**
     * Entries are long[2] of {message id, duration in ms}; only the head entry is drawn.
     */
    private static final Vector messageQueue = new Vector();
    /**
     * Next ring slot (0 to 9) to write; render advances it after each recorded frame.
     */
    public static int replayIndex = 0;
    /**
     * First row of the current slot in replayData, replayIndex * 7, computed at the start of each
     * render before updateState runs.
     */
    public static int replayBase = 0;
    /**
     * Number of valid recorded slots, capped at 10.
     */
    public static int replayCount = 0;
    // 7 rows per recorded frame (x, y, direction, frame, mode, extra ball data), one column per actor plus camera
    public static int[][] replayData = new int[70][24];
    /**
     * True when the last goal went to team 3; that goal gets a 15 s message and lets handleAction
     * start a replay.
     */
    public static boolean goalScored = false;
    /**
     * Set when a championship match is level at full time; the clock stops and the next goal
     * decides the match.
     */
    private static boolean tieBreakPending = false;
    /**
     * Each row starts with 0, followed by the player counts of the three lines placed by
     * placeTeam, ten in total, e.g. {0, 4, 3, 3}.
     */
    private static final int[][] formationTemplates = {
        { 0, 4, 3, 3 },
        { 0, 4, 4, 2 },
        { 0, 5, 3, 2 },
        { 0, 5, 2, 3 },
        { 0, 3, 4, 3 },
        { 0, 3, 3, 4 }
    };
    /**
     * For each line segment, the index of its leftmost [0] and rightmost [1] player as filled by
     * placeTeam; -1 when the segment is empty.
     */
    public static final int[][] lineBounds = new int[4][2];
    /**
     * Ten (x, y) spots per formation in the top-half layout, with lines at y 80, 150 and 220;
     * placeTeam mirrors y as 550 - y for the team not equal to homeSide.
     */
    private static final int[][][] formationPositions = {
                                                                              { { 50, 80 }, { 130, 80 }, { 220, 80 }, { 300, 80 }, { 30, 150 }, { 175, 150 }, { 320, 150 }, { 100, 220 },
                                                                                  { 175, 220 }, { 250, 220 } },
                                                                              { { 50, 80 }, { 130, 80 }, { 220, 80 }, { 300, 80 }, { 30, 150 }, { 115, 150 }, { 240, 150 }, { 320, 150 }, { 100, 220 },
                                                                                  { 250, 220 } },
                                                                              { { 50, 80 }, { 115, 80 }, { 175, 80 }, { 245, 80 }, { 300, 80 }, { 30, 150 }, { 175, 150 }, { 320, 150 }, { 100, 220 },
                                                                                  { 250, 220 } },
                                                                              { { 50, 80 }, { 115, 80 }, { 175, 80 }, { 245, 80 }, { 300, 80 }, { 75, 150 }, { 275, 150 }, { 100, 220 }, { 175, 220 },
                                                                                  { 250, 220 } },
                                                                              { { 50, 80 }, { 130, 80 }, { 220, 80 }, { 300, 80 }, { 30, 150 }, { 175, 150 }, { 320, 150 }, { 100, 220 }, { 175, 220 },
                                                                                  { 250, 220 } },
                                                                              { { 75, 80 }, { 175, 80 }, { 275, 80 }, { 30, 150 }, { 175, 150 }, { 320, 150 }, { 75, 220 }, { 140, 220 }, { 220, 220 },
                                                                                  { 285, 220 } }
    };
    /**
     * Seconds per half, chosen by SaveData value 4; random matches always use the first entry.
     */
    private static final int[] halfTimeLimits = { 60, 120, 180, 300 };
    /**
     * 1 for championship, 3 for a match from saved settings, 4 for a random match; checkTimeUp and
     * updateMatchEnd branch on it.
     */
    public static int gameMode = 0;
    /**
     * Camera origin in pitch coordinates; the camera methods keep cameraX in 0..222 and cameraY in
     * -30..452 for the 128-pixel view.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * When true the top bar, score and team names are redrawn; it is set on entry and on every
     * frame outside state 1.
     */
    public static boolean fullRedraw = true;
    /**
     * Direction 0..7 or -1, computed by updateDirection and applied to the selected team-3 player
     * each playing frame; it keeps its value between key events.
     */
    private static int pendingDirection = -1;
    /**
     * Last non-negative pendingDirection after a key press, used to turn a perpendicular press
     * into a diagonal.
     */
    private static int lastDirection = -1;
    public static final Ball ball = new Ball();
    /**
     * Slots 0..9 hold team 3 and 10..19 team 2; slots 20 and 21 get the two goalkeepers in
     * resetPlayerStates.
     */
    public static final Player2[] players = new Player2[22];
    private static final Chaser[] goalkeepers = new Chaser[2];
    /**
     * Team id (3 or 2) that defends the top goal at y 30 and whose formation is not mirrored;
     * awaySide is always the other id.
     */
    public static int homeSide = 3;
    private static int awaySide = 2;
    /**
     * Team id that takes the next kickoff.
     */
    private static int kickoffSide = 3;
    private static boolean upHeld = false;
    private static boolean downHeld = false;
    private static boolean leftHeld = false;
    private static boolean rightHeld = false;
    private static boolean fireHeld = false;
    /**
     * Current match phase; updateState dispatches on it, and state 0 draws nothing.
     */
    public static int state = 0;
    private static final Random random = new Random();
    private static MatchScreen instance;
    private static boolean showKickHint = true;
    /**
     * Indices into players of the selected team-3 and team-2 player, of the team-3 pass target
     * during a restart, and of the teammate in front of the team-3 ball holder; -1 means none.
     */
    public static int selectedHomeIndex = -1;
    public static int selectedAwayIndex = -1;
    public static int passTargetIndex = -1;
    public static int facedTeammateIndex = -1;
    /**
     * Match clock in ms; only accumulateTime adds to it, during open play.
     */
    private static long elapsedMillis = 0L;
    private static long resumeTime;
    private static long nowTime;
    /**
     * Counts rendered frames and wraps to 0 past one million; it paces the every-third-frame
     * selection update and the HUD blink.
     */
    private static int frameCounter = 0;
    /**
     * Counts from 0 after a goal up to 13 and then rests at -1.
     */
    private static int cooldownTicks = 0;
    /**
     * Kit indices point into Resources.teamOptionItems[1].
     */
    private static int homeKitIndex = 0;
    public static int awayKitIndex = 0;
    /**
     * Team indices point into Resources.teamOptionItems[0] and give the names drawn in the HUD.
     */
    public static int homeTeamIndex = 0;
    public static int awayTeamIndex = 0;
    /**
     * Rows of formationTemplates; homeFormation is read again from SaveData value 9 before every
     * placement.
     */
    private static int homeFormation = 0;
    private static int awayFormation = 0;
    private static int homeGoals = 0;
    private static int awayGoals = 0;
    /**
     * Seconds per half for the current match.
     */
    private static int matchSeconds = 60;
    /**
     * 0 during the first half, 1 once half-time has been reached.
     */
    private static int timeUpFlag = 0;
    /**
     * Championship stage, from -1 before the first match up to 6 for the last one.
     */
    public static int stageIndex = 0;
    /**
     * False until the first render after onEnter; onKeyPressed ignores keys until then.
     */
    public static boolean started = false;
    static
    {
        // Only the 20 outfield slots are created here; the keepers are built separately and placed
        // into slots 20 and 21 by resetPlayerStates.
        for(int i = 0; i < 20; i++)
            players[i] = new Player2();
        goalkeepers[0] = new Chaser();
        goalkeepers[1] = new Chaser();
        // Sprite.target is pointed at the shared ball once, when the class loads.
        Sprite.target = ball;
    }
    /**
     * Number of slots played back so far in the current replay.
     */
    public static int replayPos = 0;
    /**
     * The top bar image works as the flag for the whole set, so further calls do nothing until
     * unloadImages clears it.
     */
    public static void loadImages()
    {
        if(topBarImage != null) return;
        topBarImage = Resources.loadImage("/im/top_bar.png");
        groundImage = Resources.loadImage("/im/ground.png");
        gatesImage = Resources.loadImage("/im/gates.png");
        ballsImage = Resources.loadImage("/im/balls.png");
        messageImage = Resources.loadImage("/im/mes.png");
    }
    private static void unloadImages()
    {
        topBarImage = null;
        groundImage = null;
        gatesImage = null;
        ballsImage = null;
        messageImage = null;
        System.gc();
    }
    /**
     * Clearing started makes key presses wait for the first frame drawn after entry.
     */
    public final void onEnter()
    {
        fullRedraw = true;
        started = false;
        loadImages();
        Screen.setCommands(commands[3], commands[4]);
    }
    public final void onLeave()
    {
        unloadImages();
    }
    public MatchScreen()
    {
        // instance lets the static state handlers call switchTo.
        frameDelay = 0L;
        instance = this;
    }
    /**
     * Returns a value in 0..limit-1; limit must be positive.
     */
    public static int randomInt(int limit)
    {
        return Math.abs(random.nextInt()) % limit;
    }
    /**
     * Draws again until the result differs from exclude, so it only returns when limit is at least
     * 2 and another value exists; e.g. limit 2 with exclude 0 always yields 1.
     */
    public static int randomOther(int limit, int exclude)
    {
        int pick;
        for(pick = exclude; pick == exclude; pick = Math.abs(random.nextInt()) % limit)
            ;
        return pick;
    }
    /**
     * Teams and kits are drawn so that home and away differ; the starting camera (111, 211) is
     * replaced when resetPlayerStates snaps the camera.
     */
    public static final void startRandomMatch()
    {
        state = 1;
        gameMode = 4;
        homeTeamIndex = randomInt(Resources.teamOptionItems[0].length);
        awayTeamIndex = randomOther(Resources.teamOptionItems[0].length, homeTeamIndex);
        homeKitIndex = randomInt(Resources.teamOptionItems[1].length);
        awayKitIndex = randomOther(Resources.teamOptionItems[1].length, homeKitIndex);
        homeFormation = randomInt(formationTemplates.length);
        awayFormation = randomInt(formationTemplates.length);
        homeGoals = 0;
        awayGoals = 0;
        // Random matches always use the shortest half of 60 seconds.
        matchSeconds = halfTimeLimits[0];
        timeUpFlag = 0;
        cameraX = 111;
        cameraY = 211;
        startRound();
    }
    /**
     * SaveData value 3 equal to 1 selects the championship. Otherwise the saved teams and kits
     * (values 6, 7, 10, 11) are used, and an away team or kit equal to the home one is replaced by
     * a random different one and written back.
     */
    public static final void startNewGame()
    {
        state = 1;
        if(SaveData.getValue(3) == 1)
        {
            startChampionship();
            return;
        } else
        {
            gameMode = 3;
            homeTeamIndex = SaveData.getValue(6);
            if(SaveData.getValue(6) == SaveData.getValue(10))
                SaveData.setValue(10, randomOther(Resources.teamOptionItems[0].length, homeTeamIndex));
            awayTeamIndex = SaveData.getValue(10);
            if(SaveData.getValue(7) == SaveData.getValue(11))
                SaveData.setValue(11, randomOther(Resources.teamOptionItems[1].length, SaveData.getValue(7)));
            homeKitIndex = SaveData.getValue(7);
            awayKitIndex = SaveData.getValue(11);
            if(homeKitIndex == awayKitIndex)
                awayKitIndex = randomOther(Resources.teamOptionItems[1].length, homeKitIndex);
            // Only the away formation is set here; the home one comes from SaveData value 9 inside
            // resetPlayerStates.
            awayFormation = randomInt(formationTemplates.length);
            homeGoals = 0;
            awayGoals = 0;
            matchSeconds = halfTimeLimits[SaveData.getValue(4)];
            timeUpFlag = 0;
            cameraX = 111;
            cameraY = 211;
            startRound();
            return;
        }
    }
    /**
     * stageIndex starts at -1, so the advanceStage call inside startRound moves it to 0 for the
     * first match.
     */
    private static void startChampionship()
    {
        gameMode = 1;
        homeTeamIndex = SaveData.getValue(6);
        if(SaveData.getValue(6) == SaveData.getValue(10))
            SaveData.setValue(10, randomOther(Resources.teamOptionItems[0].length, homeTeamIndex));
        stageIndex = -1;
        resetPlayersForStage();
        startRound();
    }
    /**
     * Called once per championship match from startRound. Stages 0..2 all queue message 23 and
     * stages 3..6 queue 0..3, each followed by the stage card 32. A new away kit that differs from
     * the home kit is loaded and set on team 2's outfield players and keeper.
     */
    private static void advanceStage()
    {
        stageIndex++;
        if(stageIndex < 3)
            queueMessage(23, 3000L);
        else
        if(stageIndex == 3)
            queueMessage(0, 3000L);
        else
        if(stageIndex == 4)
            queueMessage(1, 3000L);
        else
        if(stageIndex == 5)
            queueMessage(2, 3000L);
        else
        if(stageIndex == 6)
            queueMessage(3, 3000L);
        queueMessage(32, 3000L);
        awayKitIndex = randomOther(Resources.teamOptionItems[1].length, homeKitIndex);
        assignPlayerImage(awayKitIndex, 2);
        for(int i = 10; i < 20; i++)
            players[i].imageSlot = awayKitIndex;
        goalkeepers[1].imageSlot = awayKitIndex;
    }
    /**
     * Prepares the next championship opponent: the away team comes from SaveData.pickUniqueSlot
     * for the coming stage, and score, clock, kits and formations are reset.
     */
    public static void resetPlayersForStage()
    {
        awayTeamIndex = SaveData.pickUniqueSlot(stageIndex + 1);
        homeKitIndex = SaveData.getValue(7);
        awayKitIndex = randomOther(Resources.teamOptionItems[1].length, homeKitIndex);
        homeFormation = SaveData.getValue(9);
        awayFormation = randomInt(formationTemplates.length);
        homeGoals = 0;
        awayGoals = 0;
        matchSeconds = halfTimeLimits[SaveData.getValue(4)];
        timeUpFlag = 0;
        cameraX = 111;
        cameraY = 211;
    }
    /**
     * setupPlayersAndTeams then flips the random homeSide and recomputes kickoffSide, so the
     * result stays random and at 0:0 the kickoff is a fresh coin toss. The match is saved after
     * placement.
     */
    public static void startRound()
    {
        homeSide = randomInt(2) == 0 ? 3 : 2;
        awaySide = homeSide == 2 ? 3 : 2;
        kickoffSide = randomInt(2) == 0 ? 3 : 2;
        // Messages left over from an earlier match are dropped before this match queues its own.
        messageQueue.removeAllElements();
        setupPlayersAndTeams();
        resetTimer();
        if(gameMode == 1)
            advanceStage();
        // Message 15 is queued only when team 3 kicks off.
        if(kickoffSide == 3)
            queueMessage(15, 3000L);
        SaveData.commitSlots();
        SaveData.save();
    }
    /**
     * Used at the start and again at half-time. It swaps which team defends the top goal and gives
     * the kickoff to the trailing team (team 2 if team 3 leads, team 3 if it trails, random when
     * level). It then zeroes the clock and places everyone.
     */
    private static void setupPlayersAndTeams()
    {
        tieBreakPending = false;
        homeSide = homeSide == 3 ? 2 : 3;
        awaySide = awaySide == 3 ? 2 : 3;
        kickoffSide = homeGoals > awayGoals ? 2 : homeGoals < awayGoals ? 3 : randomInt(2) == 0 ? 3 : 2;
        resetTimer();
        resetPlayerStates();
        resolveBallOwner();
    }
    /**
     * Hands the ball over at a restart and forces state 9. If the ball has no owner, the nearest
     * of the 20 outfield players takes it. That owner is stopped, and the ball goes to its team's
     * selected player. A team-2 holder also turns to its nearest teammate and stores it as its own
     * pass target; for team 3 the nearest teammate becomes the shared passTargetIndex, which keys
     * can cycle.
     */
    private static void resolveBallOwner()
    {
        resetPlayerStates();
        updateNearestPlayers();
        state = 9;
        if(ball.owner == -1)
        {
            System.out.println("_fix");
            // The comparison is strict, so when distances are equal the lower index keeps the
            // ball.
            int bestDist = players[0].distanceToBall();
            ball.owner = 0;
            for(int i = 0; i < 20; i++)
            {
                int dist = players[i].distanceToBall();
                if(bestDist > dist)
                {
                    bestDist = dist;
                    ball.owner = i;
                }
            }
            System.out.println("_fixTo " + ball.owner);
        }
        int owner = ball.owner;
        players[owner].state = 2;
        if(players[owner].team == 2)
        {
            ball.setOwner(selectedAwayIndex);
            ball.update();
            ball.owner = selectedAwayIndex;
            int target = players[ball.owner].findNearestTeammate();
            players[ball.owner].facing = Sprite.directionIndex(players[ball.owner].x, players[ball.owner].y, players[target].x, players[target].y);
            players[ball.owner].passTargetIndex = target;
            state = 9;
        } else
        {
            ball.setOwner(selectedHomeIndex);
            ball.update();
            state = 9;
            passTargetIndex = players[ball.owner].findNearestTeammate();
        }
    }
    /**
     * Rebuilds a kickoff layout. It clears the replay counters and direction flags, saves, and
     * places both teams. It puts the ball at the centre (175, 275) and gives it to the kicking-off
     * player nearest the ball. Finally it sets up the keepers and installs them in slots 20 and
     * 21.
     */
    private static void resetPlayerStates()
    {
        replayIndex = 0;
        replayCount = 0;
        fireHeld = false;
        rightHeld = false;
        leftHeld = false;
        downHeld = false;
        upHeld = false;
        SaveData.save();
        homeFormation = SaveData.getValue(9);
        // A kickoffFlag of 0 marks the team that kicks off, whose front line goes to the halfway
        // line; 50 leaves the formation unchanged.
        placeTeam(homeFormation, kickoffSide == 3 ? 0 : 50, 3, 3);
        placeTeam(awayFormation, kickoffSide == 2 ? 0 : 50, 2, 2);
        // Indices 0 and 10 stay selected while think runs and are reset to -1 before the kicker is
        // chosen.
        selectedHomeIndex = 0;
        players[0].selected = true;
        selectedAwayIndex = 10;
        players[10].selected = true;
        ball.moveTo(175, 275);
        for(int i = 0; i < 20; i++)
        {
            players[i].think();
            players[i].animFrame = 0;
            // The team defending the top goal faces 4 (down) and the other team faces 0 (up), each
            // toward the goal it attacks.
            if(players[i].team == homeSide)
                players[i].facing = 4;
            else
                players[i].facing = 0;
        }
        selectedHomeIndex = -1;
        selectedAwayIndex = -1;
        updateNearestPlayers();
        // Picks the kicking-off team member with the smallest Chebyshev distance max(|dx|, |dy|)
        // to the ball, so an offset of 30 by 5 counts as 30; the range is 0..9 for team 3 and
        // 10..19 for team 2.
        int bestDist = 1000;
        int bestIndex = kickoffSide == 3 ? 0 : 10;
        for(int i = kickoffSide == 3 ? 0 : 10; i < (kickoffSide == 3 ? 1 : 2) * 10; i++)
        {
            int max = Math.max(Math.abs(players[i].x - ball.x), Math.abs(players[i].y - ball.y));
            if(bestDist > max)
            {
                bestDist = max;
                bestIndex = i;
            }
        }
        if(bestIndex < 10)
            selectedHomeIndex = bestIndex;
        else
            selectedAwayIndex = bestIndex;
        players[bestIndex].selected = true;
        ball.setOwner(kickoffSide == 3 ? selectedHomeIndex : selectedAwayIndex);
        ball.update();
        snapCameraToTarget();
        // Keepers stand at x 175, on y 37 for the top goal or 513 for the bottom; goalkeepers[0]
        // always belongs to team 3 and [1] to team 2.
        int homeY = 3 == homeSide ? 37 : 513;
        goalkeepers[0].setupKeeper(175, homeY, 3, 20);
        int awayY = 2 == homeSide ? 37 : 513;
        goalkeepers[1].setupKeeper(175, awayY, 2, 21);
        players[20] = goalkeepers[0];
        players[21] = goalkeepers[1];
    }
    /**
     * Walks the ten slots of one team and gives each a line segment from the formation row's
     * counts. For {0, 4, 3, 3}, the leading 0 moves play straight to segment 1: slots 0..3 stay in
     * segment 1, 4..6 become segment 2 and 7..9 segment 3. It also records each segment's leftmost
     * and rightmost player in lineBounds.
     */
    private static void placeTeam(int formation, int kickoffFlag, int side, int teamId)
    {
        int segment = 0;
        int segmentBase = 0;
        int first = teamId == 3 ? 0 : 10;
        int x;
        for(int i = 0; i < 4; i++)
        {
            lineBounds[i][0] = -1;
            lineBounds[i][1] = -1;
        }
        for(int i = first; i < 10 + first; i++)
        {
            if(segment == 0 && i >= formationTemplates[formation][0] + first)
            {
                segment = 1;
                segmentBase = formationTemplates[formation][0];
            }
            if(segment == 1 && i >= formationTemplates[formation][1] + first + segmentBase)
            {
                segment = 2;
                segmentBase = formationTemplates[formation][1] + segmentBase;
            }
            if(segment == 2 && i >= formationTemplates[formation][2] + first + segmentBase)
            {
                segment = 3;
                segmentBase = formationTemplates[formation][1] + segmentBase;
            }
            x = formationPositions[formation][i - first][0];
            // For the team not defending the top goal, y is mirrored about the pitch: 80 becomes
            // 470 and 220 becomes 330.
            int py;
            if(side == homeSide)
                py = formationPositions[formation][i - first][1];
            else
                py = 550 - formationPositions[formation][i - first][1];
            // The front line of the team kicking off is moved onto the halfway line at y 275.
            if(segment == 3 && kickoffFlag == 0)
                py = 275;
            players[i].setup(x, py, teamId, i, teamId == 3 ? homeKitIndex : awayKitIndex, segment);
            // Only players already placed in this call are compared, so the stored index always
            // has a current x.
            if(lineBounds[segment][0] == -1 || players[lineBounds[segment][0]].x > x)
                lineBounds[segment][0] = i;
            if(lineBounds[segment][1] == -1 || players[lineBounds[segment][1]].x < x)
                lineBounds[segment][1] = i;
        }
    }
    /**
     * Draws the pitch relative to the camera, inside the play area below the 25-pixel top bar. The
     * grass tile repeats on a 3 by 3 grid, shifted by the camera modulo the tile size. Each
     * marking is drawn only when its band of the pitch can be on screen.
     */
    private static void drawField(Graphics graphics)
    {
        graphics.setClip(0, 25, 128, 103);
        int offX = -(cameraX % groundImage.getWidth());
        int offY = -(cameraY % groundImage.getHeight());
        for(int tx = 0; tx < 3; tx++)
            for(int ty = 0; ty < 3; ty++)
                graphics.drawImage(groundImage, tx * groundImage.getWidth() + offX, ty * groundImage.getHeight() + offY, 0);

        graphics.setColor(7073651);
        // The pitch spans x 10..340 and y 30..520; a sideline or goal line is drawn only when the
        // 128-pixel view reaches it.
        if(cameraX <= 10)
            graphics.drawLine(-cameraX + 10, -cameraY + 30, -cameraX + 10, -cameraY + 520);
        if(cameraX + 128 >= 340)
            graphics.drawLine(-cameraX + 340, -cameraY + 30, -cameraX + 340, -cameraY + 520);
        if(cameraY <= 30)
            graphics.drawLine(-cameraX + 10, -cameraY + 30, -cameraX + 340, -cameraY + 30);
        if(cameraY + 128 >= 520)
            graphics.drawLine(-cameraX + 10, -cameraY + 520, -cameraX + 340, -cameraY + 520);
        // Halfway line and centre circle of radius 50 around (175, 275), drawn when the view
        // overlaps y 220..330.
        if(cameraY < 330 && cameraY + 128 > 220)
        {
            graphics.drawArc(-cameraX + 125, -cameraY + 225, 100, 100, 0, 360);
            graphics.fillArc(-cameraX + 175 - 4, -cameraY + 275 - 4 + 1, 8, 8, 0, 360);
            graphics.drawLine(-cameraX + 10, -cameraY + 275, -cameraX + 340, -cameraY + 275);
        }
        // Top penalty box x 74..276 down to y 90, goal area x 135..215 down to y 45, spot at (175,
        // 80), and the arc outside the box.
        if(cameraY < 115 && cameraY + 128 > 0)
        {
            graphics.drawArc(-cameraX + 175 - 101, -cameraY + 125 - 202, 202, 202, 220, 100);
            graphics.drawLine(-cameraX + 74, -cameraY + 90 - 1, -cameraX + 276, -cameraY + 90 - 1);
            graphics.drawLine(-cameraX + 74, -cameraY + 30, -cameraX + 74, -cameraY + 90);
            graphics.drawLine(-cameraX + 276 - 1, -cameraY + 30, -cameraX + 276 - 1, -cameraY + 90);
            graphics.drawLine(-cameraX + 135 - 1, -cameraY + 30, -cameraX + 135 - 1, -cameraY + 45);
            graphics.drawLine(-cameraX + 215 - 1, -cameraY + 30, -cameraX + 215 - 1, -cameraY + 45);
            graphics.drawLine(-cameraX + 135, -cameraY + 45 - 1, -cameraX + 215, -cameraY + 45 - 1);
            graphics.fillArc(-cameraX + 175 - 2, -cameraY + 80 - 2, 4, 4, 0, 360);
        }
        // Mirror of the top markings about y 275: box from y 460, goal area from 505, spot at
        // (175, 470).
        if(cameraY < 625 && cameraY + 128 > 425)
        {
            graphics.drawArc(-cameraX + 175 - 101, -cameraY + 550 - 126, 202, 202, 40, 100);
            graphics.drawLine(-cameraX + 74, -cameraY + 460, -cameraX + 276, -cameraY + 460);
            graphics.drawLine(-cameraX + 74, -cameraY + 460, -cameraX + 74, -cameraY + 520);
            graphics.drawLine(-cameraX + 276 - 1, -cameraY + 460, -cameraX + 276 - 1, -cameraY + 520);
            graphics.drawLine(-cameraX + 135 - 1, -cameraY + 520, -cameraX + 135 - 1, -cameraY + 505);
            graphics.drawLine(-cameraX + 215 - 1, -cameraY + 520, -cameraX + 215 - 1, -cameraY + 505);
            graphics.drawLine(-cameraX + 135, -cameraY + 505 - 1, -cameraX + 215, -cameraY + 505 - 1);
            graphics.fillArc(-cameraX + 175 - 2, -cameraY + 470 - 2, 4, 4, 0, 360);
        }
    }
    /**
     * One frame. replayBase is fixed before updateState, and the camera is written into that same
     * slot at the end. Direction flags are cleared after the update, so only key events arriving
     * before the next frame steer. Then pitch, goals, sprites, HUD and message are drawn.
     */
    public final void render(Graphics graphics)
    {
        replayBase = replayIndex * 7;
        frameCounter++;
        if(frameCounter > 1000000)
            frameCounter = 0;
        updateState();
        rightHeld = false;
        upHeld = false;
        leftHeld = false;
        downHeld = false;
        if(state != 0)
        {
            drawField(graphics);
            // The half of the goal image above the top line is drawn before the players, so they
            // cover it.
            if(cameraY <= gatesImage.getHeight() / 2)
            {
                graphics.setClip(0, 25, 128, 103);
                graphics.clipRect(-cameraX + (350 - gatesImage.getWidth()) / 2, -cameraY + 30 - gatesImage.getHeight() / 2, gatesImage.getWidth(),
                    gatesImage.getHeight() / 2);
                graphics.drawImage(gatesImage, -cameraX + (350 - gatesImage.getWidth()) / 2, -cameraY + 30 - gatesImage.getHeight() / 2, 0);
                graphics.setClip(0, 25, 128, 103);
            }
            graphics.setClip(0, 25, 128, 103);
            // Highlights are drawn before the ball and players so the sprites sit on top of them.
            if(facedTeammateIndex >= 0)
                players[facedTeammateIndex].drawHighlight(graphics);
            if(passTargetIndex >= 0)
                players[passTargetIndex].drawHighlight(graphics);
            if(selectedHomeIndex >= 0)
                players[selectedHomeIndex].drawHighlight(graphics);
            if(selectedAwayIndex >= 0)
                players[selectedAwayIndex].drawHighlight(graphics);
            ball.draw(graphics);
            for(int i = 0; i < 20; i++)
            {
                graphics.setClip(0, 25, 128, 103);
                players[i].draw(graphics);
            }
            goalkeepers[0].draw(graphics);
            goalkeepers[1].draw(graphics);
            // The lower half of the bottom goal is drawn after the players, so it covers anyone
            // past that line.
            if(cameraY + 128 >= 550 - gatesImage.getHeight() / 2)
            {
                graphics.setClip(0, 25, 128, 103);
                graphics.clipRect(-cameraX + (350 - gatesImage.getWidth()) / 2, -cameraY + 520, gatesImage.getWidth(), gatesImage.getHeight() / 2);
                graphics.drawImage(gatesImage, -cameraX + (350 - gatesImage.getWidth()) / 2, -cameraY + 520 - gatesImage.getHeight() / 2, 0);
                graphics.setClip(0, 25, 128, 103);
            }
            drawOffscreenPlayerLine(graphics);
            if(fullRedraw)
                graphics.setClip(0, 0, 128, 128);
            graphics.drawImage(topBarImage, 0, 0, 20);
            drawHud(graphics);
            graphics.setClip(0, 25, 128, 103);
            graphics.setFont(footerFont);
            // facedTeammateIndex survives only while team 3's selected player holds the ball in
            // open play; otherwise it is cleared and no highlight is drawn for it.
            if(state == 1 && facedTeammateIndex >= 0 && selectedHomeIndex >= 0 && ball.owner == selectedHomeIndex)
                graphics.setColor(16776960);
            else
                facedTeammateIndex = -1;
            // After a team-3 goal the primary command becomes commands[10]; the usual commands
            // return once play moves on and this screen is current.
            if(state == 5 && goalScored)
            {
                if(primaryCommand != commands[10])
                    Screen.setCommands(commands[10], commands[4]);
            } else
            if(primaryCommand != commands[3] && GameCanvas.isCurrentScreen(this))
                Screen.setCommands(commands[3], commands[4]);
            graphics.setColor(16777215);
            // The hint string shows for a single frame each time a restart state sets
            // showKickHint.
            if(showKickHint)
            {
                graphics.setColor(11184895);
                graphics.setFont(defaultFont);
                graphics.drawString(Resources.menuTextItems[12], 64, 126, 33);
                showKickHint = false;
            }
            // Only the queue head is shown; state 2 also draws message 10, and updateState does
            // not advance the queue in that state.
            if(messageQueue.size() > 0)
                drawMessage(graphics, (int)((long[])messageQueue.firstElement())[0]);
            if(state == 2)
                drawMessage(graphics, 10);
        }
        if(!started)
            started = true;
        fullRedraw = false;
        // Only states 1, 9, 12 and 17 record. Column 23 gets the camera, and replayIndex wraps
        // after 10 slots, so the buffer holds the last ten recorded frames.
        if(state == 1 || state == 9 || state == 12 || state == 17)
        {
            replayData[replayBase + 0][23] = cameraX;
            replayData[replayBase + 1][23] = cameraY;
            replayIndex++;
            if(replayCount < 10)
                replayCount++;
            if(replayIndex >= 10)
                replayIndex = 0;
        }
    }
    /**
     * Score and team names are redrawn only on full redraws; the clock is drawn every frame. With
     * matchSeconds 120 and 75.4 s elapsed, 45 remain and it shows 0:45. Past the limit, -3 gives
     * minutes 0 by integer division and seconds clamped to 0, so it shows 0:00.
     */
    private static void drawHud(Graphics graphics)
    {
        if(fullRedraw)
        {
            graphics.setClip(0, 0, 128, 128);
            graphics.setFont(bodyFont);
            graphics.setColor(16777215);
            String score = homeGoals + ":" + awayGoals;
            graphics.drawString(score, 116 - bodyFont.stringWidth(score), 14 - bodyFont.getHeight() / 2, 20);
            graphics.setColor(16777215);
            graphics.setFont(footerFont);
            graphics.drawString(Resources.teamOptionItems[0][homeTeamIndex], 1, -2, 20);
            graphics.drawString(Resources.teamOptionItems[0][awayTeamIndex], 1, 12, 20);
        }
        int remaining;
        int minutes = (remaining = matchSeconds - (int)(getElapsedMillis() / 1000L)) / 60;
        int seconds = remaining % 60;
        if(minutes < 0)
            minutes = 0;
        if(seconds < 0)
            seconds = 0;
        graphics.setFont(bodyFont);
        String clock = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        graphics.setColor(10551216);
        // In the last ten seconds of open play the clock switches colour for 3 of every 10 frames.
        if(remaining <= 10 && state == 1 && frameCounter % 10 <= 2)
            graphics.setColor(16720418);
        graphics.drawString(clock, 128 - bodyFont.stringWidth(clock) - 2, 123, 36);
    }
    /**
     * Ids below 30 are text from Resources.messageItems, drawn in black 2 pixels down and right of
     * the white copy. Ids 30 and 31 show only the image, which updateMessages swaps. 32 is the
     * stage card with both team names. Higher ids draw nothing.
     */
    private static void drawMessage(Graphics graphics, int messageId)
    {
        if(messageId < 30)
        {
            graphics.drawImage(messageImage, 64, 64, 3);
            graphics.setFont(footerFont);
            graphics.setColor(0);
            graphics.drawString(Resources.messageItems[messageId], (128 - footerFont.stringWidth(Resources.messageItems[messageId])) / 2 + 2,
                (128 - footerFont.getHeight()) / 2 + 2, 20);
            graphics.setColor(16777215);
            graphics.drawString(Resources.messageItems[messageId], (128 - footerFont.stringWidth(Resources.messageItems[messageId])) / 2, (128 - footerFont.getHeight()) / 2, 20);
            return;
        }
        if(messageId == 30)
        {
            graphics.drawImage(messageImage, 64, 64, 3);
            return;
        }
        if(messageId == 31)
        {
            graphics.drawImage(messageImage, 64, 64, 3);
            return;
        }
        if(messageId == 32)
        {
            graphics.drawImage(messageImage, 64, 64, 3);
            graphics.setFont(footerFont);
            graphics.setColor(0);
            int stageNo = 0;
            // Stages 0..2 show a 1-based number after the title, e.g. stageIndex 1 shows 2; later
            // stages show the title alone.
            if(stageIndex < 3)
                stageNo = stageIndex + 1;
            String text;
            if(stageIndex < 3)
                text = Resources.messageItems[20] + " " + stageNo;
            else
                text = Resources.messageItems[20];
            graphics.drawString(text, 76, (128 - bodyFont.getHeight()) / 2 + 2 - 10, 17);
            graphics.drawString(Resources.teamOptionItems[0][homeTeamIndex], 12, (128 - bodyFont.getHeight()) / 2 + 4, 20);
            graphics.drawString(Resources.teamOptionItems[0][awayTeamIndex], 120, (128 - bodyFont.getHeight()) / 2 + 6 + 10, 24);
            graphics.setColor(16777215);
            graphics.drawString(text, 74, (128 - bodyFont.getHeight()) / 2 - 10, 17);
            graphics.drawString(Resources.teamOptionItems[0][homeTeamIndex], 10, (128 - bodyFont.getHeight()) / 2 + 2, 20);
            graphics.drawString(Resources.teamOptionItems[0][awayTeamIndex], 118, (128 - bodyFont.getHeight()) / 2 + 4 + 10, 24);
        }
    }
    /**
     * Only an entry that lands on an empty queue sets messageTime, as a relative duration; later
     * entries wait until updateMessages promotes them.
     */
    private static void queueMessage(int messageId, long durationMillis)
    {
        long[] entry = { messageId, durationMillis };
        messageQueue.addElement(entry);
        if(messageQueue.size() == 1)
            messageTime = durationMillis;
    }
    /**
     * A true result makes onKeyPressed stop there, so a fire press that skips a message does not
     * also kick.
     */
    private static boolean dequeueMessage()
    {
        if(messageQueue.size() > 0)
        {
            // scade subito: updateMessages passa al successivo con la sua durata, immagine e musica
            messageTime = System.currentTimeMillis();
            return true;
        } else
            return false;
    }
    /**
     * Advances at most one message per call. A message promoted to the head gets its own deadline
     * and image: 30 loads fc.png, 31 wc.png, any other mes.png. Music 4 plays for 30 always, and
     * for 31 only in gameMode 3, because && binds tighter than ||. The first message on an empty
     * queue keeps whatever image is loaded.
     */
    private static void updateMessages()
    {
        if(messageQueue.size() > 0)
        {
            // small values are still relative durations and become absolute deadlines here
            if(messageTime < 100000L)
                messageTime += System.currentTimeMillis();
            if(messageTime <= System.currentTimeMillis())
            {
                messageQueue.removeElementAt(0);
                if(messageQueue.size() > 0)
                {
                    long[] entry;
                    messageTime = (entry = (long[])messageQueue.firstElement())[1] + System.currentTimeMillis();
                    if(entry[0] == 30L || entry[0] == 31L && gameMode == 3)
                        MusicPlayer.play(4);
                    if(entry[0] == 30L)
                    {
                        messageImage = Resources.loadImage("/im/fc.png");
                        return;
                    }
                    if(entry[0] == 31L)
                    {
                        messageImage = Resources.loadImage("/im/wc.png");
                        return;
                    }
                    messageImage = Resources.loadImage("/im/mes.png");
                }
            }
        }
    }
    /**
     * Runs the handler for the current state; states with no case (0, 2, 3) change nothing here.
     * fireHeld is cleared afterwards, so a fire press reaches at most one update.
     */
    private static void updateState()
    {
        switch(state)
        {
        case 1:
            updatePlaying();
            break;

        case 5:
            updateKickoff();
            break;

        case 6:
            updateMatchEnd();
            break;

        case 18:
            playReplayFrame();
            break;

        case 8:
            updateThrowIn();
            break;

        case 9:
            updateRestartPass();
            break;

        case 12:
            updateSetPiece();
            break;

        case 11:
            updateCornerKick();
            break;

        case 16:
            updateGoalKick();
            break;

        case 17:
            updatePassFlight();
            break;

        default:
            break;
        }
        if(state != 2)
            updateMessages();
        if(state != 1)
            fullRedraw = true;
        fireHeld = false;
    }
    /**
     * A goal needs a free ball whose centre lies between the posts (x strictly between 132 and
     * 219) and beyond a goal line. A goal counts for team 3 (homeGoals) when team 2 defends the
     * goal it crossed.
     */
    private static void checkGoal()
    {
        if(ball.getCenterX() > 132 && ball.getCenterX() < 219 && ball.owner < 0 && (ball.getCenterY() < 30 || ball.getCenterY() > 520))
        {
            stopAllPlayers();
            MusicPlayer.play(2);
            if(ball.getCenterY() < 30)
            {
                if(homeSide == 2)
                {
                    homeGoals++;
                    goalScored = true;
                    queueMessage(9, 15000L);
                } else
                {
                    awayGoals++;
                    goalScored = false;
                    queueMessage(9, 3000L);
                }
            }
            if(ball.getCenterY() > 520)
            {
                if(awaySide == 2)
                {
                    homeGoals++;
                    goalScored = true;
                    queueMessage(9, 15000L);
                } else
                {
                    awayGoals++;
                    goalScored = false;
                    queueMessage(9, 3000L);
                }
            }
            // In a tie-break the goal is counted but state stays 1, so the next checkTimeUp finds
            // the clock expired with unequal scores and ends the match.
            if(tieBreakPending)
            {
                tieBreakPending = false;
                return;
            }
            state = 5;
            cooldownTicks = 0;
        }
    }
    /**
     * A ball beyond a sideline is put back on that line at the same y, and the throw-in (state 8)
     * starts with no owner.
     */
    private static void checkTouchline()
    {
        if(ball.getCenterX() > 340 || ball.getCenterX() < 10)
        {
            stopAllPlayers();
            if(ball.getCenterX() > 340)
                ball.kickTo(340, ball.getCenterY());
            else
            if(ball.getCenterX() < 10)
                ball.kickTo(10, ball.getCenterY());
            state = 8;
            queueMessage(14, 3000L);
            ball.releaseOwner();
            ball.setOwner(-1);
        }
    }
    /**
     * Runs for any ball past a goal line; inside the goal mouth it only stops the players.
     * Elsewhere it needs ball.lastOwner to be a valid index. A corner (state 11) follows when the
     * last toucher defends that end (homeSide at the top, awaySide at the bottom); otherwise state
     * stays 1 and checkGoalKick handles it.
     */
    private static void checkCornerKick()
    {
        if(ball.getCenterY() > 520 || ball.getCenterY() < 30)
        {
            stopAllPlayers();
            if(ball.getCenterX() > 132 && ball.getCenterX() < 219)
                return;
            ball.setOwner(-1);
            if(players[ball.lastOwner].team == awaySide && ball.getCenterY() <= 30)
                return;
            if(players[ball.lastOwner].team == homeSide && ball.getCenterY() >= 520)
                return;
            queueMessage(13, 3000L);
            ball.releaseOwner();
            state = 11;
        }
    }
    /**
     * Complement of checkCornerKick: a goal kick (state 16) follows when the last toucher attacked
     * that end (awaySide at the top, homeSide at the bottom).
     */
    private static void checkGoalKick()
    {
        if(ball.getCenterY() > 520 || ball.getCenterY() < 30)
        {
            stopAllPlayers();
            if(ball.getCenterX() > 132 && ball.getCenterX() < 219)
                return;
            ball.setOwner(-1);
            if(players[ball.lastOwner].team == awaySide && ball.getCenterY() >= 520)
                return;
            if(players[ball.lastOwner].team == homeSide && ball.getCenterY() <= 30)
                return;
            queueMessage(18, 3000L);
            ball.releaseOwner();
            state = 16;
        }
    }
    /**
     * The first expiry is half-time: message 16, timeUpFlag set, and sides swapped with a fresh
     * clock. The second ends modes 3 and 4 in state 6 with a message for a lead, a deficit or a
     * draw. In championship mode a draw starts a tie-break with a new restart, a deficit ends the
     * run, and a lead either finishes stage 6 or queues message 21.
     */
    private static void checkTimeUp()
    {
        if(tieBreakPending)
            return;
        // The comparison is strict: with matchSeconds 60, time is up only once 61 whole seconds
        // have elapsed, although the HUD already shows 0:00.
        if(matchSeconds < getElapsedMillis() / 1000L)
        {
            stopAllPlayers();
            if(timeUpFlag == 0)
            {
                queueMessage(16, 3000L);
                timeUpFlag = 1;
                setupPlayersAndTeams();
                return;
            }
            if(gameMode == 4 || gameMode == 3)
            {
                state = 6;
                if(homeGoals > awayGoals)
                {
                    queueMessage(6, 3000L);
                    queueMessage(31, 12000L);
                    return;
                }
                if(homeGoals < awayGoals)
                {
                    queueMessage(5, 12000L);
                    return;
                }
                queueMessage(8, 12000L);
                return;
            }
            if(gameMode != 1)
                return;
            if(homeGoals == awayGoals)
            {
                tieBreakPending = true;
                queueMessage(8, 3000L);
                queueMessage(22, 3000L);
                kickoffSide = randomInt(2) == 0 ? 3 : 2;
                resolveBallOwner();
                return;
            }
            if(homeGoals < awayGoals)
            {
                state = 6;
                queueMessage(5, 12000L);
                return;
            }
            if(stageIndex == 6)
            {
                state = 6;
                queueMessage(7, 3000L);
                queueMessage(30, 6000L);
                return;
            } else
            {
                state = 6;
                queueMessage(21, 6000L);
                return;
            }
        }
    }
    /**
     * State 5 after a goal. When the queue is empty, the team that conceded kicks off: a ball
     * above y 30 gives it to the top goal's defender, one below 520 to the bottom's. Players are
     * then reset and the ball handed over as in resolveBallOwner, ending in state 9.
     */
    private static void updateKickoff()
    {
        updateCamera();
        showKickHint = true;
        if(messageQueue.size() == 0)
        {
            if(ball.getCenterY() < 30)
                if(homeSide == 2)
                    kickoffSide = 2;
                else
                    kickoffSide = 3;
            if(ball.getCenterY() > 520)
                if(awaySide == 2)
                    kickoffSide = 2;
                else
                    kickoffSide = 3;
            resetPlayerStates();
            int owner = ball.owner;
            players[owner].state = 2;
            if(players[owner].team == 2)
            {
                ball.setOwner(selectedAwayIndex);
                ball.update();
                ball.owner = selectedAwayIndex;
                int target = players[ball.owner].findNearestTeammate();
                players[ball.owner].facing = Sprite.directionIndex(players[ball.owner].x, players[ball.owner].y, players[target].x, players[target].y);
                players[ball.owner].passTargetIndex = target;
                state = 9;
            } else
            {
                ball.setOwner(selectedHomeIndex);
                ball.update();
                state = 9;
                passTargetIndex = players[ball.owner].findNearestTeammate();
            }
            updateCamera();
        }
        // fireHeld only arrives here with an empty queue, because onKeyPressed spends the press on
        // dequeueMessage otherwise.
        if(fireHeld)
        {
            state = 9;
            return;
        }
        if(cooldownTicks >= 0)
            cooldownTicks++;
        if(cooldownTicks > 13)
            cooldownTicks = -1;
    }
    /**
     * Order matters. First the clock runs (it stops during a tie-break). Then come the user's
     * direction and kick, think and clamping for all 22 players, and the ball. The rule checks
     * come last, each guarded by state == 1, so at most one restart begins per frame: time, goal,
     * sideline, corner, goal kick.
     */
    private static void updatePlaying()
    {
        if(!tieBreakPending)
            accumulateTime();
        players[selectedHomeIndex].applyDirection(pendingDirection);
        if(fireHeld)
            players[selectedHomeIndex].kick();
        for(int i = 0; i < 20; i++)
        {
            players[i].think();
            players[i].clampToArea();
        }

        goalkeepers[0].think();
        goalkeepers[0].clampToArea();
        goalkeepers[1].think();
        goalkeepers[1].clampToArea();
        ball.update();
        // Selection hysteresis runs only every third frame.
        if(frameCounter % 3 == 0)
            updateNearestPlayers();
        findPassTarget();
        if(state == 1)
            checkTimeUp();
        if(state == 1)
            checkGoal();
        if(state == 1)
            checkTouchline();
        if(state == 1)
            checkCornerKick();
        if(state == 1)
            checkGoalKick();
        updateCamera();
    }
    /**
     * State 8 waits until the ball is free and stops the last toucher. The opposing team's
     * selected player then walks to the ball; when moveTowards reports arrival, that player takes
     * the ball and the restart pass (state 9) begins.
     */
    private static void updateThrowIn()
    {
        if(ball.owner >= 0)
            return;
        int lastToucher = ball.lastOwner;
        players[lastToucher].state = 2;
        if(players[lastToucher].team == 3)
        {
            if(players[selectedAwayIndex].moveTowards(ball.x, ball.y))
            {
                ball.setOwner(selectedAwayIndex);
                ball.update();
                ball.owner = selectedAwayIndex;
                int target = players[ball.owner].findNearestTeammate();
                players[ball.owner].facing = Sprite.directionIndex(players[ball.owner].x, players[ball.owner].y, players[target].x, players[target].y);
                players[ball.owner].passTargetIndex = target;
                state = 9;
            }
        } else
        if(players[selectedHomeIndex].moveTowards(ball.x, ball.y))
        {
            ball.setOwner(selectedHomeIndex);
            ball.update();
            state = 9;
            passTargetIndex = players[ball.owner].findNearestTeammate();
        }
    }
    /**
     * State 9 holds everyone still while a holder aims. A team-2 holder waits for the same fire
     * press, then passes to its stored target. A team-3 holder turns toward passTargetIndex while
     * the camera eases there, and fire passes to it. The receiver becomes the selected player, and
     * state 17 follows the ball.
     */
    private static void updateRestartPass()
    {
        stopAllPlayers();
        showKickHint = true;
        ball.update();
        if(ball.owner == -1)
        {
            System.out.println("fix");
            int bestDist = players[0].distanceToBall();
            ball.owner = 0;
            for(int i = 0; i < 20; i++)
            {
                int dist = players[i].distanceToBall();
                if(bestDist > dist)
                {
                    bestDist = dist;
                    ball.owner = i;
                }
            }
            System.out.println("fixTo " + ball.owner);
        }
        if(fireHeld && players[ball.owner].team == 2)
        {
            selectedAwayIndex = players[ball.owner].passTargetIndex;
            players[ball.owner].passTo(players[players[ball.owner].passTargetIndex]);
            players[selectedAwayIndex].selected = true;
            passTargetIndex = -1;
            state = 17;
            return;
        }
        if(players[ball.owner].team == 3)
        {
            moveCameraToward(players[passTargetIndex].getCenterX(), players[passTargetIndex].getCenterY());
            players[ball.owner].facing = Sprite.directionIndex(players[ball.owner].x, players[ball.owner].y, players[passTargetIndex].x, players[passTargetIndex].y);
            if(fireHeld)
            {
                players[ball.owner].passTargetIndex = passTargetIndex;
                players[ball.owner].passTo(players[passTargetIndex]);
                selectedHomeIndex = passTargetIndex;
                players[passTargetIndex].selected = true;
                passTargetIndex = -1;
                state = 17;
            }
        }
    }
    /**
     * State 12: onKeyPressed rotates the holder's facing, and fire kicks and resumes play.
     */
    private static void updateSetPiece()
    {
        showKickHint = true;
        if(fireHeld)
        {
            players[ball.owner].kick();
            showKickHint = false;
            state = 1;
        }
    }
    /**
     * State 11: the attacking team's selected player (team 2 when team 3 defends that end) walks
     * to the free ball. Once it owns the ball it walks to a corner: x 10 when the ball is at x 142
     * or less, otherwise 340, and y 30 or 520 by half; a ball at (200, 525) gives (340, 520).
     * Within 10 pixels it turns to the nearest teammate and the restart pass begins.
     */
    private static void updateCornerKick()
    {
        int side = 0;
        if(ball.getCenterY() >= 510)
            side = awaySide != 2 ? selectedAwayIndex : selectedHomeIndex;
        else
        if(ball.getCenterY() <= 40)
            side = homeSide != 2 ? selectedAwayIndex : selectedHomeIndex;
        if(ball.owner == -1)
        {
            players[side].moveTowards(ball.getCenterX(), ball.getCenterY());
            players[side].update();
            ball.update();
        } else
        {
            int targetX;
            if(ball.getCenterX() <= 142)
                targetX = 10;
            else
                targetX = 340;
            int targetY;
            if(ball.getCenterY() > 275)
                targetY = 520;
            else
                targetY = 30;
            if(Sprite.distanceTo(players[ball.owner], targetX, targetY) > 10)
            {
                players[ball.owner].moveTowards(targetX, targetY);
                ball.update();
            } else
            {
                int receiver = players[ball.owner].findNearestTeammate();
                players[ball.owner].facing = Sprite.directionIndex(players[ball.owner].x, players[ball.owner].y, players[receiver].x, players[receiver].y);
                players[ball.owner].passTargetIndex = receiver;
                passTargetIndex = receiver;
                state = 9;
            }
        }
        updateCamera();
    }
    /**
     * State 16: the keeper of the team defending that end (slot 20 for team 3, 21 for team 2)
     * fetches the ball. It carries the ball to the penalty spot, (175, 80) or (175, 470), then
     * sets up the restart pass like a corner.
     */
    private static void updateGoalKick()
    {
        int side = 0;
        if(ball.getCenterY() >= 510)
            side = awaySide != 2 ? 20 : 21;
        else
        if(ball.getCenterY() <= 40)
            side = homeSide != 2 ? 20 : 21;
        if(ball.owner == -1)
        {
            players[side].moveTowards(ball.getCenterX(), ball.getCenterY());
            players[side].advance();
            ball.update();
        } else
        {
            int targetY;
            if(ball.getCenterY() > 275)
                targetY = 470;
            else
                targetY = 80;
            if(Sprite.distanceTo(players[ball.owner], 175, targetY) > 10)
            {
                players[ball.owner].moveTowards(175, targetY);
                ball.update();
            } else
            {
                int receiver = players[ball.owner].findNearestTeammate();
                players[ball.owner].facing = Sprite.directionIndex(players[ball.owner].x, players[ball.owner].y, players[receiver].x, players[receiver].y);
                players[ball.owner].passTargetIndex = receiver;
                passTargetIndex = receiver;
                state = 9;
            }
        }
        updateCamera();
    }
    /**
     * State 17: a free kicked ball keeps flying until flightTick reaches three quarters of
     * Ball.bounceTicks.length (tick 15 for 20 entries), or until someone owns it; then play
     * resumes in state 1. A free ball in ball state 5 outside the pitch keeps updating with no
     * tick limit.
     */
    private static void updatePassFlight()
    {
        int x = ball.x;
        int y = ball.y;
        int w = ball.width;
        int h = ball.height;
        if(ball.owner < 0 && ball.state == 5 && (x + w > 340 || x < 10 || y + h > 520 || y < 30))
        {
            ball.update();
            snapCameraToTarget();
            return;
        }
        if(ball.flightTick < 3 * Ball.bounceTicks.length / 4 && ball.owner < 0)
            ball.update();
        else
            state = 1;
        snapCameraToTarget();
    }
    /**
     * State 6 waits for fire or an empty queue. In the championship, a team-3 deficit or the end
     * of stage 6 returns to the menu; otherwise the next stage starts. Modes 3 and 4 return to the
     * menu.
     */
    private static void updateMatchEnd()
    {
        showKickHint = true;
        if(!fireHeld && messageQueue.size() > 0)
            return;
        switch(gameMode)
        {
        case 1:
            if(homeGoals < awayGoals)
            {
                MenuScreen.cursor = 0;
                MenuScreen.skipFirst = true;
                instance.switchTo(GameMidlet.menuScreen);
                return;
            }
            if(stageIndex == 6)
            {
                MenuScreen.cursor = 0;
                MenuScreen.skipFirst = true;
                instance.switchTo(GameMidlet.menuScreen);
                return;
            } else
            {
                resetPlayersForStage();
                startRound();
                return;
            }

        case 3:
        case 4:
            MenuScreen.cursor = 0;
            MenuScreen.skipFirst = true;
            instance.switchTo(GameMidlet.menuScreen);
            return;
        }

    }
    /**
     * Restores every sprite and the camera from one recorded slot. With a full buffer, playback
     * starts at slot replayIndex + 1 and wraps: replayIndex 4 plays slots 5..9, then 0..3, nine
     * frames in all. Message 9 and the goal music then return play to state 5, so a replay can be
     * asked for again.
     */
    private static void playReplayFrame()
    {
        selectedHomeIndex = 0;
        if(replayPos > 10000)
            replayPos = 0;
        int frame = replayPos;
        if(replayCount == 10)
            frame = replayIndex + 1 + replayPos;
        if(frame >= 10)
            frame -= replayCount;
        int slot = 0;
        // Column layout: 0..19 outfield players, 20 and 21 keepers, 22 the ball, 23 the camera.
        int baseRow = frame * 7;
        for(int i = 0; i < 20; i++)
        {
            players[i].x = replayData[baseRow + 0][i];
            players[i].y = replayData[baseRow + 1][i];
            players[i].facing = replayData[baseRow + 2][i];
            players[i].animFrame = replayData[baseRow + 3][i];
            players[i].state = replayData[baseRow + 4][i];
            slot++;
        }

        for(int i = 0; i < 2; i++)
        {
            goalkeepers[i].x = replayData[baseRow + 0][slot];
            goalkeepers[i].y = replayData[baseRow + 1][slot];
            goalkeepers[i].facing = replayData[baseRow + 2][slot];
            goalkeepers[i].animFrame = replayData[baseRow + 3][slot];
            goalkeepers[i].state = replayData[baseRow + 4][slot];
            slot++;
        }

        ball.x = replayData[baseRow + 0][slot];
        ball.y = replayData[baseRow + 1][slot];
        ball.facing = replayData[baseRow + 2][slot];
        ball.animFrame = replayData[baseRow + 3][slot];
        ball.state = replayData[baseRow + 4][slot];
        Ball.replayBallX = replayData[baseRow + 5][slot];
        Ball.replayBallY = replayData[baseRow + 6][slot];
        slot++;
        cameraX = replayData[baseRow + 0][slot];
        cameraY = replayData[baseRow + 1][slot];
        replayPos++;
        if(replayPos >= replayCount - 1)
        {
            queueMessage(9, 30000L);
            MusicPlayer.play(2);
            state = 5;
        }
        fireHeld = false;
    }
    /**
     * Playback starts at position 0 and drops any pending messages; selectedHomeIndex takes the
     * ball owner and is then set to 0 by playReplayFrame.
     */
    private static void startReplay()
    {
        System.out.println("useReplay");
        replayPos = 0;
        selectedHomeIndex = ball.owner;
        state = 18;
        fireHeld = true;
        messageQueue.removeAllElements();
        stopAllPlayers();
        playReplayFrame();
    }
    private static void fillReplay()
    {
        System.out.println("fillReplay");
    }
    /**
     * Moves each team's selection to a player clearly nearer the ball: a candidate must be more
     * than 20 pixels closer than the current best. A current player at 60 keeps its place against
     * one at 45 but loses to one at 35. Nothing changes while the selected player owns the ball,
     * and -1 is first replaced by 0 or 10.
     */
    private static void updateNearestPlayers()
    {
        int homeIdx;
        if((homeIdx = selectedHomeIndex) < 0)
        {
            homeIdx = 0;
            selectedHomeIndex = 0;
        }
        int bestHome = 1000;
        if(selectedHomeIndex != -1)
            bestHome = Sprite.distanceBetween(players[selectedHomeIndex], ball);
        if(ball.owner != selectedHomeIndex || selectedHomeIndex == -1)
            for(int i = 0; i < 10; i++)
                if(Sprite.distanceBetween(players[i], ball) < bestHome - 20)
                {
                    bestHome = Sprite.distanceBetween(players[i], ball);
                    players[i].selected = true;
                    players[homeIdx].selected = false;
                    homeIdx = i;
                    selectedHomeIndex = i;
                }

        int awayIdx;
        if((awayIdx = selectedAwayIndex) < 0)
        {
            awayIdx = 10;
            selectedAwayIndex = 10;
        }
        int bestAway = 1000;
        if(selectedAwayIndex != -1)
            bestAway = Sprite.distanceBetween(players[selectedAwayIndex], ball);
        if(ball.owner != selectedAwayIndex || selectedAwayIndex == -1)
            for(int i = 10; i < 20; i++)
                if(Sprite.distanceBetween(players[i], ball) < bestAway - 20)
                {
                    bestAway = Sprite.distanceBetween(players[i], ball);
                    players[i].selected = true;
                    players[awayIdx].selected = false;
                    awayIdx = i;
                    selectedAwayIndex = i;
                }

    }
    /**
     * Key code 21: after a team-3 goal it starts the replay; in open play it makes the selected
     * team-3 holder turn to and pass to the teammate it faces.
     */
    private static void handleAction()
    {
        if(state == 5 && goalScored)
        {
            startReplay();
            return;
        }
        if(state != 1)
            return;
        if(facedTeammateIndex >= 0 && selectedHomeIndex >= 0 && ball.owner == selectedHomeIndex)
        {
            players[selectedHomeIndex].facing = players[selectedHomeIndex].directionTo(players[facedTeammateIndex].getCenterX(), players[facedTeammateIndex].getCenterY());
            players[selectedHomeIndex].passTo(players[facedTeammateIndex]);
            return;
        }
    }
    private static void returnToMenu()
    {
        MenuScreen.cursor = 0;
        MenuScreen.skipFirst = false;
        instance.switchTo(GameMidlet.menuScreen);
    }
    /**
     * Compares the last five keys, newest first, stopping at the first mismatch. On a full match
     * an enabled flag is cleared, and otherwise set only if homeGoals is already 30 or more.
     * Either way homeGoals becomes 30 and the history empties. From 2 goals, one entry raises the
     * score to 30 and a second enables the flag.
     */
    private static void checkCheatCode(int key)
    {
        keyHistory.addElement(new Integer(key));
        if(keyHistory.size() > 5)
            keyHistory.removeElementAt(0);
        if(keyHistory.size() == 5)
        {
            for(int i = 4; i >= 0; i--)
            {
                if(((Integer)keyHistory.elementAt(i)).intValue() != cheatSequence[i])
                    break;
                if(i == 0)
                {
                    if(cheatEnabled)
                        cheatEnabled = false;
                    else
                    if(homeGoals >= 30)
                        cheatEnabled = true;
                    homeGoals = 30;
                    System.out.println("cheat");
                    keyHistory.removeAllElements();
                }
            }

        }
    }
    /**
     * Runs the key-sequence check in every state, then the command keys, then fire (-5 or keypad
     * 5), which first skips a queued message. State-specific keys follow; movement is read only in
     * state 1.
     */
    public final void onKeyPressed(int key)
    {
        if(!started)
            return;
        checkCheatCode(key);
        if(key == 21)
            handleAction();
        else
        if(key == 22)
            returnToMenu();
        if(key == -5 || key == Canvas.KEY_NUM5)
        {
            if(dequeueMessage())
                return;
            fireHeld = true;
            if(state == 1 && ball.owner >= 0)
                fillReplay();
        }
        switch(state)
        {
        case 3:
            // Only fire leaves state 3.
            if(key != -5 && key != Canvas.KEY_NUM5)
                return;
            state = 1;
            showKickHint = false;
            fireHeld = false;
            return;

        case 9:
            // While team 2 holds the ball, the restart pass cannot be retargeted.
            if(players[ball.owner].team == 2)
                return;
            switch(key)
            {
            case -4:
            case -1:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM6:
                // Cycles the pass target through 0..9, skipping the holder: with selectedHomeIndex
                // 9 and target 8, the next press reaches 9, skips to 10 and wraps to 0.
                passTargetIndex++;
                if(passTargetIndex >= 10)
                    passTargetIndex = 0;
                if(passTargetIndex == selectedHomeIndex)
                    passTargetIndex++;
                if(passTargetIndex >= 10)
                    passTargetIndex = 0;
                break;

            case -3:
            case -2:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM8:
                passTargetIndex--;
                if(passTargetIndex < 0)
                    passTargetIndex = 9;
                if(passTargetIndex == selectedHomeIndex)
                    passTargetIndex--;
                if(passTargetIndex < 0)
                    passTargetIndex = 9;
                break;

            default:
                break;
            }
            break;

        case 12:
            switch(key)
            {
            case -4:
            case Canvas.KEY_NUM6:
                players[ball.owner].facing++;
                if(players[ball.owner].facing > 7)
                    players[ball.owner].facing = 0;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                players[ball.owner].facing--;
                if(players[ball.owner].facing < 0)
                    players[ball.owner].facing = 7;
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
        // The movement keys below act only in open play.
        if(state != 1)
            return;
        switch(key)
        {
        // Pressing left while moving up (0) gives up-left (7), and while moving down (4) gives
        // down-left (5). A second left press from 7 then gives plain left (6). Keypad 1, 3, 7 and
        // 9 give diagonals directly.
        case -3:
        case Canvas.KEY_NUM4:
            leftHeld = true;
            if(lastDirection == 0)
                upHeld = true;
            if(lastDirection == 4)
                downHeld = true;
            break;

        case -4:
        case Canvas.KEY_NUM6:
            rightHeld = true;
            if(lastDirection == 0)
                upHeld = true;
            if(lastDirection == 4)
                downHeld = true;
            break;

        case -1:
        case Canvas.KEY_NUM2:
            upHeld = true;
            if(lastDirection == 2)
                rightHeld = true;
            if(lastDirection == 6)
                leftHeld = true;
            break;

        case -2:
        case Canvas.KEY_NUM8:
            downHeld = true;
            if(lastDirection == 2)
                rightHeld = true;
            if(lastDirection == 6)
                leftHeld = true;
            break;

        case Canvas.KEY_NUM1:
            upHeld = true;
            leftHeld = true;
            break;

        case Canvas.KEY_NUM3:
            upHeld = true;
            rightHeld = true;
            break;

        case Canvas.KEY_NUM7:
            downHeld = true;
            leftHeld = true;
            break;

        case Canvas.KEY_NUM9:
            downHeld = true;
            rightHeld = true;
            break;
        }
        // lastDirection changes only on presses, and -1 leaves it as it was.
        updateDirection();
        if(pendingDirection != -1)
            lastDirection = pendingDirection;
    }
    /**
     * Handles key repeat in open play. A held key keeps a diagonal that already includes it:
     * holding left with lastDirection 7 stays at 7. From an orthogonal direction it gives the
     * plain direction. lastDirection is not updated here.
     */
    public final void onKeyHeld(int key)
    {
        if(state != 1)
            return;
        switch(key)
        {
        case -3:
        case Canvas.KEY_NUM4:
            leftHeld = true;
            if(lastDirection == 7)
                upHeld = true;
            if(lastDirection == 5)
                downHeld = true;
            break;

        case -4:
        case Canvas.KEY_NUM6:
            rightHeld = true;
            if(lastDirection == 1)
                upHeld = true;
            if(lastDirection == 3)
                downHeld = true;
            break;

        case -1:
        case Canvas.KEY_NUM2:
            upHeld = true;
            if(lastDirection == 1)
                rightHeld = true;
            if(lastDirection == 7)
                leftHeld = true;
            break;

        case -2:
        case Canvas.KEY_NUM8:
            downHeld = true;
            if(lastDirection == 3)
                rightHeld = true;
            if(lastDirection == 5)
                leftHeld = true;
            break;

        case Canvas.KEY_NUM1:
            upHeld = true;
            leftHeld = true;
            break;

        case Canvas.KEY_NUM3:
            upHeld = true;
            rightHeld = true;
            break;

        case Canvas.KEY_NUM7:
            downHeld = true;
            leftHeld = true;
            break;

        case Canvas.KEY_NUM9:
            downHeld = true;
            rightHeld = true;
            break;
        }
        updateDirection();
    }
    // Directions run clockwise from 0 (up) to 7 (up-left); -1 means no movement
    private static void updateDirection()
    {
        // This also puts the selected team-3 player into state 3, so selectedHomeIndex must be
        // valid here. Up wins over down and left over right, and no flags give -1.
        players[selectedHomeIndex].state = 3;
        if(upHeld)
        {
            if(leftHeld)
            {
                pendingDirection = 7;
                return;
            }
            if(rightHeld)
            {
                pendingDirection = 1;
                return;
            } else
            {
                pendingDirection = 0;
                return;
            }
        }
        if(downHeld)
        {
            if(leftHeld)
            {
                pendingDirection = 5;
                return;
            }
            if(rightHeld)
            {
                pendingDirection = 3;
                return;
            } else
            {
                pendingDirection = 4;
                return;
            }
        }
        if(leftHeld)
        {
            pendingDirection = 6;
            return;
        }
        if(rightHeld)
        {
            pendingDirection = 2;
            return;
        } else
        {
            pendingDirection = -1;
            return;
        }
    }
    /**
     * Eases toward the view that centres the target. The ideal camera is target - 64, clamped to
     * 0..222 and -30..452. An axis within 15 pixels jumps there; a farther one moves by its
     * distance divided by (total distance / 15). From (0, 100) toward (86, 100): distance 86, 5
     * steps, so cameraX becomes 17. An axis over 15 makes the total over 15, so steps is never 0
     * when used.
     */
    private static void moveCameraToward(int targetX, int targetY)
    {
        int oldX = cameraX;
        int oldY = cameraY;
        if(targetX < 64)
            cameraX = 0;
        else
        if(targetX > 286)
            cameraX = 222;
        else
            cameraX = targetX - 64;
        if(targetY < 34)
            cameraY = -30;
        else
        if(targetY > 516)
            cameraY = 452;
        else
            cameraY = targetY - 64;
        int dist;
        if((dist = Math.abs(oldX - cameraX) + Math.abs(oldY - cameraY)) == 0)
            return;
        int steps = dist / 15;
        if(Math.abs(oldX - cameraX) > 15)
        {
            int stepX = Math.abs(oldX - cameraX) / steps;
            if(oldX - cameraX > 15)
                cameraX = oldX - stepX;
            else
                cameraX = oldX + stepX;
        }
        if(Math.abs(oldY - cameraY) > 15)
        {
            int stepY = Math.abs(oldY - cameraY) / steps;
            if(oldY - cameraY > 15)
                cameraY = oldY - stepY;
            else
                cameraY = oldY + stepY;
        }
    }
    /**
     * Same clamping as moveCameraToward, applied at once.
     */
    private static void snapCamera(int targetX, int targetY)
    {
        if(targetX < 64)
            cameraX = 0;
        else
        if(targetX > 286)
            cameraX = 222;
        else
            cameraX = targetX - 64;
        if(targetY < 34)
        {
            cameraY = -30;
            return;
        }
        if(targetY > 516)
        {
            cameraY = 452;
            return;
        } else
        {
            cameraY = targetY - 64;
            return;
        }
    }
    /**
     * A free ball is followed through its last owner, except when Ball.isHeld() or ball.state 5
     * holds, when the ball itself is tracked; an owned ball follows its owner.
     */
    private static void updateCamera()
    {
        if(ball.owner == -1)
        {
            if(ball.lastOwner != -1 && !Ball.isHeld() && ball.state != 5)
                moveCameraToward(players[ball.lastOwner].getCenterX(), players[ball.lastOwner].getCenterY());
            else
                moveCameraToward(ball.getCenterX(), ball.getCenterY());
            return;
        } else
        {
            moveCameraToward(players[ball.owner].getCenterX(), players[ball.owner].getCenterY());
            return;
        }
    }
    private static void snapCameraToTarget()
    {
        if(ball.owner == -1)
        {
            snapCamera(ball.getCenterX(), ball.getCenterY());
            return;
        } else
        {
            snapCamera(players[ball.owner].getCenterX(), players[ball.owner].getCenterY());
            return;
        }
    }
    /**
     * When team 3's selected player is off screen, a line is drawn from it to the ball.
     */
    private static void drawOffscreenPlayerLine(Graphics graphics)
    {
        int holder = selectedHomeIndex;
        if(players[holder].selected)
        {
            selectedHomeIndex = holder;
            if(players[holder].isOnScreen())
                return;
            int fromX = players[holder].x - cameraX + players[holder].width / 2;
            int fromY = players[holder].y - cameraY + players[holder].height / 2;
            graphics.setClip(0, 25, 128, 103);
            graphics.setColor(16777215);
            graphics.setStrokeStyle(1);
            graphics.drawLine(fromX, fromY, ball.x - cameraX + ball.width / 2, ball.y - cameraY + ball.height / 2);
            graphics.setStrokeStyle(0);
            return;
        } else
        {
            return;
        }
    }
    /**
     * Loops over all 22 slots, so slots 20 and 21 must already hold the keepers set by
     * resetPlayerStates.
     */
    private static void stopAllPlayers()
    {
        for(int i = 0; i < 22; i++)
        {
            players[i].state = 2;
            players[i].animFrame = 0;
        }

    }
    /**
     * Finds the nearest team-3 teammate within one direction step of the holder's facing, with 7
     * and 0 adjacent; facing 2 accepts directions 1, 2 and 3. It runs only while the selected
     * team-3 player owns the ball; otherwise facedTeammateIndex is left unchanged.
     */
    private static int findPassTarget()
    {
        if(selectedHomeIndex == -1 || ball.owner != selectedHomeIndex)
            return -1;
        int facing = players[selectedHomeIndex].facing;
        int bestDist = 10000;
        facedTeammateIndex = -1;
        for(int i = 0; i < 10; i++)
        {
            if(i == selectedHomeIndex)
                continue;
            int dir = players[selectedHomeIndex].directionTo(players[i].getCenterX(), players[i].getCenterY());
            int dist;
            if((facing == dir || facing == 7 && dir == 0 || facing == 0 && dir == 7 || facing == dir + 1 || facing == dir - 1) && (dist = Sprite.distanceBetween(players[selectedHomeIndex], players[i])) < bestDist)
            {
                bestDist = dist;
                facedTeammateIndex = i;
            }
        }

        return facedTeammateIndex;
    }
    private static long getElapsedMillis()
    {
        return elapsedMillis;
    }
    private static void resetTimer()
    {
        resumeTime = System.currentTimeMillis();
        elapsedMillis = 0L;
    }
    /**
     * A zero resumeTime just starts timing. Frames 40 ms apart add 40 each, and a 5000 ms gap adds
     * nothing.
     */
    private static void accumulateTime()
    {
        if(resumeTime <= 0L)
            resumeTime = System.currentTimeMillis();
        nowTime = System.currentTimeMillis();
        // gaps longer than two seconds (e.g. while paused) are not counted
        if(nowTime - resumeTime > 2000L)
        {
            resumeTime = nowTime;
            return;
        } else
        {
            elapsedMillis += nowTime - resumeTime;
            resumeTime = nowTime;
            return;
        }
    }
    /**
     * Loads a kit sheet into a slot only when that slot does not already hold it: side 3 uses slot
     * 0, any other side slot 1, and kits 7 and 8 use slots 2 and 3. The old sheet is released
     * before loading. The kit that lost the slot is unmapped, unless its mapping already pointed
     * elsewhere.
     */
    public static final void assignPlayerImage(int player, int side)
    {
        int slot = side == 3 ? 0 : 1;
        if(player >= 7)
            slot = player - 5;
        if(slotOwner[slot] != player)
        {
            playerImages[slot] = null;
            System.gc();
            playerImages[slot] = Resources.loadMaskedImage("/players/pm.png", 1292, "/players/p.act", player * 772, 772);
            playerImageSlot[player] = slot;
            if(slotOwner[slot] >= 0 && playerImageSlot[slotOwner[slot]] == slot)
                playerImageSlot[slotOwner[slot]] = -1;
            slotOwner[slot] = player;
            System.out.println("Set " + player + " to " + slot);
        }
    }

}

/*
 * Loads level 2 once, sets paused and then calls the rule methods straight on the shared canvas.
 * tick places the car, sets its speed and key, and runs one updateGame to read back the new speed.
 * The other tests call loseLife, sortHighScores and onLevelWon directly and check lives, sprite
 * states, score rows, the save and the unlock count. All tests share one canvas, so a test puts
 * back fields such as crashed and level that would upset the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// 游戏规则：路径生成、速度规则、失去乘客与撞车、高分排序、过关计分与解锁
public class GameRulesTest {
    static GameCanvas game;

    // 第 2 关（路线 A：平路 6 格，下坡，平路 4 格（一格在覆盖层），上坡，平路 5 格），载入后暂停帧循环
    @BeforeClass
    public static void loadLevelTwoAndPause() throws Exception {
        game = GameDriver.startWithProgress(21, 2000);
        GameDriver.playLevel(2);
        game.paused = true;
        GameDriver.frames(2);
    }

    // 以给定位置、速度和按键走一帧，返回新速度（奇数帧：坡上不减速）
    static int tick(int index, int speed, int turn) {
        // Keeps lives unchanged during the step, as loseLife shows under invincible.
        game.invincible = true;
        game.playerIndex = index;
        game.speed = speed;
        // Used here as 4 for RIGHT held, -4 for LEFT held and 0 for no key.
        game.turnDir = turn;
        game.frameCounter = 1;
        game.updateGame();
        return game.speed;
    }

    @Test
    public void buildPathJoinsBothLayersFromTheOrigin() {
        // 27 columns of 16 points make 432. The start at 24 is 8 points into the second column,
        // and the finish at 424 is 8 points into the last one.
        assertEquals(27 * 16, game.pathLength);
        assertEquals(2 * 16 - 8, game.startIndex);
        assertEquals(27 * 16 - 8, game.finishIndex);
        // Each step moves x by exactly 1 and y by at most 1, so the path has no gaps where the
        // layers join.
        for (int i = 1; i < game.pathLength; i++) {
            int dx = game.pathPoints[i][0] - game.pathPoints[i - 1][0];
            int dy = game.pathPoints[i][1] - game.pathPoints[i - 1][1];
            assertTrue("step " + i, dx == 1 && dy >= -1 && dy <= 1);
        }
        // 下坡的坡度为正，上坡（倒着接入的翻转块）取反为负，平路为 0
        assertEquals(0, game.pathPoints[50][2]);
        // Point 150 lies in path column 9 and point 300 in column 18.
        assertEquals(2, game.pathPoints[150][2]);
        assertEquals(-2, game.pathPoints[300][2]);
        // 覆盖层上的格子 (15, 12) 也接进了路径
        assertEquals(14 * 16, game.pathIndexGrid[12][15]);
        assertEquals(15 * 16, game.pathPoints[14 * 16][0]);
    }

    @Test
    public void speedRulesFromRestAccelerateBrakeGravityFrictionAndCaps() {
        // From rest, RIGHT jumps straight to 8. On the flat, RIGHT adds 2: 10 → 12.
        assertEquals("start from rest", 8, tick(50, 0, 4));
        assertEquals("accelerate on the flat", 12, tick(50, 10, 4));
        // A brake subtracts 8 and may cross zero: 30 − 8 = 22, and 5 − 8 = −3.
        assertEquals("brake", 22, tick(50, 30, -4));
        assertEquals("brake into a slow reverse", -3, tick(50, 5, -4));
        assertEquals("reverse capped at 8", -8, tick(300, 1, -4));
        // With no key, the flat takes 1 off. The slope values 2 at point 150 and −2 at point 300
        // are added instead: 10 → 12 and 10 → 8.
        assertEquals("friction on the flat", 9, tick(50, 10, 0));
        assertEquals("gravity downhill", 12, tick(150, 10, 0));
        assertEquals("gravity uphill", 8, tick(300, 10, 0));
        assertEquals("slow climb adds 1", 6, tick(300, 5, 4));
        // Uphill with RIGHT held, 5 goes up to 6 while 20 stays at 20.
        assertEquals("a held key never stalls a climb", 20, tick(300, 20, 4));
        assertEquals("top speed", 48, tick(150, 47, 4));
        // Reversing from one point past the start at −20 stops at the start with speed 0.
        assertEquals("reversing stops at the start", 0, tick(game.startIndex + 1, -20, -4));
        assertEquals(game.startIndex, game.playerIndex);
    }

    @Test
    public void losingTheThirdPassengerCrashes() {
        game.invincible = true;
        game.lives = 3;
        game.loseLife();
        assertEquals("invincible keeps its passengers", 3, game.lives);
        game.invincible = false;
        // Sets where the passenger falls from: its x is the point's x minus 4.
        game.playerIndex = 50;
        game.loseLife();
        assertEquals(2, game.lives);
        // One loss switches the car to action 5. The third loss switches it to action 3, sets
        // crashed and resets popTimer.
        assertEquals(5, game.carSprite.state);
        assertEquals(game.pathPoints[50][0] - 4, game.fallingPassengers[0][0]);
        game.loseLife();
        assertFalse(game.crashed);
        game.loseLife();
        assertEquals(0, game.lives);
        assertEquals(3, game.carSprite.state);
        assertTrue(game.crashed);
        assertEquals(0, game.popTimer);
        // Cleared because the canvas is shared with the other tests.
        game.crashed = false;
    }

    @Test
    public void highScoresSortAndARunKeepsOneRow() {
        game.selectedHigh = -1;
        game.totalScore = 14000;
        game.sortHighScores();
        assertTrue(game.highScoreEntered);
        // The table holds 20000 down to 2000. The new 14000 goes under the existing 14000 on row
        // 3, and 2000 drops off, leaving 4000 last.
        assertEquals("an equal score stays below the older one", 4, game.selectedHigh);
        assertEquals(14000, game.highScores[3][3]);
        assertEquals(14000, game.highScores[4][3]);
        assertEquals(4000, game.highScores[9][3]);
        game.totalScore = 17000;
        // The same run keeps one row: 17000 replaces this run's 14000 and moves to row 2, between
        // 18000 and 16000, so row 9 is still 4000.
        game.sortHighScores();
        assertEquals(2, game.selectedHigh);
        assertEquals(17000, game.highScores[2][3]);
        assertEquals(4000, game.highScores[9][3]);
        int[] saved = XConnection.bytesToInts(XConnection.readRecord("LANCHE2"), 45);
        // Index 5 + 2 × 4 + 3 = 16 is row 2's score in the save.
        assertEquals(17000, saved[5 + 2 * 4 + 3]);
    }

    @Test
    public void winningScoresPassengersTimesSecondsAndUnlocks() {
        game.level = 5;
        game.unlockedLevels = 5;
        game.lives = 2;
        game.timeLeft = 300;
        game.totalScore = 100;
        game.onLevelWon();
        // 100 + 2 × 300 = 700. Winning level 5 with 5 unlocked raises the count to 6.
        assertEquals(700, game.totalScore);
        assertEquals(6, game.unlockedLevels);
        assertEquals(6, XConnection.bytesToInts(XConnection.readRecord("LANCHE2"), 2)[1]);
        assertTrue(game.panelOpen);
        game.level = 1;
        game.onLevelWon();
        // Level 1 leaves the total at 0 and switches to screen 9 at tutorial index 9.
        assertEquals("the tutorial scores nothing", 0, game.totalScore);
        assertEquals(9, game.screen);
        assertEquals(9, game.tutorialIndex);
        // Puts back level 2 for the other tests sharing the canvas.
        game.level = 2;
    }
}

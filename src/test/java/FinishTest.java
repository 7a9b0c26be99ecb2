/*
 * Checks winning a level and what follows it. finish() drives until the car is one point short of
 * the finish, checks the win animation state and waits for the result panel to open. Winning level
 * 2 scores lives × timeLeft, raises the unlocked count to 3 and saves it. RIGHT_SOFT starts level
 * 3 with a fresh 500 and the same total, and after the next win LEFT_SOFT opens the pause menu,
 * screen 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 过关：胜利动画、结算面板、解锁并保存下一关；右软键进入下一关，左软键打开暂停菜单
public class FinishTest {
    GameCanvas game;

    // 开到终点，等结算面板扫完
    void finish() {
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                // finishIndex − 1 is the last index the drive waits for.
                return game.playerIndex == game.finishIndex - 1;
            }
        }, 15000);
        assertTrue("win animation", game.carSprite.state >= 10);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.endOpen;
            }
        }, 15000);
    }

    @Test
    public void resultPanelScoresUnlocksAndGoesOn() throws Exception {
        game = GameDriver.startWithProgress(2, 2000);
        GameDriver.playLevel(2);
        finish();
        assertTrue(game.lives > 0);
        assertEquals(game.lives * game.timeLeft, game.totalScore);
        // The result sweep has moved past the fourth row, plus 8.
        assertTrue(game.slideY > game.panelTopY + game.rowSpacing * 3 + 8);
        assertEquals(3, game.unlockedLevels);
        // The second saved int holds the unlocked count.
        assertEquals(3, XConnection.bytesToInts(XConnection.readRecord("LANCHE2"), 2)[1]);
        int total = game.totalScore;

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForDriving();
        assertEquals(3, game.level);
        assertEquals(500, game.timeLeft);
        assertEquals("the run's total carries on", total, game.totalScore);

        finish();
        assertEquals(4, game.unlockedLevels);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(5, game.screen);
    }
}

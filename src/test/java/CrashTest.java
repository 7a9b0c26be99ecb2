/*
 * Drives level 14 into crashes and checks what the fail panel offers. crash() drives on until two
 * passengers are gone and then holds LEFT until the game flags a crash. It then checks that the
 * crash sign appears while the panel is still closed, and waits for the panel to finish opening.
 * The test covers three fail panels: a zero-score table where the run's 0 enters the table and a
 * retry costs 100 of the time limit, the high-score row, and the default table where only two rows
 * exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 撞车：第三名乘客掉落后显示撞车标志，然后是失败面板：重试（时限减 100）、主菜单、高分榜行
public class CrashTest {
    GameCanvas game;

    // 第 14 关的轨道上有两个长颈鹿箱子：开过两个，再倒车回到第二个上撞车，等失败面板停稳
    void crash() {
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                // Having one passenger left means both crates have already cost a passenger. The
                // state check mirrors the one waitForDriving uses.
                return game.lives == 1 && game.carSprite.state < 3;
            }
        }, 15000);
        // Holding LEFT brakes into a reverse that carries the car back onto the second crate.
        GameDriver.hold(GameDriver.LEFT);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.crashed;
            }
        }, 15000);
        GameDriver.release(GameDriver.LEFT);
        assertEquals(0, game.lives);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                // popTimer counts up after the crash, so it passing 10 with the panel still closed
                // proves that the sign shows first.
                return game.popTimer > 10;
            }
        }, 3000);
        assertTrue("crash sign before the panel", !game.panelOpen);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                // The panel has settled only when its opening has stopped and both sizes sit 16
                // below their maximums.
                return game.panelOpen && !game.panelOpening && game.panelH == game.panelMaxH - 16 && game.panelW == game.panelMaxW - 16;
            }
        }, 5000);
    }

    @Test
    public void failPanelRetriesWithLessTimeEntersScoresOrReturnsToMenu() throws Exception {
        // 高分榜全是 0 分：这一轮的总分 0 也能进榜
        game = GameDriver.startWithProgress(21, 0);
        GameDriver.playLevel(14);
        crash();
        assertTrue(game.highScoreEntered);
        // Nine rows already hold 0, and an equal score goes below older ones, so the new 0 lands
        // on row 9.
        assertEquals(9, game.selectedHigh);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.waitForDriving();
        assertEquals(14, game.level);
        // 400 is the 500 start limit minus 100 for the retry, and timeLeft restarts at that lower
        // limit.
        assertEquals(400, game.timeLimit);
        assertEquals(400, game.timeLeft);
        assertEquals(3, game.lives);

        crash();
        GameDriver.press(GameDriver.UP);
        assertEquals("the high-score row", 2, game.menuSel);
        GameDriver.press(GameDriver.SELECT);
        // Screen 1 is the high-score screen, opened with this run's row 9 still highlighted.
        assertEquals(1, game.screen);
        assertEquals(9, game.selectedHigh);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // RIGHT_SOFT goes back to screen 0, the main menu.
        assertEquals(0, game.screen);

        // 默认高分榜：总分 0 不进榜，面板只有两行
        game = GameDriver.startWithProgress(21, 2000);
        GameDriver.playLevel(14);
        crash();
        assertTrue(!game.highScoreEntered);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        assertEquals("two rows wrap", 0, game.menuSel);
        // From row 0, a third DOWN reaches row 1, and selecting it leads to the main menu.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(0, game.screen);
    }
}

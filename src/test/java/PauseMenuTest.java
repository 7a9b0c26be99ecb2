/*
 * Checks the pause menu that the left soft key opens while driving. It covers the effect of each
 * row, the right-soft retry shortcut, and returns from sub-screens to the row they were opened
 * from. choose opens the menu on screen 5 and selects a row, and continued play shows as screen 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 游戏中的菜单：左软键暂停进入菜单（继续、重试、声音、高分榜、帮助、关于、主菜单），右软键重试
public class PauseMenuTest {
    GameCanvas game;

    // 打开暂停菜单并选第 row 行
    void choose(int row) {
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(5, game.screen);
        for (int i = 0; i < row; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
    }

    @Test
    public void pauseMenuRowsAndRetryKey() throws Exception {
        game = GameDriver.startWithProgress(21, 2000);
        GameDriver.playLevel(2);
        // The car must be more than 40 steps past its start so that a retry visibly resets its
        // position.
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                return game.playerIndex > game.startIndex + 40;
            }
        }, 5000);
        int at = game.playerIndex;
        choose(0);
        assertEquals("continue", 8, game.screen);
        // Continue keeps the car where it was, so playerIndex never moves back.
        assertTrue(game.playerIndex >= at);

        choose(1);
        GameDriver.waitForDriving();
        assertEquals("retry", game.startIndex, game.playerIndex);
        // timeLeft is 400 after this retry and 300 after the next, so a retry does not always
        // restore the same time.
        assertEquals(400, game.timeLeft);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForDriving();
        assertEquals("right soft key retries", 300, game.timeLeft);

        // 菜单以静音打开，声音行打开音乐，游戏曲目的播放器随即创建
        assertEquals(null, game.player);
        choose(2);
        assertEquals(5, game.screen);
        GameDriver.frames(3);
        assertTrue("sound on", game.player != null);

        // 高分榜、帮助、关于返回暂停菜单时仍停在原来的行
        int[] screens = {1, 3, 4};
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
            GameDriver.press(GameDriver.SELECT);
            assertEquals(screens[i], game.screen);
            GameDriver.press(GameDriver.RIGHT_SOFT);
            assertEquals(5, game.screen);
            assertEquals(3 + i, game.selectedIndex);
        }
        // Row 6 leads to the main menu on screen 0.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("main menu", 0, game.screen);

        // 主菜单的开始行进入首字母，右软键回到主菜单而不是离开的游戏的暂停菜单
        GameDriver.press(GameDriver.SELECT);
        assertEquals(6, game.screen);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals("back from initials", 0, game.screen);
    }
}

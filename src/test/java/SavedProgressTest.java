/*
 * Edits the initials, then quits from the main menu so that the progress is saved. A second canvas
 * is started and compared with the first: initials, unlocked level count and high scores must all
 * read back, and music must still be off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// 存档：退出时写入的进度在下次启动时读回
public class SavedProgressTest {
    // 改首字母后存档退出，再启动：首字母、解锁关数和高分榜都读回，音乐仍从关开始
    @Test
    public void progressSavedOnExitComesBackOnNextStart() throws Exception {
        GameCanvas game = GameDriver.startToMenu();
        GameDriver.press(GameDriver.SELECT);
        // DOWN on letter 0 gives 54; RIGHT then UP on letter 1 gives 78; RIGHT then two DOWNs on
        // letter 2 give 55.
        GameDriver.step(GameDriver.DOWN);
        GameDriver.step(GameDriver.RIGHT);
        GameDriver.step(GameDriver.UP);
        GameDriver.step(GameDriver.RIGHT);
        GameDriver.step(GameDriver.DOWN);
        GameDriver.step(GameDriver.DOWN);
        assertArrayEquals(new int[] {54, 78, 55}, game.codeDigits);
        // The right soft key leaves the initials screen for the menu but keeps the edited codes.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, game.screen);
        // Row 5, then SELECT and the left soft key, end the game, as waitForQuit confirms.
        for (int i = 0; i < 5; i++) {
            GameDriver.step(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForQuit();
        int[][] scores = game.highScores;

        GameCanvas next = GameDriver.startToTitle();
        assertArrayEquals(new int[] {54, 78, 55}, next.codeDigits);
        // No level was played, so only level 1 is unlocked.
        assertEquals(1, next.unlockedLevels);
        for (int i = 0; i < 10; i++) {
            assertArrayEquals(scores[i], next.highScores[i]);
        }
        assertEquals(0, GameDriver.musicOn());
    }
}

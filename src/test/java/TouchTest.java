/*
 * Taps points through GameDriver.tap on a 240-wide layout and checks how GameCanvas maps them. The
 * bottom corners act as soft keys, menu rows and level cells select on the first tap and act on
 * the second, and bands above and below the initials step the selected letter. The first test
 * checks that hideNotify freezes play and stops music until the right soft key or a tap resumes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 暂停与触屏：隐藏时暂停，右软键或点屏继续；240 宽布局下的点击区域
public class TouchTest {
    // 隐藏：画面冻结、音乐停止；右软键或点屏只负责继续，不再执行别的动作
    @Test
    public void hiddenPausesUntilRightSoftOrTap() throws Exception {
        final GameCanvas game = GameDriver.startToTitle();
        // hideNotify is called directly, as the platform calls it when the canvas is hidden.
        game.hideNotify();
        assertTrue(game.paused);
        int y = game.bgScrollX;
        GameDriver.frames(3);
        assertEquals("background frozen", y, game.bgScrollX);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertFalse(game.paused);
        // On the title the right soft key would open the menu, but while paused it is spent on
        // resuming.
        assertFalse("the key only resumes", game.menuOpened);
        GameDriver.frames(2);
        assertTrue(game.bgScrollX != y);

        // The left soft key opens the menu with music on, so a player appears.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.player != null;
            }
        }, 5000);
        game.hideNotify();
        assertTrue(game.paused);
        GameDriver.frames(3);
        assertTrue("music stays stopped while paused", game.player == null && game.playingMidi == -1);
        // The bottom-right tap resumes play, and music starts again because it was on before the
        // pause.
        GameDriver.tap(220, 310);
        assertFalse(game.paused);
        assertEquals(0, game.screen);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.player != null;
            }
        }, 5000);
    }

    // 触屏：软键角、菜单行（点选、再点执行）、首字母上下带、选关格子（点选、再点确定）
    @Test
    public void tapsOnCornersRowsLettersAndCells() throws Exception {
        GameCanvas game = GameDriver.startToTitle();
        // A bottom-right tap on the title opens the menu silently, like the right soft key.
        GameDriver.tap(220, 310);
        assertTrue(game.menuOpened);
        assertEquals(0, GameDriver.musicOn());
        // 行 r 的中心在 112 + 38r + 16；行间空隙与列表下方
        GameDriver.tap(120, 166);
        assertEquals(1, game.selectedIndex);
        // y 147 falls in the gap after row 0, which ends at 112 + 32 = 144, so the selection
        // stays.
        GameDriver.tap(120, 147);
        assertEquals(1, game.selectedIndex);
        GameDriver.tap(120, 280);
        assertEquals("below the list acts as down", 2, game.selectedIndex);
        // y 204 is inside row 2, the selected row, so the tap acts on it and opens the high
        // scores.
        GameDriver.tap(120, 204);
        assertEquals(1, game.screen);
        GameDriver.tap(220, 310);
        assertEquals(0, game.screen);
        GameDriver.tap(120, 128);
        assertEquals(0, game.selectedIndex);
        assertEquals(0, game.screen);
        GameDriver.tap(120, 128);
        assertEquals(6, game.screen);

        // 三个字母的中心 x 为 94、119、144，中间带 y 150..170 选字母，上下带改字母
        GameDriver.tap(119, 160);
        assertEquals(1, game.selectedDigit);
        // A tap above the selected letter acts like UP, so 53 wraps to 78.
        GameDriver.tap(119, 140);
        GameDriver.rest();
        assertArrayEquals(new int[] {53, 78, 53}, game.codeDigits);
        // x 144 is letter 2, which is not selected, so nothing changes.
        GameDriver.tap(144, 180);
        GameDriver.rest();
        assertArrayEquals("only the selected letter steps", new int[] {53, 78, 53}, game.codeDigits);
        GameDriver.tap(119, 180);
        GameDriver.rest();
        assertArrayEquals(new int[] {53, 53, 53}, game.codeDigits);
        // The bottom-left corner confirms the initials like the left soft key.
        GameDriver.tap(20, 310);
        assertEquals(2, game.screen);

        // 格子起点 (25, 88)，列距 33、行距 50，可点的是每格左上 20 px
        GameDriver.tap(68, 98);
        assertEquals(1, game.selectedLevel);
        GameDriver.tap(68, 98);
        assertEquals("level 2 is locked", 2, game.screen);
        // x 167 is column 4 (157 to 177) and y 248 is row 3 (238 to 258), giving index 3 * 6 + 4 =
        // 22. That is beyond the last index, 20, so the selection stays.
        GameDriver.tap(167, 248);
        assertEquals("no cell 22", 1, game.selectedLevel);
        GameDriver.tap(35, 98);
        assertEquals(0, game.selectedLevel);
        GameDriver.tap(35, 98);
        assertEquals(7, game.screen);
    }
}

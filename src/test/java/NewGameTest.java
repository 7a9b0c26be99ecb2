/*
 * Walks from the main menu into a new game. The initials screen (6) edits three letter codes,
 * SELECT moves on to the level-select grid (2), and level 1 there opens screen 7. After each key
 * the tests read the selection fields on GameCanvas to check cursor movement, wrapping and
 * locking.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// 开始游戏：输入首字母，然后在选关格子里选第一关
public class NewGameTest {
    // 首字母：上下在 53..78 内循环改变当前字母，左右循环移动，确定进入选关
    @Test
    public void initialsStepAndWrapThenConfirmToLevelSelect() throws Exception {
        GameCanvas game = GameDriver.startToMenu();
        // Row 0 of the main menu leads to initials entry, with letter 0 selected.
        GameDriver.press(GameDriver.SELECT);
        assertEquals(6, game.screen);
        assertEquals(0, game.selectedDigit);
        assertArrayEquals(new int[] {53, 53, 53}, game.codeDigits);
        // UP lowers a code and DOWN raises it, and both wrap: UP on 53 gives 78, and the two DOWNs
        // then go 78 to 53 to 54.
        GameDriver.step(GameDriver.UP);
        assertArrayEquals(new int[] {78, 53, 53}, game.codeDigits);
        GameDriver.step(GameDriver.DOWN);
        GameDriver.step(GameDriver.DOWN);
        assertArrayEquals(new int[] {54, 53, 53}, game.codeDigits);
        // LEFT from letter 0 wraps to letter 2, and RIGHT from letter 2 wraps back to 0.
        GameDriver.step(GameDriver.LEFT);
        assertEquals(2, game.selectedDigit);
        GameDriver.step(GameDriver.UP);
        assertArrayEquals(new int[] {54, 53, 78}, game.codeDigits);
        GameDriver.step(GameDriver.DOWN);
        assertArrayEquals(new int[] {54, 53, 53}, game.codeDigits);
        GameDriver.step(GameDriver.RIGHT);
        assertEquals(0, game.selectedDigit);
        GameDriver.step(GameDriver.RIGHT);
        assertEquals(1, game.selectedDigit);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(2, game.screen);
    }

    // 选关：21 格 6 列，首次只解锁第一关；光标不出格子行，锁住的关不能开始，第一关进入载入画面
    @Test
    public void levelGridKeepsCursorInRowsAndStartsOnlyUnlocked() throws Exception {
        GameCanvas game = GameDriver.startToMenu();
        GameDriver.press(GameDriver.SELECT);
        // On a fresh run, two SELECTs accept the default initials and go straight to level select.
        GameDriver.press(GameDriver.SELECT);
        assertEquals(2, game.screen);
        assertEquals(1, game.unlockedLevels);
        assertEquals(6, game.levelCols);
        // 21 levels in 6 columns fill rows 0 to 3, and the last row holds only levels 18 to 20.
        assertEquals(4, game.levelRows);
        assertEquals(0, game.selectedLevel);
        // LEFT and UP on level 0 do nothing, because the cursor neither wraps nor leaves the grid.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.UP);
        assertEquals(0, game.selectedLevel);
        for (int i = 0; i < 6; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        assertEquals("right stops at the end of row 0", 5, game.selectedLevel);
        // DOWN adds 6 while the result is still a level: 5, 11, 17. From 17 the cell below would
        // be 23, so the cursor goes to the last level, 20, and a further DOWN stays there.
        int[] downs = {11, 17, 20, 20};
        for (int i = 0; i < downs.length; i++) {
            GameDriver.press(GameDriver.DOWN);
            assertEquals(downs[i], game.selectedLevel);
        }
        GameDriver.press(GameDriver.SELECT);
        assertEquals("level 21 is locked", 2, game.screen);
        assertFalse(game.animating);
        // LEFT steps by one but stops at the start of the row: 20, 19, 18, and 18, the first cell
        // of row 3, stays.
        int[] lefts = {19, 18, 18};
        for (int i = 0; i < lefts.length; i++) {
            GameDriver.press(GameDriver.LEFT);
            assertEquals(lefts[i], game.selectedLevel);
        }
        // UP subtracts 6 each time, giving 12, 6, 0, and then stops on row 0.
        int[] ups = {12, 6, 0, 0};
        for (int i = 0; i < ups.length; i++) {
            GameDriver.press(GameDriver.UP);
            assertEquals(ups[i], game.selectedLevel);
        }
        assertEquals(0, game.levelScroll);
        GameDriver.press(GameDriver.SELECT);
        // Grid index 0 is level number 1 in game.level.
        assertEquals(7, game.screen);
        assertEquals(1, game.level);
    }
}

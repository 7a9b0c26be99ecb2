/*
 * Drives the game with GameDriver key presses, frame steps and polled conditions, then reads the
 * title and main-menu state that GameCanvas exposes as fields: whether the menu is open, the
 * selected row and scroll, the music flag, the player and the current screen number. As the
 * asserts here expect, screen 0 is the title and main menu, 1 the high scores, 3 help, 4 about and
 * 6 initials entry. Each test begins with its own startToTitle or startToMenu call.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 标题与主菜单：打开菜单、移动选择、声音、高分榜、帮助与关于
public class MenuTest {
    // 标题：左软键打开菜单并开音乐，右软键静音打开，确定键不打开
    @Test
    public void titleLeftSoftOpensWithMusicRightSoftSilent() throws Exception {
        GameCanvas game = GameDriver.startToTitle();
        // SELECT on the title leaves the menu closed, because only the two soft keys open it.
        GameDriver.press(GameDriver.SELECT);
        assertFalse(game.menuOpened);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertTrue(game.menuOpened);
        // musicOn is nonzero while music is enabled, and the left soft key turns it on.
        assertTrue(GameDriver.musicOn() != 0);

        // The game is restarted so that the right-soft case also begins from the closed title.
        game = GameDriver.startToTitle();
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(game.menuOpened);
        assertEquals(0, GameDriver.musicOn());
        assertEquals(0, game.screen);
    }

    // 主菜单：上下移动选择，离开四行可见区时滚动一行，到两端停住；确定作用于所选行
    @Test
    public void upDownMoveSelectionAndScrollTheList() throws Exception {
        GameCanvas game = GameDriver.startToMenu();
        int top = game.listY;
        // This is one row pitch in pixels, and listY shifts by exactly this amount for each row
        // scrolled.
        int row = game.rowHeight + game.rowGap;
        assertEquals(4, game.visibleRows);
        // UP on row 0 stays on row 0 because the list does not wrap.
        GameDriver.step(GameDriver.UP);
        assertEquals(0, game.selectedIndex);
        // With four visible rows and six rows numbered 0 to 5, rows 1 to 3 need no scroll, row 4
        // scrolls by 1 and row 5 by 2, and a sixth DOWN stays on row 5 at scroll 2.
        int[] scrolls = {0, 0, 0, 1, 2, 2};
        for (int i = 1; i <= 6; i++) {
            GameDriver.step(GameDriver.DOWN);
            assertEquals(Math.min(i, 5), game.selectedIndex);
            assertEquals(scrolls[i - 1], game.scrollIndex);
            assertEquals(top - scrolls[i - 1] * row, game.listY);
        }
        // Going back up, the scroll stays at 2 while rows 2 to 4 are selected, because they are
        // still visible; reaching row 1 pulls the window to scroll 1 so that row 1 is the top
        // visible row.
        int[] upScrolls = {2, 2, 2, 1};
        for (int i = 4; i >= 1; i--) {
            GameDriver.step(GameDriver.UP);
            assertEquals(i, game.selectedIndex);
            assertEquals(upScrolls[4 - i], game.scrollIndex);
        }
        assertEquals(top - row, game.listY);
        // 第 1 行（声音）在滚动后位于可见区顶部，确定仍作用于它
        GameDriver.step(GameDriver.SELECT);
        assertTrue(GameDriver.musicOn() != 0);
        // UP onto row 0 scrolls the list back to the start, so listY returns to its original top.
        GameDriver.step(GameDriver.UP);
        assertEquals(0, game.scrollIndex);
        assertEquals(top, game.listY);
        // Row 0 opens the initials screen, the same start row that NewGameTest uses.
        GameDriver.press(GameDriver.SELECT);
        assertEquals(6, game.screen);
    }

    // 声音行：打开后创建播放器（无声卡时异常被游戏吞掉），关闭后停止并释放
    @Test
    public void soundRowStartsAndStopsThePlayer() throws Exception {
        final GameCanvas game = GameDriver.startToMenu();
        // With music off, no player exists even after a few frames.
        GameDriver.frames(3);
        assertNull(game.player);
        // Row 1 is the sound row, and SELECT on it toggles music.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertTrue(GameDriver.musicOn() != 0);
        // The player is polled for instead of asserted at once, and playingMidi must be 0, the
        // track that plays in the menu.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.player != null && game.playingMidi == 0;
            }
        }, 5000);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(0, GameDriver.musicOn());
        // Turning sound off releases the player, after which playingMidi is -1 because nothing is
        // playing.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.player == null;
            }
        }, 5000);
        assertEquals(-1, game.playingMidi);
    }

    // 高分榜：首次运行的默认十行全部显示，不翻页，右软键回到菜单原来的行
    @Test
    public void highScoresShowDefaultTableAndGoBack() throws Exception {
        GameCanvas game = GameDriver.startToMenu();
        // Two DOWNs select row 2, the high-score row.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(1, game.screen);
        GameDriver.frames(2);
        assertEquals(10, game.rowsOnPage);
        for (int i = 0; i < 10; i++) {
            // Each default entry has the codes 53, 53, 53 and a score 2000 lower than the row
            // above, so row 0 holds 20000 and row 9 holds 2000.
            assertArrayEquals(new int[] {53, 53, 53, 20000 - 2000 * i}, game.highScores[i]);
        }
        // All ten rows fit on one page, so DOWN leaves rowOffset at 0.
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, game.rowOffset);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, game.screen);
        assertTrue(game.menuOpened);
        assertEquals(2, game.selectedIndex);
    }

    // 帮助与关于：显示换行后的文本，按住上下时滚动并停在两端，右软键返回
    @Test
    public void helpAndAboutScrollWhileHeldAndGoBack() throws Exception {
        final GameCanvas game = GameDriver.startToMenu();
        // Three DOWNs reach row 3, the help row.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
        assertEquals(3, game.screen);
        assertSame(game.textPages[0], game.textLines);
        // The help text is wrapped at width 178 from offset 0 in the canvas font. The shown lines
        // are the same array object as textPages[0], not a fresh wrap.
        assertArrayEquals(XConnection.wrapText(game.texts[0], 178, 0, game.font), game.textLines);
        // 70 is the starting scroll and also its upper limit, since scrolling down lowers
        // textScroll.
        assertEquals(70, game.textScroll);
        GameDriver.hold(GameDriver.DOWN);
        GameDriver.frames(3);
        GameDriver.release(GameDriver.DOWN);
        int scrolled = game.textScroll;
        assertTrue(scrolled < 70);
        GameDriver.frames(3);
        assertEquals("stops on release", scrolled, game.textScroll);
        GameDriver.hold(GameDriver.UP);
        // The frame count allows up to 8 pixels per frame plus 3 spare frames, so textScroll must
        // clamp at 70 instead of overshooting. For example, a scrolled value of 46 gives 24 / 8 +
        // 3 = 6 frames.
        GameDriver.frames((70 - scrolled) / 8 + 3);
        GameDriver.release(GameDriver.UP);
        assertEquals(70, game.textScroll);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, game.screen);
        assertEquals(3, game.selectedIndex);

        GameDriver.step(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(4, game.screen);
        assertSame(game.textPages[1], game.textLines);
        // The lowest scroll is the top at 70, plus a 200-pixel panel, minus 22 pixels per text
        // line, minus a 10-pixel margin. For example, 15 lines give 70 + 200 - 330 - 10 = -70.
        final int bottom = 70 + 200 - game.textLines.length * 22 - 10;
        // Only text taller than its panel can scroll at all, so this check makes the clamp test
        // below meaningful.
        assertTrue("about is taller than its panel", bottom < 70);
        GameDriver.hold(GameDriver.DOWN);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.textScroll == bottom;
            }
        }, 5000);
        // Two more frames with DOWN still held show that textScroll stops at bottom instead of
        // passing it.
        GameDriver.frames(2);
        GameDriver.release(GameDriver.DOWN);
        assertEquals(bottom, game.textScroll);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, game.screen);
    }
}

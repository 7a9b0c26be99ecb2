/*
 * Follows start-up from the first splash flag through the second and third to the title. It then
 * checks that assets are loaded, the menu is closed, a background map exists and its horizontal
 * scroll changes over frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 启动：三个标志画面，然后是滚动背景上的标题画面
public class StartTest {
    @Test
    public void logosThenTitleOverScrollingBackground() throws Exception {
        final GameCanvas game = GameDriver.start();
        assertTrue(game.showSplash1);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.showSplash2;
            }
        }, 5000);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.showSplash3;
            }
        }, 5000);
        // The returned canvas is not kept, and the checks below read the original game.
        GameDriver.startToTitle();
        assertTrue(game.assetsLoaded);
        assertFalse(game.menuOpened);
        assertEquals(0, game.screen);
        assertNotNull(game.backMap);
        int before = game.bgScrollX;
        GameDriver.frames(3);
        assertTrue("background scrolls", game.bgScrollX != before);
    }
}

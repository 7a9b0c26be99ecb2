/*
 * Plays level 21 against a table holding 100 down to 10, so one level's score is enough to top it.
 * After the finish it waits for fireworks particles and then the result panel. It checks that the
 * total took row 0 and that the unlocked count stays 21. LEFT_SOFT then opens high-score screen 1
 * on that row, and once slideX nears the right edge some skid slot must be active.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 最后一关：烟花，总分进入高分榜，高分榜画面高亮新行并有刹车痕划过
public class LastLevelTest {
    GameCanvas game;

    /**
     * True when any slot's given field differs from its free value, used here for particles and
     * skid marks.
     */
    boolean any(int[][] slots, int field, int free) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][field] != free) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fireworksThenTheTotalEntersTheScores() throws Exception {
        // 高分榜为 100 分到 10 分，一关的得分就能进榜
        game = GameDriver.startWithProgress(21, 10);
        GameDriver.playLevel(21);
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                return game.playerIndex == game.finishIndex - 1;
            }
        }, 15000);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                // A particle slot with a non-zero first field is in use, which shows that
                // fireworks have started.
                return any(game.particles, 0, 0);
            }
        }, 5000);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.endOpen;
            }
        }, 15000);
        assertTrue(game.highScoreEntered);
        assertEquals(0, game.selectedHigh);
        assertEquals(game.totalScore, game.highScores[0][3]);
        assertEquals(21, game.unlockedLevels);

        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(1, game.screen);
        assertEquals(0, game.selectedHigh);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                // Waits until the slide is within 32 pixels of the screen's right edge.
                return game.slideX >= game.screenWidth - 32;
            }
        }, 5000);
        assertTrue("skid marks along the new row", any(game.skidState, 2, 0));
    }
}

/*
 * Plays level 1 and follows its tutorial. open returns a condition that holds once message msg has
 * fully unfolded on screen 9. The test drives or holds keys until each message appears, checking
 * where the car stands, its speed and the arrow hint flags, and after the last message it confirms
 * the move to level 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 第 1 关教学：方向提示、消息框 2 到 9，结束后进入第 2 关
public class TutorialTest {
    GameCanvas game;

    // 等到第 msg 条消息完全展开
    GameDriver.Condition open(final int msg) {
        return new GameDriver.Condition() {
            public boolean holds() {
                // A width equal to screenWidth and a height equal to messageMaxH mark the end of
                // the box's opening animation.
                return game.screen == 9 && game.tutorialIndex == msg && game.messageW == game.screenWidth && game.messageH == game.messageMaxH;
            }
        };
    }

    @Test
    public void tutorialHintsMessagesAndOnToLevelTwo() throws Exception {
        game = GameDriver.startToMenu();
        GameDriver.playLevel(1);
        assertTrue(game.tutorialRight);
        GameDriver.waitFor(open(2), 5000);
        // Message 2 appears before the car has moved.
        assertEquals(game.startIndex, game.playerIndex);
        // 提示右箭头时只有右键能关闭消息，并让小车开动
        GameDriver.press(GameDriver.LEFT);
        assertFalse(game.closing);
        GameDriver.driveUntil(open(3), 20000);
        assertEquals("the box stops the car", 0, game.speed);
        assertTrue(game.tutorialLeft);
        assertFalse(game.tutorialRight);
        // Holding LEFT brings the car back to its start index by the time message 4 opens.
        GameDriver.hold(GameDriver.LEFT);
        GameDriver.waitFor(open(4), 20000);
        GameDriver.release(GameDriver.LEFT);
        assertEquals(game.startIndex, game.playerIndex);
        assertFalse(game.tutorialLeft);
        // Messages 5 to 8 each need the car to advance further, and each box stops the car.
        for (int msg = 5; msg <= 8; msg++) {
            int before = game.playerIndex;
            GameDriver.driveUntil(open(msg), 20000);
            assertTrue(game.playerIndex > before);
            assertEquals(0, game.speed);
        }
        GameDriver.driveUntil(open(9), 20000);
        // Message 9 opens one step before the finish index.
        assertEquals(game.finishIndex - 1, game.playerIndex);
        assertEquals("the tutorial scores nothing", 0, game.totalScore);
        // Finishing the tutorial unlocks level 2.
        assertEquals(2, game.unlockedLevels);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.level == 2;
            }
        }, 10000);
        GameDriver.waitForDriving();
        assertEquals(game.startIndex, game.playerIndex);
        // Level 2 begins at its start index with 3 lives.
        assertEquals(3, game.lives);
    }
}

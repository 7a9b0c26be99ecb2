/*
 * Walks from the title to the exit row and checks the two-step exit. Selecting the row sets
 * exitConfirm. While it is set, UP leaves the selection alone and RIGHT_SOFT cancels without
 * saving. LEFT_SOFT stops the game loop and ends the MIDlet, after which the LANCHE2 store holds
 * 45 ints: the music value, one value checked as 1, three code digits, and ten high-score rows of
 * four ints each.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 退出：先确认，右软键取消，左软键存档并结束程序
public class ExitTest {
    // 退出行：确认时其他键无效，右软键取消；左软键写入 45 个整数的存档后程序结束
    @Test
    public void exitRowAsksThenSavesAndQuits() throws Exception {
        final GameCanvas game = GameDriver.startToTitle();
        // LEFT_SOFT at the title opens the menu with music on, which is what data[0] checks later.
        GameDriver.press(GameDriver.LEFT_SOFT);
        // Five DOWN steps from the top reach row 5, the exit row.
        for (int i = 0; i < 5; i++) {
            GameDriver.step(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
        assertTrue(game.exitConfirm);
        GameDriver.press(GameDriver.UP);
        assertEquals(5, game.selectedIndex);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertFalse(game.exitConfirm);
        assertTrue(game.running);
        assertNull("nothing saved yet", XConnection.readRecord("LANCHE2"));

        GameDriver.press(GameDriver.SELECT);
        assertTrue(game.exitConfirm);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertFalse(game.running);
        GameDriver.waitForQuit();
        byte[] record = XConnection.readRecord("LANCHE2");
        assertNotNull(record);
        // 45 ints at 4 bytes each make 180 bytes.
        assertEquals(45 * 4, record.length);
        int[] data = XConnection.bytesToInts(record, 45);
        assertEquals("music on is saved", 80, data[0]);
        assertEquals(1, data[1]);
        assertArrayEquals(game.codeDigits, new int[] {data[2], data[3], data[4]});
        // High-score row j takes the four ints from data[5 + 4j] to data[8 + 4j].
        for (int j = 0; j < 10; j++) {
            assertArrayEquals(game.highScores[j], new int[] {data[5 + j * 4], data[6 + j * 4], data[7 + j * 4], data[8 + j * 4]});
        }
    }
}

/*
 * Unit checks on the static helpers in XConnection and on Animator. Only the wrapping test starts
 * a canvas, because it needs the game's texts. The data tests read chunks by index from named data
 * files and rely on empty results for absent chunks or files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

// 规则：数据文件读取、存档整数往返、文字换行、帧动画
public class RulesTest {
    // 数据读取：按 '=' 分段、去掉注释；空段为零行，缺少的段或文件读作空
    @Test
    public void dataReaderSplitsChunksRowsAndComments() {
        short[][] menuTiles = XConnection.readShorts("/menuData", 0);
        // Chunk 0 of /menuData holds a single row whose values come in groups of four.
        assertEquals(1, menuTiles.length);
        assertEquals("four values a tile", 0, menuTiles[0].length % 4);
        assertArrayEquals(new short[] {4, -15, -7, 0}, XConnection.readShorts("/menuData", 1)[0]);
        assertEquals("track piece 0 is empty", 0, XConnection.readBytes("/menuData", 7).length);
        // A chunk index beyond the file reads as empty instead of throwing.
        assertEquals(0, XConnection.readShorts("/menuData", 1000).length);
        assertEquals(0, XConnection.readBytes("/noSuchData", 0).length);
    }

    // 存档整数：大端往返（含负数和极值），缺少或不足 4 字节的部分读作 0
    @Test
    public void recordIntsRoundTripAndShortRecordsReadAsZero() {
        int[] values = {0, 1, -1, -2000, Integer.MAX_VALUE, Integer.MIN_VALUE, 0x12345678};
        byte[] bytes = XConnection.intsToBytes(values);
        // Seven ints at 4 bytes each give 28 bytes.
        assertEquals(28, bytes.length);
        // The last value fills bytes 24 to 27 with the most significant byte first.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, new byte[] {bytes[24], bytes[25], bytes[26], bytes[27]});
        assertArrayEquals(values, XConnection.bytesToInts(bytes, values.length));
        // A null array reads as the requested number of zeros.
        assertArrayEquals(new int[3], XConnection.bytesToInts(null, 3));
        // Seven bytes hold one full int (1), and the three bytes left over are too few for a
        // second value, so values 1 and 2 read as 0.
        assertArrayEquals(new int[] {1, 0, 0}, XConnection.bytesToInts(new byte[] {0, 0, 0, 1, -1, -1, -1}, 3));
    }

    // 换行：'/' 必断行（连续两个得空行），从 start 开始；每行不超宽，只在下一个字放不下时才断
    @Test
    public void wrapTextBreaksAtSlashesAndOnlyWhenTheNextCharOverflows() throws Exception {
        GameCanvas game = GameDriver.start();
        Font font = Font.getFont(0, 0, 8);
        // In ab//c the first slash ends ab, the second ends an empty line, and c follows.
        assertArrayEquals(new String[] {"ab", "", "c"}, XConnection.wrapText("ab//c", 100, 0, font));
        // Starting at index 3 skips ab/, so only cd remains.
        assertArrayEquals(new String[] {"cd"}, XConnection.wrapText("ab/cd", 100, 3, font));
        String text = game.texts[0];
        int width = 178;
        String[] lines = XConnection.wrapText(text, width, 0, font);
        // pos follows the original text alongside the lines, marking where the next line must
        // begin.
        int pos = 0;
        int widthBreaks = 0;
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
            assertTrue(text.startsWith(lines[i], pos));
            pos += lines[i].length();
            // A line that ends before a non-slash character was broken for width, so adding that
            // character must overflow. Otherwise the else branch steps over the slash or the end
            // of the text.
            if (pos < text.length() && text.charAt(pos) != '/') {
                assertTrue(lines[i], font.stringWidth(lines[i] + text.charAt(pos)) > width);
                widthBreaks++;
            }
            else {
                pos++;
            }
        }
        // The final pos is length + 1 because the end of the text is stepped over like a trailing
        // slash.
        assertEquals(text.length() + 1, pos);
        assertTrue(widthBreaks > 0);
    }

    // 帧动画：play 后帧为 -1；advance 循环；finished 只在回到第 0 帧的那一拍为真
    @Test
    public void animatorLoopsAndFlagsOnlyTheWrappingTick() {
        // Action 0 has three frames and action 1 has one, and the null arguments are enough for
        // frame counting.
        Animator a = new Animator(null, null, null, null, new short[][] {{5, 6, 7}, {9}});
        a.play(0);
        assertEquals(-1, a.frame);
        for (int i = 0; i < 3; i++) {
            a.advance();
            assertEquals(i, a.frame);
            assertFalse(a.finished);
        }
        // The fourth advance wraps frame 2 to 0 and sets finished.
        a.advance();
        assertEquals(0, a.frame);
        assertTrue(a.finished);
        a.advance();
        assertEquals(1, a.frame);
        assertFalse(a.finished);
        a.play(1);
        assertEquals(-1, a.frame);
        // A one-frame action goes from -1 to 0 on its first tick without finishing, and only the
        // next tick, 0 to 0, sets finished.
        a.advance();
        assertFalse("first tick of a one-frame action", a.finished);
        a.advance();
        assertEquals(0, a.frame);
        assertTrue(a.finished);
    }
}

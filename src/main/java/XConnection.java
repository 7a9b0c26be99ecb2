/*
 * Starts the game as a MIDlet and holds the static helpers the rest of the program calls. startApp
 * builds one GameCanvas and shows it, and quit ends the MIDlet. The helpers load PNG images from
 * the jar root and parse text data files into integer tables split into chunks. They keep a save
 * as one record of big-endian ints in a RecordStore, wrap and outline text, and draw one rectangle
 * of an image. A static block checks once whether the Nokia UI classes exist, and drawing code
 * reads that flag.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// 程序入口（MIDlet）与公用工具：图片、数据文件、存档、文字
public class XConnection extends MIDlet {
    /**
     * True when the Nokia UI classes load at run time, so GameCanvas.drawRegion can flip and
     * rotate through DirectGraphics.
     */
    static boolean hasDirectGraphics;
    GameCanvas canvas;

    static {
        // Class.forName is used only as a probe: any Throwable, a missing class or a linkage error
        // alike, leaves the flag false.
        try {
            Class.forName("com.nokia.mid.ui.DirectUtils");
            hasDirectGraphics = true;
        }
        catch (Throwable e) {
            hasDirectGraphics = false;
        }
    }

    // 启动：只创建一次画布
    protected void startApp() {
        // startApp runs again after a pause, so the null check keeps the existing canvas and its
        // game state instead of building a second one.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // 退出程序
    void quit() {
        // destroyApp is called here because notifyDestroyed does not call it.
        destroyApp(true);
        notifyDestroyed();
    }

    // 按名字加载图片（不带扩展名）
    static Image loadImage(String name) {
        // For example, loadImage("x") loads "/x.png".
        return loadImageFile(name + ".png");
    }

    // 按文件名加载图片
    static Image loadImageFile(String file) {
        try {
            // The leading slash makes the name absolute from the jar root. A missing file is
            // logged and gives null, so callers must cope with a null image.
            return Image.createImage("/" + file);
        }
        catch (IOException e) {
            System.out.println("loadImageErro=" + file);
            return null;
        }
    }

    // 读取数据文件的第 index 段，每行一个 short 数组
    static short[][] readShorts(String path, int index) {
        // Each value is cast to short, so anything outside -32768..32767 wraps: 40000 becomes
        // -25536.
        int[][] rows = readChunk(path, index);
        short[][] out = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = new short[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) {
                out[i][j] = (short) rows[i][j];
            }
        }
        return out;
    }

    // 读取数据文件的第 index 段，每行一个 byte 数组
    static byte[][] readBytes(String path, int index) {
        int[][] rows = readChunk(path, index);
        byte[][] out = new byte[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = new byte[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) {
                // The cast keeps the low 8 bits, so 200 is stored as -56.
                out[i][j] = (byte) rows[i][j];
            }
        }
        return out;
    }

    /**
     * Data files are plain text. A line starting with '=' opens the next chunk (the rest of that
     * line is a label), '#' starts a comment, blank lines are skipped, and every other line is one
     * row of integers separated by spaces or commas. Chunks are counted from 0; a chunk with no
     * rows reads as an empty array.
     */
    static int[][] readChunk(String path, int index) {
        // Rows gathered before a read or parse error stay in the Vector, so a failure returns a
        // partial table rather than nothing.
        Vector rows = new Vector();
        try {
            // The path is passed as given. If no resource matches, the read below throws, and the
            // catch logs it and leaves an empty result.
            InputStream in = XConnection.class.getResourceAsStream(path);
            // The count starts at -1, so lines before the first '=' line belong to no chunk and
            // are dropped. The first '=' line opens chunk 0.
            int chunk = -1;
            StringBuffer line = new StringBuffer();
            int c;
            // The loop runs once more on end of stream (-1), so a last line with no trailing
            // newline is still handled.
            do {
                c = in.read();
                if (c != '\n' && c != -1) {
                    line.append((char) c);
                    continue;
                }
                // trim also strips a trailing '\r', so CRLF files parse the same as LF files.
                String s = line.toString().trim();
                line.setLength(0);
                if (s.startsWith("=")) {
                    // Reading stops as soon as the wanted chunk ends. With index 1, the third '='
                    // line raises the count to 2 and breaks out.
                    if (++chunk > index) {
                        break;
                    }
                }
                else if (chunk == index && s.length() > 0 && !s.startsWith("#")) {
                    rows.addElement(parseRow(s));
                }
            }
            while (c != -1);
            in.close();
        }
        catch (Exception e) {
            System.out.println("readDataErro=" + path + " " + index);
        }
        // copyInto fills an array sized to the rows found, so an absent or empty chunk gives a
        // zero-length array.
        int[][] out = new int[rows.size()][];
        rows.copyInto(out);
        return out;
    }

    // 解析一行整数
    static int[] parseRow(String s) {
        Vector values = new Vector();
        int start = -1;
        // The index runs one past the end and reads a space there, so the last number is flushed
        // without a separate step.
        for (int i = 0; i <= s.length(); i++) {
            char ch = i < s.length() ? s.charAt(i) : ' ';
            // Spaces, commas and tabs separate numbers, and '#' flushes the pending number and
            // ends the row. For example, "3, -4 #x" gives [3, -4].
            if (ch == ' ' || ch == ',' || ch == '\t' || ch == '#') {
                if (start >= 0) {
                    // A token that is not an integer throws NumberFormatException. readChunk
                    // catches it, logs it and keeps only the rows read before it.
                    values.addElement(Integer.valueOf(s.substring(start, i)));
                    start = -1;
                }
                if (ch == '#') {
                    break;
                }
            }
            else if (start < 0) {
                start = i;
            }
        }
        int[] row = new int[values.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = ((Integer) values.elementAt(i)).intValue();
        }
        return row;
    }

    // 读取存档（没有存档时返回 null）
    static byte[] readRecord(String store) {
        try {
            // The store is opened with create set to true, so a first run makes an empty store and
            // the method returns null.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            byte[] data = null;
            if (rs.getNumRecords() > 0) {
                // Record id 1 is the first record added, and writeRecord only ever uses that one.
                data = rs.getRecord(1);
            }
            rs.closeRecordStore();
            return data;
        }
        catch (Exception e) {
            System.out.println("readRecordErro=" + e.toString());
            return null;
        }
    }

    // 写入存档
    static void writeRecord(byte[] bytes, String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // Overwriting record 1 when it exists, and adding it otherwise, keeps the store at a
            // single record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, bytes, 0, bytes.length);
            }
            else {
                rs.addRecord(bytes, 0, bytes.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("writeRecordErro=" + e.toString());
        }
    }

    // 字节转整数（大端，每个 4 字节），缺少的部分读作 0
    static int[] bytesToInts(byte[] bytes, int count) {
        int[] ints = new int[count];
        // The loop stops at count or when four bytes no longer remain, so null or short input
        // leaves the rest as 0. With 6 bytes and count 2, ints[0] comes from bytes 0..3 and
        // ints[1] stays 0.
        for (int i = 0; i < count && bytes != null && i * 4 + 3 < bytes.length; i++) {
            // Each & 255 stops sign extension, so byte -1 adds 255 to the result rather than -1.
            ints[i] = (bytes[i * 4] & 255) << 24 | (bytes[i * 4 + 1] & 255) << 16 | (bytes[i * 4 + 2] & 255) << 8 | bytes[i * 4 + 3] & 255;
        }
        return ints;
    }

    // 整数转字节（大端）
    static byte[] intsToBytes(int[] ints) {
        byte[] bytes = new byte[ints.length * 4];
        for (int i = 0; i < ints.length; i++) {
            // Each shift and cast keeps 8 bits, most significant first. 300 becomes 0, 0, 1, 44,
            // which bytesToInts reads back as 300.
            bytes[i * 4] = (byte) (ints[i] >> 24);
            bytes[i * 4 + 1] = (byte) (ints[i] >> 16);
            bytes[i * 4 + 2] = (byte) (ints[i] >> 8);
            bytes[i * 4 + 3] = (byte) ints[i];
        }
        return bytes;
    }

    /**
     * Splits text from index start into lines no wider than width: '/' always ends a line, and a
     * line too wide breaks before the character that overflows it.
     */
    static String[] wrapText(String text, int width, int start, Font font) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        // The index runs one past the end and reads a '/' there, so the last line is always
        // emitted. "ab/" from index 0 gives "ab" and then an empty line.
        for (int i = start; i <= text.length(); i++) {
            char ch = i < text.length() ? text.charAt(i) : '/';
            if (ch == '/') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            else {
                // The width is measured with the new character included. The length check lets a
                // single character wider than width still start a line, instead of emitting empty
                // lines.
                if (line.length() > 0 && font.stringWidth(line.toString() + ch) > width) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                line.append(ch);
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    // 描边文字：先在四周按 n 像素画描边色，再画正文
    static void drawOutlinedText(Graphics g, String text, int color, int outline, int x, int y, int anchor, int n) {
        g.setColor(outline);
        // Draws (2n+1)² − 1 copies, one at each offset except the centre. n = 1 gives 8 copies,
        // and n = 0 draws only the plain text.
        for (int dx = -n; dx <= n; dx++) {
            for (int dy = -n; dy <= n; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // 把图片中 (srcX, srcY) 起 w×h 的区域画到 (dstX, dstY)，只画在该矩形内，之后恢复原裁剪区
    void drawClipped(Graphics g, Image img, int dstX, int dstY, int srcX, int srcY, int w, int h) {
        // The caller's clip is saved here because clipRect can only narrow it.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the current clip, so the drawing never goes past either
        // rectangle.
        g.clipRect(dstX, dstY, w, h);
        // The whole image is shifted so that its point (srcX, srcY) lands on (dstX, dstY), and
        // only the clipped w×h window shows.
        g.drawImage(img, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}

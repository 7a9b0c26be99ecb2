import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 帧动画：图块表、帧表和动作表
class Animator {
    GameCanvas game;
    Image sheet;
    /**
     * Four values a tile: x, y, width and height of a region of the sheet.
     */
    short[] tiles;
    /**
     * One row a frame id, four values a placed tile: tile number, x and y offset from the anchor,
     * and the drawRegion transform 0..7.
     */
    short[][] frames;
    /**
     * One row an action: the frame ids it plays in order. Null when only drawFrame is used.
     */
    short[][] frameMap;
    int state;
    /**
     * Index into frameMap[state], -1 until the first advance.
     */
    int frame = -1;
    /**
     * True on the tick the action runs past its last frame and loops back to 0.
     */
    boolean finished;

    Animator(GameCanvas game, Image sheet, short[] tiles, short[][] frames, short[][] frameMap) {
        this.game = game;
        this.sheet = sheet;
        this.tiles = tiles;
        this.frames = frames;
        this.frameMap = frameMap;
    }

    // 播放动作
    void play(int action) {
        state = action;
        frame = -1;
        finished = false;
    }

    // 前进一帧，动作循环播放
    void advance() {
        finished = false;
        frame++;
        if (frame >= frameMap[state].length) {
            frame = 0;
            finished = true;
        }
    }

    // 绘制当前帧
    void draw(Graphics g, int x, int y) {
        drawFrame(g, x, y, frameMap[state][frame == -1 ? 0 : frame]);
    }

    // 绘制指定帧
    void drawFrame(Graphics g, int x, int y, int id) {
        short[] f = frames[id];
        for (int i = 0; i + 3 < f.length; i += 4) {
            int t = f[i] * 4;
            game.drawRegion(g, sheet, x + f[i + 1], y + f[i + 2], tiles[t], tiles[t + 1], tiles[t + 2], tiles[t + 3], f[i + 3]);
        }
    }
}

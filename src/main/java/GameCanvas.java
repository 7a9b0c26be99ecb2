/*
 * Runs a track-riding car game on one 240 by 320 canvas, driven by a single frame thread that the
 * constructor starts. Each pass of run dispatches the latched key, updates the current screen or
 * the running transition, repaints, updates music and then sleeps out the rest of frameDelay. Most
 * screen changes go through startScreen: it draws the old screen into the offscreen imgFrame,
 * updateTransition closes a black border over that snapshot, swaps screen at the midpoint and
 * opens the border again. A level is prepared by initGame, which uses the shapes buildRotations
 * derives from rawPieces and has buildPath chain the map cells into one pathPoints list. The car
 * is then just an index into that list, moved each frame by speed in updateGame. Keys and taps
 * feed one pending key that handleKey acts on once per press, and saveProgress keeps progress and
 * the ten-row score table as 45 ints in the record LANCHE2.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 游戏画布
class GameCanvas extends Canvas implements Runnable {
    /**
     * Edge in pixels of one backdrop tile; the constructor sets it to 25, it sizes the grid that
     * in turn sizes imgFrame, and the backdrop TileMaps use it for both cell width and height,
     * while the level layers use 16.
     */
    int tileSize;
    // 正弦表（每度一项，放大10000倍）
    final int[] sinTable = {0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756,
            2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 5000, 5150, 5299, 5446, 5591,
            5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880,
            7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396,
            9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993,
            9998, 9999, 9998, 9993, 9986, 9975, 9961, 9945, 9925, 9902, 9876, 9848, 9816, 9781, 9743, 9702, 9659, 9612,
            9563, 9510, 9455, 9396, 9335, 9271, 9205, 9135, 9063, 8987, 8910, 8829, 8746, 8660, 8571, 8480, 8386, 8290,
            8191, 8090, 7986, 7880, 7771, 7660, 7547, 7431, 7313, 7193, 7071, 6946, 6819, 6691, 6560, 6427, 6293, 6156,
            6018, 5877, 5735, 5591, 5446, 5299, 5150, 4999, 4848, 4694, 4539, 4383, 4226, 4067, 3907, 3746, 3583, 3420,
            3255, 3090, 2923, 2756, 2588, 2419, 2249, 2079, 1908, 1736, 1564, 1391, 1218, 1045, 871, 697, 523, 348, 174,
            0, -174, -349, -523, -697, -871, -1045, -1218, -1391, -1564, -1736, -1908, -2079, -2249, -2419, -2588,
            -2756, -2923, -3090, -3255, -3420, -3583, -3746, -3907, -4067, -4226, -4383, -4539, -4694, -4848, -5000,
            -5150, -5299, -5446, -5591, -5735, -5877, -6018, -6156, -6293, -6427, -6560, -6691, -6820, -6946, -7071,
            -7193, -7313, -7431, -7547, -7660, -7771, -7880, -7986, -8090, -8191, -8290, -8386, -8480, -8571, -8660,
            -8746, -8829, -8910, -8987, -9063, -9135, -9205, -9271, -9335, -9396, -9455, -9510, -9563, -9612, -9659,
            -9702, -9743, -9781, -9816, -9848, -9876, -9902, -9925, -9945, -9961, -9975, -9986, -9993, -9998, -9999,
            -9998, -9993, -9986, -9975, -9961, -9945, -9925, -9902, -9876, -9848, -9816, -9781, -9743, -9702, -9659,
            -9612, -9563, -9510, -9455, -9396, -9335, -9271, -9205, -9135, -9063, -8987, -8910, -8829, -8746, -8660,
            -8571, -8480, -8386, -8290, -8191, -8090, -7986, -7880, -7771, -7660, -7547, -7431, -7313, -7193, -7070,
            -6946, -6819, -6691, -6560, -6427, -6293, -6156, -6018, -5877, -5735, -5591, -5446, -5299, -5150, -4999,
            -4847, -4694, -4539, -4383, -4226, -4067, -3907, -3745, -3583, -3420, -3255, -3090, -2923, -2756, -2588,
            -2419, -2249, -2079, -1907, -1736, -1564, -1391, -1218, -1045, -871, -697, -523, -348, -174, 0};
    // 余弦表（每度一项，放大10000倍）
    final int[] cosTable = {10000, 9998, 9993, 9986, 9975, 9961, 9945, 9925, 9902, 9876, 9848, 9816, 9781, 9743, 9702, 9659,
            9612, 9563, 9510, 9455, 9396, 9335, 9271, 9205, 9135, 9063, 8987, 8910, 8829, 8746, 8660, 8571, 8480, 8386,
            8290, 8191, 8090, 7986, 7880, 7771, 7660, 7547, 7431, 7313, 7193, 7071, 6946, 6819, 6691, 6560, 6427, 6293,
            6156, 6018, 5877, 5735, 5591, 5446, 5299, 5150, 4999, 4848, 4694, 4539, 4383, 4226, 4067, 3907, 3746, 3583,
            3420, 3255, 3090, 2923, 2756, 2588, 2419, 2249, 2079, 1908, 1736, 1564, 1391, 1218, 1045, 871, 697, 523,
            348, 174, 0, -174, -349, -523, -697, -871, -1045, -1218, -1391, -1564, -1736, -1908, -2079, -2249, -2419,
            -2588, -2756, -2923, -3090, -3255, -3420, -3583, -3746, -3907, -4067, -4226, -4383, -4539, -4694, -4848,
            -5000, -5150, -5299, -5446, -5591, -5735, -5877, -6018, -6156, -6293, -6427, -6560, -6691, -6820, -6946,
            -7071, -7193, -7313, -7431, -7547, -7660, -7771, -7880, -7986, -8090, -8191, -8290, -8386, -8480, -8571,
            -8660, -8746, -8829, -8910, -8987, -9063, -9135, -9205, -9271, -9335, -9396, -9455, -9510, -9563, -9612,
            -9659, -9702, -9743, -9781, -9816, -9848, -9876, -9902, -9925, -9945, -9961, -9975, -9986, -9993, -9998,
            -9999, -9998, -9993, -9986, -9975, -9961, -9945, -9925, -9902, -9876, -9848, -9816, -9781, -9743, -9702,
            -9659, -9612, -9563, -9510, -9455, -9396, -9335, -9271, -9205, -9135, -9063, -8987, -8910, -8829, -8746,
            -8660, -8571, -8480, -8386, -8290, -8191, -8090, -7986, -7880, -7771, -7660, -7547, -7431, -7313, -7193,
            -7071, -6946, -6819, -6691, -6560, -6427, -6293, -6156, -6018, -5877, -5735, -5591, -5446, -5299, -5150,
            -4999, -4848, -4694, -4539, -4383, -4226, -4067, -3907, -3745, -3583, -3420, -3255, -3090, -2923, -2756,
            -2588, -2419, -2249, -2079, -1908, -1736, -1564, -1391, -1218, -1045, -871, -697, -523, -348, -174, 0, 174,
            349, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255,
            3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 5000, 5150, 5299, 5446, 5592, 5735, 5877, 6018,
            6156, 6293, 6427, 6560, 6691, 6820, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191,
            8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563,
            9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998, 10000};
    /**
     * Border growth per transition step: 240/8/2 = 15 pixels across and 320/8/2 = 20 down, so
     * after animSteps steps frameInsetX reaches half the screen width.
     */
    int scrollStepX;
    int scrollStepY;
    /**
     * Frames in each half of a transition; updateTransition swaps screens when animFrame reaches
     * this value and ends the transition at twice it.
     */
    int animSteps;
    /**
     * Current inset of the black transition border; paint draws one outline every 2 pixels from
     * the screen edge inward up to frameInsetX.
     */
    int frameInsetX;
    int frameInsetY;
    int animFrame;
    Image imgTitle;
    Animator menuSprite;
    /**
     * Tutorial step flags for level 1: while tutorialRight is set only key 54 or -4 reaches the
     * game or closes a message, and while tutorialLeft is set only 52 or -3; drawGame also uses
     * them to show an arrow ahead of or behind the car.
     */
    boolean tutorialRight;
    boolean tutorialLeft;
    /**
     * Level-select grid size, set in loadScreen(1): on this screen levelCols = (240 - 32) / 30 = 6
     * and levelRows = (21 + 5) / 6 = 4.
     */
    int levelRows;
    int levelCols;
    Image imgFont;
    Image imgMapSprites;
    Animator uiSprite;
    Animator iconSprite;
    /**
     * Built in loadScreen(2): entries 0..63 map to themselves and each value listed in menuData
     * record 6 maps to 64 plus its position in that list.
     */
    short[] paletteMap;
    Image[] gameImgs;
    /**
     * Per-object-type sprite tables filled by loadGameData and indexed by type 0..16; the car and
     * smoke use type 13, skid marks type 14.
     */
    short[][] tileData;
    short[][][] frameData;
    short[][][] frameMapData;
    /**
     * hitboxes[type][frame] holds left, top, right and bottom offsets; collision code adds them to
     * an object's or shot's position and indexes the frame through the part's frameMap.
     */
    short[][][] hitboxes;
    /**
     * One Actor per 7-byte record of the current level, in record order; updateGame updates them
     * and drawGame paints them in that order.
     */
    Actor[] objects;
    Image[] images;
    /**
     * Backdrop set in use; it starts at 4 so the menu backdrop loaded in loadScreen(1) is
     * mapImg_4, and initGame reloads the backdrop whenever a level needs a different index.
     */
    int mapIndex = 4;
    Image spareImage;
    boolean[] flags;
    /**
     * Level whose maps and path are currently built; -1 makes the first initGame build them, and a
     * retry of the same level reuses them.
     */
    int loadedLevel = -1;
    /**
     * One byte array per level holding seven bytes per object: byte 0 is the object kind, and all
     * seven are passed to the Actor constructor.
     */
    byte[][] levelData; // 地图关卡结构数据
    /**
     * For each cell buildPath appends, the index in pathPoints of that cell's first point; the
     * first cell starts at index 0, the same value unreached cells keep.
     */
    short[][] pathIndexGrid;
    short[] spawnCodes;
    /**
     * 256 track shapes: the 64 raw pieces followed by their horizontal mirrors, 180-degree
     * rotations and vertical mirrors. Each point is x and y inside a 16-pixel cell plus a slope,
     * and empty slots stay null so path building skips cells with no track.
     */
    byte[][][] pieceShapes;
    Animator carSprite;
    Animator smokeSprite;
    boolean smokeVisible;
    /**
     * Ten skid-mark animations; skidState[i] holds x, y and an active flag that is 1 while
     * skidSprites[i] plays, so slot i always pairs with sprite i.
     */
    Animator[] skidSprites;
    int[][] skidState;
    /**
     * Shot pool, created only when the level has a kind-9 object: origin x and y, travelled offset
     * x and y, velocity x and y, sprite frame, and an on-screen flag; origin x of -1 marks a free
     * slot.
     */
    int[][] projectiles;
    /**
     * Falling-obstacle pool for levels with a kind-5 object: x, y, a frame counter that sets fall
     * speed, and an on-screen flag; x of -1 marks a free slot.
     */
    int[][] hazardState;
    /**
     * Three slots, one per passenger that can be lost: x, y, fall speed and an on-screen flag; x
     * of -1 marks a free slot.
     */
    int[][] fallingPassengers;
    Animator projectileSprite;
    Animator[] hazardSprites;
    /**
     * Current level, 1-based, so row level - 1 of levelData and levelInfo belongs to it.
     */
    int level = 1;
    /**
     * Scratch state shared by buildPath, expandPath, tryTile and measurePiece: the best neighbour
     * found so far (pathCol, pathRow, pathPiece, pathDir, pathLen, pathFlag), its squared distance
     * bestDist, and the cell being extended (curCol, curRow) with the cell before it (prevCol,
     * prevRow).
     */
    int pathCol = 0;
    int pathRow = 0;
    int pathPiece = -1;
    int pathDir = 1;
    int cellRef = 0;
    int distSq = 0;
    int bestDist = 0;
    int pathLen = 0;
    int pieceLen = 0;
    int prevCol;
    int prevRow;
    int curCol;
    int curRow;
    int pointCount;
    boolean pathFlag;
    /**
     * The 64 track pieces as read from menuData records 7..70, treated as an 8 by 8 sheet of
     * indices when buildRotations mirrors them.
     */
    byte[][][] rawPieces;
    /**
     * Set by the exit entry; while set the main menu only accepts -6, which saves and stops the
     * frame loop, or -7, which cancels.
     */
    boolean exitConfirm;
    /**
     * Top of the main-menu list; the constructor centres it, giving 112 on this screen with four
     * visible rows of 32 pixels and 6-pixel gaps.
     */
    int listTop;
    int rowHeight = 32;
    int rowGap = 6;
    int visibleRows;
    /**
     * Index of the first visible main-menu row.
     */
    int scrollIndex;
    /**
     * listY is where the list should end up and listYTarget where it is drawn now; drawSplash
     * eases the drawn position toward listY and handleMenuKey ignores keys until the two match.
     */
    int listY;
    int listYTarget;
    /**
     * Menu frame ids per row; row 0 is drawn when music is on and row 1 when it is off, and the
     * two differ only in the second entry. Actions always read row 0.
     */
    int[][] mainMenuItems = {{0, 1, 3, 4, 5, 6}, {0, 2, 3, 4, 5, 6}};
    /**
     * Row 1 is the pause menu; handlePauseKey acts on these values, and index 1 (value 88) is also
     * the index updateTransition treats as a retry, so reordering the row changes both.
     */
    int[][] secondMenuItems = {{79, 80, 82, 83, 84, 85}, {87, 88, 80, 82, 83, 84, 86}};
    /**
     * Y of the first text line in the help and about panels; scrollDelta is added to it each frame
     * while up or down is held. textLines points at one of the two wrapped pages in textPages, 0
     * for help and 1 for about.
     */
    int textScroll;
    int scrollDelta;
    String[] textLines;
    String[][] textPages;
    String[] texts = {"- \u6e38\u620f\u7b80\u4ecb -/\u4f5c\u4e3a\u4e00\u4f4d\u6e38\u4e50\u573a\u9ad8\u7a7a\u7f06\u8f66\u7684\u9a7e\u9a76\u5458\uff0c\u4f60\u8981\u4fdd\u62a4\u4e58\u5ba2\u7684\u5b89\u5168\uff0c\u6240\u4ee5\u4f60\u8981\u60f3\u5c3d\u6240\u6709\u529e\u6cd5\u8eb2\u907f\u969c\u788d\u7269\uff0c\u5b89\u5168\u7684\u5c06\u4e58\u5ba2\u9001\u8fbe\u7ec8\u70b9\uff01/- \u6e38\u620f\u64cd\u4f5c -/\u4e3b\u83dc\u5355\uff1a/\u6309\u5de6\u8f6f\u952e\uff0f\u4e2d\u952e\uff0f5\u952e\uff1a/\u786e\u5b9a/\u6e38\u620f\u4e2d\u6309\u5de6\u8f6f\u952e\uff1a/\u6682\u505c\u6e38\u620f\u5e76\u8c03\u51fa\u83dc\u5355\u754c\u9762\u3002/\u53f3\u8f6f\u952e\uff1a/\u91cd\u8bd5\u5f53\u524d\u5173\u5361/\u63096\u952e\u6216\u53f3\u65b9\u5411\u952e\u52a0\u901f,/4\u952e\u6216\u5de6\u65b9\u5411\u952e\u51cf\u901f\u3002/- \u6e38\u620f\u89c4\u5219 -/\u6bcf\u8f86\u7f06\u8f66\u90fd\u67093\u4f4d\u4e58\u5ba2\uff0c\u78b0\u89e6\u5230\u969c\u788d\u7269\u65f6\u5c06\u51cf\u5c111\u540d\u4e58\u5ba2\u3002\u5f533\u540d\u4e58\u5ba2\u5168\u90e8\u6d88\u5931\u540e\u89c6\u4e3a\u6e38\u620f\u5931\u8d25\u3002/- \u5206\u6570\u7edf\u8ba1\u89c4\u5219 -/\u5269\u4f59\u65f6\u95f4X\u5269\u4f59\u4e58\u5ba2\u7684\u6570\u91cf=\u6bcf\u5173\u7684\u5206\u6570\uff08\u53e6\u5916\u6e38\u620f\u6bcf\u5931\u8d25\u4e00\u6b21\u8d77\u59cb\u65f6\u95f4\u90fd\u5c06\u51cf\u5c11100\u79d2\uff0c\u6263\u5b8c\u4e3a\u6b62\uff01\uff09/- \u9ad8\u5206\u699c\u8fdb\u5165\u89c4\u5219 -/\u51e1\u662f\u5728\u6e38\u620f\u4e2d\u83b7\u5f97\u7d2f\u8ba1\u5206\u6570\u8d85\u8fc7\u9ad8\u5206\u699c\u7b2c10\u540d\u7684\u5206\u6570\uff0c\u5e76\u4e14\u5c5e\u4e8e\u6b63\u5e38\u9000\u51fa\uff08\u4f8b\u5982\u901a\u5173\u5931\u8d25\u9009\u62e9\u9000\u51fa\u548c\u6e38\u620f\u901a\u5173\u9009\u62e9\u9000\u51fa\uff09\u90fd\u5c06\u8fdb\u5165\u9ad8\u5206\u699c\uff08\u6e38\u620f\u8fc7\u7a0b\u4e2d\u9000\u51fa\uff0c\u5173\u673a\u7b49\u975e\u6b63\u5e38\u9000\u51fa\u6210\u7ee9\u5c06\u4e0d\u4f1a\u8fdb\u5165\u9ad8\u5206\u699c\uff09\u3002",
            "\u6e38\u620f\u540d\u79f0\uff1a/\u5fc3\u8df3\u7f06\u8f66\u5927\u6311\u6218\uff08\u6b63\u7248\uff09/\u53d1\u884c\u5546\uff1a/\u661f\u6cb3\u53d1\u884c/\u63d0\u4f9b\u5546\uff1a/\u84dd\u6d77\u5de5\u4f5c\u5ba4/\u5ba2\u670d\u7535\u8bdd\uff1a/000-00000000/\u5ba2\u670d\u4fe1\u7bb1\uff1a/help@publisher.example/\u516c\u53f8\u7f51\u7ad9\uff1a/www.studio.example",
            "1\u6b22\u8fce\u52a0\u5165\u5fc3\u8df3\u7f06\u8f66\u7684\u961f\u4f0d\u3002\u9996\u5148\u6559\u60a8\u7f06\u8f66\u7684\u9a7e\u9a76\u65b9\u6cd5\u3002\u6309[6]\u952e\u52a0\u901f\u3002",
            "2\u6309[4]\u952e\u51cf\u901f\u3002",
            "0\u770b\u6765\u4f60\u5df2\u7ecf\u638c\u63e1\u4e86\u7f06\u8f66\u7684\u57fa\u672c\u64cd\u4f5c\u65b9\u6cd5\uff0c\u6ce8\u610f\u6309\u4f4f\u952e\u7684\u65f6\u95f4\u5c06\u51b3\u5b9a\u4f60\u7684\u901f\u5ea6\u548c\u52a8\u529b\u3002\u90a3\u4e48\u73b0\u5728\u5c31\u6309\u7167\u7bad\u5934\u6240\u6307\u793a\u7684\u65b9\u5411\u524d\u8fdb\u5427~~",
            "0\u8fd9\u4e2a\u9752\u86d9\u662f\u4e0d\u662f\u5f88\u8ba8\u538c\u554a\uff0c\u5982\u679c\u4f60\u78b0\u5230\u5b83\u7684\u8bdd\u662f\u8981\u635f\u5931\u63891\u540d\u4e58\u5ba2\u7684\u54e6\uff0c\u8981\u662f3\u540d\u4e58\u5ba2\u90fd\u635f\u5931\u6389\u7684\u8bdd\uff0c\u4f60\u53c8\u8981\u91cd\u65b0\u5f00\u59cb\u4e86~\u6240\u4ee5\u4e0d\u8981\u78b0\u5230\u5662\uff01",
            "0\u8fd9\u53ea\u98de\u9e21\u53ef\u662f\u4f1a\u4e0b\u86cb\u7684\u54e6\uff0c\u76f4\u63a5\u51b2\u8fc7\u53bb\u662f\u6700\u597d\u7684\u9009\u62e9~",
            "0\u8eb2\u5728\u7bb1\u5b50\u91cc\u7684\u957f\u9888\u9e7f\uff0c\u60f9\u4e0d\u8d77\u6211\u8fd8\u8eb2\u4e0d\u8d77\u5417\uff1f",
            "0\u7a7a\u4e2d\u76d8\u65cb\u7684\u86c7\uff0c\u8eb2\u8fc7\u53bb\u5e94\u8be5\u4e0d\u96be~",
            "0\u606d\u559c\u60a8\u5230\u8fbe\u7ec8\u70b9\uff0c\u4f60\u5df2\u7ecf\u83b7\u51c6\u9a7e\u9a76\u5fc3\u8df3\u7f06\u8f66\u4e86\u3002\u8fd8\u5728\u7b49\u4ec0\u4e48\u5462\uff0c\u8d76\u5feb\u52a0\u5165\u7d27\u5f20\u523a\u6fc0\u7684\u65c5\u884c\u5427~"};
    /**
     * Pixels left in the current digit-scroll animation of code entry: -16 after a value is
     * stepped up, +16 after it is stepped down, moved 8 toward 0 by each draw.
     */
    int digitAnim;
    /**
     * Three entry values, each kept in 53..78 and drawn as iconSprite frames; sortHighScores
     * copies them into columns 0..2 of a new score row.
     */
    int[] codeDigits;
    int selectedDigit;
    /**
     * High-score rows that fit on screen, and rowOffset, zero or negative, the number of rows
     * scrolled past.
     */
    int rowsOnPage;
    int rowOffset;
    /**
     * Ten rows kept sorted by column 3, the score, highest first; columns 0..2 hold the entry's
     * three code values.
     */
    int[][] highScores;
    /**
     * Zero-based index of the highlighted level cell; levelScroll is zero or minus the number of
     * grid rows scrolled past.
     */
    int selectedLevel;
    int visibleLevelRows;
    int levelScroll;
    /**
     * Number of playable levels: level cells with an index below it can be started, and onLevelWon
     * raises it.
     */
    int unlockedLevels;
    /**
     * Finishing this level ends the run: no next level is offered, fireworks play and the score
     * may enter the table.
     */
    int lastLevel = 21;
    static final int LEVEL_COUNT = 21;
    /**
     * Cursor in the crash menu: 0 retry, 1 main menu, and 2 high scores when the score entered the
     * table.
     */
    int menuSel;
    /**
     * Popup animation: panelW and panelH grow toward panelMaxW and panelMaxH while panelOpening is
     * set, then settle 16 pixels smaller, and popup keys wait for that settled size.
     */
    boolean panelOpening;
    int panelW;
    int panelH;
    int panelMaxW;
    int panelMaxH;
    /**
     * Top of the results rows, computed in initGame together with rowSpacing.
     */
    int panelTopY;
    /**
     * Countdown on the HUD, reset from timeLimit at every initGame; timeLimit starts at 500 and
     * each retry takes 100 from it, never below 0, until a level is started from level select or
     * the next level begins.
     */
    int timeLeft;
    int timeLimit = 500;
    /**
     * Sum of lives times timeLeft over the levels finished since the run was started from level
     * select.
     */
    int totalScore;
    /**
     * Camera offset of both level layers, zero or negative: screen x = map x + camX.
     */
    int camX;
    int camY;
    int pixelX;
    int pixelY;
    /**
     * Set by drawGame once the car has left its intro state (state below 6); the clock and the
     * tutorial messages wait for it.
     */
    boolean carStarted;
    /**
     * Results sweep: slideX moves right along the row at slideY with growing speed, uncovering it,
     * then resets and drops one rowSpacing. The high-score screen reuses slideX and slideSpeed for
     * its skid sweep.
     */
    int slideSpeed;
    int slideX;
    int slideY;
    /**
     * Firework pool of 200: colour group (0 = free), type (0 head, 1 trail dot), x, y, then
     * velocity x and y for heads or remaining life and colour row for trail dots.
     */
    int[][] particles;
    int rowSpacing;
    /**
     * Trail dot colours: row is the colour group minus 1 and column the dot's remaining life, 6
     * down to 1.
     */
    int[][] colorTable = {{6684672, 10027008, 13369344, 16711680, 16724787, 16737894, 16751001},
            {6684774, 10027161, 13369548, 16711935, 16724991, 16738047, 16751103},
            {9375815, 9375815, 12002175, 12537759, 12538799, 14632895, 12020655},
            {13056, 26112, 39168, 52224, 3394560, 6750003, 6750054}};
    int lineHeight = 20;
    /**
     * Message box state: messageW and messageH animate between 16 and screenWidth or messageMaxH,
     * centred horizontally and on messageCenterY.
     */
    String[] messageLines;
    int messageMaxH;
    int messageH;
    int messageW;
    int messageCenterY;
    boolean pendingRedraw;
    int levelShown;
    /**
     * Backdrop x offset; menu screens move it left 2 pixels per frame and wrap it by bgWrap, the
     * backdrop width.
     */
    int bgScrollX;
    int bgWrap;
    /**
     * True for the whole transition; transitioning is true only during the closing half, and
     * pendingScreen is the screen shown from the midpoint on.
     */
    boolean animating;
    int pendingScreen;
    boolean transitioning;
    boolean closing;
    /**
     * Index into texts of the message last shown; 9 is the tutorial's closing message, and closing
     * it starts level 2.
     */
    int tutorialIndex;
    /**
     * Digit at the start of the message text: 1 or 2 adds an icon line above the text, 0 adds
     * none.
     */
    int messageIcon;
    /**
     * Row of the new high-score entry, -1 when there is none; the high-score screen highlights it
     * and sweeps skids across it.
     */
    int selectedHigh = -1;
    /**
     * How much wider and taller the level map is than the backdrop; updateCamera scales the
     * backdrop offset with these.
     */
    int parallaxX;
    int parallaxY;
    /**
     * Car speed in quarter path points per frame, clamped to ±MAX_SPEED, positive toward the
     * finish. turnDir is +TURN_ACCEL while key 54 or -4 is held, -TURN_ACCEL for 52 or -3, and 0
     * after release.
     */
    int speed;
    int turnDir;
    static final int TURN_ACCEL = 4;
    static final int MAX_SPEED = 48;
    /**
     * Speed size above which smoke can start; below SLOW_SPEED a climb gives only 1 unit of speed
     * per frame.
     */
    static final int SMOKE_SPEED = 40;
    static final int SLOW_SPEED = 20;
    /**
     * The car's position as an index into pathPoints, held between startIndex and finishIndex - 1
     * by updateGame.
     */
    int playerIndex;
    /**
     * Number of points in the built path; buildPath leaves startIndex and finishIndex eight points
     * back from the end of the start and finish cells.
     */
    int pathLength;
    int startIndex;
    int finishIndex;
    /**
     * Passengers left: 3 at each start, and at 0 the car crashes.
     */
    int lives;
    /**
     * Per level, as read by buildPath and updateGame: bytes 0 and 1 the start cell, 2 and 3 the
     * finish cell, 4 and 5 the column and row where path building begins, and byte 6 choosing
     * between the two finish animation sets.
     */
    byte[][] levelInfo;
    /**
     * Each point is x and y in map pixels and a slope that is added to speed as the car passes it.
     */
    short[][] pathPoints; // 转折点
    // 车身与车厢的碰撞框偏移
    static final int CAR_LEFT = -4;
    static final int CAR_TOP = -4;
    static final int CAR_RIGHT = 3;
    static final int CAR_BOTTOM = 10;
    static final int CABIN_LEFT = -10;
    static final int CABIN_TOP = 11;
    static final int CABIN_RIGHT = 10;
    static final int CABIN_BOTTOM = 24;
    /**
     * Set when the last passenger is lost; updateGame then runs only the crash popup.
     */
    boolean crashed;
    boolean panelOpen;
    boolean highScoreEntered;
    /**
     * True once the results are complete and baked into imgFrame; only then does the panel accept
     * -6 and -7.
     */
    boolean endOpen;
    /**
     * Frames since a crash; the crash popup opens at 20. Reaching the finish sets it to 0, and
     * onLevelWon sets it straight to 20.
     */
    int popTimer;
    /**
     * Eight shot directions as x and y movement per frame plus the sprite frame; axis shots move 4
     * and diagonal shots 3 on each axis, about 4.24 per frame.
     */
    int[][] spawnPattern = {{0, -4, 5}, {-3, -3, 4}, {-4, 0, 10}, {-3, 3, 8}, {0, 4, 7}, {3, 3, 9}, {4, 0, 11}, {3, -3, 6}};
    int hitIndex;
    /**
     * Key synthesised by the current touch, 100 while no touch is active; while set, keyPressed
     * and keyReleased ignore real keys.
     */
    int pressedKey = 100;
    int menuRowSel;
    boolean actionPending;
    boolean actionPending2;
    int[][] menuTransitions = {{21, 6, 16, 0, 17}, {16, 11, 17, 1, 18}, {17, 10, 18, 2, 19}, {18, 9, 19, 3, 20}, {19, 8, 20, 4, 21},
            {20, 7, 21, 5, 16}, {21, 6, 16, 12, 22}, {16, 15, 22, 13, 18}, {22, 14, 18, 2, 19}, {18, 9, 19, 3, 20},
            {19, 8, 20, 4, 21}, {20, 7, 21, 5, 16}};
    /**
     * debugMode skips the physics so each key press moves the car one point, and invincible makes
     * loseLife return at once; drawGame prints a note for each.
     */
    boolean debugMode;
    boolean invincible;
    /**
     * Offscreen buffer sized from grid; drawing into graphics keeps a snapshot used by transitions
     * and popups, and draw code compares g with graphics to leave live-only effects out of it.
     */
    Image imgFrame;
    Graphics graphics;
    short[][] grid;
    short[][] tempCells;
    TileMap mapMain; //摄像机地图(子弹需要使用到)
    TileMap mapOverlay;
    TileMap backMap;
    /**
     * Frames since the last transition ended; it drives the clock, cursor wobble and firework
     * timing.
     */
    int frameCounter;
    /**
     * True while initGame runs: the camera snaps to its target and music is held off.
     */
    boolean loading;
    int selectedIndex;
    int progressBar;
    static final int PROGRESS_MAX = 120;
    Image imgLogoMobil;
    Image imgLogoSp;
    Image imgLogoCp;
    /**
     * Splash sequence: three logos in turn, each shown at least splashDelay ms, then menuReady
     * once the menu transition reaches its midpoint.
     */
    boolean showSplash1;
    boolean showSplash2;
    boolean showSplash3;
    boolean menuReady;
    boolean startTimeSet;
    int splashDelay = 1200;
    boolean assetsLoaded;
    long splashStartMs;
    boolean menuOpened;
    /**
     * initGame frees the logos and loads the shared game data only while this is set, the first
     * time it runs.
     */
    boolean needsLoad;
    Font font;
    Thread thread;
    DirectGraphics dg;
    Random rnd;
    final int stateMenu = 0;
    final int stateScores = 1;
    final int stateLevelSelect = 2;
    final int stateHelp = 3;
    final int stateAbout = 4;
    final int statePause = 5;
    final int stateCode = 6;
    final int stateLoading = 7;
    final int stateGame = 8;
    final int stateMessage = 9;
    /**
     * Current screen id; returnScreen is where code entry, scores, help and about go back to, and
     * lastScreen is the screen the pause menu resumes.
     */
    int screen;
    int returnScreen;
    int lastScreen;
    /**
     * Target frame time in ms; transitions run at half of it.
     */
    int frameDelay;
    XConnection midlet;
    boolean paused;
    boolean running;
    /**
     * Clip that drawRegion applies before each draw; callers narrow it to a list band or popup and
     * set it back to the full screen afterwards.
     */
    int clipX;
    int clipY;
    /**
     * Logical screen fixed at 240 by 320; paint greys any larger display area outside it.
     */
    final int screenWidth;
    final int screenHeight;
    int clipWidth;
    int clipHeight;
    /**
     * Key latch: keyPressed stores pendingKey and sets keyHeld, handleKey acts once and sets
     * keyBusy, keyReleased sets keyPendingRelease, and run calls resetInput after that frame's
     * update; pendingKey 1000 means no key.
     */
    boolean keyPendingRelease;
    volatile boolean keyHeld;
    int pendingKey;
    boolean keyBusy;
    /**
     * musicOn is 0 for off and 80 for on and is saved at index 0 of the record; playingMidi is the
     * track last started, -1 when none is playing.
     */
    Player player;
    private int musicOn;
    int playingMidi;

    /**
     * Fixes the logical screen at 240 by 320, lays out the main-menu list and starts the frame
     * thread; all other resources load in stages from updateSplash while the logos show.
     */
    public GameCanvas(XConnection connection) {
        screen = stateMenu;
        frameDelay = 80;
        running = true;
        pendingKey = 1000;
        playingMidi = -1;
        setFullScreenMode(true);
        midlet = connection;
        clipWidth = 240;
        screenWidth = 240;
        clipHeight = 320;
        screenHeight = 320;
        font = Font.getFont(0, 0, 8);
        listTop = 100;
        tileSize = 25;
        // Space kept below the list. Four rows fit: (320 - 100 - 50) / 38 = 4, so the list top
        // becomes 100 + (170 - 128 - 18) / 2 = 112.
        int bottomAvail = 50;
        visibleRows = (screenHeight - listTop - bottomAvail) / (rowHeight + rowGap);
        // With two or fewer rows one more row is added, taking its room from the space below.
        if (visibleRows <= 2) {
            visibleRows++;
            bottomAvail -= rowGap + rowHeight;
        }
        int top = listTop + (screenHeight - listTop - bottomAvail - visibleRows * rowHeight - rowGap * (visibleRows - 1)) / 2;
        listY = top;
        listYTarget = top;
        listTop = top;
        needsLoad = true;
        showSplash1 = true;
        imgLogoMobil = XConnection.loadImageFile("logo_mobil.png");
        new Thread(this).start();
    }

    // 牛顿法计算平方根
    public final int isqrt(int value) {
        // Newton iteration from the guess (value / 2 + 2) / 2, stopping when two guesses differ by
        // at most 1. For 100 the guesses are 26, 14, 10, 10 and it returns 10; for 99 they are 25,
        // 14, 10, 9 and it returns 9.
        int diff = 10;
        int guess = (value / 2 + 2) / 2;
        while (diff > 1 || diff < -1) {
            int next = (guess + value / guess) / 2;
            diff = guess - next;
            guess = next;
        }
        return guess;
    }

    // 分阶段加载资源
    void loadScreen(int type) {
        // Stage 0 runs during the first logo, stage 1 during the second and any other value during
        // the third; updateSplash calls each once in that order, and later stages use objects made
        // by earlier ones, such as imgFont and the high-score arrays.
        if (type < 1) {
            // Tile grid one cell larger than the screen each way: 14 rows by 11 columns of 25
            // pixels, making imgFrame 275 by 350.
            grid = new short[(screenHeight + (tileSize - 1)) / tileSize + 1][(screenWidth + (tileSize - 1)) / tileSize + 1];
            imgFrame = Image.createImage(grid[0].length * tileSize, grid.length * tileSize);
            graphics = imgFrame.getGraphics();
            imgFont = XConnection.loadImage("gameFontImg");
            imgTitle = XConnection.loadImageFile("gameName_" + screenWidth + ".png");
            animSteps = 8;
            scrollStepX = screenWidth / animSteps / 2;
            scrollStepY = screenHeight / animSteps / 2;
            rnd = new Random();
            highScores = new int[10][4];
            codeDigits = new int[3];
            // Index 1 of the saved record is the unlocked-level count; 0 means no progress has
            // been saved yet.
            int[] array = XConnection.bytesToInts(XConnection.readRecord("LANCHE2"), 2);
            // Music starts off here; the title prompt sets musicOn with -6 or -7.
            musicOn = 0;
            unlockedLevels = array[1];
            int i, j;
            if (unlockedLevels == 0) {
                // 首次运行，生成默认高分榜
                unlockedLevels = 2000;
                // Default table: rank 10 scores 2000, rising by 2000 to 20000 at rank 1, all code
                // values 53; the counter then goes back to 1 unlocked level.
                for (i = 9; i >= 0; i--) {
                    highScores[i][0] = highScores[i][1] = highScores[i][2] = 53;
                    highScores[i][3] = unlockedLevels;
                    unlockedLevels += 2000;
                }
                unlockedLevels = 1;
                codeDigits[0] = codeDigits[1] = codeDigits[2] = 53;
            } else {
                // Reread as the full 45 ints in the layout saveProgress writes: the code values at
                // 2..4, then for each rank three code values and the score.
                array = XConnection.bytesToInts(XConnection.readRecord("LANCHE2"), 45);
                codeDigits[0] = array[2];
                codeDigits[1] = array[3];
                codeDigits[2] = array[4];
                i = 5;
                for (j = 0; j < 10; j++) {
                    highScores[j][0] = array[i++];
                    highScores[j][1] = array[i++];
                    highScores[j][2] = array[i++];
                    highScores[j][3] = array[i++];
                }
            }
        }
        else if (type < 2) {
            initMusic(0);
            textPages = new String[2][];
            // Wrap width keeps a margin inside the panel: 240 - 62 = 178 pixels on this screen.
            int w = 42;
            if (screenWidth == 240) {
                w = 62;
            }
            textPages[0] = XConnection.wrapText(texts[0], screenWidth - w, 0, font);
            textPages[1] = XConnection.wrapText(texts[1], screenWidth - w, 0, font);
            levelCols = (screenWidth - 32) / 30;
            levelRows = (LEVEL_COUNT + levelCols - 1) / levelCols;
            // If the grid is taller than the panel area of screenHeight - 94, only as many
            // 30-pixel rows as fit are shown and the rest scroll.
            if (levelRows * 30 > screenHeight - 64 - 30) {
                visibleLevelRows = (screenHeight - 64 - 30) / 30;
            } else {
                visibleLevelRows = levelRows;
            }
            backMap = new TileMap(XConnection.loadImage("mapImg_" + mapIndex), XConnection.readShorts("/mapBack_" + mapIndex, 0), tileSize, tileSize, this);
            bgWrap = backMap.mapPixelW;
            // The backdrop rests on the bottom of the screen.
            backMap.offsetY = screenHeight - backMap.mapPixelH;
        }
        else {
            menuSprite = new Animator(this, XConnection.loadImage("menuFontImg"), XConnection.readShorts("/menuData", 0)[0], XConnection.readShorts("/menuData", 1), null);
            uiSprite = new Animator(this, imgFont, XConnection.readShorts("/menuData", 2)[0], XConnection.readShorts("/menuData", 3), XConnection.readShorts("/menuData", 4));
            // frameMap entries are stored as shorts; masking with 255 keeps an unsigned 0..255
            // frame index, the same masking loadGameData applies.
            int k = uiSprite.frameMap.length;
            while (--k >= 0) {
                int m = uiSprite.frameMap[k].length;
                while (--m >= 0) {
                    uiSprite.frameMap[k][m] &= 255;
                }
            }
            uiSprite.play(16);

            // iconSprite shares uiSprite's image and tables but keeps its own playback state, so
            // the two animate separately.
            iconSprite = new Animator(this, imgFont, uiSprite.tiles, uiSprite.frames, uiSprite.frameMap);
            levelInfo = XConnection.readBytes("/menuData", 5);
            paletteMap = new short[240];
            short[] remap = XConnection.readShorts("/menuData", 6)[0];
            // Values from 64 up are reached only through the remap list; other entries above 63
            // stay 0.
            for (short s = 63; s >= 0; s--) {
                paletteMap[s] = s;
            }
            for (short s = 0; s < remap.length; s++) {
                paletteMap[remap[s]] = (short) (64 + s);
            }
            // Pieces must be read before buildRotations, and buildRotations must finish before any
            // buildPath uses pieceShapes.
            rawPieces = new byte[64][][];
            for (int idx = 0; idx < rawPieces.length; idx++) {
                rawPieces[idx] = XConnection.readBytes("/menuData", 7 + idx);
            }
            buildRotations();
            System.gc();
            // updateSplash waits for this flag before leaving the third logo.
            assetsLoaded = true;
        }
    }

    // 绘制循环背景
    void drawScene(Graphics g, int offset) {
        // Draws the backdrop twice, the second copy one map width further right, so the wrap seam
        // of an offset between -bgWrap and 0 stays covered; the offset is also stored in
        // bgScrollX.
        backMap.offsetX = bgScrollX = offset;
        backMap.draw(g, true);
        backMap.offsetX += backMap.mapPixelW;
        backMap.draw(g, true);
    }

    // 启动加载线程
    void startLoader() {
        // Runs the loader thread for the loading screen; updateLoad sets thread back to null once
        // loading ends, so the next load starts a new one.
        thread = new LoaderThread(this);
        thread.start();
    }

    // 进入游戏
    void initGame() {
        // Prepares a level for play. step records how far it got and is printed with any
        // exception, which is caught here so the frame thread keeps running. Shared data loads
        // once, the backdrop reloads only when the map index changes and maps and path only when
        // the level changes, so a retry mainly resets the car, timers, objects and pools.
        int step = 0;
        try {
            loading = true;
            stopMusic();
            System.gc();
            // Releases any held key so the new level does not start with an old key still acting.
            keyReleased(pendingKey);
            if (level < 1) {
                level = 1;
            }
            levelShown = level;
            step = 1;
            if (needsLoad) {
                imgLogoCp = imgLogoSp = imgLogoMobil = null;
                System.gc();
                // Results layout on 240 by 320: a 208-pixel panel, panelTopY 88 and rowSpacing
                // (320 - 88 - 56 - 16 - 64) / 3 + 16 = 48, capped at 35, which recentres panelTopY
                // to (320 - 156) / 2 + 28 = 110.
                panelMaxW = panelMaxH = (screenHeight > screenWidth ? screenWidth : screenHeight) - 32;
                panelTopY = (screenHeight - panelMaxH) / 2 + 32;
                rowSpacing = (screenHeight - panelTopY - (screenHeight - panelMaxH) / 2 - 16 - 64) / 3;
                rowSpacing += 16;
                if (rowSpacing > 35) {
                    rowSpacing = 35;
                    panelTopY = (screenHeight - (rowSpacing * 4 + 16) >> 1) + 28;
                }
                loadGameData();
                step = 11;
                int idxOuter = 0, idxInner = 0, k;
                // One-time pass over every level's object records that changes levelData in place
                // before any Actor is built from it.
                for (int i = levelData.length - 1; i >= 0; i--) { //关卡
                    k = levelData[i].length / 7 - 1;
                    for (int j = k; j >= 0; j--) { //物品
                        // A kind-11 record takes field 5 from another kind-11 record that has the
                        // same field 6 and a field 5 exactly one less.
                        if (levelData[i][j * 7 + 0] == 11) {
                            for (idxOuter = k; idxOuter >= 0; idxOuter--) {
                                if (levelData[i][idxOuter * 7 + 0] == 11 && levelData[i][j * 7 + 6] == levelData[i][idxOuter * 7 + 6]
                                        && levelData[i][j * 7 + 5] == levelData[i][idxOuter * 7 + 5] + 1) {
                                    levelData[i][j * 7 + 5] = levelData[i][idxOuter * 7 + 5];
                                    break;
                                }
                            }
                        }
                        // Record j is then swapped with each record at or before it whose kind and
                        // field 1 are both 0; since objects follow record order, this changes
                        // their update and paint order.
                        for (idxOuter = j; idxOuter >= 0; idxOuter--) {
                            if (levelData[i][idxOuter * 7 + 0] == 0 && levelData[i][idxOuter * 7 + 1] == 0) { //路灯优先
                                for (idxInner = 0; idxInner < 7; idxInner++) {
                                    byte temp = levelData[i][idxOuter * 7 + idxInner];
                                    levelData[i][idxOuter * 7 + idxInner] = levelData[i][j * 7 + idxInner];
                                    levelData[i][j * 7 + idxInner] = temp;
                                }
                            }
                        }
                    }
                }
                imgMapSprites = XConnection.loadImage("guiDaoImg");
                needsLoad = false;
            }
            step = 2;
            turnDir = 0;
            playerIndex = 0;
            speed = 0;
            tutorialIndex = 0;
            // All per-attempt flags are cleared, including closing, so the tutorial starts over on
            // a retry; tutorialRight is armed for level 1.
            panelOpen = crashed = smokeVisible = carStarted = highScoreEntered = endOpen = tutorialLeft = closing = false;
            if (level == 1) {
                tutorialRight = true;
            }
            projectiles = null;
            projectileSprite = null;
            hazardState = null;
            hazardSprites = null;
            // A fresh firework pool each attempt; the shot and hazard pools are rebuilt below only
            // when the level has the matching object kinds.
            particles = new int[200][6];
            objects = null;
            int k, objectCount;
            step = 3;
            int newMapIndex = 3;
            // Backdrop per level: level 1 uses 3, levels 2-5 use 0, 6-9 use 1, 10-13 use 2, 14-17
            // use 3, and 18-21 wrap back to 0.
            if (level > 1) {
                newMapIndex = (level - 2) / 4 % 4;
            }
            if (newMapIndex != mapIndex || backMap == null) {
                backMap = null;
                System.gc();
                mapIndex = newMapIndex;
                backMap = new TileMap(XConnection.loadImage("mapImg_" + mapIndex), XConnection.readShorts("/mapBack_" + mapIndex, 0), tileSize, tileSize, this);
            }
            step = 31;
            // Old maps are dropped and gc requested before the new ones are read, so both sets are
            // not held at once.
            if (level != loadedLevel) {
                pathIndexGrid = null;
                pathPoints = null;
                mapOverlay = null;
                mapMain = null;
                System.gc();
                loadedLevel = level;
                short[][] cells1Local = XConnection.readShorts("/mapData_" + level, 0);
                step = 311;
                short[][] cells2Local = XConnection.readShorts("/mapData_" + level, 1);
                step = 312;
                // Both layers use 16-pixel cells and the track image, and buildPath reads track
                // pieces from both.
                mapMain = new TileMap(imgMapSprites, cells1Local, 16, 16, this);
                step = 313;
                mapOverlay = new TileMap(imgMapSprites, cells2Local, 16, 16, this);
                // The size difference between level map and backdrop drives the parallax in
                // updateCamera.
                parallaxX = mapMain.mapPixelW - backMap.mapPixelW;
                parallaxY = mapMain.mapPixelH - backMap.mapPixelH;
                step = 314;
                buildPath();
            }
            step = 315;
            objectCount = levelData[level - 1].length / 7; //物品数量
            if (gameImgs == null) {
                gameImgs = new Image[17];
                for (k = 0; k < gameImgs.length; k++) {
                    gameImgs[k] = XConnection.loadImage("gameImg" + k);
                }
            }
            step = 22;
            // The car and smoke share type 13's data and the skids use type 14; they are built
            // once and reused on later levels.
            if (carSprite == null) {
                carSprite = new Animator(this, gameImgs[13], tileData[13], frameData[13], frameMapData[13]);
                smokeSprite = new Animator(this, gameImgs[13], tileData[13], frameData[13], frameMapData[13]);
                skidSprites = new Animator[10];
                for (k = 0; k < skidSprites.length; k++) {
                    skidSprites[k] = new Animator(this, gameImgs[14], tileData[14], frameData[14], frameMapData[14]);
                }
            }
            skidState = new int[skidSprites.length][3];
            step = 4;
            carSprite.play(9);
            // Time, lives and position reset; updateCamera runs while loading is still true, so
            // the camera snaps to the start rather than easing there.
            timeLeft = timeLimit;
            lives = 3;
            playerIndex = startIndex;
            step = 5;
            updateCamera();
            step = 611;
            objects = new Actor[objectCount];
            for (k = 0; k < objectCount; k++) {
                objects[k] = new Actor(this, levelData[level - 1][k * 7 + 0], levelData[level - 1][k * 7 + 1], levelData[level - 1][k * 7 + 2],
                        levelData[level - 1][k * 7 + 3], levelData[level - 1][k * 7 + 4], levelData[level - 1][k * 7 + 5], levelData[level - 1][k * 7 + 6]);
            }
            step = 7;
            if (objects != null) {
                for (k = 0; k < objects.length; k++) {
                    if (objects[k] != null) {
                        if (objects[k].kind == 9) {
                            if (projectiles == null) {
                                projectiles = new int[64][8];
                                for (int k1 = 0; k1 < projectiles.length; k1++) {
                                    projectiles[k1][0] = -1;
                                }
                                // Every shot draws with the first part sprite of the first kind-9
                                // object, and only that object creates the pool.
                                projectileSprite = objects[k].parts[0];
                            }
                        }
                        else if (objects[k].kind == 5 && hazardState == null) {
                            // 21 hazard slots, each with its own Animator built from the first
                            // kind-5 object's first part, so each falling obstacle animates
                            // independently.
                            hazardState = new int[21][4];
                            for (int k1 = 0; k1 < hazardState.length; k1++) {
                                hazardState[k1][0] = -1;
                            }
                            hazardSprites = new Animator[hazardState.length];
                            for (int k1 = 0; k1 < hazardState.length; k1++) {
                                hazardSprites[k1] = new Animator(this, objects[k].parts[0].sheet, objects[k].parts[0].tiles, objects[k].parts[0].frames, objects[k].parts[0].frameMap);
                                hazardSprites[k1].play(2);
                            }
                        }
                    }
                }
            }
            step = 8;
            fallingPassengers = new int[3][4];
            for (k = 0; k < 3; k++) {
                fallingPassengers[k][0] = -1;
            }
            step = 9;
            // Prepares the game track without starting it; updateMusic starts it once loading is
            // false.
            initMusic(1);
            System.gc();
            loading = false;
        }
        catch (Exception ex) {
        	System.out.println("initGameErro=" + step);
            ex.printStackTrace();
        }
    }

    // 加载游戏数据
    void loadGameData() {
        // Called once, from initGame's first run; everything it reads stays in memory for all
        // later levels.
        int count = 17;
        tileData = new short[count][];
        hitboxes = new short[count][][];
        frameData = new short[count][][];
        frameMapData = new short[count][][];
        for (int type = 0; type < count; type++) {
            // Each of the 17 object types has four resources at type*4: tiles, hitboxes, frames
            // and frame maps. The level records follow at index 68.
            tileData[type] = XConnection.readShorts("/gameData", type * 4)[0];
            short[] hitboxData = XConnection.readShorts("/gameData", type * 4 + 1)[0];
            frameData[type] = XConnection.readShorts("/gameData", type * 4 + 2);
            frameMapData[type] = XConnection.readShorts("/gameData", type * 4 + 3);
            // Hitbox data holds 8 shorts per frame and only the first four are kept; frame 2 of a
            // type reads shorts 16..19.
            int numFrames = frameData[type].length;
            hitboxes[type] = new short[numFrames][4];
            for (int idx = numFrames - 1; idx >= 0; idx--) {
                hitboxes[type][idx][0] = hitboxData[idx * 8 + 0];
                hitboxes[type][idx][1] = hitboxData[idx * 8 + 1];
                hitboxes[type][idx][2] = hitboxData[idx * 8 + 2];
                hitboxes[type][idx][3] = hitboxData[idx * 8 + 3];
            }
            // Same low-byte masking as for uiSprite, so frameMap values index hitboxes directly.
            int rowIdx = frameMapData[type].length;
            while (--rowIdx >= 0) {
                int colIdx = frameMapData[type][rowIdx].length;
                while (--colIdx >= 0) {
                    frameMapData[type][rowIdx][colIdx] &= 255;
                }
            }
        }
        levelData = XConnection.readBytes("/gameData", count * 4 + 0);
    }

    // 由原始轨道块生成三种镜像/旋转变体
    void buildRotations() {
        // Fills pieceShapes with four blocks of 64. Piece src sits at row src / 8, column src % 8
        // of an 8 by 8 sheet, and each variant is stored at the place the piece takes on the
        // mirrored or rotated sheet: src 10, at row 1 and column 2, gives 77, 181 and 242.
        int length = rawPieces.length;
        pieceShapes = new byte[length * 4][][];
        int rows = 8;
        int cols = 8;
        for (int src = 0; src < length; src++) {
            int len = rawPieces[src].length;
            // An empty piece leaves all four of its slots null, and the source slot keeps the very
            // arrays of rawPieces.
            if (len != 0 && rawPieces[src][0].length != 0) {
                // The source slot holds the same arrays as rawPieces.
                pieceShapes[src] = rawPieces[src];
                int dst;
                // 水平翻转
                dst = length + src / cols * cols + (cols - 1 - src % cols);
                pieceShapes[dst] = new byte[len][3];
                // Mirroring across a 16-pixel cell turns x into 15 - x; y and the slope keep their
                // values.
                for (int k = 0; k < len; k++) {
                    pieceShapes[dst][k][0] = (byte) (15 - pieceShapes[src][k][0]);
                    pieceShapes[dst][k][1] = pieceShapes[src][k][1];
                    pieceShapes[dst][k][2] = pieceShapes[src][k][2];
                }
                // 旋转180
                int rotated = length * 2 + (rows - 1 - src / cols) * cols + (cols - 1 - src % cols);
                pieceShapes[rotated] = new byte[len][3];
                // Rotation mirrors both axes and negates the slope, keeping point order.
                for (int k = 0; k < len; k++) {
                    pieceShapes[rotated][k][0] = (byte) (15 - pieceShapes[src][k][0]);
                    pieceShapes[rotated][k][1] = (byte) (15 - pieceShapes[src][k][1]);
                    pieceShapes[rotated][k][2] = (byte) (pieceShapes[src][k][2] * -1);
                }
                // 垂直翻转
                dst = length * 3 + (rows - 1 - src / cols) * cols + src % cols;
                pieceShapes[dst] = new byte[len][3];
                // The vertical mirror flips y and negates the slope while x is unchanged.
                for (int k3 = 0; k3 < len; k3++) {
                    pieceShapes[dst][k3][0] = pieceShapes[src][k3][0];
                    pieceShapes[dst][k3][1] = (byte) (15 - pieceShapes[src][k3][1]);
                    pieceShapes[dst][k3][2] = (byte) (pieceShapes[src][k3][2] * -1);
                }
            }
        }
    }

    // 生成路径
    void buildPath() {
        // Builds the level track as one ordered point list. It starts with the piece in the cell
        // given by levelInfo bytes 4 and 5 and then keeps appending the neighbouring piece, from
        // either layer, whose first or last point is closest to the current last point, reversing
        // pieces joined by their last point. The list is sized from all track cells and stops
        // early when no neighbour joins.
        pathLength = 0;
        int idx, j;
        short pathPieceId;
        // Upper bound for the list: the point counts of every track cell in both layers added
        // together.
        for (int i = mapMain.cells.length - 1; i >= 0; i--) {
            for (j = mapMain.cells[0].length - 1; j >= 0; j--) {
                if (pieceShapes[mapMain.cells[i][j]] != null) {
                    pathLength += pieceShapes[mapMain.cells[i][j]].length;
                }
                if (mapOverlay != null && pieceShapes[mapOverlay.cells[i][j]] != null) {
                    pathLength += pieceShapes[mapOverlay.cells[i][j]].length;
                }
            }
        }
        pathPoints = new short[pathLength][3];
        pathIndexGrid = new short[mapMain.cells.length][mapMain.cells[0].length];
        pointCount = 0;
        finishIndex = 0;
        startIndex = 0;
        curCol = levelInfo[level - 1][4];
        curRow = levelInfo[level - 1][5];
        pathPieceId = mapMain.cells[curRow][curCol];
        // No previous cell yet, so every neighbour of the first cell may be tried.
        prevCol = -1;
        prevRow = -1;
        // Starting with pathFlag false makes the first search try the overlay before the main
        // layer; afterwards the layer of the last chosen piece is tried first, which decides ties,
        // because a later match must be strictly closer.
        pathFlag = false;
        for (idx = 0; idx < pieceShapes[pathPieceId].length; pointCount++, idx++) {
            // The first piece is copied forward in map pixels: cell column times 16 plus the
            // piece's x, and the same for y.
            pathPoints[pointCount][0] = (short) ((levelInfo[level - 1][4] << 4) + pieceShapes[pathPieceId][idx][0]);
            pathPoints[pointCount][1] = (short) ((levelInfo[level - 1][5] << 4) + pieceShapes[pathPieceId][idx][1]);
            pathPoints[pointCount][2] = pieceShapes[pathPieceId][idx][2];
        }
        while (pointCount < pathLength) {
            // bestDist starts far above any real gap, then both layers search the 8 neighbours.
            pathPiece = -1;
            bestDist = 1000000;
            expandPath(pathFlag);
            expandPath(!pathFlag);
            // No neighbour joins: the path ends here and pathLength shrinks to the points actually
            // placed.
            if (pathPiece == -1) {
                pathLength = pointCount;
                break;
            }
            prevCol = curCol;
            prevRow = curRow;
            curCol = pathCol;
            curRow = pathRow;
            pixelX = curCol << 4;
            pixelY = curRow << 4;
            // Records where this cell's points will start before they are appended.
            pathIndexGrid[curRow][curCol] = (short) pointCount;
            if (pathDir == 1) {
                for (j = 0; j < pathLen; j++) {
                    pathPoints[pointCount][0] = (short) (pixelX + pieceShapes[pathPiece][j][0]);
                    pathPoints[pointCount][1] = (short) (pixelY + pieceShapes[pathPiece][j][1]);
                    pathPoints[pointCount][2] = pieceShapes[pathPiece][j][2];
                    pointCount++;
                }
            }
            else {
                // 反向接入时倒序取点并取反坡度
                for (j = pathLen - 1; j >= 0; j--) {
                    pathPoints[pointCount][0] = (short) (pixelX + pieceShapes[pathPiece][j][0]);
                    pathPoints[pointCount][1] = (short) (pixelY + pieceShapes[pathPiece][j][1]);
                    pathPoints[pointCount][2] = (short) (pieceShapes[pathPiece][j][2] * -1);
                    pointCount++;
                }
            }
            // A one-point piece takes its slope sign from the point before it: with a previous
            // slope of 3 and the piece's -2, the stored slope becomes 2; with a previous slope of
            // 0 or less it is made 0 or negative.
            if (pathLen == 1) {
                if (pathPoints[pointCount - 2][2] > 0) {
                    pathPoints[pointCount - 1][2] = (short) (pathPoints[pointCount - 1][2] > 0 ? pathPoints[pointCount - 1][2] : pathPoints[pointCount - 1][2] * -1);
                }
                else {
                    pathPoints[pointCount - 1][2] = (short) (pathPoints[pointCount - 1][2] < 0 ? pathPoints[pointCount - 1][2] : pathPoints[pointCount - 1][2] * -1);
                }
            }
            // startIndex and finishIndex are set to the index just past the matching cell's
            // points; a cell that is both start and finish only sets startIndex.
            if (curCol == levelInfo[level - 1][0] && curRow == levelInfo[level - 1][1]) { //起点
                startIndex = pointCount;
            }
            else if (curCol == levelInfo[level - 1][2] && curRow == levelInfo[level - 1][3]) { //终点
                finishIndex = pointCount;
            }
        }
        // Both move eight points back: for a finish cell whose last point is index 400,
        // finishIndex becomes 393 and the car stops at 392.
        startIndex -= 8;
        finishIndex -= 8;
    }

    // 查找相邻接轨道块
    void expandPath(boolean firstPath) {
        // Tries the eight cells around curCol and curRow, column by column from the left, against
        // the last placed point, and stops trying once a match within squared distance 2 is held.
        // bestDist carries across both calls, so the second layer only wins when strictly closer.
        if (bestDist > 2) {
            tryTile(curCol - 1, curRow - 1, pointCount - 1, firstPath);
        }
        if (bestDist > 2) {
            tryTile(curCol - 1, curRow, pointCount - 1, firstPath);
        }
        if (bestDist > 2) {
            tryTile(curCol - 1, curRow + 1, pointCount - 1, firstPath);
        }
        if (bestDist > 2) {
            tryTile(curCol, curRow - 1, pointCount - 1, firstPath);
        }
        if (bestDist > 2) {
            tryTile(curCol, curRow + 1, pointCount - 1, firstPath);
        }
        if (bestDist > 2) {
            tryTile(curCol + 1, curRow - 1, pointCount - 1, firstPath);
        }
        if (bestDist > 2) {
            tryTile(curCol + 1, curRow, pointCount - 1, firstPath);
        }
        if (bestDist > 2) {
            tryTile(curCol + 1, curRow + 1, pointCount - 1, firstPath);
        }
    }

    // 尝试轨道块
    void tryTile(int col, int row, int pathIdx, boolean firstPath) {
        // Skips cells outside the map and the cell just left, then takes the piece from the main
        // layer or, for the second search, from the overlay; cells without a shape are ignored.
        if (col < 0 || col >= mapMain.cells[0].length || row < 0 || row >= mapMain.cells.length || prevCol == col && prevRow == row) {
            return;
        }
        if (firstPath) {
            cellRef = mapMain.cells[row][col];
        }
        else {
            if (mapOverlay == null) {
                return;
            }
            cellRef = mapOverlay.cells[row][col];
        }
        if (pieceShapes[cellRef] == null) {
            return;
        }
        measurePiece(col, row, cellRef, pathIdx, firstPath);
    }

    // 测量路径块距离
    void measurePiece(int col, int row, int pieceId, int pathIdx, boolean firstPath) {
        // Compares the current last point with the piece's first and last points, both moved into
        // map pixels by the cell origin, and keeps whichever beats bestDist, forward for the first
        // point and reversed for the last. Example: last point (47, 20) and a piece in column 3,
        // row 1 whose first point is (0, 4) give (47 - 48)² + (20 - 20)² = 1, a forward match.
        if (pieceShapes[pieceId] == null) {
            return;
        }
        pieceLen = pieceShapes[pieceId].length;
        if (pieceLen > 0) {
            // 路块首点与当前末点的距离
            distSq = (pathPoints[pathIdx][0] - pieceShapes[pieceId][0][0] - (col << 4)) * (pathPoints[pathIdx][0] - pieceShapes[pieceId][0][0] - (col << 4))
                    + (pathPoints[pathIdx][1] - pieceShapes[pieceId][0][1] - (row << 4)) * (pathPoints[pathIdx][1] - pieceShapes[pieceId][0][1] - (row << 4));
            if (distSq < bestDist) {
                bestDist = distSq;
                pathPiece = pieceId;
                pathDir = 1;
                pathCol = col;
                pathRow = row;
                pathLen = pieceLen;
                pathFlag = firstPath;
            }
            // A first point within squared distance 2 counts as a direct join, so the piece's far
            // end is not measured.
            if (distSq < 3) {
                return;
            }
            // 路块末点与当前末点的距离
            distSq = (pathPoints[pathIdx][0] - pieceShapes[pieceId][pieceLen - 1][0] - (col << 4)) * (pathPoints[pathIdx][0] - pieceShapes[pieceId][pieceLen - 1][0] - (col << 4))
                    + (pathPoints[pathIdx][1] - pieceShapes[pieceId][pieceLen - 1][1] - (row << 4)) * (pathPoints[pathIdx][1] - pieceShapes[pieceId][pieceLen - 1][1] - (row << 4));
            if (distSq < bestDist) {
                bestDist = distSq;
                pathPiece = pieceId;
                pathDir = -1;
                pathCol = col;
                pathRow = row;
                pathLen = pieceLen;
                pathFlag = firstPath;
            }
        }
    }
    
    // 绘图
    protected void paint(Graphics g) {
        // During a transition the snapshot in imgFrame is shown with black outlines drawn every 2
        // pixels from the edge inward to frameInsetX, so the border closes toward the centre and
        // opens again.
        if (animating) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(imgFrame, 0, 0, 0);
            g.setColor(0);
            for (int i1 = 0; i1 <= frameInsetX; i1 += 2) {
                g.drawRect(i1, i1, screenWidth - i1 * 2, screenHeight - i1 * 2);
            }
            // At the midpoint of a transition into the game, the loading caption with levelShown
            // is drawn over the snapshot.
            if (animFrame == animSteps && transitioning && screen == stateGame && pendingScreen == stateGame) {
                g.setFont(font);
                XConnection.drawOutlinedText(g, "加载第[" + levelShown + "]关", 0xFFFFFF, 0x808080, screenWidth >> 1, (screenHeight >> 1) - 10, 17, 2);
            }
        }
        else {
            drawScreen(g, screen);
        }
        // The pause overlay is drawn over whichever screen is current.
        if (paused) {
            g.setFont(font);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFBB00);
            g.fillRoundRect(screenWidth - 120 >> 1, screenHeight - 70 >> 1, 120, 70, 20, 20);
            g.setColor(0);
            g.fillRoundRect((screenWidth - 120 >> 1) + 1, (screenHeight - 70 >> 1) + 1, 118, 68, 20, 20);
            g.setColor(0xFFFFFF);
            g.drawString("游戏暂停中", screenWidth >> 1, (screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("按右软键继续", screenWidth >> 1, (screenHeight >> 1) + 5, Graphics.HCENTER | Graphics.TOP);
        }
        if (screenHeight == 204) {
            g.setClip(0, 0, 176, 205);
            g.setColor(0);
            g.drawLine(0, 204, 176, 204);
        }
        // On a display larger than the 240 by 320 area, the space to the right and below is filled
        // grey.
        int width = getWidth();
        if (screenWidth < width) {
            g.setClip(0, 0, 320, 320);
            g.setColor(128, 128, 128);
            int height = getHeight();
            g.fillRect(screenWidth, 0, width - screenWidth, height);
            g.fillRect(0, screenHeight, screenWidth, height - screenHeight);
            g.setFont(font);
        }
    }

    // 绘屏
    void drawScreen(Graphics g, int screenId) {
        // Each screen draws only from its own state; the message screen draws the game first and
        // the box over it.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        switch (screenId) {
            case stateMenu:
                drawSplash(g);
                break;
            case stateHelp:
            case stateAbout:
                int offset = 16;
                if (screenWidth == 240) {
                    offset = 26;
                }
                drawTextPanel(g, offset, 70, screenHeight - 80 - 40, 22, textLines);
                break;
            case statePause:
                drawMenuList(g);
                break;
            case stateGame:
                drawGame(g);
                break;
            case stateScores:
                drawHighScores(g);
                break;
            case stateLevelSelect:
                drawLevelSelect(g);
                break;
            case stateCode:
                drawCodeEntry(g);
                break;
            case stateMessage:
                drawGame(g);
                drawMessage(g);
                break;
            case stateLoading:
                drawProgress(g);
                break;
            default:
                break;
        }
    }

    // 绘启动界面与主菜单
    void drawSplash(Graphics g) {
        // The first call starts the splash timer, so the first logo's delay counts from its first
        // paint.
        if (!startTimeSet) {
            splashStartMs = System.currentTimeMillis();
            startTimeSet = true;
        }
        // White fill until menuReady; after that the backdrop covers the screen.
        if (!menuReady) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 320, 320);
        }
        if (showSplash1) {
            g.drawImage(imgLogoMobil, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (showSplash2) {
            g.drawImage(imgLogoSp, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (showSplash3) {
            g.drawImage(imgLogoCp, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (menuReady) {
            drawScene(g, bgScrollX);
            g.setClip(0, 0, screenWidth, screenHeight);
            // The title moves up from y 64 to y 24 once the menu list is open.
            if (menuOpened) {
                g.drawImage(imgTitle, screenWidth >> 1, 24, Graphics.HCENTER | Graphics.TOP);
            }
            else {
                g.drawImage(imgTitle, screenWidth >> 1, 64, Graphics.HCENTER | Graphics.TOP);
            }
            if (exitConfirm) {
                iconSprite.drawFrame(g, screenWidth >> 1, screenHeight - 20, 85);
                iconSprite.drawFrame(g, 2, screenHeight - 2, 116);
                iconSprite.drawFrame(g, screenWidth - 2, screenHeight - 2, 117);
            }
            else if (menuOpened) {
                // 列表平滑滚动到目标位置
                if (listYTarget < listY) {
                    // The drawn position closes half its gap to listY each frame in either
                    // direction and snaps once within 1 pixel; scrolling down one row from 112 to
                    // 74 draws 93, 84, 79, 77, 76 and then 74.
                    listYTarget += (listY - listYTarget) / 2;
                    if (listYTarget - listY >= -1 && listYTarget - listY <= 1) {
                        listYTarget = listY;
                    }
                }
                else if (listYTarget > listY) {
                    listYTarget -= (listYTarget - listY) / 2;
                    if (listYTarget - listY >= -1 && listYTarget - listY <= 1) {
                        listYTarget = listY;
                    }
                }
                // Rows are clipped to the list band through drawRegion's clip fields; the loop
                // draws one row beyond the visible ones below, and one above while the list is
                // still moving up, so rows slide in instead of appearing.
                clipY = listTop - rowGap;
                clipHeight = visibleRows * rowHeight + (visibleRows + 1) * rowGap;
                // Row 1 of mainMenuItems, used while music is off, differs only in the music
                // entry's frame.
                int menuOffset = musicOn == 0 ? 1 : 0;
                for (int row = scrollIndex - (listYTarget > listY ? 1 : 0);
                     row < visibleRows + scrollIndex + 1 && row < mainMenuItems[0].length;
                     row++) {
                    menuSprite.drawFrame(g, screenWidth >> 1, listYTarget + row * (rowGap + rowHeight) + 16, 8);
                    if (row == selectedIndex) {
                        menuSprite.drawFrame(g, screenWidth >> 1, listYTarget + row * (rowGap + rowHeight) + 16, 7);
                    }
                    menuSprite.drawFrame(g, screenWidth >> 1, listYTarget + row * (rowGap + rowHeight) + 16, mainMenuItems[menuOffset][row]);
                }
                clipY = 0;
                clipHeight = screenHeight;
                // Arrows show when rows are hidden above or below the list.
                if (scrollIndex > 0) {
                    iconSprite.drawFrame(g, screenWidth >> 1, listTop - rowGap, 35);
                }
                if (scrollIndex + visibleRows < mainMenuItems[0].length) {
                    iconSprite.drawFrame(g, screenWidth >> 1, listTop + visibleRows * (rowGap + rowHeight), 36);
                }
            }
            else {
                iconSprite.drawFrame(g, screenWidth >> 1, screenHeight - 20, 0);
                iconSprite.drawFrame(g, 2, screenHeight - 2, 116);
                iconSprite.drawFrame(g, screenWidth - 2, screenHeight - 2, 117);
            }
        }
    }

    // 绘制暂停菜单列表
    void drawMenuList(Graphics g) {
        // Draws the pause menu centred vertically: with 7 entries 15 pixels tall and 8-pixel gaps
        // the first sits at (320 - 105 - 48) / 2 + 8 = 91 and the rest follow every 23 pixels.
        int menuType = 0;
        if (screen == statePause) {
            menuType = 1;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawFramedBox(g, 0, 0, screenWidth, screenHeight);
        int offsetY = screenHeight - 15 * secondMenuItems[menuType].length - 8 * (secondMenuItems[menuType].length - 1) >> 1;
        offsetY += 8;
        int spacing = 23;
        for (int i1 = 0; i1 < secondMenuItems[menuType].length; i1++) {
            if (i1 == selectedIndex) {
                // The cursor shifts one pixel on alternate frames.
                iconSprite.drawFrame(g, (screenWidth >> 1) - 36 - frameCounter % 2, offsetY + i1 * spacing, 40);
            }
            // The music entry shows frame 81 instead of 80 while music is off.
            if (secondMenuItems[menuType][i1] == 80 && musicOn == 0) {
                iconSprite.drawFrame(g, screenWidth >> 1, offsetY + i1 * spacing, 81);
            }
            else {
                iconSprite.drawFrame(g, screenWidth >> 1, offsetY + i1 * spacing, secondMenuItems[menuType][i1]);
            }
        }
    }

    // 绘制文本面板
    void drawTextPanel(Graphics g, int x, int y, int height, int lineHeight, String[] lines) {
        drawScene(g, bgScrollX);
        drawFramedBox(g, 16, 32, screenWidth - 32, screenHeight - 64);
        int startLine = 0;
        int endLine = lines.length - 1;
        g.setClip(0, 0, screenWidth, screenHeight);
        // Scrolling and arrows apply only when the text is taller than its band.
        if (height < lines.length * lineHeight) {
            if (textScroll < y) {
                uiSprite.drawFrame(g, screenWidth >> 1, y - 5, 35);
            }
            if (textScroll != y + height - lines.length * lineHeight - 10) {
                uiSprite.drawFrame(g, screenWidth >> 1, y + height + 5, 36);
            }
            // The scroll is advanced here in the paint, and not while paused.
            if (!paused) {
                textScroll += scrollDelta;
                if (textScroll >= y) {
                    textScroll = y;
                }
                else if (textScroll <= y + height - lines.length * lineHeight - 10) {
                    textScroll = y + height - lines.length * lineHeight - 10;
                }
            }
        }
        // Only lines that can reach the band are drawn; lines before startLine are above it and
        // lines after endLine below.
        if (textScroll < y - lineHeight) {
            startLine = (y - textScroll) / lineHeight;
        }
        if (lines.length * lineHeight + textScroll > y + height) {
            endLine = (y + height - textScroll) / lineHeight;
        }
        g.setClip(0, y, screenWidth, height);
        g.setColor(0);
        for (int i1 = startLine; i1 < endLine + 1; i1++) {
            g.drawString(lines[i1], x + 5, textScroll + i1 * lineHeight + 5, 0);
        }
        // The panel title is frame 80 plus the screen id, placed midway between the panel top and
        // the text band.
        uiSprite.drawFrame(g, screenWidth >> 1, 32 + (y - 32 >> 1), 80 + screen);
        uiSprite.drawFrame(g, screenWidth, screenHeight, 14);
    }

    // 绘制代码输入
    void drawCodeEntry(Graphics g) {
        // Draws the three code values with arrows above and below the selected one; an arrow
        // shifts 2 pixels while its key is pending.
        drawScene(g, bgScrollX);
        drawFramedBox(g, 16, 32, screenWidth - 32, screenHeight - 64);
        iconSprite.drawFrame(g, screenWidth >> 1, 48, 2);
        g.setColor(0x76A3);
        g.fillRoundRect((screenWidth >> 1) - 40, (screenHeight >> 1) - 8, 80, 16, 8, 8);
        int midY = screenHeight >> 1;
        int offsetY = 0;
        int spacing = 25;
        if (pendingKey == -1 || pendingKey == 50) {
            offsetY = -2;
        }
        iconSprite.drawFrame(g, (screenWidth >> 1) - spacing + spacing * selectedDigit, midY - 10 + offsetY, 35);
        offsetY = 0;
        if (pendingKey == -2 || pendingKey == 56) {
            offsetY = 2;
        }
        iconSprite.drawFrame(g, (screenWidth >> 1) - spacing + spacing * selectedDigit, midY + 10 + offsetY, 36);
        // Values are clipped to the 16-pixel band at the centre, so during a step the old and new
        // value slide through it.
        clipY = (screenHeight >> 1) - 8;
        clipHeight = 16;
        for (int i1 = 0; i1 < 3; i1++) {
            if (i1 == selectedDigit && digitAnim != 0) {
                // 字符滚动动画
                int charCodeNext = codeDigits[i1];
                // digitAnim also advances here, 8 pixels per paint. After a step from 53 to 54 it
                // is -16: the first paint shows 54 at midY + 16 and 53 at midY, the second 54 at
                // midY + 8 and 53 at midY - 8, and then 54 alone; the neighbour below 53 is 78.
                if (digitAnim < 0) {
                    if (--charCodeNext == 52) {
                        charCodeNext = 78;
                    }
                    iconSprite.drawFrame(g, (screenWidth >> 1) - spacing + spacing * i1, midY - digitAnim, codeDigits[i1]);
                    iconSprite.drawFrame(g, (screenWidth >> 1) - spacing + spacing * i1, midY - (16 + digitAnim), charCodeNext);
                    digitAnim += 8;
                    if (digitAnim > 0) {
                        digitAnim = 0;
                    }
                }
                else {
                    // After a step down the neighbour drawn is the previous value, the current one
                    // plus 1, with 78 followed by 53.
                    if (++charCodeNext == 79) {
                        charCodeNext = 53;
                    }
                    iconSprite.drawFrame(g, (screenWidth >> 1) - spacing + spacing * i1, midY - digitAnim, codeDigits[i1]);
                    iconSprite.drawFrame(g, (screenWidth >> 1) - spacing + spacing * i1, midY + 16 - digitAnim, charCodeNext);
                    digitAnim -= 8;
                    if (digitAnim < 0) {
                        digitAnim = 0;
                    }
                }
            }
            else {
                iconSprite.drawFrame(g, (screenWidth >> 1) - spacing + spacing * i1, midY, codeDigits[i1]);
            }
        }
        clipY = 0;
        clipHeight = screenHeight;
        uiSprite.drawFrame(g, 0, screenHeight, 16);
        uiSprite.drawFrame(g, screenWidth, screenHeight, 14);
    }

    // 绘制高分界面
    void drawHighScores(Graphics g) {
        // Fits as many 15-pixel rows with 6-pixel gaps as the panel allows: (320 - 32 - 58) / 21 =
        // 10, so the whole table shows on this screen with the first row at y 71.
        drawScene(g, bgScrollX);
        drawFramedBox(g, 16, 32, screenWidth - 32, screenHeight - 64);
        uiSprite.drawFrame(g, screenWidth, screenHeight, 14);
        int titleY = 48;
        iconSprite.drawFrame(g, screenWidth >> 1, titleY, 82);
        titleY += 10;
        int lineGap = 6;
        rowsOnPage = (screenHeight - 32 - titleY) / (15 + lineGap);
        int startY = titleY + (screenHeight - 32 - titleY - rowsOnPage * 15 - (rowsOnPage - 1) * lineGap >> 1);
        int lineStep = lineGap + 15;
        // Rank i is drawn at slot i + rowOffset, so a rowOffset of -4 starts the page at rank 5.
        for (int i1 = -rowOffset; i1 < 10 && i1 < -rowOffset + rowsOnPage; i1++) {
            if (i1 == selectedHigh) {
                g.setColor(0xEDC948);
            }
            else {
                g.setColor(0x76A3);
            }
            g.fillRoundRect(screenWidth - 130 >> 1, startY + (i1 + rowOffset) * lineStep, 130, 15, 6, 6);
            // Rank as two digits, 01 to 10.
            drawNumber(g, "" + (i1 + 1) / 10 + "" + (i1 + 1) % 10, (screenWidth >> 1) - 57, startY + (i1 + rowOffset) * lineStep + 8);
            iconSprite.drawFrame(g, (screenWidth >> 1) - 36, startY + (i1 + rowOffset) * lineStep + 8, highScores[i1][0]);
            iconSprite.drawFrame(g, (screenWidth >> 1) - 36 + 11, startY + (i1 + rowOffset) * lineStep + 8, highScores[i1][1]);
            iconSprite.drawFrame(g, (screenWidth >> 1) - 36 + 22, startY + (i1 + rowOffset) * lineStep + 8, highScores[i1][2]);
            // The score is right-aligned at 9 pixels per digit, so a five-digit score starts at
            // 120 + 65 - 45 = 140.
            drawNumber(g, "" + highScores[i1][3], (screenWidth >> 1) + 65 - ("" + highScores[i1][3]).length() * 9, startY + (i1 + rowOffset) * lineStep + 8);
        }
        if (rowsOnPage < 10) {
            if (rowOffset != 0) {
                uiSprite.drawFrame(g, screenWidth >> 1, startY, 35);
            }
            if (rowsOnPage - rowOffset < 10) {
                uiSprite.drawFrame(g, screenWidth >> 1, startY + rowsOnPage * 15 + (rowsOnPage - 1) * (lineStep - 15), 36);
            }
        }
        // Skid marks sweep across the new entry's row only on the live screen, never in the
        // offscreen snapshot.
        if (g != graphics && selectedHigh != -1) {
            for (int i2 = 0; i2 < skidState.length; i2++) {
                if (skidState[i2][2] == 1) {
                    skidSprites[i2].draw(g, skidState[i2][0], startY + (selectedHigh + rowOffset) * lineStep + 8);
                }
            }
        }
    }

    // 绘制带边框的盒子
    void drawFramedBox(Graphics g, int x, int y, int w, int h) {
        // Draws a panel: a light fill, a 16-pixel checkerboard aligned to the screen grid and
        // clipped to the inside, a three-line border and four corner sprites. For x 16, y 32, w
        // 208 and h 256 the pattern covers columns 1..13 and rows 2..17.
        g.setClip(x + 3, y + 3, w - 6, h - 6);
        g.setColor(0xA1EAFC);
        g.fillRect(x, y, w, h);
        int col0 = x / 16;
        int row0 = y / 16;
        int col1 = w / 16 + col0;
        int row1 = h / 16 + row0;
        // An edge off the 16-pixel grid adds one more column or row so the pattern reaches it.
        if (x % 16 != 0) {
            col1++;
        }
        if (w % 16 != 0) {
            col1++;
        }
        if (y % 16 != 0) {
            row1++;
        }
        if (h % 16 != 0) {
            row1++;
        }
        // 棋盘格底纹
        g.setColor(0x86E0F5);
        for (int row = row0; row < row1; row++) {
            for (int col = col0; col < col1; col++) {
                // Darker squares sit on odd columns of even rows and on even columns of odd rows.
                if (row % 2 == 0) {
                    if (col % 2 == 1) {
                        g.fillRect(col << 4, row << 4, 16, 16);
                    }
                }
                else if (col % 2 == 0) {
                    g.fillRect(col << 4, row << 4, 16, 16);
                }
            }
        }
        // The border is drawn twice, first with the top and bottom 7 pixels clipped away, then the
        // sides, so its corners stay free for the corner sprites.
        g.setClip(x, y + 7, w, h - 14);
        g.setColor(0x3399);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(0xFFFFFF);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setClip(x + 7, y, w - 14, h);
        g.setColor(0x3399);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(0xFFFFFF);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        uiSprite.drawFrame(g, x, y, 17);
        uiSprite.drawFrame(g, x + w, y, 18);
        uiSprite.drawFrame(g, x + w, y + h, 19);
        uiSprite.drawFrame(g, x, y + h, 20);
    }

    // 绘制地图关卡选择界面
    void drawLevelSelect(Graphics g) {
        // Lays out levelCols by visibleLevelRows cells of 24 pixels with equal gaps below a
        // 30-pixel title band. On 240 by 320 the gaps are 64 / 7 = 9 and 130 / 5 = 26, the first
        // cell is at (25, 88), and cells then step 33 across and 50 down.
        drawScene(g, bgScrollX);
        drawFramedBox(g, 16, 32, screenWidth - 32, screenHeight - 64);
        int dip = 0;
        int colGap = (screenWidth - 32 - levelCols * 24) / (levelCols + 1);
        int rowGap = (screenHeight - 64 - 30 - visibleLevelRows * 24) / (visibleLevelRows + 1);
        int startX = (screenWidth - 32 - levelCols * 24 - (levelCols - 1) * colGap) / 2 + 16;
        int startY = (screenHeight - 64 - 30 - visibleLevelRows * 24 - (visibleLevelRows - 1) * rowGap) / 2 + 32 + 30;
        colGap += 24;
        rowGap += 24;
        int drawRow = 0;
        // Rows from -levelScroll on are drawn; the local level below is the zero-based cell index
        // and hides the field of the same name.
        for (int i1 = -levelScroll; i1 < levelRows && i1 < -levelScroll + visibleLevelRows; i1++) {
            for (int col = 0; col < levelCols; col++) {
                int level = i1 * levelCols + col;
                drawRow = i1 + levelScroll;
                if (level >= LEVEL_COUNT) {
                    break;
                }
                if (level == selectedLevel) {
                    g.setColor(0xFFFF00);
                    g.fillRect(startX + col * colGap + 2, startY + drawRow * rowGap + 2, 20, 20);
                }
                uiSprite.drawFrame(g, startX + col * colGap + 12, startY + drawRow * rowGap + 12, 38);
                // Unlocked cells show their 1-based number as two digits, so index 9 draws 1 and
                // 0; locked cells show frame 28.
                if (level < unlockedLevels) {
                    drawNumber(g, "" + (level + 1) / 10, startX + col * colGap + 12 - 5, startY + drawRow * rowGap + 12);
                    drawNumber(g, "" + ((level + 1) - (level + 1) / 10 * 10), startX + col * colGap + 12 + 4, startY + drawRow * rowGap + 12);
                }
                else {
                    uiSprite.drawFrame(g, startX + col * colGap + 12, startY + drawRow * rowGap + 12, 28);
                }
            }
        }
        if (visibleLevelRows < levelRows) {
            if (levelScroll != 0) {
                uiSprite.drawFrame(g, screenWidth >> 1, startY, 35);
            }
            if (visibleLevelRows - levelScroll < levelRows) {
                uiSprite.drawFrame(g, screenWidth >> 1, startY + visibleLevelRows * 24 + (visibleLevelRows - 1) * (rowGap - 24), 36);
            }
        }
        uiSprite.drawFrame(g, screenWidth >> 1, 32 + (startY - 32 >> 1), 4);
        uiSprite.drawFrame(g, 0, screenHeight, 16);
        uiSprite.drawFrame(g, screenWidth, screenHeight, 14);
    }

    // 绘制数字
    void drawNumber(Graphics g, String text, int x, int y) {
        // Draws the decimal digits of text as uiSprite frames 43..52, 9 pixels apart; any other
        // character, such as a minus sign, draws nothing but still takes its 9 pixels.
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > '/' && c < ':') {
                uiSprite.drawFrame(g, x + i * 9, y, c - 48 + 43);
            }
        }
    }

    // 绘制加载进度
    void drawProgress(Graphics g) {
        // The marker moves from x 0 to (240 + 10) × progressBar / 120, so it reaches 250 when
        // progressBar is full.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int barY = screenHeight - 50;
        g.setColor(0x555454);
        g.drawRect(-1, barY, screenWidth + 1, 3);
        g.setColor(0x747373);
        g.drawLine(-1, barY + 1, screenWidth + 1, barY + 1);
        g.setColor(0xB3B2B2);
        g.drawLine(-1, barY + 2, screenWidth + 1, barY + 2);
        uiSprite.drawFrame(g, (screenWidth + 10) * progressBar / PROGRESS_MAX, barY + 3, 37);
        iconSprite.draw(g, screenWidth >> 1, barY - 25);
    }

    // 绘制游戏
    void drawGame(Graphics g) {
        // While a popup is open the scene is not redrawn: the live screen shows the snapshot in
        // imgFrame with the popup over it, and drawing into graphics adds the popup to the
        // snapshot itself.
        if (panelOpen) {
            g.setClip(0, 0, screenWidth, screenHeight);
            if (g != graphics) {
                g.drawImage(imgFrame, 0, 0, 0);
            }
            // Once the results are complete they are already in imgFrame, so only fireworks are
            // added.
            if (endOpen) {
                if (level >= lastLevel) {
                    drawParticles(g);
                }
                return;
            }
            drawFramedBox(g, screenWidth - panelW >> 1, screenHeight - panelH >> 1, panelW, panelH);
            clipX = (screenWidth - panelW >> 1) + 4;
            clipY = (screenHeight - panelH >> 1) + 4;
            clipWidth = panelW - 8;
            clipHeight = panelH - 8;
            // The car on the last point means the level was finished and this is the results
            // panel; otherwise it is the crash menu.
            if (playerIndex == finishIndex - 1) {
                // 过关结算：人数、时间、本关得分、总分
                int y = panelTopY - 16;
                iconSprite.drawFrame(g, screenWidth >> 1, y, 3);
                y += 16;
                g.setClip((screenWidth - panelW >> 1) + 4, (screenHeight - panelH >> 1) + 4, panelW - 8, panelH - 8);
                g.setColor(0x76A3);
                g.fillRect((screenWidth >> 1) - 60, y, 120, 16);
                g.fillRect((screenWidth >> 1) - 60, y + rowSpacing * 1, 120, 16);
                g.fillRect((screenWidth >> 1) - 60, y + rowSpacing * 2, 120, 16);
                g.fillRect((screenWidth >> 1) - 60, y + rowSpacing * 3, 120, 16);
                y += 8;
                // Each results row appears only once slideY has reached it, and the row slideY is
                // on is clipped to slideX - 32 wide so it is uncovered left to right.
                if (slideY == y) {
                    clipX = 0;
                    clipY = 0;
                    clipWidth = slideX - 32;
                    clipHeight = slideY + 16;
                }
                iconSprite.drawFrame(g, (screenWidth >> 1) - 40, y, 5);
                iconSprite.drawFrame(g, (screenWidth >> 1) + 31, y, 30);
                iconSprite.drawFrame(g, (screenWidth >> 1) + 41, y, 31);
                drawNumber(g, "" + lives, (screenWidth >> 1) + 52, y);
                y += rowSpacing;
                if (slideY > y) {
                    if (slideY == y) {
                        clipX = 0;
                        clipY = 0;
                        clipWidth = slideX - 32;
                        clipHeight = slideY + 16;
                    }
                    iconSprite.drawFrame(g, (screenWidth >> 1) - 40, y, 6);
                    int numX = (screenWidth >> 1) + 57 - 9 * ("" + timeLeft).length() + 4;
                    iconSprite.drawFrame(g, numX - 14, y, 29);
                    drawNumber(g, "" + timeLeft, numX, y);
                }
                y += rowSpacing;
                if (slideY > y) {
                    if (slideY == y) {
                        clipX = 0;
                        clipY = 0;
                        clipWidth = slideX - 32;
                        clipHeight = slideY + 16;
                    }
                    iconSprite.drawFrame(g, (screenWidth >> 1) - 40, y, 7);
                    // The third row is the level score, lives times time left: 2 passengers and
                    // 320 left show 640.
                    int numX = (screenWidth >> 1) + 57 - 9 * ("" + lives * timeLeft).length() + 4;
                    iconSprite.drawFrame(g, numX - 41, y, 29);
                    iconSprite.drawFrame(g, numX - 31, y, 31);
                    iconSprite.drawFrame(g, numX - 21, y, 30);
                    iconSprite.drawFrame(g, numX - 11, y, 32);
                    drawNumber(g, "" + lives * timeLeft, numX, y);
                }
                y += rowSpacing;
                if (slideY > y) {
                    if (slideY == y) {
                        clipX = 0;
                        clipY = 0;
                        clipWidth = slideX - 32;
                        clipHeight = slideY + 16 + rowSpacing;
                    }
                    iconSprite.drawFrame(g, (screenWidth >> 1) - 40, y, 8);
                    drawNumber(g, "" + totalScore, (screenWidth >> 1) + 57 - 9 * ("" + totalScore).length() + 4, y);
                }
                clipX = 0;
                clipY = 0;
                clipWidth = screenWidth;
                clipHeight = screenHeight;
                if (endOpen) {
                    if (!highScoreEntered) {
                        iconSprite.drawFrame(g, 0, screenHeight, 15);
                    }
                    if (level < lastLevel) {
                        iconSprite.drawFrame(g, screenWidth, screenHeight, 13);
                    }
                    else if (highScoreEntered) {
                        iconSprite.drawFrame(g, 0, screenHeight, 115);
                    }
                }
                if (level >= lastLevel) {
                    drawParticles(g);
                }
            }
            else {
                // 失败菜单
                int y = (screenHeight >> 1) - 10;
                int spacing = 20;
                if (highScoreEntered) {
                    y -= spacing;
                    iconSprite.drawFrame(g, screenWidth >> 1, y + 2 * spacing, 82);
                    g.setClip((screenWidth - panelW >> 1) + 4, (screenHeight - panelH >> 1) + 4, panelW - 8, panelH - 8);
                    XConnection.drawOutlinedText(g, "您已进入高分榜", 0xFF0000, 0xFFFFFF, screenWidth >> 1, y + 3 * spacing, 17, 1);
                }
                iconSprite.drawFrame(g, screenWidth >> 1, y, 89);
                iconSprite.drawFrame(g, screenWidth >> 1, y + spacing, 86);
                iconSprite.drawFrame(g, (screenWidth >> 1) - 36 - frameCounter % 2, y + menuSel * spacing, 40);
                clipX = 0;
                clipY = 0;
                clipWidth = screenWidth;
                clipHeight = screenHeight;
            }
            if (g != graphics) {
                for (int i3 = 0; i3 < skidState.length; i3++) {
                    if (skidState[i3][2] == 1) {
                        skidSprites[i3].draw(g, skidState[i3][0], skidState[i3][1]);
                    }
                }
            }
            return;
        }
        if (g == graphics) {
            backMap.draw(g, true);
        }
        else {
            backMap.draw(g, false);
        }
        mapMain.draw(g, true);
        mapOverlay.draw(g, true);
        // Skids, passengers, hazards and shots are stored in map coordinates and shifted by
        // mapMain's offset when drawn.
        for (int i = 0; i < skidState.length; i++) {
            if (skidState[i][2] == 1) {
                skidSprites[i].draw(g, skidState[i][0] + mapMain.offsetX, skidState[i][1] + mapMain.offsetY);
            }
        }
        for (int i = 0; i < 3; i++) {
            if (fallingPassengers[i][3] == 1) {
                carSprite.drawFrame(g, fallingPassengers[i][0] + mapMain.offsetX, fallingPassengers[i][1] + mapMain.offsetY, 7);
            }
        }
        // The car is drawn at its path point one pixel lower, with frame 12 over it.
        carSprite.draw(g, pathPoints[playerIndex][0] + mapMain.offsetX, pathPoints[playerIndex][1] + mapMain.offsetY + 1);
        carSprite.drawFrame(g, pathPoints[playerIndex][0] + mapMain.offsetX, pathPoints[playerIndex][1] + mapMain.offsetY + 1, 12);
        if (carSprite.state < 6 && level == 1) {
            // 教学关的方向提示箭头
            int spread = 12;
            // Arrows mark the path 12 points behind or ahead of the car, for the key the tutorial
            // is waiting for.
            if (playerIndex - spread >= 0 && tutorialLeft) {
                iconSprite.drawFrame(g, pathPoints[playerIndex - spread][0] + mapMain.offsetX, pathPoints[playerIndex - spread][1] + mapMain.offsetY + 1, 118);
            }
            if (playerIndex + spread < pathPoints.length && tutorialRight) {
                iconSprite.drawFrame(g, pathPoints[playerIndex + spread][0] + mapMain.offsetX, pathPoints[playerIndex + spread][1] + mapMain.offsetY + 1, 119);
            }
        }
        // Until the car leaves its intro state the start animation plays at the centre; the first
        // call that sees state below 6 sets carStarted.
        if (!carStarted) {
            if (carSprite.state < 6) {
                carStarted = true;
            }
            iconSprite.draw(g, screenWidth >> 1, screenHeight >> 1);
        }
        if (smokeVisible) {
            smokeSprite.draw(g, pathPoints[playerIndex][0] + mapMain.offsetX, pathPoints[playerIndex][1] + mapMain.offsetY);
        }
        if (hazardState != null) {
            for (int i = 0; i < hazardState.length; i++) {
                if (hazardState[i][3] == 1) {
                    hazardSprites[i].draw(g, hazardState[i][0] + mapMain.offsetX, hazardState[i][1] + mapMain.offsetY);
                }
            }
        }
        if (projectiles != null) {
            for (int i = 0; i < projectiles.length; i++) {
                if (projectiles[i][7] == 1) {
                    projectileSprite.drawFrame(g, projectiles[i][0] + projectiles[i][2] + mapMain.offsetX,
                            projectiles[i][1] + projectiles[i][3] + mapMain.offsetY, projectiles[i][6]);
                }
            }
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                objects[i].paint(g);
            }
        }
        // HUD: time left at the top left, passengers at the top right and the level number as two
        // digits in the middle.
        iconSprite.drawFrame(g, 8, 9, 29);
        drawNumber(g, "" + timeLeft, 21, 9);
        iconSprite.drawFrame(g, screenWidth - 27, 9, 30);
        iconSprite.drawFrame(g, screenWidth - 17, 9, 31);
        drawNumber(g, "" + lives, screenWidth - 7, 9);
        // The crash banner appears after 10 frames of popTimer, the finish banner after frame 10
        // of the finish animation, with fireworks on the last level; otherwise the two corner
        // icons show.
        if (crashed) {
            if (popTimer > 10) {
                iconSprite.drawFrame(g, screenWidth >> 1, screenHeight >> 1, 41);
            }
        }
        else if (playerIndex == finishIndex - 1) {
            if (carSprite.frame > 10) {
                if (level >= lastLevel) {
                    iconSprite.drawFrame(g, screenWidth >> 1, screenHeight >> 1, 114);
                    drawParticles(g);
                }
                else {
                    iconSprite.drawFrame(g, screenWidth >> 1, screenHeight >> 1, 42);
                }
            }
        }
        else {
            iconSprite.drawFrame(g, 0, screenHeight, 15);
            iconSprite.drawFrame(g, screenWidth, screenHeight, 113);
        }
        drawNumber(g, "" + level / 10 + "" + level % 10, (screenWidth >> 1) - 14, 9);
        iconSprite.drawFrame(g, (screenWidth >> 1) + 9, 8, 112);
        if (invincible) {
            g.setColor(0xFF);
            g.drawString("无敌状态", screenWidth - 5, 5, Graphics.RIGHT | Graphics.TOP);
        }
        if (debugMode) {
            g.setColor(0xFF0000);
            g.drawString("＃键转化为逐点调试模式", 5, 2, 0);
        }
    }

    // 绘制粒子（通关烟花）
    void drawParticles(Graphics g) {
        // Trail dots are drawn first as 2-pixel squares coloured by group and remaining life, then
        // rising heads, then falling heads, each head with frame 0..2 of the first skid sprite,
        // which changes every 5 frames.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFF0000);
        int tick = frameCounter % 15 / 5;
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] != 0 && particles[i][1] == 1) {
                g.setColor(colorTable[particles[i][5]][particles[i][4]]);
                g.fillRect(particles[i][2] - 1, particles[i][3] - 1, 2, 2);
            }
        }
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] != 0 && particles[i][1] == 0 && particles[i][5] <= 0) {
                skidSprites[0].drawFrame(g, particles[i][2], particles[i][3], tick);
            }
        }
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] != 0 && particles[i][1] == 0 && particles[i][5] > 0) {
                skidSprites[0].drawFrame(g, particles[i][2], particles[i][3], tick);
            }
        }
    }

    // 绘制消息
    void drawMessage(Graphics g) {
        // Draws the box at its current animated size, then the text clipped to its inside. Lines
        // are placed from messageMaxH, not messageH, so they stay still while the box grows and
        // the clip uncovers them.
        clipX = screenWidth - messageW >> 1;
        clipY = messageCenterY - (messageH >> 1);
        clipWidth = messageW;
        clipHeight = messageH;
        drawFramedBox(g, clipX, clipY, clipWidth, clipHeight);
        clipX += 4;
        clipY += 4;
        clipWidth -= 8;
        clipHeight -= 8;
        g.setColor(0);
        int a = 0;
        // Icon messages draw frame 39 with frame 49 or 47 over it and move the text down one line.
        if (messageIcon == 1) {
            iconSprite.drawFrame(g, screenWidth >> 1, messageCenterY - (messageMaxH >> 1) + 15, 39);
            iconSprite.drawFrame(g, (screenWidth >> 1) - 1, messageCenterY - (messageMaxH >> 1) + 15, 49);
            a = lineHeight;
        }
        else if (messageIcon == 2) {
            iconSprite.drawFrame(g, screenWidth >> 1, messageCenterY - (messageMaxH >> 1) + 15, 39);
            iconSprite.drawFrame(g, (screenWidth >> 1) - 1, messageCenterY - (messageMaxH >> 1) + 15, 47);
            a = lineHeight;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        for (int i1 = 0; i1 < messageLines.length; i1++) {
            g.drawString(messageLines[i1], 8, messageCenterY - (messageMaxH >> 1) + 8 + i1 * lineHeight + a, 0);
        }
        clipX = 0;
        clipY = 0;
        clipWidth = screenWidth;
        clipHeight = screenHeight;
    }

    // 运行游戏线程
    public void run() {
        // One frame: act on the latched key, update the current screen or the transition, reset
        // input if the key was released, repaint, update music, then sleep the rest of frameDelay,
        // or of half of it during a transition; a frame that overruns does not sleep.
        while (running) {
            long t = System.currentTimeMillis();
            frameCounter++;
            // handleKey runs every frame while a key is held, but keyBusy lets it act only once
            // per press.
            if (keyHeld) {
                handleKey(pendingKey);
            }
            if (!paused) {
                if (animating) {
                    updateTransition();
                }
                else {
                    switch (screen) {
                        case stateMenu:
                            updateSplash();
                            break;
                        case stateScores:
                        case stateLevelSelect:
                        case stateHelp:
                        case stateAbout:
                        case stateCode:
                            scrollBg();
                            if (screen == stateScores) {
                                updateScoreSkids();
                            }
                            break;
                        case stateLoading:
                            updateLoad();
                            break;
                        case stateGame:
                            updateGame();
                            break;
                        case stateMessage:
                            updateMessage();
                            break;
                        default:
                            break;
                    }
                }
            }
            // The reset runs after the update, so a key pressed and released within one frame
            // still acts once.
            if (keyPendingRelease) {
                resetInput();
            }
            repaint();
            // serviceRepaints returns only after the pending paint has run, so the next update
            // does not start while this frame is being drawn.
            serviceRepaints();
            if (!paused && !animating) {
                updateMusic();
            }
            long delay;
            if (animating) {
                // With frameDelay 80 a transition frame aims at 40 ms.
                delay = (frameDelay >> 1) - (System.currentTimeMillis() - t);
            }
            else {
                delay = frameDelay - (System.currentTimeMillis() - t);
            }
            if (delay > 0L) {
                try {
                    Thread.sleep(delay);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Once running is cleared the loop ends, music stops and midlet.quit is called.
        stopMusic();
        midlet.quit();
    }

    // 更新过渡动画
    void updateTransition() {
        // Two halves of animSteps frames: while transitioning, animFrame rises to 8 and the border
        // closes; at 8 the screen switches and the new screen is drawn into the snapshot; then
        // animFrame rises to 16 while the border opens, and at 16 animating ends.
        if (animFrame == animSteps && transitioning) {
            tempCells = null;
            // Entering the menu from the last logo makes it ready; later menu entries reset the
            // cursor and menu animation unless they come back from help, about or scores.
            if (pendingScreen == stateMenu) {
                if (showSplash3) {
                    showSplash3 = false;
                    menuReady = true;
                }
                else if (menuReady) {
                    menuOpened = true;
                    if (screen != stateHelp && screen != stateAbout && screen != stateScores) {
                        selectedIndex = 0;
                        uiSprite.play(16);
                    }
                }
            }
            else if (pendingScreen == stateLoading) {
                iconSprite.play(24);
            }
            else if (pendingScreen == statePause) {
                if (screen != stateHelp && screen != stateAbout && screen != stateScores) {
                    selectedIndex = 0;
                }
            }
            else if (pendingScreen == stateGame) {
                // A game transition from the game itself, such as a retry or the next level, or
                // from pause entry 1 rebuilds the level for levelShown; from any other screen,
                // such as resuming, the level keeps its state.
                if (screen == stateGame || screen == statePause && selectedIndex == 1) {
                    level = levelShown;
                    initGame();
                }
                // The backdrop follows the camera with the same parallax formula as updateCamera.
                backMap.offsetX = camX - camX * parallaxX / (mapMain.mapPixelW - screenWidth);
                iconSprite.play(25);
            }
            pendingRedraw = true;
            // Returning from pause to a finished results panel rebuilds the snapshot: the scene
            // without the panel, the panel with endOpen cleared so every row is drawn, then the
            // corner icons; pendingRedraw stays false so the end of the transition keeps this
            // snapshot.
            if (endOpen && pendingScreen == stateGame && screen == statePause) {
                // 从暂停菜单返回结算界面时重绘结算面板
                pendingRedraw = false;
                drawScene(graphics, bgScrollX);
                panelOpen = false;
                endOpen = false;
                drawScreen(graphics, pendingScreen);
                panelOpen = true;
                drawScreen(graphics, pendingScreen);
                endOpen = true;
                screen = pendingScreen;
                if (!highScoreEntered) {
                    iconSprite.drawFrame(graphics, 0, screenHeight, 15);
                }
                if (level < lastLevel) {
                    iconSprite.drawFrame(graphics, screenWidth, screenHeight, 13);
                }
                else if (highScoreEntered) {
                    iconSprite.drawFrame(graphics, 0, screenHeight, 115);
                }
            }
            else {
                screen = pendingScreen;
                drawScreen(graphics, pendingScreen);
            }
            transitioning = false;
        }
        else if (animFrame == animSteps * 2) {
            // At the end of the transition the snapshot is normally reset to the backdrop at its
            // current scroll.
            animating = false;
            frameCounter = 0;
            if (pendingRedraw) {
                drawScene(graphics, bgScrollX);
            }
        }
        // Each step moves the border inset by scrollStepX and scrollStepY, 15 and 20 pixels here.
        if (transitioning) {
            if (animFrame < animSteps) {
                animFrame++;
                frameInsetX += scrollStepX;
                frameInsetY += scrollStepY;
            }
        }
        else if (animFrame < animSteps * 2) {
            animFrame++;
            frameInsetX -= scrollStepX;
            frameInsetY -= scrollStepY;
        }
    }

    // 更新启动画面
    void updateSplash() {
        // Nothing happens until the first paint has started the timer. Each logo loads one stage
        // while it shows and is left only after splashDelay ms and that stage's load, so slow
        // loading lengthens a logo instead of skipping work.
        if (!startTimeSet) {
            return;
        }
        if (showSplash1) {
            if (imgLogoSp == null) {
                loadScreen(0);
                imgLogoSp = XConnection.loadImageFile("logo_sp.png");
            }
            if (System.currentTimeMillis() - splashStartMs > splashDelay && imgLogoSp != null) {
                showSplash1 = false;
                showSplash2 = true;
                splashStartMs = System.currentTimeMillis();
            }
        }
        else if (showSplash2) {
            if (imgLogoCp == null) {
                loadScreen(1);
                imgLogoCp = XConnection.loadImage("logo_cp_" + screenWidth);
            }
            if (System.currentTimeMillis() - splashStartMs > splashDelay && imgLogoCp != null) {
                showSplash2 = false;
                showSplash3 = true;
                splashStartMs = System.currentTimeMillis();
            }
        }
        else if (showSplash3) {
            if (!assetsLoaded) {
                loadScreen(2);
            }
            if (System.currentTimeMillis() - splashStartMs > splashDelay && assetsLoaded) {
                startScreen(stateMenu);
            }
        }
        else {
            // After the splash the backdrop scrolls and either the open menu's sprite or the title
            // prompt animates.
            scrollBg();
            if (menuOpened) {
                uiSprite.advance();
                if ((actionPending || actionPending2) && uiSprite.finished) {
                    if (actionPending) {
                        uiSprite.play(menuTransitions[menuRowSel + (musicOn == 0 ? 6 : 0)][0]);
                    }
                    else {
                        uiSprite.play(menuTransitions[menuRowSel + (musicOn == 0 ? 6 : 0)][4]);
                    }
                    actionPending2 = false;
                    actionPending = false;
                }
            }
            else {
                iconSprite.advance();
            }
        }
    }

    // 启动目标画面
    void startScreen(int screenId) {
        // Begins a transition to screenId: resets the border and frame count and draws the current
        // screen into the snapshot that paint shows while the border closes.
        frameInsetY = 0;
        frameInsetX = 0;
        animFrame = 0;
        animating = true;
        transitioning = true;
        pendingScreen = screenId;
        bgWrap = backMap.mapPixelW;
        drawScreen(graphics, screen);
    }

    // 更新载入进度
    void updateLoad() {
        // Starts the loader thread on the first frame, then fills progressBar by 1 per frame while
        // loading and by 10 after, so a load ending at 40 reaches 120 in 8 more frames, and only
        // then enters the game.
        iconSprite.advance();
        if (thread == null) {
            startLoader();
        }
        if (loading) {
            progressBar++;
        }
        else {
            progressBar += 10;
        }
        if (progressBar > PROGRESS_MAX) {
            progressBar = PROGRESS_MAX;
        }
        if (!loading && progressBar >= PROGRESS_MAX) {
            startScreen(stateGame);
            thread = null;
        }
        System.gc();
    }

    // 背景滚动
    void scrollBg() {
        // 背景向左循环滚动
        bgScrollX -= 2;
        // Wrapping by the backdrop width keeps the offset above -bgWrap, the range drawScene
        // covers with its two copies.
        if (bgScrollX <= -bgWrap) {
            bgScrollX += bgWrap;
        }
    }

    // 高分榜上新纪录的刹车痕动画
    void updateScoreSkids() {
        // Runs only for a new entry: the sweep starts at slideX 32 with speed 2, gains 3 per frame
        // and drops a skid at 32, 37, 45, 56, 70, 87, 107, 130, 156 and 185, stopping at 217.
        if (selectedHigh == -1) {
            return;
        }
        if (slideX < screenWidth - 32) {
            spawnSkid(slideX, slideY);
            slideSpeed += 3;
            slideX += slideSpeed;
        }
        for (int i1 = 0; i1 < skidState.length; i1++) {
            if (skidState[i1][2] == 1) {
                if (skidSprites[i1].finished) {
                    skidState[i1][2] = 0;
                }
                else {
                    skidSprites[i1].advance();
                }
            }
        }
    }

    // 更新消息框
    void updateMessage() {
        // Grows or shrinks the box by half the remaining gap per frame, at least 8 pixels; opening
        // from 16 to 240 wide goes 128, 184, 212, 226, 234, 240. The game keeps updating
        // underneath either way.
        if (closing) {
            // 收起消息框
            if (messageW > 16) {
                int delta = messageW - 16 >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                messageW -= delta;
                if (messageW <= 16) {
                    messageW = 16;
                }
            }
            if (messageH > 16) {
                int delta = messageH - 16 >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                messageH -= delta;
                if (messageH <= 16) {
                    messageH = 16;
                }
            }
            // Fully closed: play resumes on the game screen, and closing message 9 moves on to
            // level 2.
            if (messageW == 16 && messageH == 16) {
                screen = stateGame;
                if (tutorialIndex == 9) {
                    startNextLevel();
                }
            }
        }
        else {
            // 展开消息框
            if (messageW < screenWidth) {
                int delta = screenWidth - messageW >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                messageW += delta;
                if (messageW >= screenWidth) {
                    messageW = screenWidth;
                }
            }
            if (messageH < messageMaxH) {
                int delta = messageMaxH - messageH >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                messageH += delta;
                if (messageH >= messageMaxH) {
                    messageH = messageMaxH;
                }
            }
        }
        updateGame();
    }

    // 显示消息
    void showMessage(int msgId, int posType) {
        // Opens message msgId as a box growing from 16 by 16, near the top for posType 0 and near
        // the bottom otherwise. The text's first character is the icon digit and the rest is
        // wrapped to screenWidth - 16.
        tutorialIndex = msgId;
        tutorialLeft = false;
        // A message that arrives after another was closed during the right-key step moves the
        // tutorial to the left-key step.
        if (tutorialRight && closing) {
            tutorialLeft = true;
            tutorialRight = false;
        }
        closing = false;
        // 首字符为图标类型
        messageIcon = texts[msgId].charAt(0) - 48;
        messageLines = XConnection.wrapText(texts[msgId].substring(1), screenWidth - 16, 0, font);
        // Height is 20 pixels per line plus 16, and one more line when there is an icon.
        messageMaxH = messageLines.length * lineHeight + 16;
        if (messageIcon != 0) {
            messageMaxH += lineHeight;
        }
        messageH = messageW = 16;
        if (posType == 0) {
            messageCenterY = (messageMaxH >> 1) + 16;
        }
        else {
            messageCenterY = screenHeight - (messageMaxH >> 1) - 17;
        }
        screen = stateMessage;
    }

    // 更新游戏
    void updateGame() {
        // After a crash, or once onLevelWon has set popTimer to 20, only the popup runs; while the
        // finish animation is still playing, the rest of the update keeps running.
        if (crashed || playerIndex == finishIndex - 1) {
            if (crashed && popTimer < 20) {
                popTimer++;
                // At 20 frames the scene is baked into the snapshot and the crash panel set up at
                // 208 by 104, 40 pixels taller when totalScore reaches the tenth score, which is
                // entered into the table here.
                if (popTimer == 20) {
                    drawScreen(graphics, screen);
                    menuSel = 0;
                    panelW = 16;
                    panelH = 16;
                    panelMaxW = (screenHeight > screenWidth ? screenWidth : screenHeight) - 32;
                    panelMaxH = panelMaxW >> 1;
                    if (screenWidth == 176) {
                        panelMaxH += 20;
                    }
                    panelOpen = true;
                    panelOpening = true;
                    if (totalScore >= highScores[9][3]) {
                        panelMaxH += 40;
                        sortHighScores();
                    }
                }
            }
            else if (crashed || popTimer == 20) {
                // The panel grows by half the gap, at least 16, then shrinks toward 16 less than
                // its maximum by half the gap, at least 2. Width: 16, 112, 160, 184, 200, 208,
                // then 200, 196, 194, 192.
                if (panelOpening) {
                    // 弹出窗口动画
                    if (panelW < panelMaxW) {
                        panelW += (panelMaxW - panelW >> 1) < 16 ? 16 : (panelMaxW - panelW >> 1);
                        if (panelW > panelMaxW) {
                            panelW = panelMaxW;
                        }
                    }
                    if (panelH < panelMaxH) {
                        panelH += (panelMaxH - panelH >> 1) < 16 ? 16 : (panelMaxH - panelH >> 1);
                        if (panelH > panelMaxH) {
                            panelH = panelMaxH;
                        }
                    }
                    if (panelW == panelMaxW && panelH == panelMaxH) {
                        panelOpening = false;
                    }
                }
                else {
                    if (panelW > panelMaxW - 16) {
                        panelW -= (panelW - panelMaxW + 16 >> 1) < 2 ? 2 : (panelW - panelMaxW + 16 >> 1);
                        if (panelW < panelMaxW - 16) {
                            panelW = panelMaxW - 16;
                        }
                    }
                    if (panelH > panelMaxH - 16) {
                        panelH -= (panelH - panelMaxH + 16 >> 1) < 2 ? 2 : (panelH - panelMaxH + 16 >> 1);
                        if (panelH < panelMaxH - 16) {
                            panelH = panelMaxH - 16;
                        }
                    }
                    if (panelW == panelMaxW - 16 && panelH == panelMaxH - 16) {
                        if (playerIndex == finishIndex - 1 && !endOpen) { //完成关卡后的 【时间x人数】动画
                            // With the 224-pixel results panel the sweep runs from x 16 to 224;
                            // after each row it restarts at speed 2 on the next row, and when
                            // slideY passes the fourth row the full results are drawn into the
                            // snapshot and endOpen is set.
                            spawnSkid(slideX, slideY);
                            slideSpeed += 3;
                            slideX += slideSpeed;
                            if (slideX >= (screenWidth >> 1) + (panelMaxW - 16 >> 1)) {
                                slideX = (screenWidth >> 1) - (panelMaxW - 16 >> 1);
                                slideY += rowSpacing;
                                slideSpeed = 2;
                                if (slideY > panelTopY + rowSpacing * 3 + 8) {
                                    drawScreen(graphics, stateGame);
                                    if (!highScoreEntered) {
                                        iconSprite.drawFrame(graphics, 0, screenHeight, 15);
                                    }
                                    if (level < lastLevel) {
                                        iconSprite.drawFrame(graphics, screenWidth, screenHeight, 13);
                                    }
                                    else if (highScoreEntered) {
                                        iconSprite.drawFrame(graphics, 0, screenHeight, 115);
                                    }
                                    endOpen = true;
                                }
                            }
                        }
                        // Skids left by the sweep play out and free their slots.
                        for (int idx = 0; idx < skidState.length; idx++) {
                            if (skidState[idx][2] == 1) {
                                if (skidSprites[idx].finished) {
                                    skidState[idx][2] = 0;
                                }
                                else {
                                    skidSprites[idx].advance();
                                }
                            }
                        }
                    }
                }
                if (level >= lastLevel) {
                    updateParticles();
                }
                return;
            }
        }
        if (!carStarted) {
            iconSprite.advance();
        }
        else if (playerIndex != finishIndex - 1 && !crashed && timeLeft > 0 && frameCounter % 10 == 0) {
            // The clock ticks once every 10 frames until finish or crash and stops at 0.
            timeLeft--;
        }
        if (!debugMode) {
            updateCarEvents(); //汽车状态机
            int oldPlayerIndex = playerIndex;
            if (!crashed) {
                // speed is in quarter points: at MAX_SPEED 48 the car moves 12 path points per
                // frame.
                playerIndex += speed >> 2;
            }
            int oldSpeed = speed;
            // Backing past the start or driving past the finish clamps the car and stops it;
            // reaching the finish with passengers left also starts the finish animation, 10..12 or
            // 13..15 by levelInfo byte 6 and the passenger count.
            if (playerIndex <= startIndex && speed < 0) {
                playerIndex = startIndex;
                speed = 0;
                turnDir = 0;
            }
            else if (playerIndex >= finishIndex - 1 && speed > 0) {
                playerIndex = finishIndex - 1;
                speed = 0;
                turnDir = 0;
                popTimer = 0;
                if (lives > 0 && carSprite.state < 6) {
                    if (levelInfo[level - 1][6] == 1) {
                        carSprite.play(13 + lives - 1);
                    }
                    else {
                        carSprite.play(10 + lives - 1);
                    }
                }
            }
            // Throttle with a key held. Moving up or level (new y not below the old) on a sloped
            // point with speed not against turnDir: below 20 the key adds only 1 per frame, and
            // above it only the slope applies while speed is kept at 20 or more.
            if (turnDir != 0) {
                if (pathPoints[oldPlayerIndex][1] >= pathPoints[playerIndex][1] && pathPoints[playerIndex][2] != 0 && speed * turnDir >= 0) {
                    if (speed > -SLOW_SPEED && speed < SLOW_SPEED) { //低速
                        speed += turnDir > 0 ? 1 : -1;
                    }
                    else { //高速
                        speed += pathPoints[oldPlayerIndex][2];
                        if (speed > -SLOW_SPEED && speed < SLOW_SPEED) {
                            speed = speed > 0 ? SLOW_SPEED : -SLOW_SPEED;
                        }
                    }
                }
                else if (speed == 0) { //初始从静止起步
                    // From rest the key gives the slope plus or minus 8.
                    speed += pathPoints[oldPlayerIndex][2] + (turnDir << 1);
                }
                else if (speed * turnDir > 0) { //顺向加速
                    // Pushing the way the car already moves adds the slope plus or minus 2.
                    speed += pathPoints[oldPlayerIndex][2] + (turnDir >> 1);
                }
                else if (speed * turnDir < 0) { //反向刹车
                    // Pushing against the motion brakes by 8 plus the slope, leaving skids from
                    // speed 24 up; once speed turns the new way it is capped at 8. From -30 on
                    // flat track: -22, -14, -6, then 2.
                    if (speed >= 24 || speed <= -24) {
                        spawnSkid(pathPoints[oldPlayerIndex][0], pathPoints[oldPlayerIndex][1]);
                    }
                    speed += pathPoints[oldPlayerIndex][2] + (turnDir << 1);
                    if (speed * turnDir >= 0) {
                        if (speed > 8) {
                            speed = 8;
                        }
                        else if (speed < -8) {
                            speed = -8;
                        }
                    }
                }
            }
            else { //重力/惯性
                // Without a key only the slope changes speed.
                speed += pathPoints[oldPlayerIndex][2];
            }
            // Friction without a key: 1 per frame on flat points and 1 every other frame on sloped
            // ones.
            if (speed != 0 && turnDir == 0) { //减速
                if (pathPoints[oldPlayerIndex][2] == 0) {
                    if (turnDir == 0) {
                        speed = speed > 0 ? speed - 1 : speed + 1;
                    }
                }
                else if (frameCounter % 2 == 0) {
                    speed = speed > 0 ? speed - 1 : speed + 1;
                }
            }
            if (speed > MAX_SPEED) {
                speed = MAX_SPEED;
            }
            else if (speed < -MAX_SPEED) {
                speed = -MAX_SPEED;
            }
            // Smoke starts when speed rises past 40 while moving down the screen, with animation 6
            // or 7 by horizontal direction, and stops below 40 or when its animation ends.
            if (speed < SMOKE_SPEED && speed > -SMOKE_SPEED) { //停止烟
                smokeVisible = false;
            }
            else if (oldSpeed <= SMOKE_SPEED && oldSpeed >= -SMOKE_SPEED && pathPoints[playerIndex][1] > pathPoints[oldPlayerIndex][1] && !smokeVisible) { //加速
                smokeVisible = true;
                if (pathPoints[oldPlayerIndex][0] > pathPoints[playerIndex][0]) {
                    smokeSprite.play(6);
                }
                else {
                    smokeSprite.play(7);
                }
            }
            if (smokeVisible) {
                smokeSprite.advance();
                if (smokeSprite.finished) {
                    smokeVisible = false;
                }
            }
        }
        updateCamera();
        if (objects != null) { //物品
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null) {
                    objects[i].update();
                }
            }
        }
        for (int i1 = 0; i1 < skidState.length; i1++) {
            if (skidState[i1][2] == 1) {
                if (skidSprites[i1].finished) {
                    skidState[i1][2] = 0;
                }
                else {
                    skidSprites[i1].advance();
                }
            }
        }
        //掉落物品
        for (int i = 0; i < 3; i++) {
            // Lost passengers fall with speed growing by 1 per frame, are freed 10 pixels below
            // the map and are flagged visible only while on screen.
            if (fallingPassengers[i][0] != -1) {
                fallingPassengers[i][1] += fallingPassengers[i][2];
                fallingPassengers[i][2]++;
                if (fallingPassengers[i][1] > mapMain.mapPixelH + 10) {
                    fallingPassengers[i][0] = -1;
                    fallingPassengers[i][3] = 0;
                }
                if (fallingPassengers[i][0] != -1 && rectOverlap(fallingPassengers[i][0] + mapMain.offsetX - 2, fallingPassengers[i][1] + mapMain.offsetY - 3,
                        fallingPassengers[i][0] + mapMain.offsetX + 2, fallingPassengers[i][1] + mapMain.offsetY + 5, 0, 0, screenWidth, screenHeight)) {
                    fallingPassengers[i][3] = 1;
                }
                else {
                    fallingPassengers[i][3] = 0;
                }
            }
        }
        // 炮弹
        if (projectiles != null) {
            for (int i = 0; i < projectiles.length; i++) {
                if (projectiles[i][0] != -1) {
                    projectiles[i][2] += projectiles[i][4];
                    projectiles[i][3] += projectiles[i][5];
                    // A shot is freed once its offset passes 200 pixels (40000 squared); a
                    // diagonal shot moving 3 and 3 gets there after 48 frames.
                    if (projectiles[i][2] * projectiles[i][2] + projectiles[i][3] * projectiles[i][3] > 40000) {
                        projectiles[i][0] = -1;
                    }
                    // Shots only collide while on screen. The shot's hitbox is tested in map
                    // coordinates against the car body box (-4,-4)-(3,10) and the cabin box
                    // (-10,11)-(10,24) around the current path point.
                    if (projectiles[i][0] != -1 && rectOverlap(hitboxes[9][projectiles[i][6]][0] + projectiles[i][0] + projectiles[i][2] + mapMain.offsetX,
                            hitboxes[9][projectiles[i][6]][1] + projectiles[i][1] + projectiles[i][3] + mapMain.offsetY,
                            hitboxes[9][projectiles[i][6]][2] + projectiles[i][0] + projectiles[i][2] + mapMain.offsetX,
                            hitboxes[9][projectiles[i][6]][3] + projectiles[i][1] + projectiles[i][3] + mapMain.offsetY, 0, 0, screenWidth, screenHeight)) {
                        projectiles[i][7] = 1;
                        // Hits count only in the drivable states below 3, so after a hit the car
                        // cannot be hit again until its hit animation has ended.
                        if (carSprite.state < 3 && (rectOverlap(hitboxes[9][projectiles[i][6]][0] + projectiles[i][0] + projectiles[i][2],
                                hitboxes[9][projectiles[i][6]][1] + projectiles[i][1] + projectiles[i][3], hitboxes[9][projectiles[i][6]][2] + projectiles[i][0] + projectiles[i][2],
                                hitboxes[9][projectiles[i][6]][3] + projectiles[i][1] + projectiles[i][3], pathPoints[playerIndex][0] + CAR_LEFT, pathPoints[playerIndex][1] + CAR_TOP, pathPoints[playerIndex][0] + CAR_RIGHT,
                                pathPoints[playerIndex][1] + CAR_BOTTOM) || rectOverlap(hitboxes[9][projectiles[i][6]][0] + projectiles[i][0] + projectiles[i][2],
                                hitboxes[9][projectiles[i][6]][1] + projectiles[i][1] + projectiles[i][3], hitboxes[9][projectiles[i][6]][2] + projectiles[i][0] + projectiles[i][2],
                                hitboxes[9][projectiles[i][6]][3] + projectiles[i][1] + projectiles[i][3], pathPoints[playerIndex][0] + CABIN_LEFT, pathPoints[playerIndex][1] + CABIN_TOP, pathPoints[playerIndex][0] + CABIN_RIGHT,
                                pathPoints[playerIndex][1] + CABIN_BOTTOM))) {
                            loseLife(); //炮弹撞车
                        }
                    }
                    else {
                        projectiles[i][7] = 0; //不在屏幕内
                    }
                }
            }
        }
        if (hazardState != null) { //下落的障碍
            for (int i = 0; i < hazardState.length; i++) {
                if (hazardState[i][0] != -1) {
                    // Fall speed is counter >> 1, so the drop grows by half a pixel per
                    // frame: 0, 0, 1, 1, 2, 2 ...
                    hazardState[i][1] += hazardState[i][2] >> 1;
                    hazardState[i][2]++;
                    if (hazardState[i][1] > mapMain.mapPixelH + 10) {
                        hazardState[i][0] = -1;
                        hazardState[i][3] = 0;
                    }
                    if (hazardState[i][0] != -1) {
                        hazardSprites[i].advance();
                        // Frame -1 is read as frame 0 for the hitbox lookup.
                        int frameIdx = hazardSprites[i].frame == -1 ? 0 : hazardSprites[i].frame;
                        if (rectOverlap(hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][0] + hazardState[i][0] + mapMain.offsetX,
                                hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][1] + hazardState[i][1] + mapMain.offsetY,
                                hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][2] + hazardState[i][0] + mapMain.offsetX,
                                hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][3] + hazardState[i][1] + mapMain.offsetY, 0, 0, screenWidth, screenHeight)) {
                            hazardState[i][3] = 1;
                            if (carSprite.state < 3 && (rectOverlap(hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][0] + hazardState[i][0],
                                    hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][1] + hazardState[i][1],
                                    hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][2] + hazardState[i][0],
                                    hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][3] + hazardState[i][1], pathPoints[playerIndex][0] + CAR_LEFT, pathPoints[playerIndex][1] + CAR_TOP,
                                    pathPoints[playerIndex][0] + CAR_RIGHT, pathPoints[playerIndex][1] + CAR_BOTTOM) || rectOverlap(hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][0] + hazardState[i][0],
                                    hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][1] + hazardState[i][1],
                                    hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][2] + hazardState[i][0],
                                    hitboxes[5][hazardSprites[i].frameMap[hazardSprites[i].state][frameIdx]][3] + hazardState[i][1], pathPoints[playerIndex][0] + CABIN_LEFT, pathPoints[playerIndex][1] + CABIN_TOP,
                                    pathPoints[playerIndex][0] + CABIN_RIGHT, pathPoints[playerIndex][1] + CABIN_BOTTOM))) {
                                loseLife(); //障碍撞车
                            }
                        }
                        else {
                            hazardState[i][3] = 0;
                        }
                    }
                }
            }
        }
        //更新障碍
        checkHazards();
        // The tutorial messages fire when the car is at startIndex on the game screen, so a
        // message already showing does not fire again.
        if (screen == stateGame && level == 1 && carStarted) { //教学提示
            if (tutorialRight) {
                if (playerIndex == startIndex) {
                    showMessage(2, 0);
                }
            }
            else if (playerIndex == startIndex && tutorialLeft) {
                showMessage(4, 0);
            }
        }
        // Fireworks run while the last level's finish plays.
        if (level >= lastLevel && playerIndex == finishIndex - 1) {
            updateParticles();
        }
    }

    // 高分榜排序
    void sortHighScores() {
        // Writes the current code values and totalScore over row selectedHigh, or row 9 if none
        // was chosen, sorts rows by score from highest, following where that row moves, saves, and
        // pages the table so the row is visible.
        highScoreEntered = true;
        if (selectedHigh == -1) {
            selectedHigh = 9;
        }
        highScores[selectedHigh][0] = codeDigits[0];
        highScores[selectedHigh][1] = codeDigits[1];
        highScores[selectedHigh][2] = codeDigits[2];
        highScores[selectedHigh][3] = totalScore;
        // Each pass swaps row i1 with any later row that scores more; selectedHigh follows the
        // entry when it is the row moved up.
        for (int i1 = 0; i1 < 10; i1++) {
            for (int idx = 9; idx > i1; idx--) {
                if (highScores[idx][3] > highScores[i1][3]) {
                    if (idx == selectedHigh) {
                        selectedHigh = i1;
                    }
                    int temp0 = highScores[i1][0];
                    highScores[i1][0] = highScores[idx][0];
                    highScores[idx][0] = temp0;
                    int temp1 = highScores[i1][1];
                    highScores[i1][1] = highScores[idx][1];
                    highScores[idx][1] = temp1;
                    int temp2 = highScores[i1][2];
                    highScores[i1][2] = highScores[idx][2];
                    highScores[idx][2] = temp2;
                    int temp3 = highScores[i1][3];
                    highScores[i1][3] = highScores[idx][3];
                    highScores[idx][3] = temp3;
                }
            }
        }
        saveProgress();
        // With 10 rows per page rowOffset stays 0; with 4 rows per page an entry at rank 6 (index
        // 5) gives rowOffset -4.
        rowsOnPage = (screenHeight - 32 - 58) / (15 + 6);
        rowOffset = -(selectedHigh / rowsOnPage * rowsOnPage);
    }

    // 更新粒子
    void updateParticles() {
        // Every 15 frames, unless a panel is still opening over the scene, 20 heads burst from a
        // random x between 60 and 179 at y 80 in colour group 1..4. Heads then move, gain 2
        // downward speed per frame and leave a trail dot at each on-screen position; trail dots
        // live 6 frames.
        if (frameCounter % 15 == 0 && (endOpen || !panelOpen)) {
            int centerX = (screenWidth >> 2) + (rnd.nextInt() >>> 1) % (screenWidth >> 1);
            int colorIdx = 1 + (rnd.nextInt() >>> 1) % 4;
            for (int i = 0; i < 20; i++) {
                spawnParticle(centerX, screenHeight >> 2, 0, colorIdx);
            }
        }
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] != 0) {
                if (particles[i][1] == 0) {
                    particles[i][2] += particles[i][4];
                    particles[i][3] += particles[i][5];
                    particles[i][5] += 2;
                    if (particles[i][2] >= 0 && particles[i][2] <= screenWidth && particles[i][3] <= screenHeight) {
                        spawnParticle(particles[i][2], particles[i][3], 1, particles[i][0]);
                    }
                    else {
                        particles[i][0] = 0;
                    }
                }
                else {
                    particles[i][4]--;
                    if (particles[i][4] <= 0) {
                        particles[i][0] = 0;
                    }
                }
            }
        }
    }

    // 更新汽车事件
    void updateCarEvents() {
        // Chains car animations as each ends. After a hit, states 5, 4 and 3 lead to 1, 0 and 8,
        // so the drivable states 2, 1 and 0 carry 3, 2 and 1 passengers; intro state 9 leads to 2.
        // Each finish state plays its follow-up and calls onLevelWon, once, since the follow-ups
        // have no case here.
        carSprite.advance();
        if (carSprite.finished) {
            switch (carSprite.state) {
                case 3:
                    carSprite.play(8);
                    break;
                case 4:
                    carSprite.play(0);
                    break;
                case 5:
                    carSprite.play(1);
                    break;
                case 9:
                    carSprite.play(2);
                    break;
                case 10:
                    carSprite.play(21);
                    onLevelWon();
                    break;
                case 11:
                    carSprite.play(22);
                    onLevelWon();
                    break;
                case 12:
                    carSprite.play(23);
                    onLevelWon();
                    break;
                case 13:
                	carSprite.play(18);
                    onLevelWon();
                    break;
                case 14:
                	carSprite.play(19);
                    onLevelWon();
                    break;
                case 15:
                    carSprite.play(20);
                    onLevelWon();
                    break;
                default:
                    break;
            }
        }
    }

    // 检查障碍碰撞，每个障碍最多4个部件
    void checkHazards() {
        // Car collisions with level objects, skipped outside the drivable states 0..2.
        if (carSprite.state > 2) {
            return;
        }
        if (objects != null) {
            for (int idx = 0; idx < objects.length; idx++) {
                switch (objects[idx].kind) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 10:
                    case 12:
                    case 16:
                        // Each of up to four visible parts is tested with the hitbox of its
                        // current frame against the car and cabin boxes; the state check inside
                        // the loop keeps a second part from costing another passenger in the same
                        // frame.
                        for (int k = 0; k < 4; k++) {
                            if (carSprite.state < 3 && objects[idx].parts[k] != null && objects[idx].partVisible[k]) {
                                int offsetX = 0;
                                // Part 0 of kind 7 has its right edge moved 15 pixels in.
                                if (objects[idx].kind == 7 && k == 0) {
                                    offsetX = -15;
                                }
                                int frameIdx = objects[idx].parts[k].frame == -1 ? 0 : objects[idx].parts[k].frame;
                                if (rectOverlap(hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][0] + objects[idx].x,
                                        hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][1] + objects[idx].y,
                                        hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][2] + objects[idx].x + offsetX,
                                        hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][3] + objects[idx].y,
                                        pathPoints[playerIndex][0] + CAR_LEFT, pathPoints[playerIndex][1] + CAR_TOP, pathPoints[playerIndex][0] + CAR_RIGHT, pathPoints[playerIndex][1] + CAR_BOTTOM)
                                        || rectOverlap(hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][0] + objects[idx].x,
                                        hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][1] + objects[idx].y,
                                        hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][2] + objects[idx].x + offsetX,
                                        hitboxes[objects[idx].kind][objects[idx].parts[k].frameMap[objects[idx].parts[k].state][frameIdx]][3] + objects[idx].y,
                                        pathPoints[playerIndex][0] + CABIN_LEFT, pathPoints[playerIndex][1] + CABIN_TOP, pathPoints[playerIndex][0] + CABIN_RIGHT, pathPoints[playerIndex][1] + CABIN_BOTTOM)) {
                                    // Kind 16 stops the car instead of costing a passenger while
                                    // it is not dead, and starts its part 0 animation 1 on first
                                    // contact.
                                    if (objects[idx].kind == 16) {
                                        if (!objects[idx].dead) {
                                            if (objects[idx].parts[0].state == 0) {
                                                objects[idx].parts[0].play(1);
                                            }
                                            speed = 0;
                                            turnDir = 0;
                                        }
                                    }
                                    else {
                                        loseLife();
                                    }
                                }
                            }
                        }
                        break;
                    // Kind 8 sits at path point tileIndex and hurts only while part 0 is visible
                    // and in state 0; the break leaves the switch when neither box overlaps.
                    case 8:
                        if (objects[idx].partVisible[0] && objects[idx].parts[0].state == 0) {
                            int frameIdx = objects[idx].parts[0].frame == -1 ? 0 : objects[idx].parts[0].frame;
                            if (!rectOverlap(hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][0] + pathPoints[objects[idx].tileIndex][0],
                                    hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][1] + pathPoints[objects[idx].tileIndex][1],
                                    hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][2] + pathPoints[objects[idx].tileIndex][0],
                                    hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][3] + pathPoints[objects[idx].tileIndex][1],
                                    pathPoints[playerIndex][0] + CAR_LEFT, pathPoints[playerIndex][1] + CAR_TOP, pathPoints[playerIndex][0] + CAR_RIGHT, pathPoints[playerIndex][1] + CAR_BOTTOM)
                                    && !rectOverlap(hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][0] + pathPoints[objects[idx].tileIndex][0],
                                    hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][1] + pathPoints[objects[idx].tileIndex][1],
                                    hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][2] + pathPoints[objects[idx].tileIndex][0],
                                    hitboxes[objects[idx].kind][objects[idx].parts[0].frameMap[objects[idx].parts[0].state][frameIdx]][3] + pathPoints[objects[idx].tileIndex][1],
                                    pathPoints[playerIndex][0] + CABIN_LEFT, pathPoints[playerIndex][1] + CABIN_TOP, pathPoints[playerIndex][0] + CABIN_RIGHT, pathPoints[playerIndex][1] + CABIN_BOTTOM)) {
                                break;
                            }
                            loseLife();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 失去一名乘客
    void loseLife() {
        // Takes one passenger, plays hit state 3 + lives and drops a passenger 18 pixels below the
        // path point: 4 pixels left for the first loss, centred for the second, 4 right for the
        // third. At 0 passengers the crash sequence starts.
        if (invincible) {
            return;
        }
        if (lives > 0) {
            lives--;
            carSprite.play(3 + lives);
            spawnPassenger(pathPoints[playerIndex][0] + 4 - lives * 4, pathPoints[playerIndex][1] + 18);
        }
        if (lives <= 0) {
            popTimer = 0;
            crashed = true;
        }
    }

    // 完成关卡
    void onLevelWon() {
        // Unlocks the next level and saves when it is newly reached.
        if (level < lastLevel && level + 1 > unlockedLevels) {
            unlockedLevels = level + 1;
            saveProgress();
        }
        // Level 1 is the tutorial. It scores nothing and shows the final message 9 at the bottom
        // of the screen. Closing that message calls startNextLevel, which starts level 2.
        if (level == 1) {
            totalScore = 0;
            selectedHigh = -1;
            showMessage(9, 1);
        }
        else {
            // Scored levels bake the scene, open the 224-pixel results panel at once (popTimer
            // 20), start the row sweep at the panel's left edge and add lives times timeLeft, such
            // as 3 × 250 = 750. Only the last level checks the table here; a crash is the other
            // path into it.
            endOpen = false;
            drawScreen(graphics, screen);
            panelW = 16;
            panelH = 16;
            panelOpen = true;
            panelOpening = true;
            panelMaxW = panelMaxH = (screenHeight > screenWidth ? screenWidth : screenHeight) - 16;
            popTimer = 20;
            slideX = (screenWidth >> 1) - (panelMaxW - 16 >> 1);
            slideY = panelTopY + 8;
            slideSpeed = 2;
            totalScore += lives * timeLeft;
            if (level >= lastLevel && totalScore >= highScores[9][3]) {
                sortHighScores();
            }
        }
    }

    // 进入下一关，并同步关卡选择光标
    void startNextLevel() {
        // Moves the level-select cursor to the next level's cell, index equal to the current level
        // number, and scrolls its row into view when the grid has more rows than fit; then starts
        // the next level with the full 500 time limit. Does nothing on the last level.
        if (level < lastLevel) {
            selectedLevel = level;
            int rowH = selectedLevel / levelCols;
            int rows = (LEVEL_COUNT + levelCols - 1) / levelCols;
            if (rows > visibleLevelRows) {
                if (rowH > visibleLevelRows - 1) {
                    levelScroll = -rowH;
                }
                if (rows - rowH - 1 < visibleLevelRows) {
                    levelScroll = visibleLevelRows - rows;
                }
            }
            else {
                levelScroll = 0;
            }
            levelShown = level + 1;
            timeLimit = 500;
            startScreen(stateGame);
        }
    }

    // 更新相机
    void updateCamera() {
        // The camera follows the car's point, and both level layers share its offset.
        centerCamera(pathPoints[playerIndex][0], pathPoints[playerIndex][1]);
        mapOverlay.offsetX = camX;
        mapMain.offsetX = camX;
        bgScrollX = camX;
        mapMain.offsetY = mapOverlay.offsetY = camY;
        // 远景按比例视差滚动
        backMap.offsetX = camX - camX * parallaxX / (mapMain.mapPixelW - screenWidth);
        backMap.offsetY = camY - camY * parallaxY / (mapMain.mapPixelH - screenHeight);
    }

    // 生成刹车痕
    void spawnSkid(int x, int y) {
        // Takes the first free slot; with all ten in use the mark is dropped.
        for (int slot = 0; slot < skidState.length; slot++) {
            if (skidState[slot][2] == 0) {
                skidState[slot][0] = x;
                skidState[slot][1] = y;
                skidState[slot][2] = 1;
                skidSprites[slot].play(0);
                break;
            }
        }
    }

    // 生成掉落的乘客
    void spawnPassenger(int x, int y) {
        // First free of the three slots, with fall speed 0; updateGame decides its visibility.
        for (int slot = 0; slot < 3; slot++) {
            if (fallingPassengers[slot][0] == -1) {
                fallingPassengers[slot][0] = x;
                fallingPassengers[slot][1] = y;
                fallingPassengers[slot][2] = 0;
                fallingPassengers[slot][3] = 0;
                break;
            }
        }
    }

    // 生成粒子
    void spawnParticle(int x, int y, int type, int subtype) {
        // Heads get x speed nextInt() % 4 pushed away from 0 by 3, so -6..-4, 0 or 4..6, and y
        // speed -11..7; trail dots get life 6 and colour row subtype - 1. A full pool drops the
        // particle.
        for (int slot = 0; slot < particles.length; slot++) {
            if (particles[slot][0] == 0) {
                particles[slot][0] = subtype;
                particles[slot][1] = type;
                particles[slot][2] = x;
                particles[slot][3] = y;
                if (type == 0) {
                    particles[slot][4] = rnd.nextInt() % 4;
                    if (particles[slot][4] > 0) {
                        particles[slot][4] += 3;
                    }
                    else if (particles[slot][4] < 0) {
                        particles[slot][4] -= 3;
                    }
                    particles[slot][5] = -2 + rnd.nextInt() % 10;
                }
                else {
                    particles[slot][4] = 6;
                    particles[slot][5] = subtype - 1;
                }
                break;
            }
        }
    }

    // 向八个方向发射炮弹
    void spawnCannonShots(int originX, int originY) {
        // Fires one shot per spawnPattern direction from the origin into free slots; a direction
        // without a free slot is skipped.
        for (int shot = 0; shot < spawnPattern.length; shot++) {
            for (int idx = 0; idx < projectiles.length; idx++) {
                if (projectiles[idx][0] == -1) {
                    projectiles[idx][0] = originX;
                    projectiles[idx][1] = originY;
                    projectiles[idx][2] = 0;
                    projectiles[idx][3] = 0;
                    projectiles[idx][4] = spawnPattern[shot][0];
                    projectiles[idx][5] = spawnPattern[shot][1];
                    projectiles[idx][6] = spawnPattern[shot][2];
                    break;
                }
            }
        }
    }

    // 生成下落的障碍
    void spawnHazard(int x, int y) {
        // Drops an obstacle from x, y with fall counter 0; skipped when all 21 slots are busy.
        for (int slot = 0; slot < hazardState.length; slot++) {
            if (hazardState[slot][0] == -1) {
                hazardState[slot][0] = x;
                hazardState[slot][1] = y;
                hazardState[slot][2] = 0;
                hazardState[slot][3] = 0;
                break;
            }
        }
    }

    // 相机向目标点平滑移动
    void centerCamera(int targetX, int targetY) {
        // The target keeps the point centred but stops at the map edges, 0 on the left and 240 -
        // map width on the right. The camera moves a quarter of the gap per frame, at least 1, or
        // jumps there while loading: from 0 toward -100 it goes -25, -44, -58.
        int halfW = screenWidth >> 1;
        int halfH = screenHeight >> 1;
        int targetCamX;
        if (targetX <= halfW) {
            targetCamX = 0;
        }
        else if (targetX >= mapMain.mapPixelW - halfW) {
            targetCamX = screenWidth - mapMain.mapPixelW;
        }
        else {
            targetCamX = -(targetX - halfW);
        }
        int targetCamY;
        if (targetY <= halfH) {
            targetCamY = 0;
        }
        else if (targetY >= mapMain.mapPixelH - halfH) {
            targetCamY = screenHeight - mapMain.mapPixelH;
        }
        else {
            targetCamY = -(targetY - halfH);
        }
        if (camX != targetCamX) {
            int step = targetCamX - camX >> 2;
            if (step == 0) {
                if (camX > targetCamX) {
                    step = -1;
                }
                else {
                    step = 1;
                }
            }
            camX += step;
            if (loading) { // 加载时直接就位
                camX = targetCamX;
            }
        }
        if (camY != targetCamY) {
            int step = targetCamY - camY >> 2;
            if (step == 0) {
                if (camY > targetCamY) {
                    step = -1;
                }
                else {
                    step = 1;
                }
            }
            camY += step;
            if (loading) {
                camY = targetCamY;
            }
        }
    }

    // 判断矩形是否重叠
    boolean rectOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        // Rectangles are left, top, right and bottom; edges that only touch do not overlap, so (0,
        // 0, 10, 10) and (10, 0, 20, 10) give false.
        if (left1 >= right2) {
            return false;
        }
        if (right1 <= left2) {
            return false;
        }
        if (top1 >= bottom2) {
            return false;
        }
        if (bottom1 <= top2) {
            return false;
        }
        return true;
    }

    // 指针按下
    protected void pointerPressed(int x, int y) {
        // Turns taps into key codes through fireKey, on the 240-wide layout only. A tap is ignored
        // while a key or another touch is active, a tap while paused only unpauses, and the two 40
        // by 25 corners at the bottom act as keys -6 and -7 on every screen.
        if (screenWidth != 240 || keyHeld || pressedKey != 100) {
            return;
        }
        if (paused) {
            paused = false;
            return;
        }
        if (inRect(x, y, 0, 295, 40, 25)) {
            fireKey(-6);
        }
        else if (inRect(x, y, screenWidth - 40, 295, 40, 25)) {
            fireKey(-7);
        }
        else if (screen == stateMenu) { //开始界面
            if (menuOpened) {
                if (y < listTop) {
                    fireKey(-1);
                }
                else if (y > listTop + visibleRows * rowHeight + (visibleRows - 1) * rowGap) {
                    fireKey(-2);
                }
                else if ((y - listTop) % (rowGap + rowHeight) < rowHeight) {
                    // On a row, the first tap selects it and a tap on the selected row confirms;
                    // taps in the gaps do nothing.
                    hitIndex = (y - listTop) / (rowGap + rowHeight);
                    if (hitIndex + scrollIndex == selectedIndex) {
                        fireKey(-5);
                    }
                    else {
                        selectedIndex = hitIndex + scrollIndex;
                    }
                }
            }
            else {
                fireKey(-5);
            }
        }
        else if (screen == stateAbout || screen == stateHelp) { //文本浏览
            if (y < screenHeight / 2) {
                fireKey(-1);
            }
            else {
                fireKey(-2);
            }
        }
        else if (screen == stateCode) { //代码输入
            // Digit columns are 20 pixels wide every 25 from x 84; the middle band selects a
            // digit, and the bands above and below step the selected one.
            if (x > screenWidth / 2 - 36 && x < screenWidth / 2 + 36 && (x - (screenWidth / 2 - 36)) % 25 < 20) {
                if (y > (screenHeight >> 1) - 10 && y < (screenHeight >> 1) + 10) {
                    selectedDigit = (x - ((screenWidth >> 1) - 36)) / 25;
                }
                else if (y > (screenHeight >> 1) - 30 && y < (screenHeight >> 1) - 10) {
                    if (selectedDigit == (x - ((screenWidth >> 1) - 36)) / 25) {
                        fireKey(-1);
                    }
                }
                else if (y > (screenHeight >> 1) + 10 && y < (screenHeight >> 1) + 30 && selectedDigit == (x - ((screenWidth >> 1) - 36)) / 25) {
                    fireKey(-2);
                }
            }
        }
        else if (screen == stateLevelSelect) { //关卡选择界面
            int colGap = (screenWidth - 32 - levelCols * 24) / (levelCols + 1);
            int rowGap = (screenHeight - 64 - 30 - visibleLevelRows * 24) / (visibleLevelRows + 1);
            int startX = (screenWidth - 32 - levelCols * 24 - (levelCols - 1) * colGap) / 2 + 16;
            int startY = (screenHeight - 64 - 30 - visibleLevelRows * 24 - (visibleLevelRows - 1) * rowGap) / 2 + 32 + 30;
            colGap += 24;
            rowGap += 24;
            // The hit test repeats drawLevelSelect's layout; only the first 20 pixels of each cell
            // step respond.
            if (inRect(x, y, startX, startY, colGap * levelCols - 10, levelRows * rowGap - 27) && (x - startX) % colGap < 20 && (y - startY) % rowGap < 20) {
                hitIndex = (y - startY) / rowGap * levelCols + (x - startX) / colGap;
                if (selectedLevel == hitIndex) {
                    fireKey(-5);
                }
                else if (hitIndex < LEVEL_COUNT) {
                    selectedLevel = hitIndex;
                }
            }
        }
        else if (screen == statePause) { //暂停菜单
            int menuType = 0;
            if (screen == statePause) {
                menuType = 1;
            }
            int startY = (screenHeight - 15 * secondMenuItems[menuType].length - 8 * (secondMenuItems[menuType].length - 1)) / 2;
            int rowH = 23;
            if (inRect(x, y, screenWidth / 2 - 36, startY, 72, secondMenuItems[menuType].length * rowH) && (y - startY) % rowH < 16) {
                hitIndex = (y - startY) / rowH;
                if (selectedIndex == hitIndex) {
                    fireKey(-5);
                }
                else {
                    selectedIndex = hitIndex;
                }
            }
        }
        else if (screen == stateGame) { //游戏
            if (panelOpen) {
                // Crash menu rows are 20 pixels apart from y 140, or from 120 with the high-score
                // entry; on the results panel any tap confirms.
                if (!endOpen && playerIndex != finishIndex - 1) {
                    int startY = (screenHeight >> 1) - 20;
                    int rowH = 20;
                    hitIndex = 2;
                    if (highScoreEntered) {
                        hitIndex = 3;
                        startY -= rowH;
                    }
                    if (inRect(x, y, screenWidth / 2 - 36, startY, 72, hitIndex * rowH) && (y - startY) % rowH < 16) {
                        hitIndex = (y - startY) / rowH;
                        if (menuSel == hitIndex) {
                            fireKey(-5);
                        }
                        else {
                            menuSel = hitIndex;
                        }
                    }
                }
                else {
                    fireKey(-5);
                }
            }
        }
        else if (screen == stateMessage) {
            fireKey(-5);
        }
    }

    // 触屏模拟按键
    void fireKey(int key) {
        // keyPressed runs before pressedKey is set, because it rejects keys while a touch is
        // active; after this the touch owns the latch until pointerReleased.
        keyPressed(key);
        pressedKey = key;
    }

    // 点是否在矩形内
    boolean inRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        // Points on the edges count as inside.
        if (x >= rectX && x <= rectX + rectW && y >= rectY && y <= rectY + rectH) {
            return true;
        }
        return false;
    }

    // 指针释放
    protected void pointerReleased(int x, int y) {
        // pressedKey is cleared before keyReleased, which accepts a release only while no touch is
        // active.
        if (pressedKey != 100) {
            int tempKey = pressedKey;
            pressedKey = 100;
            keyReleased(tempKey);
        }
    }

    // 键盘映射
    protected void keyPressed(int key) {
        // Some extra key codes are remapped onto the digit codes 48, 50, 52, 53, 54 and 56 so they
        // act like those keys.
        switch (key) {
            case 109:
                key = 48;
                break;
            case 116:
                key = 50;
                break;
            case 98:
                key = 56;
                break;
            case 102:
                key = 52;
                break;
            case 104:
                key = 54;
                break;
            case 103:
                key = 53;
                break;
            default:
                break;
        }
        // Only one key at a time is tracked, and codes outside -40..60 are ignored.
        // pendingKey is set before keyHeld, so the frame thread never dispatches the old code.
        if (!keyHeld && key > -40 && key < 60 && pressedKey == 100) {
            pendingKey = key;
            keyHeld = true;
        }
    }

    // 按键分发
    void handleKey(int key) {
        // Acts on a latched key once: while paused only -7 resumes, during a transition keys are
        // dropped, and otherwise the current screen's handler runs. keyBusy then blocks further
        // calls until resetInput.
        if (keyBusy) {
            return;
        }
        if (paused) {
            if (key == -7) {
                paused = false;
            }
        }
        else if (!animating) {
            boolean toGame = false;
            switch (screen) {
                case stateMenu:
                    handleMenuKey(key);
                    break;
                case stateScores:
                    handleScoreKey(key);
                    break;
                case stateLevelSelect:
                    handleLevelKey(key);
                    break;
                case stateHelp:
                case stateAbout:
                    handleTextKey(key);
                    break;
                case statePause:
                    handlePauseKey(key);
                    break;
                case stateCode:
                    handleCodeKey(key);
                    break;
                case stateGame:
                    toGame = true;
                    break;
                case stateMessage:
                    // Message keys count only once the box is fully open or already closing, and
                    // during the tutorial only for the key asked for; a left or right key also
                    // goes to the game, so the car reacts as the box closes.
                    if ((closing || messageW == screenWidth && messageH == messageMaxH)
                            && (!tutorialRight || key == 54 || key == -4) && (!tutorialLeft || key == 52 || key == -3)) {
                        handleMessageKey(key);
                        toGame = key == 52 || key == -3 || key == 54 || key == -4;
                    }
                    break;
                default:
                    break;
            }
            // 教学关只接受提示的方向键
            if (toGame && (level != 1 || (!tutorialRight || key == 54 || key == -4) && (!tutorialLeft || key == 52 || key == -3))) {
                handleGameKey(key);
            }
        }
        keyBusy = true;
        // -6 and -7 are released at once, so holding them never acts twice.
        if (pendingKey == -6 || pendingKey == -7) {
            keyReleased(pendingKey);
        }
    }

    // 主菜单按键处理
    void handleMenuKey(int key) {
        // Keys before menuReady are ignored. On the title prompt -6 opens the menu with music on
        // and -7 with music off.
        if (!menuReady) {
            return;
        }
        if (exitConfirm) {
            if (key == -6) {
                saveProgress();
                running = false;
            }
            else if (key == -7) {
                exitConfirm = false;
            }
        }
        else if (menuOpened) {
            // Menu keys wait until the list has finished scrolling.
            if (listYTarget == listY) {
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // Actions read row 0: 0 code entry, 1 music toggle, 3 scores, 4 and 5 help
                        // and about, 6 exit confirm.
                        switch (mainMenuItems[0][selectedIndex]) {
                            case 0:
                                selectedDigit = 0;
                                returnScreen = screen;
                                startScreen(stateCode);
                                break;
                            case 1:
                                if (musicOn == 0) {
                                    musicOn = 80;
                                    uiSprite.play(17);
                                    break;
                                }
                                uiSprite.play(22);
                                musicOn = 0;
                                break;
                            case 3:
                                selectedHigh = -1;
                                rowOffset = 0;
                                returnScreen = screen;
                                startScreen(stateScores);
                                break;
                            case 4:
                            case 5:
                                // Values 4 and 5 pick textPages 0 and 1 and screens 3 (help) and 4
                                // (about).
                                textLines = textPages[mainMenuItems[0][selectedIndex] - 4];
                                if (screenHeight == 176) {
                                    textScroll = 50;
                                }
                                else {
                                    textScroll = 70;
                                }
                                returnScreen = screen;
                                startScreen(mainMenuItems[0][selectedIndex] - 4 + 3);
                                break;
                            case 6:
                                exitConfirm = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        selectedIndex++;
                        if (selectedIndex >= mainMenuItems[0].length) {
                            selectedIndex = mainMenuItems[0].length - 1;
                        }
                        // Moving the cursor past the last visible row scrolls one row by moving
                        // listY 38 pixels, which drawSplash then eases toward.
                        if (selectedIndex >= scrollIndex + visibleRows) {
                            scrollIndex++;
                            listY -= rowHeight + rowGap;
                        }
                        break;
                    case -1:
                    case 50:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        if (scrollIndex > 0 && selectedIndex < scrollIndex) {
                            scrollIndex--;
                            listY += rowHeight + rowGap;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        else if (key == -6) {
            // 开启音乐进入菜单
            menuOpened = true;
            musicOn = 80;
        }
        else if (key == -7) {
            menuOpened = true;
            musicOn = 0;
        }
    }

    // 暂停菜单按键处理
    void handlePauseKey(int key) {
        // Confirm acts on the value at the cursor: 87 resumes lastScreen, 88 retries with 100 less
        // time, 80 toggles music, 82 opens scores, 83 and 84 help and about, and 86 the main menu.
        // Cursor moves wrap at both ends.
        switch (key) {
            case -6:
            case -5:
            case 53:
                switch (secondMenuItems[1][selectedIndex]) {
                    case 80:
                        if (musicOn == 0) {
                            musicOn = 80;
                            break;
                        }
                        musicOn = 0;
                        break;
                    case 82:
                        // With a new entry the skid sweep restarts at x 32; otherwise the table
                        // shows from the top.
                        if (selectedHigh == -1) {
                            rowOffset = 0;
                        }
                        else {
                            slideX = 32;
                            slideY = 0;
                            slideSpeed = 2;
                        }
                        returnScreen = screen;
                        startScreen(stateScores);
                        break;
                    case 83:
                    case 84:
                        textLines = textPages[secondMenuItems[1][selectedIndex] - 83];
                        if (screenHeight == 176) {
                            textScroll = 50;
                        }
                        else {
                            textScroll = 70;
                        }
                        returnScreen = screen;
                        startScreen(secondMenuItems[1][selectedIndex] - 83 + 3);
                        break;
                    case 86:
                        startScreen(stateMenu);
                        break;
                    case 87:
                        startScreen(lastScreen);
                        break;
                    case 88:
                        levelShown = level;
                        timeLimit -= 100;
                        if (timeLimit < 0) {
                            timeLimit = 0;
                        }
                        startScreen(stateGame);
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                selectedIndex = selectedIndex + 1 == secondMenuItems[1].length ? 0 : selectedIndex + 1;
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                selectedIndex = selectedIndex - 1 == -1 ? secondMenuItems[1].length - 1 : selectedIndex - 1;
                break;
            default:
                break;
        }
    }

    // 文本按键处理
    void handleTextKey(int key) {
        // Up and down set scrollDelta, which drawTextPanel applies each frame until resetInput
        // clears it on release.
        if (key == -7 || key == -11) {
            startScreen(returnScreen);
        }
        else if (key == -2 || key == 56) {
            scrollDelta = -8;
        }
        else if (key == -1 || key == 50) {
            scrollDelta = 8;
        }
    }

    // 代码输入按键处理
    void handleCodeKey(int key) {
        // Ignored while a digit is still scrolling. Keys -2 and 56 add 1 and -1 and 50 subtract 1
        // from the selected value, wrapping within 53..78 and starting digitAnim; left and right
        // wrap over the three digits; confirm opens level select, first resetting the cursor if it
        // sits on a locked level.
        if (digitAnim != 0) {
            return;
        }
        if (key == -7 || key == -11) {
            startScreen(returnScreen);
        }
        else if (key == -2 || key == 56) {
            if (digitAnim == 0) {
                codeDigits[selectedDigit]++;
                if (codeDigits[selectedDigit] > 78) {
                    codeDigits[selectedDigit] = 53;
                }
                digitAnim = -16;
            }
        }
        else if (key == -1 || key == 50) {
            if (digitAnim == 0) {
                codeDigits[selectedDigit]--;
                if (codeDigits[selectedDigit] < 53) {
                    codeDigits[selectedDigit] = 78;
                }
                digitAnim = 16;
            }
        }
        else if (key == -3 || key == 52) {
            selectedDigit--;
            if (selectedDigit < 0) {
                selectedDigit = 2;
            }
        }
        else if (key == -4 || key == 54) {
            selectedDigit++;
            if (selectedDigit > 2) {
                selectedDigit = 0;
            }
        }
        else if (key == -5 || key == 53 || key == -6) {
            if (selectedLevel > unlockedLevels - 1) {
                selectedLevel = 0;
                levelScroll = 0;
            }
            startScreen(stateLevelSelect);
        }
    }

    // 高分榜按键处理
    void handleScoreKey(int key) {
        // Pages by rowsOnPage, clamping so the last page ends at rank 10. With 4 rows per page,
        // down goes from 0 to -4 and then only 2 more to -6 (ranks 7..10); up goes from -6 to -2
        // and then 0.
        switch (key) {
            case -11:
            case -7:
                startScreen(returnScreen);
                break;
            case -2:
            case 56:
                if (rowsOnPage < 10 && rowsOnPage - rowOffset < 10) {
                    if ((10 + rowOffset) - rowsOnPage < rowsOnPage) {
                        rowOffset -= (10 + rowOffset) - rowsOnPage;
                        break;
                    }
                    rowOffset -= rowsOnPage;
                }
                break;
            case -1:
            case 50:
                if (rowsOnPage < 10 && rowOffset < 0) {
                    if (-rowOffset < rowsOnPage) {
                        rowOffset = 0;
                        break;
                    }
                    rowOffset += rowsOnPage;
                }
                break;
            default:
                break;
        }
    }

    // 关卡选择按键处理
    void handleLevelKey(int key) {
        // Left and right stay inside the current grid row; up and down move a whole row, scrolling
        // when the cursor leaves the visible rows. Confirm starts a fresh run from an unlocked
        // level with time 500 and score 0, through the loading screen.
        switch (key) {
            case -11:
            case -7:
                startScreen(stateMenu);
                break;
            case -6:
            case -5:
            case 53:
                if (selectedLevel + 1 > unlockedLevels) {
                    break;
                }
                timeLimit = 500;
                level = selectedLevel + 1;
                progressBar = 0;
                totalScore = 0;
                selectedHigh = -1;
                startScreen(stateLoading);
                break;
            case -4:
            case 54:
                if (selectedLevel + 1 < LEVEL_COUNT && selectedLevel / levelCols == (selectedLevel + 1) / levelCols) {
                    selectedLevel++;
                }
                break;
            case -3:
            case 52:
                if (selectedLevel > 0 && selectedLevel / levelCols == (selectedLevel - 1) / levelCols) {
                    selectedLevel--;
                }
                break;
            case -2:
            case 56:
                if (selectedLevel + levelCols < LEVEL_COUNT) {
                    if (selectedLevel / levelCols == -levelScroll + visibleLevelRows - 1) {
                        levelScroll--;
                    }
                    selectedLevel += levelCols;
                    break;
                }
                // Down from a cell with nothing below it in the last row jumps to index 20: with 6
                // columns, 15, 16 and 17 all go to 20.
                if (selectedLevel / levelCols + 1 == 20 / levelCols) {
                    if (selectedLevel / levelCols == -levelScroll + visibleLevelRows - 1) {
                        levelScroll--;
                    }
                    selectedLevel = 20;
                }
                break;
            case -1:
            case 50:
                if (selectedLevel >= levelCols) {
                    if (selectedLevel / levelCols == -levelScroll) {
                        levelScroll++;
                    }
                    selectedLevel -= levelCols;
                }
                break;
            default:
                break;
        }
    }

    // 游戏按键处理
    void handleGameKey(int key) {
        if (crashed) { //撞车后的失败菜单
            if (panelOpen) {
                // Crash menu keys act only once the panel has settled; up and down wrap over two
                // entries, or three with the high-score entry.
                if (panelW == panelMaxW - 16 && panelH == panelMaxH - 16) {
                    if (key == -1 || key == 50) {
                        menuSel--;
                        if (menuSel < 0) {
                            if (highScoreEntered) {
                                menuSel = 2;
                            }
                            else {
                                menuSel = 1;
                            }
                        }
                    }
                    else if (key == 56 || key == -2) {
                        menuSel++;
                        if (highScoreEntered && menuSel > 2 || !highScoreEntered && menuSel > 1) {
                            menuSel = 0;
                        }
                    }
                    else if (key == 53 || key == -5) {
                        if (menuSel == 0) { //重新开始
                            timeLimit -= 100;
                            if (timeLimit < 0) {
                                timeLimit = 0;
                            }
                            startScreen(stateGame);
                        }
                        else if (menuSel == 1) {
                            startScreen(stateMenu);
                        }
                        else if (menuSel == 2) { //查看积分榜
                            slideX = 32;
                            slideY = 0;
                            slideSpeed = 2;
                            returnScreen = stateMenu;
                            startScreen(stateScores);
                        }
                    }
                }
            }
            else if (key == 53 || key == -5) {
                // Confirm during the crash banner makes the panel open on the next frame.
                popTimer = 19;
            }
            return;
        }
        if (playerIndex == finishIndex - 1 && panelOpen) { //过关结算
            if (endOpen) {
                // -6 leaves the results: to the table if a score was entered, else to the main
                // menu after the last level or the pause menu otherwise; -7 goes to the next
                // level.
                if (key == -6) {
                    if (level >= lastLevel) {
                        if (highScoreEntered) {
                            slideX = 32;
                            slideY = 0;
                            slideSpeed = 2;
                            startScreen(stateScores);
                        }
                        else {
                            startScreen(stateMenu);
                        }
                    }
                    else if (highScoreEntered) {
                        slideX = 32;
                        slideY = 0;
                        slideSpeed = 2;
                        startScreen(stateScores);
                    }
                    else {
                        lastScreen = screen;
                        selectedIndex = 0;
                        startScreen(statePause);
                    }
                }
                else if (key == -7) {
                    startNextLevel(); //进入下一关
                }
            }
            else if (!panelOpening && panelW == panelMaxW - 16 && panelH == panelMaxH - 16 && (key == -5 || key == 53)) {
                // 跳过结算动画
                slideY = panelTopY + rowSpacing * 4;
                // slideY lies past all four rows, so drawing the panel into the snapshot shows
                // every row at once.
                drawScreen(graphics, stateGame);
                if (!highScoreEntered) {
                    iconSprite.drawFrame(graphics, 0, screenHeight, 15);
                }
                if (level < lastLevel) {
                    iconSprite.drawFrame(graphics, screenWidth, screenHeight, 13);
                }
                else if (highScoreEntered) {
                    iconSprite.drawFrame(graphics, 0, screenHeight, 115);
                }
                endOpen = true;
            }
            return;
        }
        // No driving input during the intro, finish or crash animations, states above 5.
        if (carSprite.state > 5) {
            return;
        }
        if (key == -7) { //重试当前关卡
            timeLimit -= 100;
            if (timeLimit < 0) {
                timeLimit = 0;
            }
            startScreen(stateGame);
        }
        else if (key == -6 || key == -11) { //暂停菜单
            lastScreen = screen;
            selectedIndex = 0;
            startScreen(statePause);
        }
        else if (key == 54 || key == -4) { //加速
            // Debug mode steps one path point per press instead of setting the throttle.
            if (debugMode) {
                playerIndex++;
                if (playerIndex >= pathLength) {
                    playerIndex = pathLength - 1;
                }
            }
            else {
                turnDir = TURN_ACCEL;
            }
        }
        else if (key == 52 || key == -3) { //减速
            if (debugMode) {
                playerIndex--;
                if (playerIndex < 0) {
                    playerIndex = 0;
                }
            }
            else {
                turnDir = -TURN_ACCEL;
            }
        }
    }

    // 消息框按键处理
    void handleMessageKey(int key) {
        // Closes the box once fully open: on confirm when no tutorial step is active, or on any
        // left or right key.
        if (messageW == screenWidth && messageH == messageMaxH
                && (!tutorialRight && !tutorialLeft && (key == -5 || key == 53) || key == 52 || key == 54 || key == -3 || key == -4)) {
            closing = true;
        }
    }

    // 按键释放
    protected void keyReleased(int key) {
        // Same remapping as keyPressed, so a release matches the stored pendingKey; the reset
        // itself waits for run.
        switch (key) { //按键映射
            case 109:
                key = 48;
                break;
            case 116:
                key = 50;
                break;
            case 98:
                key = 56;
                break;
            case 102:
                key = 52;
                break;
            case 104:
                key = 54;
                break;
            case 103:
                key = 53;
                break;
            default:
                break;
        }
        if (key == pendingKey && pressedKey == 100) {
            keyPendingRelease = true;
        }
    }

    // 输入重置
    void resetInput() {
        // Clears the latch so the next press is accepted and ends held-key effects: text scrolling
        // stops, and in the game the throttle is released.
        keyHeld = false;
        keyPendingRelease = false;
        keyBusy = false;
        pendingKey = 1000;
        if (screen == stateAbout || screen == stateHelp) {
            scrollDelta = 0;
            return;
        }
        if (screen == stateGame || screen == stateMessage) {
            turnDir = 0;
            pixelY = 0;
            pixelX = 0;
        }
    }

    // 隐藏时暂停
    protected void hideNotify() {
        // Called when the canvas is hidden; while paused run skips all updates until -7 or a tap
        // resumes.
        paused = true;
        keyReleased(pendingKey);
        stopMusic();
    }

    // 绘制图像区域（支持翻转/旋转）
    final void drawRegion(Graphics g, Image img, int dstX, int dstY, int srcX, int srcY, int w, int h, int transform) {
        // Draws the w by h region at (srcX, srcY) of img at (dstX, dstY) with transform 0..7
        // inside the clip fields, then resets the clip to the full screen. With DirectGraphics it
        // clips to the destination and draws the whole image shifted so the region lands there:
        // for transform 0, srcX 32 and dstX 10 the image goes at -22. Flips take the shift from
        // the image's width or height, and 4..7 swap w and h in the clip.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (XConnection.hasDirectGraphics) {
            dg = DirectUtils.getDirectGraphics(g);
            if (transform == 0) {
                g.clipRect(dstX, dstY, w, h);
                dg.drawImage(img, dstX - srcX, dstY - srcY, 0, 0);
            }
            else if (transform == 1) {
                g.clipRect(dstX, dstY - h, w, h);
                dg.drawImage(img, dstX - srcX, dstY + srcY - img.getHeight(), 0, DirectGraphics.FLIP_VERTICAL);
            }
            else if (transform == 2) {
                g.clipRect(dstX - w, dstY, w, h);
                dg.drawImage(img, dstX + srcX - img.getWidth(), dstY - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            else if (transform == 3) {
                g.clipRect(dstX - w, dstY - h, w, h);
                dg.drawImage(img, dstX + srcX - img.getWidth(), dstY + srcY - img.getHeight(), 0, DirectGraphics.ROTATE_180);
            }
            else if (transform == 4) {
                g.clipRect(dstX, dstY, h, w);
                dg.drawImage(img, dstX - srcY, dstY - srcX, 0, DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90);
            }
            else if (transform == 5) {
                g.clipRect(dstX - h, dstY, h, w);
                dg.drawImage(img, dstX + srcY - img.getHeight(), dstY - srcX, 0, DirectGraphics.ROTATE_270);
            }
            else if (transform == 6) {
                g.clipRect(dstX, dstY - w, h, w);
                dg.drawImage(img, dstX - srcY, dstY + srcX - img.getWidth(), 0, DirectGraphics.ROTATE_90);
            }
            else if (transform == 7) {
                g.clipRect(dstX - h, dstY - w, h, w);
                dg.drawImage(img, dstX + srcY - img.getHeight(), dstY + srcX - img.getWidth(), 0, DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270);
            }
        }
        else {
            // Without DirectGraphics, transform 0 goes to midlet.drawClipped and the others to
            // Graphics.drawRegion, which reads the value as a Sprite transform, with an anchor
            // chosen per transform.
            if (transform == 0) {
                midlet.drawClipped(g, img, dstX, dstY, srcX, srcY, w, h);
                return;
            }
            int anchor = 0;
            if (transform == 1) {
                anchor = Graphics.BOTTOM | Graphics.LEFT;
            }
            else if (transform == 2) {
                anchor = Graphics.TOP | Graphics.RIGHT;
            }
            else if (transform == 3) {
                anchor = Graphics.BOTTOM | Graphics.RIGHT;
            }
            else if (transform == 4) {
                anchor = Graphics.TOP | Graphics.LEFT;
            }
            else if (transform == 5) {
                anchor = Graphics.TOP | Graphics.RIGHT;
            }
            else if (transform == 6) {
                anchor = Graphics.BOTTOM | Graphics.LEFT;
            }
            else if (transform == 7) {
                anchor = Graphics.BOTTOM | Graphics.RIGHT;
            }
            g.drawRegion(img, srcX, srcY, w, h, transform, dstX, dstY, anchor);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // 保存进度
    void saveProgress() {
        // Writes 45 ints to record LANCHE2: musicOn, unlockedLevels, the three code values, then
        // three code values and the score for each of the ten rows, the layout loadScreen reads
        // back.
        int[] data = new int[45];
        data[0] = musicOn;
        data[1] = unlockedLevels;
        data[2] = codeDigits[0];
        data[3] = codeDigits[1];
        data[4] = codeDigits[2];
        int offset = 5;
        for (int i1 = 0; i1 < 10; i1++) {
            data[offset++] = highScores[i1][0];
            data[offset++] = highScores[i1][1];
            data[offset++] = highScores[i1][2];
            data[offset++] = highScores[i1][3];
        }
        XConnection.writeRecord(XConnection.intsToBytes(data), "LANCHE2");
    }

    // 播放音乐
    void playMusic(int musicId) {
        // Any playing track is closed first. A player prepared by initMusic and not yet started is
        // reused; otherwise a looping player for /musicId.mid is made at volume 80. Errors are
        // printed and leave music silent.
        try {
            if (playingMidi != -1) {
                stopMusic();
            }
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("/" + musicId + ".mid"), "audio/midi");
                player.realize();
                player.setLoopCount(-1);
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(80);
            }
            player.start();
            playingMidi = musicId;
        }
        catch (Exception e) {
            System.out.println("playSoundErro" + e.toString());
        }
    }

    // 初始化音乐
    void initMusic(int musicId) {
        // Prepares a looping player at volume 80 without starting it, for updateMusic to start
        // through playMusic; does nothing while music is off.
        try {
            if (musicOn == 0) {
                return;
            }
            if (playingMidi != -1) {
            	stopMusic();
            }
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + musicId + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(80);
        }
        catch (Exception e) {
        	System.out.println("initSoundErro" + e.toString());
        }
    }

    // 停止音乐
    private final void stopMusic() {
        // Closes and drops the player so the next playMusic builds a new one; playingMidi -1 marks
        // nothing playing.
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
                playingMidi = -1;
            }
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    // 更新音乐
    void updateMusic() {
        // Runs each frame outside transitions. With music on and the menu ready, the screen's
        // track plays, and help or about opened from the game keep the game track; playMusic
        // switches when that track differs from what is playing or no player exists. With music
        // off, while loading or on the loading screen, the track stops.
        if (musicOn != 0 && screen != stateLoading && !loading && menuReady) {
            if (animating && musicFor(screen) != musicFor(pendingScreen)) {
                return;
            }
            int next;
            if (screen != stateAbout && screen != stateHelp) {
                next = musicFor(screen);
            }
            else if (returnScreen != stateMenu) { //从游戏中打开的帮助文本
                next = musicFor(stateGame);
            }
            else {
                next = musicFor(stateMenu);
            }
            if (playingMidi != next && next != -1 || player == null) {
                playMusic(next);
            }
            return;
        }
        if (playingMidi != -1) {
            stopMusic();
        }
    }

    // 画面对应的音乐
    int musicFor(int screenId) {
        // Menu screens play track 0 and game screens track 1. Screens 1, 3 and 4 play the track of
        // the screen they return to.
        int music = playingMidi;
        // Before menuReady the menu screens keep whatever is playing, and the return screen is
        // followed recursively.
        if (screenId != stateMenu && screenId != stateLevelSelect && screenId != stateCode) {
            if (screenId != stateScores && screenId != stateHelp && screenId != stateAbout) {
                music = 1;
            }
            else {
                music = musicFor(returnScreen);
            }
        }
        else if (menuReady) {
            music = 0;
        }
        return music;
    }

}

/*
 * Covers the road from the level menu to driving, then the car controls and the buffered
 * background. The first test waits for the loading screen to hand over to the game screen and for
 * the car's intro to end. The second holds and releases keys to move through acceleration, braking
 * into reverse, skid marks, downhill smoke and the countdown. The third draws a TileMap straight
 * onto an off-screen image and reads a single pixel to check empty cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// 载入关卡与驾驶：加速、刹车倒车、刹车痕、下坡冒烟、计时
public class DrivingTest {
    GameCanvas game;

    /**
     * A skid slot whose third field is 1 counts as a mark being drawn, and the brake check polls
     * for one.
     */
    boolean skidding() {
        for (int i = 0; i < game.skidState.length; i++) {
            if (game.skidState[i][2] == 1) {
                return true;
            }
        }
        return false;
    }

    // 载入：选关后进入载入画面，加载线程建好关卡，进度条满后过渡到游戏，小车入场
    @Test
    public void loadingScreenBuildsTheLevelThenTheCarDrivesIn() throws Exception {
        game = GameDriver.startWithProgress(21, 2000);
        // The two SELECT steps pass the initial-letter screen and reach level select. RIGHT then
        // SELECT pick the level that loads as level 2.
        GameDriver.step(GameDriver.SELECT);
        GameDriver.step(GameDriver.SELECT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(7, game.screen);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                // The loader has finished once a transition toward screen 8 has started, so the
                // progress bar and the map are checked at that point.
                return game.animating && game.pendingScreen == 8;
            }
        }, 15000);
        assertEquals(120, game.progressBar);
        assertEquals(2, game.loadedLevel);
        assertNotNull(game.mapMain);
        // The screen only switches to 8 after the transition runs out, hence settle before the
        // check.
        GameDriver.settle();
        assertEquals(8, game.screen);
        assertEquals(25, game.iconSprite.state);
        GameDriver.waitForDriving();
        assertEquals("intro hands over to driving with 3 passengers", 2, game.carSprite.state);
        // The car hands over at the path's start point, with the full 500 on the clock.
        assertEquals(game.startIndex, game.playerIndex);
        assertEquals(500, game.timeLeft);
    }

    // 驾驶：右键加速，左键刹车（高速留下刹车痕）再倒车，下坡全速冒烟，时钟倒数
    @Test
    public void accelerateBrakeReverseSkidSmokeAndClock() throws Exception {
        game = GameDriver.startWithProgress(21, 2000);
        GameDriver.playLevel(2);
        // Speed 28 is fast enough for the brake below to leave skid marks.
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                return game.speed >= 28;
            }
        }, 5000);
        assertTrue(game.playerIndex > game.startIndex);
        GameDriver.hold(GameDriver.LEFT);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return skidding();
            }
        }, 2000);
        // LEFT stays held past the skid until the speed turns negative.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.speed < 0;
            }
        }, 5000);
        // Reverse is capped at 8, so the speed can be no lower than -8.
        assertTrue("a brake turns into a slow reverse", game.speed >= -8);
        GameDriver.release(GameDriver.LEFT);
        final int reversing = game.playerIndex;
        // Three frames of reverse must move the path index backwards.
        GameDriver.frames(3);
        assertTrue(game.playerIndex < reversing);
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                return game.smokeVisible;
            }
        }, 10000);
        // Smoke needs at least SMOKE_SPEED and a positive slope, which on this path means
        // downhill.
        assertTrue(game.speed >= GameCanvas.SMOKE_SPEED);
        assertTrue("smoke only on the way down", game.pathPoints[game.playerIndex][2] > 0);
        assertTrue(game.timeLeft < 500);
    }

    // 缓冲背景：空格子涂黑；滚动后变空的环形缓冲格子也涂黑，不留旧图块
    @Test
    public void bufferedBackgroundShowsEmptyCellsBlack() throws Exception {
        game = GameDriver.startToMenu();
        // 第 11 列为空：向左滚 40 像素时它在环形缓冲的第 0 格，画在屏幕的 x 235..239
        short[][] cells = new short[14][12];
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < 11; c++) {
                cells[r][c] = 1;
            }
        }
        // The 12-column grid leaves column 11 empty in every row.
        TileMap map = new TileMap(game.backMap.tilesetImage, cells, 25, 25, game);
        Image screen = Image.createImage(240, 320);
        int[] pixel = new int[1];
        // 缓冲区里原有的画面（这里是白色）不能透过空格子露出来
        Graphics old = game.imgFrame.getGraphics();
        old.setColor(0xFFFFFF);
        old.fillRect(0, 0, 275, 350);
        game.tempCells = null;
        // The map is drawn three times. At offset -40 pixel x 237 falls in the empty column and
        // must be black, and at 0 it falls on a tile. The second -40 checks that the ring buffer
        // cell refilled after scrolling does not keep the tile it held before.
        int[] offsets = {-40, 0, -40};
        for (int i = 0; i < offsets.length; i++) {
            map.offsetX = offsets[i];
            map.draw(screen.getGraphics(), false);
            screen.getRGB(pixel, 0, 1, 237, 100, 1, 1);
            // Only the middle draw, at offset 0, may be non-black.
            assertEquals("draw " + i, i == 1, (pixel[0] & 0xFFFFFF) != 0);
        }
    }
}

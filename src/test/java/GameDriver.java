/*
 * Runs the game in MicroEmulator's headless launcher and plays it the way a player would, for the
 * test classes. It keeps the MIDlet and its canvas in static fields and calls keyPressed,
 * keyReleased and the pointer methods directly. It then polls canvas fields until the game has
 * acted on them, and any wait that runs out throws AssertionError, so each test step waits for the
 * game before the next. The first start launches the emulator. Later starts relaunch the MIDlet in
 * the same emulator, so a save written by startWithProgress is read on the next start.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// 测试辅助：在 MicroEmulator 的无窗口启动器里运行 XConnection，并像玩家一样按键
class GameDriver {
    /**
     * Negative key codes, passed directly to GameCanvas.keyPressed and keyReleased.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int SELECT = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    /**
     * Set once the emulator is running, so later starts only relaunch the MIDlet.
     */
    static boolean started;
    static XConnection midlet;
    static GameCanvas game;

    interface Condition {
        boolean holds();
    }

    // 启动模拟器（每个 JVM 一次），内存存档，等到画布出现
    static GameCanvas start() throws Exception {
        if (!started) {
            started = true;
            // Uses the system class loader and a resizable 240×320 device, and runs XConnection.
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "XConnection"});
        }
        else {
            // 与启动器相同的方式再次启动程序，内存中的存档保留
            Field instance = Common.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
            startMidlet.setAccessible(true);
            startMidlet.invoke(instance.get(null), XConnection.class, null);
        }
        // startApp creates the canvas, so the wait below covers the time before it runs.
        midlet = (XConnection) MIDletBridge.getCurrentMIDlet();
        waitFor(new Condition() {
            public boolean holds() {
                return midlet.canvas != null;
            }
        }, 5000);
        game = midlet.canvas;
        return game;
    }

    // 启动并等到标题画面
    static GameCanvas startToTitle() throws Exception {
        start();
        waitFor(new Condition() {
            public boolean holds() {
                return game.menuReady && !game.animating;
            }
        }, 15000);
        return game;
    }

    // 启动并以静音打开主菜单
    static GameCanvas startToMenu() throws Exception {
        startToTitle();
        // RIGHT_SOFT at the title picks music off.
        press(RIGHT_SOFT);
        return game;
    }

    static void waitFor(Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Polls every 10 ms and throws AssertionError on timeout, so a stalled game fails the test
        // like a failed assertion.
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms");
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // 按下并等到游戏处理了这个键
    static void hold(int key) {
        // Waits for any earlier key to be released first. After the press, either keyBusy or a
        // cleared keyHeld shows that the game has taken the key.
        waitFor(new Condition() {
            public boolean holds() {
                return !game.keyHeld;
            }
        }, 5000);
        game.keyPressed(key);
        waitFor(new Condition() {
            public boolean holds() {
                return game.keyBusy || !game.keyHeld;
            }
        }, 5000);
    }

    // 松开并等到输入复位
    static void release(int key) {
        game.keyReleased(key);
        waitFor(new Condition() {
            public boolean holds() {
                return !game.keyHeld;
            }
        }, 5000);
    }

    // 按一下键，然后等过渡动画结束
    static void press(int key) {
        hold(key);
        release(key);
        settle();
    }

    // 点一下屏幕，然后等过渡动画结束
    static void tap(int x, int y) {
        game.pointerPressed(x, y);
        sleep(100);
        game.pointerReleased(x, y);
        waitFor(new Condition() {
            public boolean holds() {
                return !game.keyHeld;
            }
        }, 5000);
        settle();
    }

    // 等过渡动画结束
    static void settle() {
        // The 20 ms pause lets a transition started by the key set animating before the check.
        sleep(20);
        waitFor(new Condition() {
            public boolean holds() {
                return !game.animating;
            }
        }, 10000);
    }

    // 按一下键，再等菜单列表和首字母停下（停下之前按键无效）
    static void step(int key) {
        press(key);
        rest();
    }

    // 等菜单列表滚到位、首字母滚动动画结束
    static void rest() {
        waitFor(new Condition() {
            public boolean holds() {
                return game.listYTarget == game.listY && game.digitAnim == 0;
            }
        }, 5000);
    }

    // 读取私有的音乐开关（0 为关）
    static int musicOn() throws Exception {
        // musicOn is private, so it is read through reflection.
        Field f = GameCanvas.class.getDeclaredField("musicOn");
        f.setAccessible(true);
        return f.getInt(game);
    }

    // 等到程序结束、启动器接管
    static void waitForQuit() {
        waitFor(new Condition() {
            public boolean holds() {
                // Once the MIDlet has destroyed itself, the launcher's current MIDlet is no longer
                // the same object.
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        }, 5000);
    }

    // 像赢过前面几关的玩家那样写入存档（高分榜第 i 行为 (10 - i) × step），再重新启动到主菜单
    static GameCanvas startWithProgress(int unlocked, int step) throws Exception {
        start();
        // Builds the 45-int save layout. Index i is a score slot when (i − 5) % 4 == 3, which is i
        // = 8, 12, …, 44. Row r = (i − 5) / 4 gets (10 − r) × step, so step 2000 gives 20000 on
        // row 0 down to 2000 on row 9. data[0] stays 0.
        int[] data = new int[45];
        data[1] = unlocked;
        for (int i = 2; i < 45; i++) {
            data[i] = i > 4 && (i - 5) % 4 == 3 ? (10 - (i - 5) / 4) * step : 53;
        }
        // start() has already run, so the store exists. startToMenu then relaunches, so the game
        // loads this save.
        XConnection.writeRecord(XConnection.intsToBytes(data), "LANCHE2");
        return startToMenu();
    }

    // 从主菜单经首字母画面和选关画面开始第 level 关，等到小车入场动画结束
    static GameCanvas playLevel(int level) {
        step(SELECT);
        step(SELECT);
        // 光标停在上次的关卡：先上下移到目标行，再左右移到目标列（最后一行较短）
        while (game.selectedLevel / game.levelCols != (level - 1) / game.levelCols) {
            press(game.selectedLevel < level - 1 ? DOWN : UP);
        }
        while (game.selectedLevel != level - 1) {
            press(game.selectedLevel < level - 1 ? RIGHT : LEFT);
        }
        press(SELECT);
        waitForDriving();
        return game;
    }

    // 等到游戏画面、过渡结束并且小车可以开动
    static void waitForDriving() {
        waitFor(new Condition() {
            public boolean holds() {
                // Screen 8 is the game screen. Waiting for carStarted as well keeps tests from
                // driving during the intro.
                return game.screen == 8 && !game.animating && game.carStarted && game.carSprite.state < 3;
            }
        }, 20000);
    }

    // 按住右键开车，直到条件成立
    static void driveUntil(Condition c, long ms) {
        hold(RIGHT);
        waitFor(c, ms);
        release(RIGHT);
    }

    // 等若干帧
    static void frames(int n) {
        // The timeout scales with n at 200 ms per frame, plus 2 s.
        final int target = game.frameCounter + n;
        waitFor(new Condition() {
            public boolean holds() {
                return game.frameCounter >= target;
            }
        }, 200L * n + 2000);
    }
}

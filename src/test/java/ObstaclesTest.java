/*
 * Plays levels 8, 19 and 17 in one run and checks the arrays and actors GameCanvas keeps for
 * obstacles. count tallies the used slots in a slot array, first finds an actor by kind, and next
 * leaves the current level through the pause menu before playLevel starts another one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 障碍：碰到后失去一名乘客并掉落；鸡下蛋、炮台八发、蛇带尾巴绕圈、跑车沿路径前进、物体按各自方式移动
public class ObstaclesTest {
    GameCanvas game;

    /**
     * A slot counts as used unless its first element is -1.
     */
    int count(int[][] slots) {
        int n = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] != -1) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first object of the given kind, and fails the test if the level has none.
     */
    Actor first(int kind) {
        for (int i = 0; i < game.objects.length; i++) {
            if (game.objects[i].kind == kind) {
                return game.objects[i];
            }
        }
        throw new AssertionError("no kind " + kind);
    }

    // 回到选关画面开始下一关
    void next(int level) {
        GameDriver.press(GameDriver.LEFT_SOFT);
        // Six DOWNs select row 6 of the pause menu, which PauseMenuTest shows leads to the main
        // menu.
        for (int i = 0; i < 6; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
        GameDriver.playLevel(level);
    }

    @Test
    public void hitsCostPassengersAndObjectsBehave() throws Exception {
        // All 21 levels are unlocked, so any level can be played directly.
        game = GameDriver.startWithProgress(21, 2000);
        // 第 8 关：轨道上的长颈鹿箱子
        GameDriver.playLevel(8);
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                return game.lives < 3;
            }
        }, 10000);
        // A hit sets the car sprite to state 5 and takes a life.
        assertEquals(5, game.carSprite.state);
        // The passenger's y is recorded so the wait below can see it fall more than 20 pixels or
        // be removed.
        final int y = game.fallingPassengers[0][1];
        assertTrue(game.fallingPassengers[0][0] != -1);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.fallingPassengers[0][1] > y + 20 || game.fallingPassengers[0][0] == -1;
            }
        }, 3000);

        // 第 19 关：鸡、炮台、蛇
        next(19);
        final Actor snake = first(11);
        final int angle = snake.angle;
        assertEquals(4, snake.orbitSteps);
        GameDriver.driveUntil(new GameDriver.Condition() {
            public boolean holds() {
                return count(game.hazardState) > 0;
            }
        }, 10000);
        // Once a hazard slot is active, at least eight projectiles must appear in flight.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return count(game.projectiles) >= 8;
            }
        }, 5000);
        // The snake's angle has changed by now, so it is moving around its orbit.
        assertTrue(snake.angle != angle);

        // 第 17 关：落下的方块、沿路径前进的跑车
        next(17);
        final Actor block = first(3);
        final Actor runner = first(8);
        final int blockY = block.y;
        final int tile = runner.tileIndex;
        GameDriver.frames(4);
        // The block counts as moving if its y grew or became negative.
        assertTrue(block.y > blockY || block.y < 0);
        // The runner must have moved on to a later tile or be in state 1.
        assertTrue(runner.tileIndex > tile || runner.state == 1);
    }
}

/*
 * Plays six levels, each time walling in all but a strip at the bottom and claiming a rectangle in
 * it. Per level it checks the stage, ball count and line-mover count against the tables below,
 * then the fill bonus and the white LEVEL COMPLETED strip. It ends with the win state 7 and a key
 * that returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {
    /**
     * Expected values by level index 0 to 5; the stage cycles 0, 1, 2.
     */
    static final int[] STAGES = {0, 1, 2, 0, 1, 2};
    static final int[] BALLS = {2, 3, 3, 4, 4, 5};
    static final int[] LINE_MOVERS = {1, 1, 2, 2, 3, 3};

    @Test
    public void sixClearedLevelsWinTheGame() throws Exception {
        Host.start();
        Host.startGame();
        Board board = Host.board;

        for (int level = 0; level < 6; level++) {
            assertEquals(level, board.level);
            assertEquals(STAGES[level], board.stage);
            assertEquals(BALLS[level], board.ballCount);
            assertEquals(LINE_MOVERS[level], board.lineCount);

            Host.fillAllBut47To55();
            Host.moveEnemiesAway();
            int before = board.score;
            Host.claimRectangle();
            assertEquals(6, Host.canvas.state);
            // The asserted minimum fill rises by one percent with each level.
            assertTrue(board.percentFilled >= 80 + level);
            int over = board.percentFilled - 75;
            // The bonus is at least twice the cube of the percent over 75; at 85 percent that is 2
            // * 10 * 10 * 10 = 2000.
            assertTrue("bonus given", board.score - before >= 2 * over * over * over);

            Host.tick();
            assertEquals(0, Host.canvas.phase);
            // The strip is 128 by 11 pixels at canvas y 117, so more than 704 of its 1408 pixels
            // must be white.
            int white = Host.whitePixels(Host.canvas.offsetX, Host.canvas.offsetY + 117, 128, 11);
            assertTrue("LEVEL COMPLETED on a white strip", white > 128 * 11 / 2);
            Host.tick();
            assertEquals("waits for a key", 6, Host.canvas.state);
            Host.tap(Canvas.LEFT);
            // After the sixth level the tap leads to the win state rather than to play, so there
            // is no wait for state 1.
            if (level < 5) {
                Host.tickUntilState(1);
            }
        }
        Host.tick();
        assertEquals("the win message", 7, Host.canvas.state);
        assertEquals(6, board.level);

        Host.tap(Canvas.LEFT);
        Host.tick();
        assertEquals(0, Host.canvas.state);
        assertEquals(0, Host.canvas.phase);
    }
}

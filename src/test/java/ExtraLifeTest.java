/*
 * Checks that crossing a multiple of 25000 adds a life, using a real game driven through Host. The
 * first claim clears the level, so the life comes with the level bonus. The second is a plain
 * claim that crosses 75000.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExtraLifeTest {
    @Test
    public void passing25000PointsGivesALifeInTheBonusAndInAClaim() throws Exception {
        Host.start();
        Host.startGame();
        Board board = Host.board;

        // The claim itself stays below 50000; the level bonus passes it.
        Host.fillAllBut47To55();
        Host.moveEnemiesAway();
        // The 30-cell claim adds 3 points, so 49900 becomes 49903 and stays below 50000; only the
        // bonus in state 6 can cross it.
        board.score = 49900;
        Host.claimRectangle();
        assertEquals(6, Host.canvas.state);
        assertEquals(3, board.lives);
        Host.tick();
        Host.tap(Canvas.LEFT);
        Host.tickUntilState(1);

        // A claim with no level cleared passes 75000.
        Host.moveEnemiesAway();
        board.score = 74999;
        Host.claimRectangle();
        assertEquals(4, Host.canvas.state);
        // 74999 plus the 3 claim points gives 75002, which crosses 75000 and brings lives from 3
        // to 4.
        assertEquals(75002, board.score);
        assertEquals(4, board.lives);
    }
}

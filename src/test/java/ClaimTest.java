import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ClaimTest {
    @Test
    public void closingATrailClaimsTheRegionWithNoBall() throws Exception {
        Host.start();
        Host.startGame();
        assertEquals(65, Host.midlet.temporizador.period);
        Board board = Host.board;
        Host.moveEnemiesAway();

        // Along the bottom wall: LEFT, then RIGHT twice, leaving no trail.
        Host.hold(Canvas.LEFT, 1);
        assertEquals(31, board.playerX);
        Host.hold(Canvas.RIGHT, 2);
        assertEquals(33, board.playerX);
        // UP onto the inner wall row, then into open area, which becomes trail.
        Host.press(Canvas.UP);
        Host.tick();
        assertEquals(56, board.playerY);
        assertFalse(board.drawing);
        Host.tick();
        Host.release(Canvas.UP);
        assertEquals(55, board.playerY);
        assertEquals(Board.CELL_TRAIL, board.grid[33][55]);
        assertTrue(board.drawing);
        assertEquals(Board.CELL_WALL, board.grid[31][57]);
        assertEquals(Board.CELL_WALL, board.grid[33][56]);
        // No key held: drawing goes on upwards.
        Host.ticks(4);
        assertEquals(51, board.playerY);
        assertEquals(Board.CELL_TRAIL, board.grid[33][52]);

        Host.tap(Canvas.RIGHT);
        Host.ticks(5);
        assertEquals(38, board.playerX);
        Host.tap(Canvas.DOWN);
        Host.ticks(5);

        assertEquals("the claim redraws the board", 4, Host.canvas.state);
        assertFalse(board.drawing);
        // The trail becomes wall; the cells it closed in are claimed as interior (value 1).
        for (int x = 33; x <= 38; x++) {
            for (int y = 51; y <= 55; y++) {
                boolean inside = x > 33 && x < 38 && y > 51;
                assertEquals(x + "," + y, inside ? Board.CELL_INTERIOR : Board.CELL_WALL, board.grid[x][y]);
            }
        }
        assertEquals(0, board.grid[board.wandererX[0][0]][board.wandererY[0][0]]);
        assertEquals(0, board.grid[30][30]);
        assertEquals(13, board.percentFilled);
        assertEquals(3, board.score);
        Host.tickUntilState(1);
    }
}

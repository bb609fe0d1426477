/*
 * Checks the start menu: arrows move the choice and stop at 1 and at 3. FIRE on choice 3 starts a
 * game at timer period 45 that passes through states 3 and 9 before play. The new field must hold
 * a two-cell wall band around an empty inside.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    @Test
    public void arrowsChooseTheSpeedAndFireStartsAWalledInGame() throws Exception {
        Host.start();

        Host.tap(Canvas.UP);
        assertEquals(1, Host.canvas.menuIndex);
        assertEquals("the menu is redrawn", 0, Host.canvas.phase);
        // A second UP at choice 1 leaves it at 1, and three DOWNs from there stop at 3.
        Host.tap(Canvas.UP);
        assertEquals(1, Host.canvas.menuIndex);
        Host.tap(Canvas.DOWN);
        Host.tap(Canvas.DOWN);
        Host.tap(Canvas.DOWN);
        assertEquals(3, Host.canvas.menuIndex);

        Host.fireInMenu();
        assertEquals(45, Host.midlet.temporizador.period);
        Host.tickUntilState(3);
        Host.tickUntilState(9);
        assertTrue("WAIT is shown before the full redraw", Host.canvas.showWait);
        Host.tickUntilState(1);

        Board board = Host.board;
        assertEquals(0, board.level);
        assertEquals(0, board.score);
        assertEquals(2, board.lives);
        // The wall band alone counts as 12 percent filled.
        assertEquals(12, board.percentFilled);
        assertEquals(2, board.ballCount);
        assertEquals(1, board.lineCount);
        for (int x = 0; x < Board.G_WIDTH; x++) {
            for (int y = 0; y < Board.G_HEIGHT; y++) {
                // Cells within two of any edge are wall and every other cell is 0.
                boolean band = x < 2 || x >= Board.G_WIDTH - 2 || y < 2 || y >= Board.G_HEIGHT - 2;
                assertEquals(band ? Board.CELL_WALL : 0, board.grid[x][y]);
            }
        }
    }
}

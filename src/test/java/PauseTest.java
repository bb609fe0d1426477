import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
    /** White pixels of the status strip's left part (score) and middle (PAUSE). */
    static int scoreText() {
        return Host.whitePixels(Host.canvas.offsetX, Host.canvas.offsetY + 117, 40, 11);
    }

    static int pauseText() {
        return Host.whitePixels(Host.canvas.offsetX + 44, Host.canvas.offsetY + 117, 40, 11);
    }

    @Test
    public void fireStopsPlayAndFireAgainResumesItWhereItWas() throws Exception {
        Host.start();
        Host.startGame();
        Board board = Host.board;
        Host.moveEnemiesAway();
        Host.hold(Canvas.UP, 3);
        assertTrue(board.drawing);

        Host.tap(Canvas.FIRE);
        Host.tick();
        assertEquals(8, Host.canvas.state);
        assertEquals(0, scoreText());
        assertTrue("PAUSE shown", pauseText() > 0);
        byte ballRow = board.wandererRows[0][0];
        byte ballCol = board.wandererCols[0][0];
        byte moverRow = board.pieceRows[0][0];
        byte moverCol = board.pieceCols[0][0];
        Host.ticks(5);
        assertEquals(8, Host.canvas.state);
        assertEquals(ballRow, board.wandererRows[0][0]);
        assertEquals(ballCol, board.wandererCols[0][0]);
        assertEquals(moverRow, board.pieceRows[0][0]);
        assertEquals(moverCol, board.pieceCols[0][0]);
        assertEquals(54, board.playerCol);

        Host.tap(Canvas.FIRE);
        Host.tick();
        assertEquals(1, Host.canvas.state);
        assertTrue("status bar redrawn", scoreText() > 0);
        Host.tick();
        assertTrue(ballRow != board.wandererRows[0][0] || ballCol != board.wandererCols[0][0]);
        assertEquals("drawing goes on upwards", 53, board.playerCol);
    }
}

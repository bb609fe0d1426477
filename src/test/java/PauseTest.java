/*
 * Pauses a game while the player is drawing. It checks that the status strip drops the score and
 * shows PAUSE, and that balls, line movers and player stay put over five ticks. FIRE then resumes
 * play from the same place. Last, the platform pauses and restarts the MIDlet, and the same Board
 * goes on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
    /** White pixels of the status strip's left part (score) and middle (PAUSE). */
    static int scoreText() {
        // Left 40 pixels of the 11-pixel strip at canvas y 117.
        return Host.whitePixels(Host.canvas.offsetX, Host.canvas.offsetY + 117, 40, 11);
    }

    static int pauseText() {
        // The 40 pixels starting 44 from the strip's left edge.
        return Host.whitePixels(Host.canvas.offsetX + 44, Host.canvas.offsetY + 117, 40, 11);
    }

    @Test
    public void fireStopsPlayAndFireAgainResumesItWhereItWas() throws Exception {
        Host.start();
        Host.startGame();
        Board board = Host.board;
        Host.moveEnemiesAway();
        // Three ticks of UP give y 56, 55 and 54, so the player ends two cells into the open area,
        // drawing.
        Host.hold(Canvas.UP, 3);
        assertTrue(board.drawing);

        Host.tap(Canvas.FIRE);
        Host.tick();
        assertEquals(8, Host.canvas.state);
        assertEquals(0, scoreText());
        assertTrue("PAUSE shown", pauseText() > 0);
        // Positions are read after the pause has taken effect, so any change over the next five
        // ticks would mean play kept running.
        byte ballX = board.wandererX[0][0];
        byte ballY = board.wandererY[0][0];
        byte moverX = board.pieceX[0][0];
        byte moverY = board.pieceY[0][0];
        Host.ticks(5);
        assertEquals(8, Host.canvas.state);
        assertEquals(ballX, board.wandererX[0][0]);
        assertEquals(ballY, board.wandererY[0][0]);
        assertEquals(moverX, board.pieceX[0][0]);
        assertEquals(moverY, board.pieceY[0][0]);
        // Still 54, although a drawing player with no key held goes on upwards during play.
        assertEquals(54, board.playerY);

        Host.tap(Canvas.FIRE);
        Host.tick();
        assertEquals(1, Host.canvas.state);
        assertTrue("status bar redrawn", scoreText() > 0);
        Host.tick();
        // One tick after resuming, the ball has moved and the player has climbed from 54 to 53.
        assertTrue(ballX != board.wandererX[0][0] || ballY != board.wandererY[0][0]);
        assertEquals("drawing goes on upwards", 53, board.playerY);

        // The phone pauses and resumes the MIDlet, as for a call or a hidden window. The host may
        // paint once more on its own when the canvas is shown again.
        MIDletAccess access = MIDletBridge.getMIDletAccess(Host.midlet);
        // pauseApp then startApp is the platform's own pause and resume, separate from the in-game
        // FIRE pause in state 8.
        access.pauseApp();
        access.startApp();
        Host.tick();
        assertSame("the same game goes on", board, Host.midlet.tablero);
        assertTrue("drawing goes on upwards", board.playerY < 53);
    }
}

/*
 * Walks the player through three ways of losing a life: turning back onto its own trail, a ball
 * touching the trail, and a line mover beside it. Each respawn is checked, then game over in state
 * 7 when no life is left. Finally, a fresh game started from the menu must get a new timer and
 * reset lives and score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LifeLossTest {
    /**
     * Waits for play and checks the lives left, the player back at the bottom middle, the first
     * line mover at x 1 and y G_HEIGHT - 3, and that no trail cell is left anywhere.
     */
    static void assertRespawned(int lives) {
        Board board = Host.board;
        Host.tickUntilState(1);
        assertEquals(lives, board.lives);
        assertEquals(Board.G_BOTTOMEDGE, board.playerY);
        assertEquals(Board.G_MIDX, board.playerX);
        assertEquals(1, board.pieceX[0][0]);
        assertEquals(Board.G_HEIGHT - 3, board.pieceY[0][0]);
        for (int x = 0; x < Board.G_WIDTH; x++) {
            for (int y = 0; y < Board.G_HEIGHT; y++) {
                assertTrue("trail left at " + x + "," + y, board.grid[x][y] != Board.CELL_TRAIL);
            }
        }
    }

    @Test
    public void eachHitCostsALifeUntilGameOverThenTheMenuStartsANewGame() throws Exception {
        Host.start();
        Host.startGame();
        Board board = Host.board;
        Host.moveEnemiesAway();

        // Stepping back onto its own trail.
        Host.hold(Canvas.UP, 3);
        // DOWN after three cells up turns the player back onto the trail it has just drawn.
        Host.tap(Canvas.DOWN);
        Host.tick();
        assertEquals(5, Host.canvas.state);
        assertRespawned(1);

        // A ball touching the trail, three cells from the player.
        Host.moveEnemiesAway();
        Host.hold(Canvas.UP, 2);
        Host.ticks(3);
        Host.placeBall(0, 33, 55, false, true);
        Host.tick();
        assertEquals(5, Host.canvas.state);
        assertRespawned(0);

        // A line mover next to the player on the wall, with no life left.
        Host.placeLineMover(0, 33, 56);
        Host.tick();
        assertEquals(5, Host.canvas.state);
        // With lives at 0 the hit ends in state 7 instead of a respawn.
        Host.tickUntilState(7);
        assertEquals(0, board.lives);

        GameTimer oldTimer = Host.midlet.temporizador;
        Host.tap(Canvas.LEFT);
        Host.tick();
        assertEquals(0, Host.canvas.state);
        assertEquals("the menu is drawn", 0, Host.canvas.phase);
        // Leaving game over gives the midlet a new timer whose timer field is null until FIRE in
        // the menu schedules it.
        assertNotSame(oldTimer, Host.midlet.temporizador);
        assertNull(Host.midlet.temporizador.timer);

        // UP moves the menu choice from 2 to 1, which startGame then runs at period 90 instead of
        // the 65 of choice 2.
        Host.tap(Canvas.UP);
        Host.startGame();
        assertEquals(90, Host.midlet.temporizador.period);
        assertEquals(2, board.lives);
        assertEquals(0, board.score);
    }
}

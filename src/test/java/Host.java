import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts Jonix2Midlet in MicroEmulator's headless host, the way a phone starts it, and drives it
 * as the phone does: keys through the canvas, ticks through GameTimer.run and paints by the host
 * on repaint. The host is static, so each test class runs in a JVM of its own.
 */
final class Host {
    static final long BOUND_MILLIS = 60000;

    static Jonix2Midlet midlet;
    static GameCanvas canvas;
    static Board board;

    private Host() {
    }

    static void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Jonix2Midlet"});
        long end = System.currentTimeMillis() + BOUND_MILLIS;
        while (!menuShown()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the menu was not painted");
            }
            Thread.sleep(20);
        }
        midlet = (Jonix2Midlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        board = midlet.tablero;
    }

    private static boolean menuShown() {
        Object current = MIDletBridge.getCurrentMIDlet();
        if (!(current instanceof Jonix2Midlet)) {
            return false;
        }
        GameCanvas shown = ((Jonix2Midlet) current).canvas;
        return shown != null && shown.state == 0 && shown.phase == 0;
    }

    static void press(int action) {
        canvas.keyPressed(canvas.getKeyCode(action));
        canvas.serviceRepaints();
    }

    static void release(int action) {
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    static void tap(int action) {
        press(action);
        release(action);
    }

    /** Holds a key down for a number of ticks. */
    static void hold(int action, int count) {
        press(action);
        ticks(count);
        release(action);
    }

    /** One timer tick and the paint it asks the host for. */
    static void tick() {
        midlet.temporizador.run();
        canvas.serviceRepaints();
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    static void tickUntilState(int state) {
        for (int i = 0; i < 1000 && canvas.state != state; i++) {
            tick();
        }
        if (canvas.state != state) {
            throw new AssertionError("state " + state + " not reached, still " + canvas.state);
        }
    }

    /**
     * FIRE in the menu starts the game's own timer; it is stopped once any tick it is running
     * has ended, and the test ticks from then on.
     */
    static void fireInMenu() throws InterruptedException {
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        GameTimer timer = midlet.temporizador;
        timer.cancel();
        release(Canvas.FIRE);
        final CountDownLatch idle = new CountDownLatch(1);
        timer.timer.schedule(new TimerTask() {
            public void run() {
                idle.countDown();
            }
        }, 0);
        if (!idle.await(BOUND_MILLIS, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("timer thread did not answer");
        }
        timer.timer.cancel();
        canvas.serviceRepaints();
    }

    /** Starts a game from the menu and ticks until play begins. */
    static void startGame() throws InterruptedException {
        fireInMenu();
        tickUntilState(1);
    }

    /** White pixels that the host's screen shows in a rectangle of the canvas. */
    static int whitePixels(int x, int y, int width, int height) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle origin = display.getDisplayPaintable();
        int[] rgb = new int[width * height];
        display.getDisplayImage().getRGB(rgb, 0, width, origin.x + x, origin.y + y, width, height);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                count++;
            }
        }
        return count;
    }

    static void placeBall(int n, int x, int y, boolean right, boolean down) {
        for (int m = 0; m < 3; m++) {
            board.wandererX[n][m] = (byte) x;
            board.wandererY[n][m] = (byte) y;
        }
        board.wandererMovingRight[n] = right;
        board.wandererMovingDown[n] = down;
    }

    static void placeLineMover(int n, int x, int y) {
        for (int m = 0; m < 3; m++) {
            board.pieceX[n][m] = (byte) x;
            board.pieceY[n][m] = (byte) y;
        }
    }

    /**
     * Balls to x 3 and on, moving toward x 0 and y 0, and line movers to the left wall at x 0, so
     * that nothing reaches a player working at x 32 or beyond for some twenty ticks.
     */
    static void moveEnemiesAway() {
        for (int n = 0; n < board.ballCount; n++) {
            placeBall(n, 3 + 2 * n, 48, false, false);
        }
        for (int n = 0; n < board.lineCount; n++) {
            placeLineMover(n, 0, n);
        }
    }

    /**
     * From the player's place on the bottom wall: UP onto the wall and five cells of trail, five
     * cells RIGHT, then DOWN until the wall is reached again, closing a 30-cell rectangle.
     */
    static void claimRectangle() {
        hold(Canvas.UP, 6);
        tap(Canvas.RIGHT);
        ticks(5);
        tap(Canvas.DOWN);
        for (int i = 0; i < 10 && canvas.state == 1; i++) {
            tick();
        }
    }

    /** Fills the field with wall except x 2..61 of y 47..55. */
    static void fillAllBut47To55() {
        for (int x = 2; x < Board.G_WIDTH - 2; x++) {
            for (int y = 2; y < 47; y++) {
                board.grid[x][y] = Board.CELL_WALL;
            }
        }
    }
}

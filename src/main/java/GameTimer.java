import java.util.Timer;
import java.util.TimerTask;

/**
 * A TimerTask can be scheduled only once, so startTimer must be called at most once per instance.
 */
public final class GameTimer extends TimerTask {
    public Timer timer;
    public Jonix2Midlet midlet;
    public int period;

    public GameTimer(Jonix2Midlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Main game tick. Called at fixed timer intervals.
     */
    public final void run() {
        // State 1 waits for FIRE and moves to 8; state 2 resets and enters 3 at phase 2; in state 3
        // phase 2 builds the level and phase 0 returns to 1; state 8 waits for FIRE and moves to
        // 10.
        switch (this.midlet.canvas.state) {
        case 1:
            if (this.midlet.canvas.lastAction == GameCanvas.FIRE) {
                this.midlet.canvas.lastAction = 0;
                this.midlet.canvas.state = 8;
            }
            break;

        case 2:
            // start a new game
            this.midlet.tablero.level = 0;
            this.midlet.tablero.stage = 0;
            this.midlet.tablero.score = 0;
            this.midlet.tablero.lives = 2;
            this.midlet.canvas.phase = 2;
            this.midlet.canvas.state = 3;
            break;

        case 3:
            switch (this.midlet.canvas.phase) {
            case 0:
                this.midlet.canvas.state = 1;
                break;

            case 2:
                this.midlet.canvas.lastAction = 0;
                this.midlet.tablero.setupLevel();
                this.midlet.canvas.phase = 1;
                break;

            default:
                break;
            }
            break;

        case 8:
            if (this.midlet.canvas.lastAction == GameCanvas.FIRE) {
                this.midlet.canvas.lastAction = 0;
                this.midlet.canvas.state = 10;
            }
            break;

        default:
            break;
        }

        // A tick during a paint skips the repaint instead of queueing another.
        if (this.midlet.canvas.painting) {
            return;
        }
        this.midlet.canvas.repaint();
    }

    public final void startTimer(int period) {
        this.period = period;
        timer = new Timer();
        // The first tick comes after 360 ms, then one every period ms with fixed delay.
        timer.schedule(this, 360L, period);
    }

}

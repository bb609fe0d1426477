import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Jonix2Midlet extends MIDlet {
    public Board tablero;
    public GameCanvas canvas;
    public GameTimer temporizador;
    public static final int NUM_NIVELES = 6;
    public Image imagenesniveles1;
    public Image imagenesniveles2;

    public Jonix2Midlet() {
    }

    /**
     * startApp can run again after pauseApp, so the board, canvas and timer from the first call
     * are kept and the game goes on where it was.
     */
    public void startApp() {
        try {
            imagenesniveles1 = Image.createImage("/collage1.jpg");
            imagenesniveles2 = Image.createImage("/collage2.jpg");
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }

        if (canvas == null) {
            tablero = new Board(this);
            canvas = new GameCanvas(tablero, this);
            temporizador = new GameTimer(this);
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

}

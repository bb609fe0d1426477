/*
 * Runs a small-screen game on a MIDP Canvas, drawing a grid of 2x2-pixel cells inside a 128x128
 * area centred by offsetX/offsetY. A byte `state` chooses what each paint call does and `phase` is
 * its sub-step: the menu, the play frame, death flashes, level and game-end screens, pause and
 * full redraws. keyPressed and keyReleased keep held-direction flags and the last game action, and
 * the menu logic in keyPressed starts the midlet's timer when a choice is fired. In play, each
 * paint erases every line mover, ball mover and the player at their current coordinates, lets the
 * Board step them, then draws them again, touching only nearby pixels. A full redraw takes two
 * paints: one that shows "WAIT" and switches to state 9, and one that draws every cell and
 * restores the saved state and phase.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    /**
     * Board whose grid, mover coordinates, player position, lives, score, level and stage paint
     * reads and advances.
     */
    public Board game;
    /**
     * Owning midlet; supplies the two level images drawn as cell backgrounds and the timer that
     * state 7 cancels and replaces.
     */
    public Jonix2Midlet midlet;

    // state: 0 menu, 1 playing, 3/4 redraw board, 5 dying, 6 level done, 7 game end, 8 pause, 9 redraw finished, 10 status bar
    public byte state;
    /**
     * Meaning depends on state: in state 0, 1 means the menu must be drawn and 0 means it is shown
     * and waiting for keys; in state 5 values above 10 count down death flashes; in state 6, 1
     * means draw the completion screen and 0 means wait for a key; state 3 only acts on 1.
     */
    public byte phase;

    /**
     * Direction flags are set on press and cleared on release, so they reflect keys still held;
     * reset() clears them all.
     */
    public boolean upPressed;
    public boolean downPressed;

    public boolean leftPressed;
    public boolean rightPressed;

    /**
     * Game action of the latest press. States 6 and 7 treat any nonzero value as "a key was
     * pressed" and set it to 0 before waiting, so a press made earlier cannot skip those screens;
     * keys with no game action give 0 and do not count.
     */
    public int lastAction;
    /**
     * Computed once in the constructor from the canvas size; the menu title, label and arrows are
     * placed relative to it.
     */
    public int centerX;
    public int centerY;

    /**
     * While true, drawBoard draws only the WAIT notice; states 3 and 4 set it and state 9 clears
     * it for the real redraw.
     */
    public boolean showWait;
    /**
     * State and phase that state 9 restores after finishing a full redraw.
     */
    public byte savedState;
    public byte savedPhase;

    /**
     * Offsets that centre the 128x128 field; e.g. a 176x208 screen gives offsetX 24 and offsetY
     * 40, and a screen narrower than 128 gives a negative offset.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Menu choice from 1 to 3, kept in that range by keyPressed; it selects the label and the
     * timer value used on FIRE.
     */
    public byte menuIndex;
    public Font font;

    /**
     * Acts only during play, sending a synthetic key-5 press through keyPressed, which stores its
     * game action in lastAction and sets a direction flag if that action is a direction.
     */
    public final void hideNotify() {
        if (state == 1) {
            keyPressed(Canvas.KEY_NUM5);
        }
    }

    /**
     * getWidth and getHeight are read here, once, so the centre and offsets do not follow later
     * size changes.
     */
    public GameCanvas(Board board, Jonix2Midlet midlet) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.midlet = midlet;
        game = board;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        offsetX = (getWidth() - 128) / 2;
        offsetY = (getHeight() - 128) / 2;
        // reset leaves state 0 with phase 1, so the first paint draws the menu.
        reset();
    }

    /**
     * True only while drawBoard is drawing the full field, and set back to false when it finishes.
     */
    public boolean painting = false;

    /**
     * Returns to the menu with the middle choice selected and phase 1, so the next paint redraws
     * it; the flags are cleared so no key still held carries over.
     */
    public final void reset() {
        menuIndex = 2;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        lastAction = 0;
        state = 0;
        phase = 1;
    }

    public final void keyPressed(int keyCode) {
        lastAction = getGameAction(keyCode);
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                upPressed = true;
                break;

            case Canvas.LEFT:
                leftPressed = true;
                break;

            case Canvas.RIGHT:
                rightPressed = true;
                break;

            case Canvas.DOWN:
                downPressed = true;
                break;

            default:
                break;
        }
        // menu navigation once the menu has been drawn
        if (state == 0 && phase == 0) {
            // Because the flags stay set until release, one press can apply both directions:
            // holding UP at index 2 and pressing DOWN moves to 1 and then back to 2.
            if (upPressed && menuIndex > 1) {
                menuIndex--;
            }
            if (downPressed && menuIndex < 3) {
                menuIndex++;
            }
            // FIRE moves to state 2, which paint has no branch for, so paints in that state draw
            // nothing; the timer value depends on the choice: 90 for "slow", 65 for "normal", 45
            // for "fast".
            if (getGameAction(keyCode) == FIRE) {
                switch (menuIndex) {
                    case 1:
                        state = 2;
                        midlet.temporizador.startTimer(90);
                        break;

                    case 2:
                        state = 2;
                        midlet.temporizador.startTimer(65);
                        break;

                    case 3:
                        state = 2;
                        midlet.temporizador.startTimer(45);
                        break;

                    default:
                        break;
                }
            } else {
                // Any other key, including a bare direction, sets phase back to 1 and requests a
                // repaint so the label and arrows are redrawn for the new index.
                phase = 1;
                repaint();
            }
        }
    }

    /**
     * Clears only the direction flags, in every state; lastAction keeps the value of the last
     * press.
     */
    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                upPressed = false;
                break;

            case Canvas.LEFT:
                leftPressed = false;
                break;

            case Canvas.RIGHT:
                rightPressed = false;
                break;

            case Canvas.DOWN:
                downPressed = false;
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches on state; a state may change state or phase here, so the next paint does the next
     * step of a sequence.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        String label = "";
        switch (state) {
            case 0:
                // Only phase 1 draws; in phase 0 the menu already on screen is left as it is.
                switch (phase) {
                    case 1:
                        g.setColor(0x000000);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                        // The title is drawn eight times in grey, offset one pixel in each
                        // direction, then once in green in the centre, which gives it an outline;
                        // anchor 0x41 is BASELINE|HCENTER.
                        g.setColor(0x5f5f5f);
                        g.drawString("Jonix 2", centerX - 1, 34, 0x41);
                        g.drawString("Jonix 2", centerX - 1, 35, 0x41);
                        g.drawString("Jonix 2", centerX - 1, 36, 0x41);
                        g.drawString("Jonix 2", centerX, 34, 0x41);
                        g.drawString("Jonix 2", centerX, 36, 0x41);
                        g.drawString("Jonix 2", centerX + 1, 34, 0x41);
                        g.drawString("Jonix 2", centerX + 1, 35, 0x41);
                        g.drawString("Jonix 2", centerX + 1, 36, 0x41);
                        g.setColor(0x3fff3f);
                        g.drawString("Jonix 2", centerX, 35, 0x41);
                        g.setFont(font);
                        switch (menuIndex) {
                            case 1:
                                label = "Start slow game";
                                break;
                            case 2:
                                label = "Start normal game";
                                break;
                            case 3:
                                label = "Start fast game";
                                break;
                            default:
                                break;
                        }
                        // The label gets four dark-blue copies offset diagonally by one pixel
                        // behind the yellow one.
                        g.setColor(0x7f);
                        g.drawString(label, centerX + 1, centerY + 11, 0x41);
                        g.drawString(label, centerX - 1, centerY + 11, 0x41);
                        g.drawString(label, centerX + 1, centerY + 9, 0x41);
                        g.drawString(label, centerX - 1, centerY + 9, 0x41);
                        g.setColor(0xffff7f);
                        g.drawString(label, centerX, centerY + 10, 0x41);
                        // The up arrow appears only when index can still decrease: rows i = 0..5
                        // from centerY-6 downward widen to 2i+1 pixels, so the apex points up, and
                        // a narrower yellow fill inside leaves a blue border.
                        if (menuIndex > 1) {
                            g.setColor(127);
                            for (int i = 0; i < 6; i++) {
                                g.drawLine(centerX - i, (centerY - 6) + i, centerX + i, (centerY - 6) + i);
                            }

                            g.setColor(0xffff7f);
                            for (int j = 1; j < 5; j++) {
                                g.drawLine((centerX - j) + 1, (centerY - 6) + j, (centerX + j) - 1, (centerY - 6) + j);
                            }

                        }
                        // The down arrow mirrors it from centerY+22 upward, so its apex points
                        // down; it appears only while index is below 3.
                        if (menuIndex < 3) {
                            g.setColor(127);
                            for (int k = 0; k < 6; k++) {
                                g.drawLine(centerX - k, (centerY + 22) - k, centerX + k, (centerY + 22) - k);
                            }

                            g.setColor(0xffff7f);
                            for (int l = 1; l < 5; l++) {
                                g.drawLine((centerX - l) + 1, (centerY + 22) - l, (centerX + l) - 1, (centerY + 22) - l);
                            }

                        }
                        // Marks the menu as drawn so keyPressed starts reading navigation keys and
                        // no repaint of phase 0 redraws it.
                        phase = 0;
                        break;
                }
                break;

            case 1:
                // Erase comes before the board's step so it uses the coordinates the mover was
                // last drawn at, and the draw afterwards uses the stepped ones.
                for (byte line = 0; line < game.lineCount; line++) {
                    erasePiece(g, line);
                    game.moveLineMover(line);
                    drawPiece(g, line);
                }

                for (byte ball = 0; ball < game.ballCount; ball++) {
                    eraseWanderer(g, ball);
                    game.moveBallMover(ball);
                    drawWanderer(g, ball);
                }

                // The player goes last, after all movers, so its marker is drawn on top of
                // anything a mover repainted this frame.
                erasePlayer(g);
                game.handleInput();
                drawPlayer(g);
                break;

            case 3:
                // First half of a two-paint redraw: shows WAIT and hands over to state 9, which
                // draws the board and returns to state 3 with phase 0, so this branch does not run
                // again.
                if (phase == 1) {
                    showWait = true;
                    drawBoard(g);
                    savedState = state;
                    savedPhase = 0;
                    state = 9;
                }
                break;

            case 4:
                // Like state 3 but runs whatever the phase, and state 9 returns to play (state 1)
                // keeping the current phase; state 5 uses it to redraw after a life is lost.
                showWait = true;
                drawBoard(g);
                savedState = 1;
                savedPhase = phase;
                state = 9;
                break;

            case 5:
                // Each paint while phase is above 10 flashes a 4x4 square over the player in a
                // colour from game.random and counts down by one; e.g. phase 20 gives 10 flashes
                // before a life is decided.
                if (phase > 10) {
                    g.setColor(game.random.nextBounded(0xffffff));
                    g.fillRect((offsetX + (2 * game.playerX)) - 1, (offsetY + (2 * game.playerY)) - 1, 4, 4);
                    phase--;
                } else if (game.lives > 0) {
                    game.lives--;
                    game.initMovers(game.lineCount);
                    game.clearTrails();
                    state = 4;
                } else {
                    // With no lives, the GAME OVER text is drawn and state 7 takes over;
                    // lastAction is zeroed first so the end screen waits for a new key.
                    lastAction = 0;
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                    g.setColor(0);
                    g.drawString("GAME OVER", centerX, 35 + offsetY, 0x41);
                    state = 7;
                }
                break;

            case 6:
                if (phase == 1) {
                    // The completion picture is cut from a vertical strip of 116-pixel-high
                    // images, one per stage: stage 2 shifts the image up 232 pixels so its third
                    // picture falls inside the 128x116 clip.
                    g.setClip(offsetX, offsetY, 128, 116);
                    g.drawImage(midlet.imagenesniveles2, offsetX, (offsetY + (-116 * game.stage)), 20);
                    g.setClip(offsetX, offsetY, 128, 128);
                    g.setColor(0xffffff);
                    g.fillRect(offsetX, offsetY + 116, 128, 12);
                    g.setColor(0);
                    g.setFont(font);
                    g.drawString("LEVEL COMPLETED (" + game.percentFilled + "%)", centerX, 118 + offsetY, 17);
                    lastAction = 0;
                    phase = 0;
                } else if (lastAction != 0) {
                    game.level++;
                    game.stage++;
                    if (game.stage > 2) {
                        game.stage = 0;
                    }
                    if (game.level >= Jonix2Midlet.NUM_NIVELES) {
                        lastAction = 0;
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                        g.setColor(0);
                        g.drawString("YOU BEAT", centerX, 25 + offsetY, 0x41);
                        g.drawString("THE GAME!", centerX, 45 + offsetY, 0x41);
                        state = 7;
                    } else {
                        phase = 2;
                        state = 3;
                    }
                }
                break;

            case 7:
                // A key press goes back to the menu: the old timer is cancelled and replaced by a
                // new GameTimer so the menu's startTimer call gets a fresh one, and
                // serviceRepaints makes the menu paint run at once.
                if (lastAction != 0) {
                    phase = 1;
                    state = 0;
                    midlet.temporizador.cancel();
                    midlet.temporizador = new GameTimer(midlet);
                    repaint();
                    serviceRepaints();
                } else {
                    // Until a key is pressed, each paint draws the score under the end text.
                    g.setFont(font);
                    g.setColor(0);
                    g.drawString("Score:" + game.score, centerX, 65 + offsetY, 0x41);
                }
                break;

            case 8:
                // Only the bottom bar is replaced with PAUSE; the field stays as it was last
                // drawn.
                drawPause(g);
                break;

            case 9:
                // Second half of a full redraw: showWait is cleared so drawBoard draws the cells,
                // and the saved state and phase are put back.
                showWait = false;
                drawBoard(g);
                state = savedState;
                phase = savedPhase;
                break;

            case 10:
                // Redraws only the bottom bar, then play continues on the next paint.
                drawStatusBar(g);
                state = 1;
                break;
        }
    }

    // Draws either the "WAIT" notice or the whole playfield, cell by cell.
    private void drawBoard(Graphics g) {
        // With showWait set, nothing is cleared and only the notice is drawn over what is already
        // on screen.
        if (showWait) {
            drawWait(g);
            return;
        }
        painting = true;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // For each cell the clip is set to its 2x2-pixel square and the whole level image is
        // drawn, so only that square shows: 0 cells use the first image, shifted by (4,4) and up
        // 108 pixels per stage, and interior cells use the second, shifted up 116 per stage. E.g.
        // cell (10,5) clips at offsetX+20, offsetY+10.
        for (int y = 0; y < Board.G_HEIGHT; y++) {
            for (int x = 0; x < Board.G_WIDTH; x++) {
                g.setClip(offsetX + (x << 1), offsetY + (y << 1), 2, 2);
                switch (game.grid[x][y]) {
                    case 0:
                        g.drawImage(midlet.imagenesniveles1, 4 + offsetX, (4 + (-108 * game.stage)) + offsetY, 0x14);
                        break;

                    case Board.CELL_INTERIOR:
                        g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                        break;

                    case Board.CELL_WALL:
                        // Wall cells reset the clip to the field area and draw a magenta 2x2
                        // square (drawRect with size 1 covers two pixels each way); any other cell
                        // value leaves black.
                        g.setClip(0, 0, 128 + offsetX, 128 + offsetY);
                        g.setColor(0xff00ff);
                        g.drawRect(offsetX + (x << 1), offsetY + (y << 1), 1, 1);
                        break;

                    default:
                        break;
                }
            }

            // The full clip is restored after each row, so what follows the loop, including the
            // status bar, is not confined to the last cell's square.
            g.setClip(0, 0, getWidth(), getHeight());
        }

        // The bar is drawn last, over the bottom 12 rows of the 128-pixel area, so it covers any
        // cells drawn there.
        drawStatusBar(g);
        painting = false;
    }

    public final void drawStatusBar(Graphics g) {
        g.setColor(0);
        // A 13-pixel black strip from y 116 is cleared before drawing, so shorter text does not
        // leave old digits showing.
        g.fillRect(offsetX, 116 + offsetY, 128, 13);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("Scr:" + game.score + "(" + game.percentFilled + "%)", offsetX, 118 + offsetY, 0x14);
        String livesText;
        // Lives of 9 or more all show as "x9", so the text fits the space to the right.
        if (game.lives < 9) {
            livesText = "x" + game.lives;
        } else {
            livesText = "x9";
        }
        g.drawString(livesText, 116 + offsetX, 118 + offsetY, 0x14);
        g.setColor(0xffffff);
        // A small plus outlined in white with a black 2x2 centre is drawn left of the lives count.
        g.drawRect(110 + offsetX, 122 + offsetY, 3, 1);
        g.drawRect(111 + offsetX, 121 + offsetY, 1, 3);
        g.setColor(0);
        g.fillRect(111 + offsetX, 122 + offsetY, 2, 2);
    }

    /**
     * Draws the notice in large bold at the middle of the field, then restores the small font that
     * later draws expect.
     */
    public final void drawWait(Graphics g) {
        Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setColor(0xffffff);
        g.setFont(boldFont);
        g.drawString("WAIT", 64 + offsetX, 50 + offsetY, 0x41);
        g.setFont(font);
    }

    /**
     * Clears the same 13-pixel strip as the status bar and centres PAUSE in it (anchor 17 is
     * TOP|HCENTER).
     */
    public final void drawPause(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.fillRect(offsetX, 116 + offsetY, 128, 13);
        g.setColor(0xffffff);
        g.drawString("PAUSE", 64 + offsetX, 118 + offsetY, 17);
    }

    public final void drawPiece(Graphics g, byte piece) {
        // Segments 2 then 1 each get a white "\" and a black "/" inside their own 2x2 square;
        // drawing 2 first lets segment 1 cover it where they overlap.
        for (byte segment = 2; segment > 0; segment--) {
            g.setColor(0xffffff);
            g.drawLine(offsetX + (2 * game.pieceX[piece][segment]), offsetY + (2 * game.pieceY[piece][segment]), offsetX + (2 * game.pieceX[piece][segment]) + 1, offsetY + (2 * game.pieceY[piece][segment]) + 1);
            g.setColor(0);
            g.drawLine(offsetX + (2 * game.pieceX[piece][segment]) + 1, offsetY + (2 * game.pieceY[piece][segment]), offsetX + (2 * game.pieceX[piece][segment]), offsetY + (2 * game.pieceY[piece][segment]) + 1);
        }

        g.setColor(0xffffff);
        // The head (segment 0) is a white plus reaching one pixel past its cell on every side,
        // with a black 2x2 centre; erasePiece repaints those one-pixel strips.
        g.drawRect(offsetX + (2 * game.pieceX[piece][0]) - 1, offsetY + (2 * game.pieceY[piece][0]), 3, 1);
        g.drawRect(offsetX + (2 * game.pieceX[piece][0]), offsetY + (2 * game.pieceY[piece][0]) - 1, 1, 3);
        g.setColor(0);
        g.drawRect(offsetX + (2 * game.pieceX[piece][0]), offsetY + (2 * game.pieceY[piece][0]), 1, 1);
    }

    public final void drawWanderer(Graphics g, byte wanderer) {
        // Same shapes as drawPiece with black and white swapped, so balls and line pieces look
        // different.
        for (byte segment = 2; segment > 0; segment--) {
            g.setColor(0);
            g.drawLine(offsetX + (2 * game.wandererX[wanderer][segment]), offsetY + (2 * game.wandererY[wanderer][segment]), offsetX + (2 * game.wandererX[wanderer][segment]) + 1, offsetY + (2 * game.wandererY[wanderer][segment]) + 1);
            g.setColor(0xffffff);
            g.drawLine(offsetX + (2 * game.wandererX[wanderer][segment]) + 1, offsetY + (2 * game.wandererY[wanderer][segment]), offsetX + (2 * game.wandererX[wanderer][segment]), offsetY + (2 * game.wandererY[wanderer][segment]) + 1);
        }

        g.setColor(0);
        g.drawRect(offsetX + (2 * game.wandererX[wanderer][0]) - 1, offsetY + (2 * game.wandererY[wanderer][0]), 3, 1);
        g.drawRect(offsetX + (2 * game.wandererX[wanderer][0]), offsetY + (2 * game.wandererY[wanderer][0]) - 1, 1, 3);
        g.setColor(0xffffff);
        g.drawRect(offsetX + (2 * game.wandererX[wanderer][0]), offsetY + (2 * game.wandererY[wanderer][0]), 1, 1);
    }

    // Restores the background under the piece's tail and around its head.
    public final void erasePiece(Graphics g, byte piece) {
        // The tail square is repainted from the second image when it is an interior cell; any
        // other value is painted magenta as a wall.
        if (game.grid[game.pieceX[piece][2]][game.pieceY[piece][2]] == Board.CELL_INTERIOR) {
            g.setClip(offsetX + (2 * game.pieceX[piece][2]), offsetY + (2 * game.pieceY[piece][2]), 2, 2);
            g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
            g.setClip(0, 0, getWidth(), getHeight());
        } else {
            g.setColor(0xff00ff);
            g.fillRect(offsetX + (2 * game.pieceX[piece][2]), offsetY + (2 * game.pieceY[piece][2]), 2, 2);
        }
        // Only the tail square and the four one-pixel strips around the head are repainted; the
        // head's own square and segment 1 are not touched here. Each strip is restored by the
        // neighbour cell's type, and a type with no case leaves it unchanged.
        if (game.pieceX[piece][0] > 0) {
            switch (game.grid[game.pieceX[piece][0] - 1][game.pieceY[piece][0]]) {
                case 0:
                    g.setClip((offsetX + (2 * game.pieceX[piece][0])) - 1, offsetY + (2 * game.pieceY[piece][0]), 1, 2);
                    g.drawImage(midlet.imagenesniveles1, offsetX + 4, (offsetY + 4) + (-108 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip((offsetX + (2 * game.pieceX[piece][0])) - 1, offsetY + (2 * game.pieceY[piece][0]), 1, 2);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect((offsetX + (2 * game.pieceX[piece][0])) - 1, offsetY + (2 * game.pieceY[piece][0]), 1, 2);
                    break;
            }
        }
        // x ranges over 0..63, so the right neighbour exists only below 63; the strip is the pixel
        // column at 2x+2.
        if (game.pieceX[piece][0] < 63) {
            switch (game.grid[game.pieceX[piece][0] + 1][game.pieceY[piece][0]]) {
                case 0:
                    g.setClip(offsetX + (2 * game.pieceX[piece][0]) + 2, offsetY + (2 * game.pieceY[piece][0]), 1, 2);
                    g.drawImage(midlet.imagenesniveles1, 4 + offsetX, 4 + (-108 * game.stage) + offsetY, 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip(offsetX + (2 * game.pieceX[piece][0]) + 2, offsetY + (2 * game.pieceY[piece][0]), 1, 2);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect(offsetX + (2 * game.pieceX[piece][0]) + 2, offsetY + (2 * game.pieceY[piece][0]), 1, 2);
                    break;
            }
        }
        // Top strip, a 2x1 area one pixel above the head's square.
        if (game.pieceY[piece][0] > 0) {
            switch (game.grid[game.pieceX[piece][0]][game.pieceY[piece][0] - 1]) {
                case 0:
                    g.setClip(offsetX + (2 * game.pieceX[piece][0]), (offsetY + (2 * game.pieceY[piece][0])) - 1, 2, 1);
                    g.drawImage(midlet.imagenesniveles1, offsetX + 4, offsetY + 4 + (-108 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip(offsetX + (2 * game.pieceX[piece][0]), (offsetY + (2 * game.pieceY[piece][0])) - 1, 2, 1);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect(offsetX + (2 * game.pieceX[piece][0]), (offsetY + (2 * game.pieceY[piece][0])) - 1, 2, 1);
                    break;
            }
        }
        // Bottom strip; G_BOTTOMEDGE is the last row, where no cell lies below.
        if (game.pieceY[piece][0] < Board.G_BOTTOMEDGE) {
            switch (game.grid[game.pieceX[piece][0]][game.pieceY[piece][0] + 1]) {
                case 0:
                    g.setClip(offsetX + (2 * game.pieceX[piece][0]), offsetY + (2 * game.pieceY[piece][0]) + 2, 2, 1);
                    g.drawImage(midlet.imagenesniveles1, 4 + offsetX, 4 + (-108 * game.stage) + offsetY, 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip(offsetX + (2 * game.pieceX[piece][0]), offsetY + (2 * game.pieceY[piece][0]) + 2, 2, 1);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect(offsetX + (2 * game.pieceX[piece][0]), offsetY + (2 * game.pieceY[piece][0]) + 2, 2, 1);
                    break;
            }
        }
        // clear the parts of the head that stick out past the field's edges
        g.setColor(0);
        // At each border there is no neighbour cell to copy from, so the strip sticking out past
        // the field is blacked out instead.
        if (game.pieceX[piece][0] == 0) {
            g.drawLine((offsetX + (2 * game.pieceX[piece][0])) - 1, offsetY + (2 * game.pieceY[piece][0]), (offsetX + (2 * game.pieceX[piece][0])) - 1, offsetY + (2 * game.pieceY[piece][0]) + 1);
        }
        if (game.pieceX[piece][0] == 63) {
            g.drawLine(offsetX + (2 * game.pieceX[piece][0]) + 2, offsetY + (2 * game.pieceY[piece][0]), offsetX + (2 * game.pieceX[piece][0]) + 2, offsetY + (2 * game.pieceY[piece][0]) + 1);
        }
        if (game.pieceY[piece][0] == 0) {
            g.drawLine(offsetX + (2 * game.pieceX[piece][0]), (offsetY + (2 * game.pieceY[piece][0])) - 1, offsetX + (2 * game.pieceX[piece][0]) + 1, (offsetY + (2 * game.pieceY[piece][0])) - 1);
        }
        if (game.pieceY[piece][0] == Board.G_BOTTOMEDGE) {
            g.drawLine(offsetX + (2 * game.pieceX[piece][0]), offsetY + (2 * game.pieceY[piece][0]) + 2, offsetX + (2 * game.pieceX[piece][0]) + 1, offsetY + (2 * game.pieceY[piece][0]) + 2);
        }
    }

    public final void drawPlayer(Graphics g) {
        // The inverse of the status-bar icon: a black outline plus with a white 2x2 centre, one
        // pixel past the cell on each side.
        g.setColor(0);
        g.drawRect((offsetX + (2 * game.playerX)) - 1, offsetY + (2 * game.playerY), 3, 1);
        g.drawRect(offsetX + (2 * game.playerX), (offsetY + (2 * game.playerY)) - 1, 1, 3);
        g.setColor(0xffffff);
        g.fillRect(offsetX + (2 * game.playerX), offsetY + (2 * game.playerY), 2, 2);
    }

    // Restores the cells around the player and, unless it is a 0 cell, the player's own cell.
    public final void erasePlayer(Graphics g) {
        // When the player's own cell is a 0 cell, only the four side strips are repainted and its
        // own square is left as it is.
        boolean skipCenter = game.grid[game.playerX][game.playerY] == 0;
        if (game.playerX > 0) {
            switch (game.grid[game.playerX - 1][game.playerY]) {
                case 0:
                    g.setClip((offsetX + (2 * game.playerX)) - 1, offsetY + (2 * game.playerY), 1, 2);
                    g.drawImage(midlet.imagenesniveles1, 4 + offsetX, 4 + (-108 * game.stage) + offsetY, 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip((offsetX + (2 * game.playerX)) - 1, offsetY + (2 * game.playerY), 1, 2);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect((offsetX + (2 * game.playerX)) - 1, offsetY + (2 * game.playerY), 1, 2);
                    break;

                // Unlike erasePiece, trail cells are restored too, in pure green (65280 is
                // 0x00FF00).
                case Board.CELL_TRAIL:
                    g.setColor(65280);
                    g.fillRect((offsetX + (2 * game.playerX)) - 1, offsetY + (2 * game.playerY), 1, 2);
                    break;
            }
        }
        // Right neighbour, present only while x is below 63.
        if (game.playerX < 63) {
            switch (game.grid[game.playerX + 1][game.playerY]) {
                case 0:
                    g.setClip(offsetX + (2 * game.playerX) + 2, offsetY + (2 * game.playerY), 1, 2);
                    g.drawImage(midlet.imagenesniveles1, 4 + offsetX, 4 + (-108 * game.stage) + offsetY, 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip(offsetX + (2 * game.playerX) + 2, offsetY + (2 * game.playerY), 1, 2);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect(offsetX + (2 * game.playerX) + 2, offsetY + (2 * game.playerY), 1, 2);
                    break;

                case Board.CELL_TRAIL:
                    g.setColor(65280);
                    g.fillRect(offsetX + (2 * game.playerX) + 2, offsetY + (2 * game.playerY), 1, 2);
                    break;
            }
        }
        // Top neighbour, present only while y is above 0.
        if (game.playerY > 0) {
            switch (game.grid[game.playerX][game.playerY - 1]) {
                case 0:
                    g.setClip(offsetX + (2 * game.playerX), (offsetY + (2 * game.playerY)) - 1, 2, 1);
                    g.drawImage(midlet.imagenesniveles1, 4 + offsetX, 4 + (-108 * game.stage) + offsetY, 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip(offsetX + (2 * game.playerX), (offsetY + (2 * game.playerY)) - 1, 2, 1);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect(offsetX + (2 * game.playerX), (offsetY + (2 * game.playerY)) - 1, 2, 1);
                    break;

                case Board.CELL_TRAIL:
                    g.setColor(65280);
                    g.fillRect(offsetX + (2 * game.playerX), (offsetY + (2 * game.playerY)) - 1, 2, 1);
                    break;
            }
        }
        // Bottom neighbour, present only above the last row.
        if (game.playerY < Board.G_BOTTOMEDGE) {
            switch (game.grid[game.playerX][game.playerY + 1]) {
                case 0:
                    g.setClip(offsetX + (2 * game.playerX), offsetY + (2 * game.playerY) + 2, 2, 1);
                    g.drawImage(midlet.imagenesniveles1, 4 + offsetX, 4 + (-108 * game.stage) + offsetY, 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_INTERIOR:
                    g.setClip(offsetX + (2 * game.playerX), offsetY + (2 * game.playerY) + 2, 2, 1);
                    g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;

                case Board.CELL_WALL:
                    g.setColor(0xff00ff);
                    g.fillRect(offsetX + (2 * game.playerX), offsetY + (2 * game.playerY) + 2, 2, 1);
                    break;

                case Board.CELL_TRAIL:
                    g.setColor(65280);
                    g.fillRect(offsetX + (2 * game.playerX), offsetY + (2 * game.playerY) + 2, 2, 1);
                    break;
            }
        }
        if (skipCenter) {
            return;
        }
        // The player's own square is restored by its type; 0 cannot reach here because of the
        // earlier return.
        switch (game.grid[game.playerX][game.playerY]) {
            case Board.CELL_INTERIOR:
                g.setClip(offsetX + (2 * game.playerX), offsetY + (2 * game.playerY), 2, 2);
                g.drawImage(midlet.imagenesniveles2, offsetX, offsetY + (-116 * game.stage), 0x14);
                g.setClip(0, 0, getWidth(), getHeight());
                break;

            case Board.CELL_WALL:
                g.setColor(0xff00ff);
                g.fillRect(offsetX + (2 * game.playerX), (offsetY + 2 * game.playerY), 2, 2);
                break;

            case Board.CELL_TRAIL:
                g.setColor(65280);
                g.fillRect(offsetX + (2 * game.playerX), (offsetY + 2 * game.playerY), 2, 2);
                break;
        }
    }

    // Restores the background under the wanderer and redraws neighbouring 2-cells.
    public final void eraseWanderer(Graphics g, byte wanderer) {
        // The tail square and a 4x4 block around the head, which is the full footprint of the
        // plus, are restored from the first image only, as for 0 cells; then wall neighbours are
        // repainted on top.
        g.setClip(offsetX + (2 * game.wandererX[wanderer][2]), offsetY + (2 * game.wandererY[wanderer][2]), 2, 2);
        g.drawImage(midlet.imagenesniveles1, 4 + offsetX, offsetY + 4 + (-108 * game.stage), 0x14);
        g.setClip((offsetX + (2 * game.wandererX[wanderer][0])) - 1, (offsetY + (2 * game.wandererY[wanderer][0])) - 1, 4, 4);
        g.drawImage(midlet.imagenesniveles1, 4 + offsetX, offsetY + 4 + (-108 * game.stage), 0x14);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xff00ff);
        // The grid is read at x-1, x+1, y-1 and y+1 without bounds checks, so the head must not be
        // on the field's outer rows or columns.
        if (game.grid[game.wandererX[wanderer][0] - 1][game.wandererY[wanderer][0]] == Board.CELL_WALL) {
            g.drawLine((offsetX + (2 * game.wandererX[wanderer][0])) - 1, offsetY + (2 * game.wandererY[wanderer][0]), (offsetX + (2 * game.wandererX[wanderer][0])) - 1, offsetY + (2 * game.wandererY[wanderer][0]) + 1);
        }
        if (game.grid[game.wandererX[wanderer][0] + 1][game.wandererY[wanderer][0]] == Board.CELL_WALL) {
            g.drawLine(offsetX + (2 * game.wandererX[wanderer][0]) + 2, offsetY + (2 * game.wandererY[wanderer][0]), offsetX + (2 * game.wandererX[wanderer][0]) + 2, offsetY + (2 * game.wandererY[wanderer][0]) + 1);
        }
        if (game.grid[game.wandererX[wanderer][0]][game.wandererY[wanderer][0] - 1] == Board.CELL_WALL) {
            g.drawLine(offsetX + (2 * game.wandererX[wanderer][0]), (offsetY + (2 * game.wandererY[wanderer][0])) - 1, offsetX + (2 * game.wandererX[wanderer][0]) + 1, (offsetY + (2 * game.wandererY[wanderer][0])) - 1);
        }
        if (game.grid[game.wandererX[wanderer][0]][game.wandererY[wanderer][0] + 1] == Board.CELL_WALL) {
            g.drawLine(offsetX + (2 * game.wandererX[wanderer][0]), offsetY + (2 * game.wandererY[wanderer][0]) + 2, offsetX + (2 * game.wandererX[wanderer][0]) + 1, offsetY + (2 * game.wandererY[wanderer][0]) + 2);
        }
        // Diagonal wall neighbours repaint a single corner pixel of the 4x4 block (a line with
        // equal endpoints draws one pixel), since the plus reaches those corners only by the block
        // restore.
        if (game.grid[game.wandererX[wanderer][0] - 1][game.wandererY[wanderer][0] - 1] == Board.CELL_WALL) {
            g.drawLine((offsetX + (2 * game.wandererX[wanderer][0])) - 1, (offsetY + (2 * game.wandererY[wanderer][0])) - 1, (offsetX + (2 * game.wandererX[wanderer][0])) - 1, (offsetY + (2 * game.wandererY[wanderer][0])) - 1);
        }
        if (game.grid[game.wandererX[wanderer][0] + 1][game.wandererY[wanderer][0] + 1] == Board.CELL_WALL) {
            g.drawLine(offsetX + (2 * game.wandererX[wanderer][0]) + 2, offsetY + (2 * game.wandererY[wanderer][0]) + 2, offsetX + (2 * game.wandererX[wanderer][0]) + 2, offsetY + (2 * game.wandererY[wanderer][0]) + 2);
        }
        if (game.grid[game.wandererX[wanderer][0] + 1][game.wandererY[wanderer][0] - 1] == Board.CELL_WALL) {
            g.drawLine(offsetX + (2 * game.wandererX[wanderer][0]) + 2, (offsetY + (2 * game.wandererY[wanderer][0])) - 1, offsetX + (2 * game.wandererX[wanderer][0]) + 2, (offsetY + (2 * game.wandererY[wanderer][0])) - 1);
        }
        if (game.grid[game.wandererX[wanderer][0] - 1][game.wandererY[wanderer][0] + 1] == Board.CELL_WALL) {
            g.drawLine((offsetX + (2 * game.wandererX[wanderer][0])) - 1, offsetY + (2 * game.wandererY[wanderer][0]) + 2, (offsetX + (2 * game.wandererX[wanderer][0])) - 1, offsetY + (2 * game.wandererY[wanderer][0]) + 2);
        }
    }
}

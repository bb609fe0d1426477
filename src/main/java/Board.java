// Jonix2 game logic.

public final class Board {
    // Grid constants
    public static final int G_WIDTH = 64;
    /**
     * The grid is indexed grid[x][y], so the first index runs 0..63 and the second 0..57. The full
     * area of 64 * 58 = 3712 cells is the divisor for percentFilled.
     */
    public static final int G_HEIGHT = 58;

    // Cell states
    public static final int CELL_INTERIOR = 1;
    /**
     * A cell value of 0 is open space and the only kind of cell balls move through. fillArea turns
     * CELL_WALL into the filled cells, and line movers travel over them.
     */
    public static final int CELL_WALL = 2;
    /**
     * Laid by the player over 0 cells while drawing. A ball stepping onto it, or the player
     * stepping back onto it, sets canvas state 5.
     */
    public static final int CELL_TRAIL = 3;
    /**
     * Exists only inside fillArea: it is seeded at ball cells, spread over open space, and turned
     * back to 0 before fillArea returns.
     */
    public static final int CELL_REACHED = 4;

    // Directions
    public static final byte DIR_UP = 1;
    /**
     * Direction 0 means no step; initMovers resets lastMove to 0, and handleInput's move switch
     * ignores it.
     */
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_RIGHT = 3;
    public static final byte DIR_LEFT = 4;

    /**
     * 57 is G_HEIGHT - 1, the bottom row, and 32 is half of G_WIDTH; initMovers uses them as the
     * player's starting y and x.
     */
    public static final byte G_BOTTOMEDGE = 57;
    /**
     * G_MIDX is 32, the player's starting x.
     */
    public static final byte G_MIDX = 32;

    // Game fields
    public byte level;
    public byte stage;
    /**
     * In fillArea and on a stage clear, each new multiple of 25000 that the score crosses adds one
     * to lives.
     */
    public int score;
    public byte lives;
    /**
     * Set by setupLevel as 2 + ((level + 1) >> 1): level 0 gives 2 balls, levels 1 and 2 give 3,
     * and level 3 gives 4.
     */
    public byte ballCount;
    /**
     * Set by initMovers and used as the length of the piece arrays when their segments are copied.
     */
    public byte lineCount;

    /**
     * Player coordinates on the same [x][y] grid; handleInput keeps them in 0..63 and 0..57, which
     * fits a byte.
     */
    public byte playerY;
    public byte playerX;

    /**
     * Indexed [ball][segment]: segment 0 is the current cell and segments 1 and 2 hold the two
     * previous cells, shifted each move.
     */
    public byte[][] wandererX;
    public byte[][] wandererY;
    /**
     * Each axis has its own flag and bounces on its own, so balls always move diagonally.
     */
    public boolean[] wandererMovingRight;
    public boolean[] wandererMovingDown;

    /**
     * Same [mover][segment] layout as the wanderer arrays. Line movers travel over non-empty cells
     * instead of open ones.
     */
    public byte[][] pieceX;
    public byte[][] pieceY;
    public boolean[] pieceMovingRight;
    public boolean[] pieceMovingDown;

    public byte[][] grid; // [x][y]
    /**
     * True while the player is crossing open space. It decides which kind of mover kills the
     * player on contact, and whether handleInput follows lastAction or held keys.
     */
    public boolean drawing;
    /**
     * Repeated by handleInput while drawing when no direction action is pending, so the player
     * keeps going once off the wall.
     */
    public byte lastMove;
    /**
     * Share of non-empty cells, from 0 to 100, recomputed by fillArea and compared with 80 + level
     * to clear a stage.
     */
    public byte percentFilled;

    public RandomSource random;
    public Jonix2Midlet midlet;

    /**
     * The grid is allocated once here; setupLevel rewrites it in place, so setupLevel must run
     * before any move or fill.
     */
    public Board(Jonix2Midlet midlet) {
        this.midlet = midlet;
        this.random = new RandomSource();
        this.grid = new byte[G_WIDTH][];
        for (int x = 0; x < G_WIDTH; x++) {
            this.grid[x] = new byte[G_HEIGHT];
        }
    }

    /**
     * Initialize grid and create this.ballCount ball wanderers.
     */
    public final void setupLevel() {
        // The starting wall band holds 64 * 4 + 54 * 4 = 472 cells, and 100 * 472 / 3712 rounds
        // down to 12.
        this.percentFilled = 12;
        this.ballCount = (byte)(2 + ((this.level + 1) >> 1));

        // The ball arrays are rebuilt each level with exactly ballCount entries, which fillArea
        // relies on when seeding.
        this.wandererX = new byte[this.ballCount][];
        this.wandererY = new byte[this.ballCount][];
        this.wandererMovingRight = new boolean[this.ballCount];
        this.wandererMovingDown = new boolean[this.ballCount];

        for (int ball = 0; ball < this.ballCount; ++ball) {
            byte targetX = 3;
            // nextBounded(58) yields 0..57, so x 3..60 and y 3..54 keep each ball clear
            // of the two-cell wall band.
            targetX += this.random.nextBounded(G_WIDTH - 6);
            byte targetY = 3;
            // The height bound is 52, giving 0..51 before the offset of 3.
            targetY += this.random.nextBounded(G_HEIGHT - 6);

            // The low bit of each fresh nextInt picks each axis direction with about even odds, so
            // any of the four diagonals can start.
            this.wandererMovingRight[ball] = (this.random.nextInt() & 1) == 0;
            this.wandererMovingDown[ball] = (this.random.nextInt() & 1) == 0;

            this.wandererX[ball] = new byte[3];
            this.wandererY[ball] = new byte[3];

            // All three segments start on the head cell, so a ball's history is collapsed until it
            // moves.
            for (int segment = 0; segment < 3; ++segment) {
                this.wandererX[ball][segment] = targetX;
                this.wandererY[ball][segment] = targetY;
            }
        }

        for (int segment = 1; segment < 3; ++segment) {
            for (int ball = 0; ball < this.ballCount; ++ball) {
                this.wandererX[ball][segment] = this.wandererX[ball][segment - 1];
                this.wandererY[ball][segment] = this.wandererY[ball][segment - 1];
            }
        }

        // Line movers number 1 + (level >> 1): one at levels 0 and 1, two at levels 2 and 3, up to
        // four at level 6. Balls and movers are placed before the grid is rebuilt below; ball
        // cells 3..60 by 3..54 all become 0.
        this.initMovers((byte) (1 + (this.level >> 1)));

        // Every level starts from a fresh grid: a two-cell wall band on each edge and 0 inside,
        // which wipes the previous level's fills and trails.
        for (int x = 0; x < G_WIDTH; ++x) {
            for (int y = 0; y < G_HEIGHT; ++y) {
                // Rows 0, 1, 56 and 57.
                if (y <= 1 || y >= G_HEIGHT - 2) {
                    this.grid[x][y] = CELL_WALL;
                } else if (x <= 1 || x >= G_WIDTH - 2) {
                    this.grid[x][y] = CELL_WALL;
                } else {
                    this.grid[x][y] = 0;
                }
            }
        }
    }

    /**
     * Mark wall cells whose four diagonal neighbours are all non-empty as interior cells.
     */
    public final void markInterior() {
        // The 2..size-3 range keeps every diagonal neighbour inside the array and never touches
        // the outer wall band. A changed cell becomes CELL_INTERIOR, which fillArea still counts as
        // filled and balls still bounce off.
        for (int y = 2; y < G_HEIGHT - 2; ++y) {
            for (int x = 2; x < G_WIDTH - 2; ++x) {
                // Only diagonals are tested. A wall cell with any open or trail diagonal neighbour
                // stays CELL_WALL, so CELL_WALL ends up marking borders of remaining open space.
                // Cells already CELL_INTERIOR are never re-checked.
                if (this.grid[x][y] == CELL_WALL &&
                        this.grid[x - 1][y - 1] != 0 &&
                        this.grid[x + 1][y - 1] != 0 &&
                        this.grid[x - 1][y + 1] != 0 &&
                        this.grid[x + 1][y + 1] != 0) {
                    this.grid[x][y] = CELL_INTERIOR;
                }
            }
        }
    }

    /**
     * Convert trail back to empty.
     */
    public final void clearTrails() {
        // Trail is only written over 0 cells, and 0 cells exist only inside the band, so scanning
        // 2..size-3 reaches every trail cell.
        for (int y = 2; y < G_HEIGHT - 2; ++y) {
            for (int x = 2; x < G_WIDTH - 2; ++x) {
                if (this.grid[x][y] == CELL_TRAIL) {
                    this.grid[x][y] = 0;
                }
            }
        }
    }

    /**
     * Place the player and create count line wanderers.
     */
    public final void initMovers(byte count) {
        // The player starts on the bottom wall, so no trail is laid until it steps onto an
        // empty cell.
        this.playerY = G_BOTTOMEDGE;
        this.playerX = G_MIDX;
        // A new life or level always starts out of drawing mode with no remembered direction.
        this.lastMove = 0;
        this.drawing = false;
        // Stored before the switch so the segment copy loop below covers exactly the count movers
        // created here.
        this.lineCount = count;

        this.pieceX = new byte[count][];
        this.pieceY = new byte[count][];
        this.pieceMovingRight = new boolean[count];
        this.pieceMovingDown = new boolean[count];

        for (int mover = 0; mover < count; ++mover) {
            this.pieceX[mover] = new byte[3];
            this.pieceY[mover] = new byte[3];
            for (int segment = 0; segment < 3; ++segment) {
                this.pieceX[mover][segment] = 0;
                this.pieceY[mover][segment] = 0;
            }
        }

        // Cases fall through: 4 sets movers 3, 2, 1 and 0; 3 sets 2, 1 and 0; 2 sets 1 and 0; any
        // other count reaches default and sets only mover 0. setupLevel always passes at least 1.
        // With more than 4, the extra movers stay at (0,0).
        switch (count) {
        case 4:
            // x 63 is the right wall's outer column and x 1 lies inside the left wall band; every
            // mover starts on a wall.
            this.pieceX[3][0] = G_WIDTH - 1;
            this.pieceY[3][0] = 3;
            this.pieceMovingRight[3] = false;
            this.pieceMovingDown[3] = true;
        case 3:
            this.pieceX[2][0] = 1;
            this.pieceY[2][0] = 3;
            this.pieceMovingRight[2] = false;
            this.pieceMovingDown[2] = true;
        case 2:
            this.pieceX[1][0] = G_WIDTH - 1;
            // G_HEIGHT - 3 is row 55, inside the open rows, but x 63 is a wall column, so (63,55)
            // is a wall cell.
            this.pieceY[1][0] = G_HEIGHT - 3;
            this.pieceMovingRight[1] = false;
            this.pieceMovingDown[1] = false;
        default:
            this.pieceX[0][0] = 1;
            this.pieceY[0][0] = G_HEIGHT - 3;
            this.pieceMovingRight[0] = false;
            this.pieceMovingDown[0] = false;

            // The head is copied to both history segments for every mover, whichever case the
            // switch entered at.
            for (int segment = 1; segment < 3; ++segment) {
                for (int mover = 0; mover < this.lineCount; ++mover) {
                    this.pieceX[mover][segment] = this.pieceX[mover][segment - 1];
                    this.pieceY[mover][segment] = this.pieceY[mover][segment - 1];
                }
            }
            break;
        }
    }

    /**
     * Read input from canvas and move the player.
     */
    public final void handleInput() {
        // Stays 0 when no key is held outside drawing mode, so the player stands still.
        byte dir = 0;
        byte inputCount;

        // While drawing, only the latest action counts, and with none pending the player repeats
        // lastMove. On walls, movement needs a held key.
        if (this.drawing) {
            switch (this.midlet.canvas.lastAction) {
            case GameCanvas.UP:
                dir = DIR_UP;
                break;
            case GameCanvas.DOWN:
                dir = DIR_DOWN;
                break;
            case GameCanvas.LEFT:
                dir = DIR_LEFT;
                break;
            case GameCanvas.RIGHT:
                dir = DIR_RIGHT;
                break;
            default:
                dir = this.lastMove;
                break;
            }
        } else {
            // Counts held keys. Up and left held together give 2, so lastAction below chooses
            // between them.
            inputCount = 0;
            if (this.midlet.canvas.upPressed) {
                dir = DIR_UP;
                inputCount = 1;
            }
            if (this.midlet.canvas.downPressed) {
                dir = DIR_DOWN;
                ++inputCount;
            }
            if (this.midlet.canvas.leftPressed) {
                dir = DIR_LEFT;
                ++inputCount;
            }
            // The right key gives DIR_RIGHT. If lastAction below matches none of the four, the
            // last held key in this order wins.
            if (this.midlet.canvas.rightPressed) {
                dir = DIR_RIGHT;
                ++inputCount;
            }
            // if a combined input, just use most-recent action
            if (inputCount > 1) {
                // If lastAction is none of the four directions, no case matches and dir keeps the
                // value set above.
                switch (this.midlet.canvas.lastAction) {
                case GameCanvas.UP:
                    dir = DIR_UP;
                    break;
                case GameCanvas.DOWN:
                    dir = DIR_DOWN;
                    break;
                case GameCanvas.LEFT:
                    dir = DIR_LEFT;
                    break;
                case GameCanvas.RIGHT:
                    dir = DIR_RIGHT;
                    break;
                }
            }
        }

        // Saved even when it is 0, so stopping on the wall leaves no direction to repeat.
        this.lastMove = dir;
        // DIR_UP and DIR_DOWN change y and DIR_LEFT and DIR_RIGHT change x. The
        // guards keep the player inside 0..57 and 0..63.
        switch (dir) {
        case DIR_UP:
            if (this.playerY > 0) {
                --this.playerY;
            }
            break;
        case DIR_DOWN:
            if (this.playerY < G_HEIGHT - 1) {
                ++this.playerY;
            }
            break;
        case DIR_RIGHT:
            if (this.playerX < G_WIDTH - 1) {
                ++this.playerX;
            }
            break;
        case DIR_LEFT:
            if (this.playerX > 0) {
                --this.playerX;
            }
            break;
        default:
            break;
        }

        // The cell under the new position decides the outcome. Reversing while drawing, for
        // example right then left, steps back onto the player's own trail and hits the CELL_TRAIL
        // case.
        switch (this.grid[this.playerX][this.playerY]) {
        case 0:
            this.grid[this.playerX][this.playerY] = CELL_TRAIL;
            this.drawing = true;
            break;
        // Crossing the player's own trail sets the same canvas state and phase that mover contact
        // sets.
        case CELL_TRAIL:
            this.midlet.canvas.phase = 50;
            this.midlet.canvas.state = 5;
            break;
        // Any non-empty, non-trail cell, either CELL_WALL or CELL_INTERIOR, ends a drawing run.
        default:
            if (this.drawing) {
                // fillArea must run first: it turns the trail into walls, which markInterior then
                // classifies.
                this.fillArea();
                this.markInterior();
                this.midlet.canvas.state = 4;
                // The clear target rises with the level: 80% at level 0, 83% at level 3. State 4
                // set above is replaced by 6 only here.
                if (this.percentFilled >= 80 + this.level) {
                    // Stage cleared: the bonus grows with the cube of the fill above 75%.
                    // Every 25000 points give an extra life.
                    int excess = this.percentFilled - 75;
                    // At 85% filled excess is 10, giving 2000 points; at 80% it is 250.
                    int bonus = excess * excess * excess * 2;
                    // Example: at a score of 24000 a bonus of 2000 gives 26000, so 26000 / 25000 -
                    // 0 adds 1 life.
                    int extraLivesBefore = this.score / 25000;
                    this.score += bonus;
                    this.lives += (this.score / 25000) - extraLivesBefore;
                    this.midlet.canvas.phase = 1;
                    this.midlet.canvas.state = 6;
                }
            }
            // Cleared for any wall or interior cell, so walking along walls keeps the player out
            // of drawing mode.
            this.drawing = false;
            break;
        }
    }

    /**
     * Move a line wanderer.
     */
    public final void moveLineMover(byte mover) {
        // Copies back to front, so segment 1's old value reaches segment 2 before segment 1 is
        // overwritten.
        for (byte segment = 2; segment >= 1; --segment) {
            this.pieceX[mover][segment] = this.pieceX[mover][segment - 1];
            this.pieceY[mover][segment] = this.pieceY[mover][segment - 1];
        }

        // Contact is a 3 by 3 box around the player, checked against the head before it moves.
        // Line movers kill only when the player is not drawing; the return skips this tick's
        // movement.
        if (this.pieceX[mover][0] >= this.playerX - 1 && this.pieceX[mover][0] <= this.playerX + 1 &&
            this.pieceY[mover][0] >= this.playerY - 1 && this.pieceY[mover][0] <= this.playerY + 1) {
            if (!this.drawing) {
                this.midlet.canvas.phase = 50;
                this.midlet.canvas.state = 5;
                return;
            }
        }

        // Each axis steps on its own, then undoes the step and flips direction if the new cell is
        // out of range, 0 or trail. The mover therefore stays on wall or interior cells. The y
        // step is tested with the already-updated x.
        if (this.pieceMovingRight[mover]) {
            ++this.pieceX[mover][0];
            // The range test comes before the grid lookup, so x 64 is never indexed. Example: at x
            // 63 moving right, the mover steps to 64, goes back to 63 and turns left.
            if (this.pieceX[mover][0] >= G_WIDTH) {
                --this.pieceX[mover][0];
                this.pieceMovingRight[mover] = false;
            }
            else if (this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == 0 ||
                        this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == CELL_TRAIL) {
                --this.pieceX[mover][0];
                this.pieceMovingRight[mover] = false;
            }
        } else {
            --this.pieceX[mover][0];
            // Likewise x -1 is undone before any lookup.
            if (this.pieceX[mover][0] < 0) {
                ++this.pieceX[mover][0];
                this.pieceMovingRight[mover] = true;
            }
            else if (this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == 0 ||
                        this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == CELL_TRAIL) {
                ++this.pieceX[mover][0];
                this.pieceMovingRight[mover] = true;
            }
        }

        // Same pattern on y: row 58 or -1 is undone before indexing.
        if (this.pieceMovingDown[mover]) {
            ++this.pieceY[mover][0];
            if (this.pieceY[mover][0] >= G_HEIGHT) {
                --this.pieceY[mover][0];
                this.pieceMovingDown[mover] = false;
            }
            else if (this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == 0 ||
                        this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == CELL_TRAIL) {
                --this.pieceY[mover][0];
                this.pieceMovingDown[mover] = false;
            }
        } else {
            --this.pieceY[mover][0];
            if (this.pieceY[mover][0] < 0) {
                ++this.pieceY[mover][0];
                this.pieceMovingDown[mover] = true;
            }
            else if (this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == 0 ||
                        this.grid[this.pieceX[mover][0]][this.pieceY[mover][0]] == CELL_TRAIL) {
                ++this.pieceY[mover][0];
                this.pieceMovingDown[mover] = true;
            }
        }
    }

    /**
     * Move a ball wanderer.
     */
    public final void moveBallMover(byte ball) {
        // Same back-to-front history shift as moveLineMover.
        for (byte segment = 2; segment >= 1; --segment) {
            this.wandererX[ball][segment] = this.wandererX[ball][segment - 1];
            this.wandererY[ball][segment] = this.wandererY[ball][segment - 1];
        }

        // The opposite rule to line movers: a ball kills only while the player is drawing.
        if (this.wandererX[ball][0] >= this.playerX - 1 && this.wandererX[ball][0] <= this.playerX + 1 &&
            this.wandererY[ball][0] >= this.playerY - 1 && this.wandererY[ball][0] <= this.playerY + 1) {
            if (this.drawing) {
                this.midlet.canvas.phase = 50;
                this.midlet.canvas.state = 5;
                return;
            }
        }

        // A ball moves only through 0 cells; wall, interior and trail all bounce it. There is no
        // range test: open cells lie in 2..61 by 2..55, so one step lands at most on the wall
        // band. Touching trail sets state 5 without returning, and the ball still bounces.
        if (this.wandererMovingRight[ball]) {
            ++this.wandererX[ball][0];
            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] == CELL_TRAIL) {
                this.midlet.canvas.phase = 50;
                this.midlet.canvas.state = 5;
            }

            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] != 0) {
                --this.wandererX[ball][0];
                this.wandererMovingRight[ball] = false;
            }
        } else {
            --this.wandererX[ball][0];
            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] == CELL_TRAIL) {
                this.midlet.canvas.phase = 50;
                this.midlet.canvas.state = 5;
            }

            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] != 0) {
                ++this.wandererX[ball][0];
                this.wandererMovingRight[ball] = true;
            }
        }

        // The y step uses the already-moved x, so a ball meeting a corner can flip both flags in
        // one tick.
        if (this.wandererMovingDown[ball]) {
            ++this.wandererY[ball][0];
            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] == CELL_TRAIL) {
                this.midlet.canvas.phase = 50;
                this.midlet.canvas.state = 5;
            }

            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] != 0) {
                --this.wandererY[ball][0];
                this.wandererMovingDown[ball] = false;
            }
        } else {
            --this.wandererY[ball][0];
            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] == CELL_TRAIL) {
                this.midlet.canvas.phase = 50;
                this.midlet.canvas.state = 5;
            }

            if (this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] != 0) {
                ++this.wandererY[ball][0];
                this.wandererMovingDown[ball] = true;
            }
        }
    }

    /**
     * Flood-fill from wanderers, fill enclosed areas, count fill percentage.
     */
    public final void fillArea() {
        // filled counts cells newly claimed this call (open or trail). fillCount counts every
        // non-empty cell after the fill.
        int filled = 0;

        // seed the flood fill at every ball wanderer
        for (int ball = 0; ball < this.ballCount; ++ball) {
            // Each ball's current cell seeds the fill. Any region holding a ball stays open, and a
            // region with no ball becomes wall below.
            this.grid[this.wandererX[ball][0]][this.wandererY[ball][0]] = CELL_REACHED;
        }

        boolean done = false;
        // Passes repeat until one pass makes no change. Spreading goes to all eight neighbours but
        // only into 0 cells, so diagonal gaps join regions, while walls, interior and trail block.
        while (!done) {
            done = true;

            // The 1..size-2 range keeps every neighbour index inside the array.
            for (int y = 1; y < G_HEIGHT - 1; ++y) {
                for (int x = 1; x < G_WIDTH - 1; ++x) {
                    if (this.grid[x][y] == CELL_REACHED) {
                        if (this.grid[x - 1][y - 1] == 0) {
                            this.grid[x - 1][y - 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x - 1][y] == 0) {
                            this.grid[x - 1][y] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x - 1][y + 1] == 0) {
                            this.grid[x - 1][y + 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x][y - 1] == 0) {
                            this.grid[x][y - 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x][y + 1] == 0) {
                            this.grid[x][y + 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x + 1][y - 1] == 0) {
                            this.grid[x + 1][y - 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x + 1][y] == 0) {
                            this.grid[x + 1][y] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x + 1][y + 1] == 0) {
                            this.grid[x + 1][y + 1] = CELL_REACHED;
                            done = false;
                        }
                    }
                }
            }

            // same algorithm flipped
            for (int y = G_HEIGHT - 2; y > 1; --y) {
                // A forward scan carries the fill far right and down in one pass but only one cell
                // up or left. The backward scan carries it the other way, cutting the number of
                // outer loops.
                for (int x = G_WIDTH - 2; x > 1; --x) {
                    if (this.grid[x][y] == CELL_REACHED) {
                        if (this.grid[x - 1][y - 1] == 0) {
                            this.grid[x - 1][y - 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x - 1][y] == 0) {
                            this.grid[x - 1][y] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x - 1][y + 1] == 0) {
                            this.grid[x - 1][y + 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x][y - 1] == 0) {
                            this.grid[x][y - 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x][y + 1] == 0) {
                            this.grid[x][y + 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x + 1][y - 1] == 0) {
                            this.grid[x + 1][y - 1] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x + 1][y] == 0) {
                            this.grid[x + 1][y] = CELL_REACHED;
                            done = false;
                        }
                        if (this.grid[x + 1][y + 1] == 0) {
                            this.grid[x + 1][y + 1] = CELL_REACHED;
                            done = false;
                        }
                    }
                }
            }
        }

        // mark everything else as walls and count area
        int fillCount = 0;
        // Unreached open cells and trail become wall and count toward both totals. Reached cells
        // return to 0 for the balls. Interior and wall are only counted.
        for (int y = 0; y < G_HEIGHT; ++y) {
            for (int x = 0; x < G_WIDTH; ++x) {
                switch (this.grid[x][y]) {
                case 0:
                    this.grid[x][y] = CELL_WALL;
                    ++filled;
                    ++fillCount;
                    break;
                case CELL_TRAIL:
                    ++filled;
                    this.grid[x][y] = CELL_WALL;
                    ++fillCount;
                    break;
                case CELL_REACHED:
                    this.grid[x][y] = 0;
                    break;
                case CELL_INTERIOR:
                    ++fillCount;
                    break;
                case CELL_WALL:
                    ++fillCount;
                    break;
                }
            }
        }

        // Integer division rounds down: 2970 filled cells give 297000 / 3712 = 80.
        this.percentFilled = (byte)(100 * fillCount / (G_WIDTH * G_HEIGHT));

        // Score
        int basePoints = filled * (1 + (filled / 32));
        // Level multiplier: level 0 keeps the points, level 5 doubles them, so 400 becomes 800.
        int points = basePoints * (5 + this.level) / 5;
        // Scaled by the timer period: a period of 65 gives a factor of 1, and 32 gives 66 / 33 =
        // 2. 800 at period 65 stays 800, and 80 is added to the score below.
        points = points * 66 / (this.midlet.temporizador.period + 1);
        // Extra lives use the same before-and-after 25000 quotient as the stage-clear bonus.
        int extraLivesBefore = this.score / 25000;
        this.score += points / 10;
        this.lives += (this.score / 25000) - extraLivesBefore;
    }
}

import java.util.Random;

// Remainder of a random non-negative value divided by the bound.
public final class RandomSource extends Random {
    /**
     * This equals abs % bound, so 0..bound-1 for a positive bound.
     */
    public final int nextBounded(int bound) {
        int abs = Math.abs(nextInt());
        int rnd = abs / bound;
        rnd *= bound;
        return abs - rnd;
    }

}

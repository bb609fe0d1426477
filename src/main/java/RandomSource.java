import java.util.Random;

// Remainder of a random non-negative value divided by the bound.
public final class RandomSource extends Random {
    /**
     * 0..bound-1 for a positive bound.
     */
    public final int nextBounded(int bound) {
        return Math.abs(nextInt() % bound);
    }

}

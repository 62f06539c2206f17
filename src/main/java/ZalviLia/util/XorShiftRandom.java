package ZalviLia.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A Random like class using Marsaglia XORshift algorithm
 */
public final class XorShiftRandom  {

    /**
     * Held in an AtomicLong so that concurrent callers each advance the state exactly once.
     */
    private final AtomicLong state;
    private volatile boolean seeded = false;
    

    public XorShiftRandom() {
        state = new AtomicLong(System.nanoTime());
    }

    /**
     * The state must be nonzero, because the xorshift steps map zero to zero.
     */
    public XorShiftRandom(long seed) {
       state = new AtomicLong(seed);
    }


    /**
     * Advances the xorshift state and returns its lowest bits.
     * The state is a single AtomicLong updated with compare-and-set,
     * so the generator may be shared between threads.
     *
     * @param bits The number of bits of randomness you want.
     * @return an int holding the requested number of random low bits.
     */
    final int nextBits(final int bits) {

        final AtomicLong s = state;
        long oldX;//current value held by state object
        long newX;//generated value. produced from oldX.

        // Retried until no other thread changed the state between the read and the write.
        do {
            oldX = s.get();
            
            // Marsaglia XORShift [21, 35, 4]
            newX = oldX ^ (oldX << 21);
            newX = newX ^ (newX >>> 35);
            newX = newX ^ (newX << 4);
            
        } while ( ! s.compareAndSet(oldX, newX));
        // For bits from 0 to 31 the result lies in [0, 2^bits); with 32 it can be negative.
        return (int)(newX & ((1L << bits) -1));
    }
    
    
}

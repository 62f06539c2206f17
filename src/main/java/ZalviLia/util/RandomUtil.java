package ZalviLia.util;

public final class RandomUtil {

	private final static XorShiftRandom generator = new XorShiftRandom(System.nanoTime());
	

	
	/**
	 * random boolean
	 */
	public static boolean nextBoolean() {
		return generator.nextBits(1) != 0;
	}

	/**
	 * float in the range [0..1)
	 */
	public static float nextFloat() {
		return generator.nextBits(24) / (float) (1 << 24);
	}
	
	public static int nextInt(int lower, int upper) {
		
		//random long in range from 0 up to 2^53
		long randomRange = ((long)generator.nextBits(26) << 27) + generator.nextBits(27);
		// Plus one makes upper inclusive, so nextInt(1, 6) returns 1 through 6.
		double range = (upper - lower)+1;
		
		//divide random range by 2^53 to get random double in range [0,1)
		return (int)((randomRange / (double)(1l << 53)) * range + lower);
	}
	
}

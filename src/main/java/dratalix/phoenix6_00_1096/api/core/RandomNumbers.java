package dratalix.phoenix6_00_1096.api.core;

/**
 * Random numbers in a range, drawn from RandomUtil's source.
 */
public final class RandomNumbers {

    private RandomNumbers() {
    }

    /**
     * Returns a number from min to max, both included.
     */
    public static int nextInt(int min, int max) {
        return min + RandomUtil.RANDOM.nextInt(max - min + 1);
    }
}

package dratalix.phoenix6_00_1096.api.core;

import java.security.SecureRandom;

/**
 * The driver's one source of random numbers.
 */
public final class RandomUtil {

    static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    public static long nextLong() {
        return RANDOM.nextLong();
    }
}

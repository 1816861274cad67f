package dratalix.util6_00_000303;

/**
 * Searches a byte array for a byte pattern.
 */
public class BytePatternMatcher {

    /**
     * @return the index of the first occurrence of pattern that starts at or after from and ends
     *         at or before to, or -1
     */
    public int indexOf(byte[] data, byte[] pattern, int from, int to) {
        for (int i = from; i + pattern.length <= to; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j])
                j++;
            if (j == pattern.length)
                return i;
        }
        return -1;
    }
}

package dratalix.phoenix6_00_1096.api.type;

/**
 * An ordered pair of type ordinals, the key of {@link DataType2}'s common type table.
 */
final class TypePair {

	private final int first;
	private final int second;

	TypePair(int first, int second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TypePair && ((TypePair) o).first == first && ((TypePair) o).second == second;
	}

	@Override
	public int hashCode() {
		return first * 31 + second;
	}
}

package kr.valdarix.andro2d.util;

/**
 * Two ints, e.g. a width and a height or a row and a column.
 */
public class IntPair {
	/**
	 * Immutable: both values are fixed at construction.
	 */
	private final int int1, int2;

	public IntPair(int int1, int int2) {
		this.int1 = int1;
		this.int2 = int2;
	}

	public int getInt1() {
		return int1;
	}

	public int getInt2() {
		return int2;
	}
}

/*
 * Plain stand-in of the schema-analysis engine: a bloom filter of text values. It may say yes for
 * a value never added, never no for one added.
 */
package oracle.analysis.relational;

import java.util.BitSet;

public class BloomFilter {
	private BitSet bits;
	private int size;

	/**
	 * Ten bits a value, for about one false yes in a hundred.
	 */
	public BloomFilter(int values) {
		size = Math.max(64, values * 10);
		bits = new BitSet(size);
	}

	public void add(String value) {
		for (int hash : hashes(value))
			bits.set(hash);
	}

	public boolean mightContain(String value) {
		for (int hash : hashes(value))
			if (!bits.get(hash))
				return false;
		return true;
	}

	/**
	 * The bytes the bits take.
	 */
	public long bloomMemSize() {
		return size / 8;
	}

	private int[] hashes(String value) {
		int hash = value.hashCode();
		int step = Integer.reverse(hash) | 1;
		return new int[] { Math.floorMod(hash, size), Math.floorMod(hash + step, size), Math.floorMod(hash + 2 * step, size) };
	}
}

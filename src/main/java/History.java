/*
 * Per-partner record for a linked list; getDepth returns the index of history's highest set bit.
 */
import simulation.SingleLink.Link;

public class History extends Link {
	long ident;
	int x;
	int y;
	byte history = 1;

	public History(long ident, int x, int y) {
		this.ident = ident;
		this.x = x;
		this.y = y;
	}

	public byte getDepth() {
		int i = history >> 1;
		int j;
		for (j = 0; 0 < i; i >>= 1)
			j++;
		return (byte) j;
	}
}

// Stand-in for the com.amulyakhare.textdrawable library (not served by any registry): a small working replacement with only the members this project calls.
package com.amulyakhare.textdrawable.util;

/**
 * Picks a colour for a key from a fixed palette, always the same one for equal keys.
 */
public class ColorGenerator {
	/** Material Design 500 colours. */
	public static final ColorGenerator MATERIAL = new ColorGenerator(
			0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5,
			0xff2196f3, 0xff03a9f4, 0xff00bcd4, 0xff009688, 0xff4caf50,
			0xff8bc34a, 0xffff9800, 0xffff5722, 0xff795548, 0xff607d8b);

	private final int[] colors;

	private ColorGenerator(int... colors) {
		this.colors = colors;
	}

	/** Colour of the palette chosen by the key's hashCode. */
	public int getColor(Object key) {
		return colors[(key.hashCode() & 0x7fffffff) % colors.length];
	}
}

/*
 * Maps an anchor side constant to one of the names above, right, below and left and back, using
 * two arrays that correspond by index.
 */
package er.model.impl.marshalling;

import er.model.Anchor;

class SideAttr extends Attr<Integer> {
	/**
	 * NAMES[i] belongs to SIDES[i], so both arrays must keep the same order and length.
	 */
	private static final String[] NAMES = { "above", "right", "below", "left" };
	private static final int[] SIDES = { Anchor.NodeAnchor.SIDE_ABOVE, Anchor.NodeAnchor.SIDE_RIGHT,
		Anchor.NodeAnchor.SIDE_DOWN, Anchor.NodeAnchor.SIDE_LEFT };

	public SideAttr(){
		this("");
	}

	public SideAttr(String value){
		super("side", value);
	}

	/**
	 * A side matching no constant leaves the value as it was, empty for a new attribute; reading a
	 * name not in NAMES returns the given fallback.
	 */
	public SideAttr marshal(Integer side, IDMap map) {
		for (int i = 0; i < SIDES.length; i++)
			if (SIDES[i] == side)
				setValue(NAMES[i]);
		return this;
	}

	public Integer unmarshal(Integer side, IDMap map) {
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equals(getValue()))
				side = SIDES[i];
		return side;
	}
}

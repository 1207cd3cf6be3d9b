/*
 * Writes a view node's position and optional colours as attributes of a node element, on top of
 * what ObjectRefElem writes, and reads them back.
 */
package er.model.impl.marshalling;

import er.model.Anchor;
import er.model.impl.Node;

import java.awt.Color;

/**
 * The position and colours of a node in the view.
 */
class NodeElem extends ObjectRefElem<Node> {
	public NodeElem(){
		super("node");
	}

	public NodeElem marshal(Node node, IDMap map) {
		super.marshal(node, map);
		// position
		setAttribute(new DoubleAttr("x").marshal(node.getPosition().getX(), map));
		setAttribute(new DoubleAttr("y").marshal(node.getPosition().getY(), map));
		// colours
		if (node.getForeground() != null)
			setAttribute(new IntegerAttr("foreground").marshal(node.getForeground().getRGB(), map));
		// Each colour is written as one int from getRGB; a null colour writes no attribute.
		if (node.getBackground() != null)
			setAttribute(new IntegerAttr("background").marshal(node.getBackground().getRGB(), map));

		return this;
	}

	/**
	 * Unreadable x or y text falls back to 0.0. Colours are read only when their attribute exists;
	 * otherwise the node keeps its current colours.
	 */
	public <S extends Node> S unmarshal(S node, IDMap map) {
		node = super.unmarshal(node, map);
		// position
		node.setPosition(new Anchor.PointAnchor(getXAttr().unmarshal(0.0, map), getYAttr().unmarshal(0.0, map)));
		// colours
		if (getForegroundAttr() != null)
			node.setForeground(new Color(getForegroundAttr().unmarshal(0, map)));
		if (getBackgroundAttr() != null)
			node.setBackground(new Color(getBackgroundAttr().unmarshal(0, map)));

		return node;
	}

	public DoubleAttr getXAttr() {
		return getAttribute(DoubleAttr.class, "x");
	}

	public DoubleAttr getYAttr() {
		return getAttribute(DoubleAttr.class, "y");
	}

	public IntegerAttr getForegroundAttr() {
		return getAttribute(IntegerAttr.class, "foreground");
	}

	public IntegerAttr getBackgroundAttr() {
		return getAttribute(IntegerAttr.class, "background");
	}
}

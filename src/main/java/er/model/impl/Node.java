package er.model.impl;

import er.model.Anchor;
import er.model.NodeModel;
import er.model.changeevents.NodeChangeEvents;

import java.io.Serializable;

/**
 * Base class for all Components admitting to get a docked EdgeModel. This is a
 * {@link Component} that can be docked by other {@link Component}s.
 * 
 */
public abstract class Node extends Component implements NodeModel, Serializable {
	/**
	 * Typ of the node that determines the current shape.<br>
	 * {@link NodeModel#getType()}
	 */
	protected int type;

	/**
	 * Position of this node within the coordinate system of the surrounding
	 * {@link DiagramModel}.
	 */
	protected Anchor.PointAnchor position;

	/**
	 * Create a node with type 1.
	 */
	protected Node() {
		super();
		type = TYPE_DEFAULT;
		position = new Anchor.PointAnchor();
	}

	/**
	 * Creates a copy of the specified node
	 */
	protected Node(Node copy) {
		super(copy);
		type = copy.type;
		// The position is copied on the way in and out, so it can only change through setPosition,
		// which fires an event.
		position = copy.position.copy();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getType() {
		return type;
	}

	/**
	 * {@inheritDoc}
	 */
	public Anchor.PointAnchor getPosition() {
		return position.copy();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPosition(Anchor.PointAnchor position) {
		Anchor.PointAnchor old = this.position;
		this.position = position.copy();
		// The event fires on every call, even if the new position equals the old one. A null
		// position fails at copy() before anything changes.
		notifyListener(NodeChangeEvents.SetPositionEvent.CHANGEKEY, new Object[] { this.position,
				old });
	}
}

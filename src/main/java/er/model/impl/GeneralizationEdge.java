package er.model.impl;

import er.model.Anchor;
import er.model.DiagramModel;
import er.model.GeneralizationEdgeModel;
import er.model.NodeModel;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.EdgeChangeEvents;
import er.model.changeevents.GeneralizationEdgeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.errors.ModelError;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Edge between GeneralisationSpot and more general Entity. This Entity
 * corresponds to all entities at the end of docked SpecializationEdges.
 * 
 */
public class GeneralizationEdge extends Edge implements
		GeneralizationEdgeModel, Serializable {
	/**
	 * GeneralisationSpot this edge is connected to.
	 */
	private GeneralizationSpot generalizationSpot;
	/**
	 * indicates if this Generalisation is total or not.<br>
	 * If the Generalisation is total it is mandatory for each objects of this
	 * subject to be an object of a subject connected with it.
	 */
	private boolean total;

	/**
	 * Creates a new, empty generalisationEdge.
	 */
	public GeneralizationEdge() {
		generalizationSpot = null;
		total = false;
	}

	/**
	 * Creates a copy of the given generalisationEdge
	 */
	public GeneralizationEdge(GeneralizationEdge copy) {
		super(copy);
		generalizationSpot = copy.generalizationSpot;
		total = copy.total;
	}

	/**
	 * Creates a new generalisationEdge with the specified generalisationSpot.
	 * 
	 * @param generalizationSpot
	 */
	public GeneralizationEdge(GeneralizationSpot generalizationSpot) {
		// this() leaves generalizationSpot null, so the setter always sees a change and ensures
		// anchors[0] is a NodeAnchor on the spot, which the cast below relies on.
		this();
		setGeneralizationSpot(generalizationSpot);
		((Anchor.NodeAnchor) anchors[0]).setSide(Anchor.NodeAnchor.SIDE_ABOVE);
	}

	/**
	 * {@inheritDoc}
	 */
	public GeneralizationEdge copy() {
		return new GeneralizationEdge(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public GeneralizationSpot getGeneralizationSpot() {
		return generalizationSpot;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isTotal() {
		return total;
	}

	/**
	 * Changes the connected generalisationSpot.
	 * 
	 * @param generalizationSpot
	 *            the new generalisationSpot
	 */
	public void setGeneralizationSpot(
			GeneralizationSpot generalizationSpot) {
		Util.throwExceptionOnNull(generalizationSpot, "generalizationSpot");
		if (this.generalizationSpot != generalizationSpot) {
			GeneralizationSpot old = this.generalizationSpot;
			// An existing NodeAnchor is reused and retargeted. Any other anchor at end 0 is
			// replaced by a new NodeAnchor on the spot.
			if (anchors[0] instanceof Anchor.NodeAnchor)
				((Anchor.NodeAnchor) anchors[0])
						.setNode(generalizationSpot);
			else
				anchors[0] = new Anchor.NodeAnchor(generalizationSpot);
			this.generalizationSpot = generalizationSpot;
			// This is reported as a generic SetValueEvent sent straight to the updater, not
			// through notifyListener.
			updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0,
					this.generalizationSpot, old));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTotal(boolean total) {
		if (this.total != total) {
			boolean old = this.total;
			this.total = total;
			// Details hold the new value first, then the old one, which is the order
			// notifyListener reads them in.
			notifyListener(GeneralizationEdgeChangeEvents.SetTotalEvent.CHANGEKEY, new Object[] {
					this.total, old });
		}
	}

	/**
	 * Sets an anchor into this edge according to the edgeEnd.<br>
	 * <code>edgeEnd</code> has to be 0 or 1.
	 * 
	 * @param anchor
	 *            anchor that has to be set
	 * @param edgeEnd
	 *            end 0 - generalisationSpot, end 1 - entity
	 */
	public boolean setAnchor(Anchor anchor, int edgeEnd) {
		Util.throwExceptionOnNull(anchor, "anchor");
		switch (edgeEnd) {
		case 0:
			if (anchor instanceof Anchor.NodeAnchor) {
				NodeModel n = ((Anchor.NodeAnchor) anchor).getNode();
				// Because && binds tighter than ||, end 0 accepts any GeneralizationSpot while
				// none is set, and afterwards only the same spot.
				if (!(n instanceof GeneralizationSpot)
						|| n != generalizationSpot && generalizationSpot != null)
					return false;
				// The field is assigned directly here, without the SetValueEvent that
				// setGeneralizationSpot fires.
				generalizationSpot = (GeneralizationSpot) n;
				super.setAnchor(anchor, edgeEnd);
				return true;
			} else if (anchor instanceof Anchor.PointAnchor) {
				// A PointAnchor at end 0 is accepted, but generalizationSpot keeps its current
				// value.
				super.setAnchor(anchor, edgeEnd);
				return true;
			}
			return false;
		case 1:
			if (anchor instanceof Anchor.NodeAnchor) {
				NodeModel n = ((Anchor.NodeAnchor) anchor).getNode();
				// End 1 may only be docked to an Entity. Node anchors on any other node are
				// rejected.
				if (!(n instanceof Entity))
					return false;
			} else if (anchor instanceof Anchor.PointAnchor) {
				// Before end 1 becomes a free point, the entity it was docked to is told to undock
				// this edge so that entity no longer holds it.
				if (anchors[1] instanceof Anchor.NodeAnchor) {
					NodeModel n = ((Anchor.NodeAnchor) anchors[1]).getNode();
					n.undock(this);
				}
			} else {
				return false;
			}
			super.setAnchor(anchor, edgeEnd);
			return true;
		default:
			// Only the two edge ends 0 and 1 exist.
			throw new ArrayIndexOutOfBoundsException("wrong edge end: "
					+ edgeEnd);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Entity getSuperEntity() {
		NodeModel n = getNode(1);
		if (n instanceof Entity)
			return (Entity) n;
		else if (n != null) {
			// A non-Entity at end 1 is logged and treated like an empty end, so callers only ever
			// get an Entity or null.
			new Exception("illegal docked component: " + n).printStackTrace();
			return null;
		} else
			return null;
	}

	/**
	 * Evokes a change of a property. This method will be called, if you execute
	 * a setter-method.
	 * 
	 * @param changeKey
	 *            identifier to describe the changed property
	 * @param details
	 *            details about this change
	 */
	protected void notifyListener(int changeKey, Object[] details) {
		ModelChangeEvent mce = null;
		// Each key maps to a typed event built from details. Casts assume the new value comes
		// first and the old value second.
		if (changeKey == EdgeChangeEvents.SetAnchorEvent.CHANGEKEY) {
			mce = GeneralizationEdgeChangeEvents.getInstance().createSetAnchorEvent(
					this, (Anchor) details[0], (Anchor) details[1],
					(Integer) details[2]);
		} else if (changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
			mce = GeneralizationEdgeChangeEvents.getInstance().createSetBackgroundEvent(
					this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
			mce = GeneralizationEdgeChangeEvents.getInstance().createSetDiagramEvent(
					this, (DiagramModel) details[0],
					(DiagramModel) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
			mce = GeneralizationEdgeChangeEvents.getInstance().createSetForegroundEvent(
					this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
			mce = GeneralizationEdgeChangeEvents.getInstance().createSetValidEvent(this,
					(Boolean) details[0], (Boolean) details[1]);
		} else if (changeKey == GeneralizationEdgeChangeEvents.SetTotalEvent.CHANGEKEY) {
			mce = GeneralizationEdgeChangeEvents.getInstance().createSetTotalEvent(this,
					(Boolean) details[0], (Boolean) details[1]);
		} else
			System.err.println("Event " + changeKey + " in " + this
					+ " hasn't been handled.");

		updater.notifyListener(mce);
	}

	/**
	 * Checks the generalizationEdge.
	 * 
	 * @return an empty collection, a generalizationEdge has no errors
	 */
	public Collection<? extends ModelError> check() {
		// The result is always a new, empty list, so callers may modify it.
		return new ArrayList<ModelError>();
	}
}

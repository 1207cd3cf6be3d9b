/*
 * Models the edge joining one relationship to one entity, carrying a cardinality, a total flag and
 * the position of the cardinality label. setAnchor makes sure the two ends hold different kinds of
 * node. When an end moves to a free point, setAnchor first undocks it from its node, while the
 * node classes call setAnchor when they dock. Setters fire change events with the new value before
 * the old one, and notifyListener turns these into typed events for the updater. check reports a
 * missing entity or relationship.
 */
package er.model.impl;

import er.model.Anchor;
import er.model.DiagramModel;
import er.model.NodeModel;
import er.model.RelationshipEdgeModel;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.EdgeChangeEvents;
import er.model.changeevents.EditableEdgeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.changeevents.RelationshipEdgeChangeEvents;
import er.model.errors.RelationshipEdgeError;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Edge between a relationship and an entity. The edge may be drawn in either
 * direction, so the entity and the relationship can be docked at either end.
 */
@SuppressWarnings("serial")
public class RelationshipEdge extends EditableEdge implements RelationshipEdgeModel, Serializable {

	/**
	 * The cardinality ONE; an edge with this cardinality is never total.
	 */
	public static final char ONE = '1';

	/**
	 * Only values other than ONE can be combined with total; setCardinality and setTotal keep that
	 * invariant.
	 */
	private char cardinality;
	private boolean total;
	/**
	 * Held privately and copied on the way in and out, so callers can never move the label without
	 * an event.
	 */
	private Anchor.PointAnchor cardinalityPosition;

	public RelationshipEdge() {
		cardinality = ONE;
		total = false;
		cardinalityPosition = new Anchor.PointAnchor();
	}

	/**
	 * The label position is copied so the two edges do not share one mutable point.
	 */
	public RelationshipEdge(RelationshipEdge copy) {
		super(copy);
		cardinality = copy.cardinality;
		total = copy.total;
		cardinalityPosition = copy.cardinalityPosition.copy();
	}

	@Override public RelationshipEdge copy() {
		return new RelationshipEdge(this);
	}

	public char getCardinality() {
		return cardinality;
	}

	public Anchor.PointAnchor getCardinalityPosition() {
		return cardinalityPosition.copy();
	}

	public boolean isTotal() {
		return total;
	}

	public void setCardinality(char cardinality) {
		// Switching to ONE clears total first. So a SetTotalEvent goes out before the
		// SetCardinalityEvent, and the invariant holds at every step.
		if (cardinality == ONE) setTotal(false);
		if (this.cardinality != cardinality) {
			char old = this.cardinality;
			this.cardinality = cardinality;
			notifyListener(RelationshipEdgeChangeEvents.SetCardinalityEvent.CHANGEKEY, new Object[] {this.cardinality, old});
		}
	}

	public void setCardinalityPosition(Anchor.PointAnchor cardinalityPosition) {
		Util.throwExceptionOnNull(cardinalityPosition, "cardinalityPosition");
		// Points are compared by equals, so an equal point in a new object sends no event.
		if (!this.cardinalityPosition.equals(cardinalityPosition)) {
			Anchor.PointAnchor old = this.cardinalityPosition;
			this.cardinalityPosition = cardinalityPosition.copy();
			notifyListener(RelationshipEdgeChangeEvents.SetCardinalityPositionEvent.CHANGEKEY, new Object[] {this.cardinalityPosition, old});
		}
	}

	public void setTotal(boolean total) {
		// A change to true is ignored while the cardinality is ONE, but turning total off is
		// always allowed. For example, with cardinality ONE, setTotal(true) does nothing and sends
		// no event.
		if (this.total != total && (cardinality != ONE || !total)) {
			boolean old = this.total;
			this.total = total;
			notifyListener(RelationshipEdgeChangeEvents.SetTotalEvent.CHANGEKEY, new Object[] {this.total, old});
		}
	}

	/**
	 * Gets the entity docked at either end, or null.
	 */
	public Entity getEntity() {
		// End 0 is tried before end 1.
		for (int i = 0; i < 2; i++) {
			if (getNode(i) instanceof Entity) return (Entity) getNode(i);
		}
		return null;
	}

	/**
	 * Gets the relationship docked at either end, or null.
	 */
	public Relationship getRelationship() {
		for (int i = 0; i < 2; i++) {
			if (getNode(i) instanceof Relationship) return (Relationship) getNode(i);
		}
		return null;
	}

	/**
	 * Sets an anchor at the end edgeEnd (0 or 1). A node anchor is only accepted for an
	 * entity or a relationship, and only if the other end does not hold a node of the same
	 * kind (no loops, no second entity or relationship).
	 */
	@Override public boolean setAnchor(Anchor anchor, int edgeEnd) {
		Util.throwExceptionOnNull(anchor, "anchor");
		// Ends are numbered 0 and 1; any other index throws before anything changes.
		if (edgeEnd != 0 && edgeEnd != 1) {
			throw new ArrayIndexOutOfBoundsException("wrong edge end: " + edgeEnd);
		}
		if (anchor instanceof Anchor.NodeAnchor) {
			NodeModel n = ((Anchor.NodeAnchor) anchor).getNode();
			NodeModel other = getNode(1 - edgeEnd);
			// The new node must be an entity or a relationship, and it must differ in kind from
			// the node at the other end. For example, docking a relationship at end 0 while end 1
			// holds a relationship is refused, and any other node kind is refused outright.
			if (n instanceof Entity) {
				if (other instanceof Entity) return false;
			} else if (n instanceof Relationship) {
				if (other instanceof Relationship) return false;
			} else {
				return false;
			}
		} else if (anchor instanceof Anchor.PointAnchor) {
			// Moving an end to a free point first undocks it from the node it was anchored to, so
			// that node drops this edge from its lists before the anchor is replaced. If the node
			// has already removed the edge, as Relationship.undock does before calling here, the
			// inner undock finds nothing and returns.
			if (anchors[edgeEnd] instanceof Anchor.NodeAnchor) {
				((Anchor.NodeAnchor) anchors[edgeEnd]).getNode().undock(this);
			}
		} else {
			// Anchors of any other kind are refused.
			return false;
		}
		return super.setAnchor(anchor, edgeEnd);
	}

	/**
	 * Translates change keys into relationship-edge events. Anchor and bridge-point events carry
	 * the end or index as an extra detail after the values.
	 */
	@Override protected void notifyListener(int changeKey, Object[] details) {
		RelationshipEdgeChangeEvents<RelationshipEdgeModel> events = RelationshipEdgeChangeEvents.getInstance();
		ModelChangeEvent mce = null;
		if (changeKey == EdgeChangeEvents.SetAnchorEvent.CHANGEKEY) {
			mce = events.createSetAnchorEvent(this, (Anchor) details[0], (Anchor) details[1], (Integer) details[2]);
		} else if (changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
			mce = events.createSetBackgroundEvent(this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
			mce = events.createSetDiagramEvent(this, (DiagramModel) details[0], (DiagramModel) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
			mce = events.createSetForegroundEvent(this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
			mce = events.createSetValidEvent(this, (Boolean) details[0], (Boolean) details[1]);
		} else if (changeKey == EditableEdgeChangeEvents.AddBridgePointEvent.CHANGEKEY) {
			mce = events.createAddBridgePointEvent(this, (Anchor.PointAnchor) details[0], (Integer) details[1]);
		} else if (changeKey == EditableEdgeChangeEvents.RemoveBridgePointEvent.CHANGEKEY) {
			mce = events.createRemoveBridgePointEvent(this, (Anchor.PointAnchor) details[0], (Integer) details[1]);
		} else if (changeKey == EditableEdgeChangeEvents.SetBridgePointEvent.CHANGEKEY) {
			mce = events.createSetBridgePointEvent(this, (Anchor.PointAnchor) details[0], (Anchor.PointAnchor) details[1], (Integer) details[2]);
		} else if (changeKey == RelationshipEdgeChangeEvents.SetCardinalityEvent.CHANGEKEY) {
			mce = events.createSetCardinalityEvent(this, (Character) details[0], (Character) details[1]);
		} else if (changeKey == RelationshipEdgeChangeEvents.SetCardinalityPositionEvent.CHANGEKEY) {
			mce = events.createSetCardinalityPositionEvent(this, (Anchor.PointAnchor) details[0], (Anchor.PointAnchor) details[1]);
		} else if (changeKey == RelationshipEdgeChangeEvents.SetTotalEvent.CHANGEKEY) {
			mce = events.createSetTotalEvent(this, (Boolean) details[0], (Boolean) details[1]);
		} else {
			System.err.println("Event " + changeKey + " in " + this + " hasn't been handled.");
		}
		updater.notifyListener(mce);
	}

	@Override
	public Collection<RelationshipEdgeError> check() {
		// An edge with neither end docked gets both errors; the list is also stored as the last
		// errors.
		ArrayList<RelationshipEdgeError> errors = new ArrayList<RelationshipEdgeError>();
		if (getEntity() == null) errors.add(new RelationshipEdgeError.MissedEntity(this));
		if (getRelationship() == null) errors.add(new RelationshipEdgeError.MissedRelationship(this));
		lastErrors = errors;
		return errors;
	}
}

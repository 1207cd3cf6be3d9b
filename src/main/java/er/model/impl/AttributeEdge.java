/*
 * Links a child attribute, held at end 0, to the node it is docked at, held at end 1, which may be
 * an entity, a relationship or another attribute. setAttribute and setAnchor keep the attribute
 * field and the end-0 anchor pointing at the same node, and a point anchor at end 1 first undocks
 * the edge from its current node. Change keys are turned into typed attribute-edge events for the
 * updater, and check reports no errors.
 */
package er.model.impl;

import er.model.Anchor;
import er.model.AttributeEdgeModel;
import er.model.DiagramModel;
import er.model.NodeModel;
import er.model.changeevents.AttributeEdgeChangeEvents;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.EdgeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.errors.ModelError;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class AttributeEdge extends Edge implements AttributeEdgeModel, Serializable {
	private Attribute attribute;
	
	public AttributeEdge() {
		// The attribute stays null until setAttribute or an end-0 node anchor sets it.
		attribute = null;
	}
	
	public AttributeEdge(Attribute attribute) {
		this();
		setAttribute(attribute);
	}

	public AttributeEdge(AttributeEdge copy) {
		super(copy);
		setAttribute(copy.attribute);
	}
	
	@Override public AttributeEdge copy() {
		return new AttributeEdge(this);
	}

	public Attribute getAttribute() {
		return attribute;
	}
	
	public void setAttribute(Attribute attribute) {
		Util.throwExceptionOnNull(attribute, "attribute");
		if (this.attribute != attribute) {
  		Attribute old = this.attribute;
  		// end 0 is the parent end
  		if (anchors[0] instanceof Anchor.NodeAnchor) {
      	((Anchor.NodeAnchor) anchors[0]).setNode(attribute);
  		} else {
      	anchors[0] = new Anchor.NodeAnchor(attribute);
  		}
    	this.attribute = attribute;
  		updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.attribute, old));
    }
	}
	
	@Override public boolean setAnchor(Anchor anchor, int edgeEnd) {
		Util.throwExceptionOnNull(anchor, "anchor");
		boolean r = false;
		switch (edgeEnd) {
			case 0 :
				if (anchor instanceof Anchor.NodeAnchor) {
					NodeModel n = ((Anchor.NodeAnchor) anchor).getNode();
					// An end-0 node anchor is accepted only for an Attribute that already is this
					// edge's attribute, or when none is set yet, so this path cannot move the edge
					// to a different child.
					if ((n instanceof Attribute) && ((n==attribute) || (attribute==null))) {
						// The field is set directly, without the value event that setAttribute
						// fires.
						attribute = (Attribute) n;
						super.setAnchor(anchor, edgeEnd);
						r = true;
					}
				} else if (anchor instanceof Anchor.PointAnchor) {
					super.setAnchor(anchor, edgeEnd);
					r = true;
				}
				break;
			case 1 :
				if (anchor instanceof Anchor.NodeAnchor) {
					NodeModel n = ((Anchor.NodeAnchor) anchor).getNode();
					// End 1 accepts only entities, relationships and attributes as the parent.
					if ((n instanceof Entity) || (n instanceof Relationship) || (n instanceof Attribute)) {
		    		super.setAnchor(anchor, edgeEnd);
		    		r = true;
					}
				} else if (anchor instanceof Anchor.PointAnchor) {
					// Before end 1 is freed, the current parent is told to undock this edge, which
					// keeps its docked-edge list in step.
					if (anchors[1] instanceof Anchor.NodeAnchor) {
						NodeModel  n = ((Anchor.NodeAnchor) anchors[1]).getNode();
						n.undock(this);
					}
					super.setAnchor(anchor, edgeEnd);
					r = true;
				}
				break;
			default : 
				// Any end other than 0 or 1 is rejected.
				throw new ArrayIndexOutOfBoundsException("wrong edge end: " + edgeEnd);
		}
		return r;
	}
	
	public Node getDockedNode() {
		return getNode(1);
	}

	@Override protected void notifyListener(int changeKey, Object[] details) {
	  ModelChangeEvent mce = null;
		if (changeKey == EdgeChangeEvents.SetAnchorEvent.CHANGEKEY) {
			mce = AttributeEdgeChangeEvents.getInstance().createSetAnchorEvent(this, (Anchor) details[0], (Anchor) details[1], (Integer) details[2]);
		} else if (changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
			mce = AttributeEdgeChangeEvents.getInstance().createSetBackgroundEvent(this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
			mce = AttributeEdgeChangeEvents.getInstance().createSetDiagramEvent(this, (DiagramModel) details[0], (DiagramModel) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
			mce = AttributeEdgeChangeEvents.getInstance().createSetForegroundEvent(this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
			mce = AttributeEdgeChangeEvents.getInstance().createSetValidEvent(this, (Boolean) details[0], (Boolean) details[1]);
		} else {
			System.err.println("Event " + changeKey + " in " + this + " hasn't been handled.");
		}
	  updater.notifyListener(mce);
	}

	@Override
	public Collection<? extends ModelError> check() {
		// No checks apply to this edge type, so the list is always empty and lastErrors is not
		// updated here.
		Collection<? extends ModelError> errors = new ArrayList<ModelError>();
		
		return errors;
	}
}

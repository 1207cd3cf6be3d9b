/*
 * Models an ER attribute as a node that sits at the child end (end 0) of its own parent edge and
 * can hold other attributes whose edges dock at end 1, so attributes form a tree. Docking and
 * undocking keep the docked-edge list and the edges' anchors in step, and isDockCompatible uses
 * consistsOff to stop an attribute from being docked below itself. Each state change goes through
 * notifyListener, which turns a change key and its new and old values into a typed attribute event
 * for the updater. check records a missing parent in lastErrors.
 */
package er.model.impl;

import er.model.Anchor;
import er.model.AttributeModel;
import er.model.DiagramModel;
import er.model.DomainModel;
import er.model.EdgeModel;
import er.model.NameReservedException;
import er.model.NodeModel;
import er.model.WrongTypeException;
import er.model.changeevents.AttributeChangeEvents;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.DescribableNodeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.changeevents.NodeChangeEvents;
import er.model.errors.AttributeError;
import er.util.PropertyUtilities;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Reference implementation of an attribute ({@link AttributeModel}).
 * The attribute needs to be connected to a node that
 * supports attached attributes and one domain ({@link DomainModel}).
 * Other attributes can be docked at this node.
 */
@SuppressWarnings("serial")
public class Attribute extends DescribableNode implements AttributeModel, Serializable {
	/** the ingoing edge to its parent */
	private AttributeEdge attributeEdge;
	
	/** collection of all edges to docked attribute instances */
	private Collection<AttributeEdge> dockedAttributeEdges;
	
	/** the domain of this attribute instance */
	private Domain domain;

	/**
	 * A new attribute gets the localized default name, a fresh domain and its own parent edge
	 * already anchored to it at end 0; it starts with no children.
	 */
	public Attribute() {
		name = PropertyUtilities.getMessage("name.attribute");
		domain = new Domain();
		attributeEdge = new AttributeEdge(this);
		dockedAttributeEdges = new ArrayList<AttributeEdge>();
	}
	
	/**
	 * The copy gets its own domain and a copy of the parent edge, which is then pointed at the new
	 * attribute instead of the source; children are not carried over, so the copy starts as a
	 * leaf.
	 */
	public Attribute(Attribute copy) {
		super(copy);
		domain         = copy.domain.copy();
		attributeEdge  = copy.attributeEdge.copy();
		attributeEdge.setAttribute(this);
		dockedAttributeEdges = new ArrayList<AttributeEdge>();
	}

	@Override public Attribute copy() {
		return new Attribute(this);
	}
	
	/** Returns a copied domain. */
	public Domain getDomain() {
		// Each call hands out a fresh copy, so edits to the result leave this attribute unchanged;
		// setDomain is the way to change it.
		return domain.copy();
	}

	@Override public AttributeEdge getAttributeEdge() {
		return attributeEdge;
	}

	/** Returns a clone of the collection with the edges to the docked attributes. */
	public Collection<AttributeEdge> getDockedAttributeEdges() {
		// Callers may change the returned list without affecting docking; dock and undock are the
		// way to change it.
		return new ArrayList<AttributeEdge>(dockedAttributeEdges);
	}
	
	@Override public void setName(String name) throws NameReservedException {
		// A null name restores the localized default name, and a name equal to the current one
		// fires no event.
		if (name==null) {
			String old = this.name;
			this.name = PropertyUtilities.getMessage("name.attribute");
			notifyListener(DescribableNodeChangeEvents.SetNameEvent.CHANGEKEY, new Object[] {this.name, old});
		} else if (!name.equals(this.name)) {
			String old = this.name;
			this.name = name;
			notifyListener(DescribableNodeChangeEvents.SetNameEvent.CHANGEKEY, new Object[] {this.name, old});
		}
	}

	@Override public void setType(int type) throws WrongTypeException {
		// The type must share at least one bit with the four attribute flags, so TYPE_KEY combined
		// with TYPE_MULTI_VALUED passes while a value holding none of them throws; bits outside
		// the four are not checked.
		if ((type & (TYPE_NORMAL
						   | TYPE_KEY
						   | TYPE_MULTI_VALUED
						   | TYPE_DERIVED)) == 0) throw new WrongTypeException(type, getClass());
		if (this.type != type) {
			int old = this.type;
			this.type = type;
			notifyListener(NodeChangeEvents.SetTypeEvent.CHANGEKEY, new Object[] {this.type, old});
		}
	}

	@Override public void setDomain(DomainModel domain) {
		Util.throwExceptionOnNull(domain, "domain");
		// The domain is stored as given, not copied, and it must be a Domain instance or the cast
		// fails with a ClassCastException.
		if (this.domain != domain) {
			DomainModel old = this.domain;
			this.domain = (Domain) domain;
			notifyListener(AttributeChangeEvents.SetDomainEvent.CHANGEKEY, new Object[] {this.domain, old});
		}
	}

	/** Sets the ingoing edge to its parent. */
	public void setAttributeEdge(AttributeEdge attributeEdge) {
		Util.throwExceptionOnNull(attributeEdge, "attributeEdge");
		if (this.attributeEdge != attributeEdge) {
			AttributeEdge old = this.attributeEdge;
			this.attributeEdge = attributeEdge;
			// The parent edge and the docked list fire generic value events with index 0 instead
			// of typed attribute events.
			updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.attributeEdge, old));
		}
	}
	
	/** Sets the collection with all docked edges. */
	public void setDockedAttributeEdges(Collection<AttributeEdge> dockedAttributeEdges) {
		if (this.dockedAttributeEdges != dockedAttributeEdges) {
			Collection<AttributeEdge> old = this.dockedAttributeEdges;
			
			// Null becomes an empty list; any other collection is kept itself, so the caller and
			// this attribute share it.
			if (dockedAttributeEdges==null)
				this.dockedAttributeEdges = new ArrayList<AttributeEdge>();
			else
				this.dockedAttributeEdges = dockedAttributeEdges;
			
			updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.dockedAttributeEdges, old));
		}
	}

	/** Returns the collection with all docked attribute instances. */
	public Collection<Attribute> getAttributes() {
		Collection<Attribute> attributes = new ArrayList<Attribute>();
		
		for(Iterator<AttributeEdge> iter = dockedAttributeEdges.iterator(); iter.hasNext(); ) {
			Attribute  attribute = iter.next().getAttribute();
			
			// Edges without an attribute at their child end are skipped, so the result can be
			// shorter than the docked-edge list.
			if (attribute!=null) {
				attributes.add(attribute);
			}
		}
		
		return attributes;
	}

	@Override public boolean isKey() {
		if ((type & TYPE_KEY) != 0) return true; else return false;
	}
	
	public boolean isPartialKey() {
		// A partial key is a key attribute whose own edge is docked at a weak Entity at end 1; a
		// key under a strong entity or under another attribute is not partial.
		if (((type & TYPE_KEY) != 0) &&
				(attributeEdge.getDockedNode() instanceof Entity) &&
				((Entity) attributeEdge.getDockedNode()).isWeak()) 
			return true; else return false;
	}
	
	@Override public boolean isDerived() {
		if ((type & TYPE_DERIVED) != 0) return true; else return false;
	}
	
	@Override public boolean isMultivalued() {
		if ((type & TYPE_MULTI_VALUED) != 0) return true; else return false;
	}

	@Override public boolean isComplex() {
		// An attribute counts as complex as soon as one child edge is docked.
		if (getDockedAttributeEdges().size()>0) return true; else return false;
	}

	@Override public boolean isDockCompatible(EdgeModel edge, int edgeEnd) {
		Util.throwExceptionOnNull(edge, "edge");
		boolean r = false;
		if (edge instanceof AttributeEdge) {
      // end 0 is the parent end, end 1 the child end
      if (edge==this.attributeEdge) {
    		r = (edgeEnd==0);
      } else {
    		// Another attribute's edge may dock here only at its parent end, and only if that
    		// attribute does not already contain this one: if A is docked below B, B's edge cannot
    		// dock on A because B.consistsOff(A) is true and a loop would form.
    		r = ((edgeEnd==1) && (!((AttributeEdge) edge).getAttribute().consistsOff(this)));
      }
		}
		return r;
	}

	@Override public boolean dock(EdgeModel edge, int edgeEnd) {
		Util.throwExceptionOnNull(edge, "edge");
		if (!isDockCompatible(edge, edgeEnd)) return false;
		boolean r = false;
		
    // Docking the own edge at end 0 changes nothing, since that end is already anchored to this
    // attribute.
    if (edge==this.attributeEdge) {
  		r = (edgeEnd==0);
    } else {
    	if (edgeEnd==1) {
    		NodeModel n = edge.getNode(1);
    		// The edge is first released from whatever node it was docked at; if that node
    		// refuses, the dock fails.
    		if ((n==null) || n.undock(edge)) {
    			r = dockedAttributeEdges.add((AttributeEdge) edge);
    			if (r)
       			if (!edge.setAnchor(new Anchor.NodeAnchor(this), 1)) {
        			// If the edge rejects the node anchor, the edge is taken out of the list again
        			// so list and anchors stay consistent.
        			dockedAttributeEdges.remove(edge);
        			r = false;
        			new Exception("anchor not excepted").printStackTrace();
       			}
    		}
    	}
    }
  	// The dock event fires only on success.
  	if (r) notifyListener(NodeChangeEvents.DockEvent.CHANGEKEY, new Object[] {edge, edgeEnd});
		return r;
	}

	@Override public boolean undock(EdgeModel edge) {
		Util.throwExceptionOnNull(edge, "edge");
    // An edge that is not docked here counts as undocked, so the result is true.
    boolean r = true;
    
    if (dockedAttributeEdges.contains(edge)) {
      // The edge leaves the list before its anchor changes: AttributeEdge.setAnchor with a point
      // anchor calls undock on the docked node again, and that re-entrant call then finds nothing
      // and returns true instead of recursing.
      r = dockedAttributeEdges.remove(edge);
    	if (r) {
    		int edgeEnd = 1;
    		Anchor anchor = edge.getAnchor(edgeEnd);
    		// The node anchor is swapped for a point anchor, so the edge end stays where it was
    		// but is no longer attached.
    		if (anchor instanceof Anchor.NodeAnchor)
    			edge.setAnchor(((Anchor.NodeAnchor) anchor).getPointAnchor(), edgeEnd);
    		notifyListener(NodeChangeEvents.UndockEvent.CHANGEKEY, new Object[] {edge, edgeEnd});
    	} 
    }
    
    return r;
	}
	
	/** Returns whether the given attribute is this one or is docked below it. */
	public boolean consistsOff(Attribute childAttribute) {
		// Depth-first search over the children; recursion ends at leaves, which have no docked
		// edges.
		if (this == childAttribute) return true;
		for (Iterator<AttributeEdge> iter = getDockedAttributeEdges().iterator(); iter.hasNext(); ) {
			if (iter.next().getAttribute().consistsOff(childAttribute)) return true;
		}
		return false;
	}
	  
	
	/**
	 * Each change key maps to the matching AttributeChangeEvents factory, with details holding the
	 * new value, the old value and, for dock events, the edge end; unknown keys are only reported
	 * on standard error.
	 */
	@Override @SuppressWarnings("unchecked") protected void notifyListener(int changeKey, Object[] details) {
	  ModelChangeEvent mce = null;
	  if (changeKey == NodeChangeEvents.DockEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createDockEvent(this, (EdgeModel) details[0], (Integer) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetBackgroundEvent(this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == DescribableNodeChangeEvents.SetDescriptionEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetDescriptionEvent(this, (String) details[0], (String) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetDiagramEvent(this, (DiagramModel) details[0], (DiagramModel) details[1]);
		} else if (changeKey == AttributeChangeEvents.SetDomainEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetDomainEvent(this, (DomainModel) details[0], (DomainModel) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetForegroundEvent(this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == DescribableNodeChangeEvents.SetNameEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetNameEvent(this, (String) details[0], (String) details[1]);
		} else if (changeKey == NodeChangeEvents.SetPositionEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetPositionEvent(this, (Anchor.PointAnchor) details[0], (Anchor.PointAnchor) details[1]);
		} else if (changeKey == NodeChangeEvents.SetTypeEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetTypeEvent(this, (Integer) details[0], (Integer) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createSetValidEvent(this, (Boolean) details[0], (Boolean) details[1]);
		} else if (changeKey == NodeChangeEvents.UndockEvent.CHANGEKEY) {
			mce = AttributeChangeEvents.getInstance().createUndockEvent(this, (EdgeModel) details[0], (Integer) details[1]);
		} else {
			System.err.println("Event " + changeKey + " in " + this + " hasn't been handled.");
		}
	  updater.notifyListener(mce);
	}

	@Override
	public Collection<AttributeError> check() {
		ArrayList<AttributeError> errors = new ArrayList<AttributeError>();
		
		// An attribute whose parent edge has no node at end 1 is not docked.
		if (attributeEdge.getDockedNode()==null) {
			errors.add(new AttributeError.NotDocked(this));
		}
		
		// The result replaces the previous one in lastErrors.
		lastErrors = errors;
		return errors;
	}
}

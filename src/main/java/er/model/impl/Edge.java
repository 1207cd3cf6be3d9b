package er.model.impl;

import er.model.Anchor;
import er.model.EdgeModel;
import er.model.changeevents.EdgeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.errors.ModelError;
import er.util.Util;

import java.io.Serializable;
import java.util.Collection;

/**
 * This abstract class is an implementation of the {@link EdgeModel EdgeModel} interface that provides
 * a getter and a setter for the Component's array of Anchors. Mutator methods fire model change
 * events.
 */
public abstract class Edge extends Component implements EdgeModel, Serializable{
	
	/**
	 * Always two entries, one per edge end: index 0 and index 1.
	 */
	protected Anchor[] anchors;
	
	/**
	 * Creates an Edge with no nodes connected.
	 */
	public Edge() {
		// Both ends start unattached, as point anchors.
		anchors = new Anchor[] {new Anchor.PointAnchor(), new Anchor.PointAnchor()};
	}
	
	/**
	 * Creates an Edge which is a copy of the argument copy
	 * @param copy The Edge to be copied
	 */
	public Edge(Edge copy) {
		super(copy);
		// Each anchor is copied, so the copy and the original never share an anchor.
		this.anchors = new Anchor[] {copy.anchors[0].copy(), copy.anchors[1].copy()};
	}
	
	/* (non-Javadoc)
	 * @see er.model.EdgeModel#getAnchors()
	 */
	@Override
	public Anchor[] getAnchors() {
		return anchors;
	}

	/**
	 * Sets the Anchors array to anchors. If anchors is null, two new point anchors are used.
	 * If the new anchors array is the same as the previous one no events are fired, otherwise
	 * a SetValueEvent is fired.
	 * @param anchors A new Anchors array
	 */
	public void setAnchors(Anchor[] anchors) {
		// Identity check: passing the current array object fires nothing.
		if (this.anchors != anchors) {
			Anchor[] old = this.anchors;
			if (anchors == null) {
				// Null becomes two fresh point anchors, so the event's new value is never null.
				this.anchors = new Anchor[] {new Anchor.PointAnchor(), new Anchor.PointAnchor()};
			} else {
				this.anchors = anchors;
			}
			updater.notifyListener(new ModelChangeEvent.SetValueEvent(this,0,this.anchors,old));
		}
	}
	
	/* (non-Javadoc)
	 * @see er.model.EdgeModel#getAnchor(int)
	 */
	@Override
	public Anchor getAnchor(int edgeEnd) {
		if (edgeEnd != 0 && edgeEnd != 1) {throw new ArrayIndexOutOfBoundsException("wrong edge end: "+edgeEnd);}
		return anchors[edgeEnd].copy();
	}

	/**
	 * Sets the anchor in position edgeEnd. anchor has to be nonnull, otherwise an exception
	 * is thrown. edgeEnd has to be 0 or 1, otherwise an ArrayIndexOutOfBoundsException is thrown.
	 * If the new anchor is equal to the previous one no events are fired, otherwise a
	 * SetAnchorEvent is fired. Anchor has to be nonnull, if you want to delete
	 * the current Anchor use <code>setAnchor(new PointAnchor(),edgeEnd)</code> instead.
	 * 
	 * @param anchor, anchor to be set, has to be nonnull
	 * @param edgeEnd index of the anchor, 0 or 1
	 * @return true if successful
	 */
	@Override
	public boolean setAnchor(Anchor anchor, int edgeEnd) {
		Util.throwExceptionOnNull(anchor,"anchor");
		if (edgeEnd != 0 && edgeEnd != 1) {throw new ArrayIndexOutOfBoundsException("wrong edge end: "+edgeEnd);}
		// Compared with equals, so an equal anchor fires no event; a copy is stored.
		if(!anchors[edgeEnd].equals(anchor)) {
			Anchor old = anchors[edgeEnd];
			anchors[edgeEnd] = anchor.copy();
			// Payload order is new anchor, old anchor, edge end.
			notifyListener(EdgeChangeEvents.SetAnchorEvent.CHANGEKEY, new Object[] {anchors[edgeEnd], old, edgeEnd});
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see er.model.EdgeModel#getNode(int)
	 */
	@Override
	public Node getNode(int edgeEnd) {
		if (edgeEnd != 0 && edgeEnd != 1) {throw new ArrayIndexOutOfBoundsException("wrong edge end: "+edgeEnd);}
		Anchor anchor = anchors[edgeEnd];
		// An end without a node anchor has no node.
		if (!(anchor instanceof Anchor.NodeAnchor)) return null;
		return (Node) ((Anchor.NodeAnchor)anchor).getNode();
	}
	
	/* (non-Javadoc)
	 * @see er.model.EdgeModel#check()
	 */
	@Override
	abstract public Collection<? extends ModelError> check();
		
}

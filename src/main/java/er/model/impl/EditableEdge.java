package er.model.impl;

import er.model.Anchor;
import er.model.EditableEdgeModel;
import er.model.changeevents.EditableEdgeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This abstract class is an implementation of the {@link EditableEdgeModel EditableEdgeModel} interface 
 * that provides a getter and a setter for the edge component's list of bridge points. Mutator
 * methods fire model change events.
 */
public abstract class EditableEdge extends Edge implements EditableEdgeModel, Serializable{
	
	/**
	 * Every mutator except setBridgePoints stores copies, never the caller's point objects.
	 */
	protected ArrayList<Anchor.PointAnchor> bridgePoints;
	
	/*create an EditableEdge with no Source, no Target, no nodeAnchors and an empty list of bridge points*/
	protected EditableEdge() {
		bridgePoints = new ArrayList<Anchor.PointAnchor>();
	}
	
	/**
	 * Creates an EditableEdge which is a copy of the argument copy
	 * @param copy The EditableEdge to be copied
	 */
	protected EditableEdge(EditableEdge copy){
		super(copy);
		bridgePoints = new ArrayList<Anchor.PointAnchor>();
		// Each point is copied so the two edges can move their points independently.
		for (int i = 0; i < copy.bridgePoints.size(); i++) {
			bridgePoints.add(copy.bridgePoints.get(i).copy());	
		}
	}
	
	/* (non-Javadoc)
	 * @see er.model.EditableEdgeModel#getBridgePoints()
	 */
	@Override
	public ArrayList<Anchor.PointAnchor> getBridgePoints() {
		// Returns copies, so changing a returned point does not change this edge.
		ArrayList<Anchor.PointAnchor> list = new ArrayList<Anchor.PointAnchor>();
		for (int i=0; i<bridgePoints.size(); i++)
			list.add(bridgePoints.get(i).copy());
		return list;
	}

	/**
	 * Sets the bridge points ArrayList to the specified argument. If the new ArrayList is the same as 
	 * the older one no events are fired, otherwise a SetValueEvent is fired.
	 * @param bridgePoints
	 */
	public void setBridgePoints(ArrayList<Anchor.PointAnchor> bridgePoints) {
		Util.throwExceptionOnNull(bridgePoints,"bridgePoints");
		// Identity check: passing the current list fires nothing; otherwise the list itself is
		// stored, not copied.
		if (this.bridgePoints != bridgePoints) {
			ArrayList<Anchor.PointAnchor> old = this.bridgePoints;
			this.bridgePoints = bridgePoints;
			updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.bridgePoints, old));
		}
	}
	
	/**
	 * Add the specified bridge point at the specified position to the list of bridge points.
	 * When the list of bridge points is modified, an AddBridgePointEvent is fired.
	 * 
	 * @param bridgePoint bridge point to be added.
	 * @param index specified position of the new bridge point in the list
	 */
	@Override
	public void addBridgePoint(Anchor.PointAnchor bridgePoint, int index) {
		// Index must be 0 to size inclusive, or ArrayList throws IndexOutOfBoundsException; the
		// event carries the caller's point, not the stored copy.
		bridgePoints.add(index, bridgePoint.copy());
		notifyListener(EditableEdgeChangeEvents.AddBridgePointEvent.CHANGEKEY,new Object[] {bridgePoint,index});
	}

	/**
	 * Remove the bridge point at the specified position from the list of bridge points.
	 * When the list of bridge points is modified, a RemoveBridgePointEvent is fired.
	 * 
	 * @param index position of the bridge point to be removed
	 */
	@Override
	public Anchor.PointAnchor removeBridgePoint(int index) {
		// Index must be 0 to size-1, or ArrayList throws; the event fires only if the removed
		// entry is non-null.
		Anchor.PointAnchor pAnchor = bridgePoints.remove(index);
		if (pAnchor != null) notifyListener(EditableEdgeChangeEvents.RemoveBridgePointEvent.CHANGEKEY,new Object[] {pAnchor,index});
		return pAnchor;
	}
	
	/* (non-Javadoc)
	 * @see er.model.EditableEdgeModel#setBridgePoint(er.model.Anchor.PointAnchor, int)
	 */
	@Override
	public Anchor.PointAnchor setBridgePoint(Anchor.PointAnchor bridgePoint, int index) {
		// Returns the replaced point; payload order is new point, old point, index.
		Anchor.PointAnchor pAnchor = bridgePoints.set(index, bridgePoint.copy());
		notifyListener(EditableEdgeChangeEvents.SetBridgePointEvent.CHANGEKEY,new Object[] {bridgePoint,pAnchor,index});
		return pAnchor;
	}
}

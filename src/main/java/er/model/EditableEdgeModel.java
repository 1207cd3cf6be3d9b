package er.model;

import java.util.ArrayList;

/**
 * An edge whose course between its two ends can be edited by bridge points.
 */
public interface EditableEdgeModel extends EdgeModel {

    /*
     * (non-Javadoc)
     * @see er.model.EdgeModel#copy()
     */
    @Override
    EditableEdgeModel copy();

    /**
     * Gets the bridge point between the two ends of the edge. These bridgePoints can be changed by the diagramView and are
     * saved here. The diagramView stores the main part of the ConnectLine by itself.
     * 
     * @return The bridge point between the two ends of the edge.
     */
    ArrayList<Anchor.PointAnchor> getBridgePoints();

    /**
     * Adds a bridge point between the two ends of the edge.
     * 
     * @param anchor The added bridge point.
     * @param beforeFrom The index before which the anchor is added.
     * 
     * @pre The insert index is less or equal then the number of the bridgePoints and not negative.
     * 
     * @post The anchor is inserted on the position index in the bridgePoints of the edge. The anchor is new, because a copy
     *       of the anchor is inserted.
     */
    void addBridgePoint( Anchor.PointAnchor anchor, int beforeFrom );

    /**
     * Removes a bridge point between the two ends of the edge.
     * 
     * @param index The index where an element should be removed.
     * 
     * @return the old element which was removed.
     * 
     * @pre 0 <= index < numberOfBridgePoints
     * 
     * @post Removes the point on the position index from the bridgePoints of the edge.
     */
    Anchor.PointAnchor removeBridgePoint( int index );

    /**
     * Changes a bridge point between the two ends of the edge.
     * 
     * @param anchor The new anchor for an existing bridge point.
     * @param index The index where an element should set.
     * 
     * @return the old element which was changed.
     * 
     * @pre 0 <= index < numberOfBridgePoints
     * 
     * @post changes the point on the position index in the bridgePoints of the edge. A copy of the new anchor is stored.
     */
    Anchor.PointAnchor setBridgePoint( Anchor.PointAnchor anchor, int index );

}

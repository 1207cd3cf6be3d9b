/*
 * Diagram node base that keeps its position in unscaled model coordinates and re-anchors the edges
 * attached to it when it moves. Subclasses supply the model, renderer, controller, edge list and a
 * type string. move converts a screen delta with the diagram scale and then calls
 * actualizeEdgeDocking. That method reads configuration flags to decide, for each neighbouring
 * node type, whether both ends of an edge or only this node's end are re-docked. Relationship
 * edges to the same neighbour are collected first and then spread evenly across both shapes;
 * toDummy copies the node and every attached edge into a shared map.
 */
package er.view.diagram;

import er.model.Anchor;
import er.model.EdgeModel;
import er.model.NodeModel;
import er.model.RelationshipEdgeModel;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.diagram.control.NodeController;
import er.view.diagram.rendering.NodeRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A node of a diagram
 */
public abstract class Node extends Component {
    //true, if the node is in dockmode
    protected boolean inDockMode;

    /**
     * creates a new node
     *
     * @param model the model of the node
     */
    public Node(NodeModel model) {
        super(model);
        // A freshly created node starts outside dock mode.
        inDockMode = false;
    }

    /**
     * Creates a copy of an existing node
     *
     * @param copy the other node
     */
    public Node(Node copy) {
        super(copy);
        // A copy keeps the dock mode state of the original.
        inDockMode = copy.inDockMode;
    }

    /**
     * These overrides narrow the Component return types, so node code can call node-specific
     * renderer methods such as getNodeAnchor without casts.
     */
    @Override
    public abstract Node copy();

    @Override
    public abstract NodeModel getModel();

    @Override
    public abstract NodeRenderer getRenderer();

    @Override
    public abstract NodeController getController();

    @Override
    public void toDummy(HashMap<Component, Component> dummyComponents) {
        Component dummy = copy();
        // The dummy is put into the map before the edges are visited, so any later containsKey
        // check for this node already finds it.
        dummy.setOrigin(this);
        dummyComponents.put(this, dummy);
        // the edges move along
        Iterator<? extends EdgeModel> iter = getAllEdges().iterator();
        while (iter.hasNext()) {
            Component component = diagram.getComponent(iter.next());
            // Edges already present in the map, for example ones reached through another node, are
            // skipped so this loop does not convert them twice.
            if (!dummyComponents.containsKey(component))
                component.toDummy(dummyComponents);
        }
    }

    @Override
    public synchronized void move(int dx, int dy) {
        //accommodate the new position to the scale
        Anchor.PointAnchor position = getModel().getPosition();
        // The model position is unscaled while dx and dy are screen pixels; scaling out and back
        // gives x + dx / scale, e.g. x 10, scale 2 and dx 6 give (20 + 6) / 2 = 13.
        double scale = diagram.getModel().getScaleSize();
        position.x = (position.x * scale + dx) / scale;
        position.y = (position.y * scale + dy) / scale;
        getModel().setPosition(position);
        // Null means every attached edge is re-docked against the new position.
        this.actualizeEdgeDocking(null);
    }

    @Override
    public synchronized void moveTo(int x, int y) {
        //accommodate the new position to the scale
        double scale = diagram.getModel().getScaleSize();
        // Screen coordinates are divided by the scale, e.g. x 50 at scale 2 stores 25; unlike
        // move, this does not update any edge docking.
        getModel().setPosition(new Anchor.PointAnchor(x / scale, y / scale));
    }

    /**
     * actualizes the edge docking of all of the nodes edges or, if specified, of a single edge only
     *
     * @param edge if specified, only this edge is actualized
     */
    public synchronized void actualizeEdgeDocking(EdgeModel edge) {
        // Dummy copies are never docked, and nothing happens unless the global setting parses as
        // true; a missing setting reads as false.
        if (!dummy && Boolean.parseBoolean(PropertyUtilities.getConfig("setting.autoEdgeDocking"))) {
            Iterator<? extends EdgeModel> iter;
            // The edge parameter is reused as the loop variable below, so whether a single edge
            // was requested must be captured first.
            boolean onlyOne = edge != null;
            Rectangle bounds = getRenderer().getBounds();
            // Screen centre of this node, the start point of every docking line.
            Point2D point = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
            // Relationship edges grouped by node pair, docked together after the main loop.
            HashMap<String, ArrayList<RelationshipEdgeModel>> rCounter = new HashMap<String, ArrayList<RelationshipEdgeModel>>();
            if (onlyOne) {
                ArrayList<EdgeModel> list = new ArrayList<EdgeModel>();
                list.add(edge);
                iter = list.iterator();
            } else
                iter = getAllEdges().iterator();
            while (iter.hasNext()) {
                edge = iter.next();
                // If this node is end 0 of the edge, the other node is end 1; otherwise this node
                // is treated as end 1 and the mirrored branch below runs.
                if (edge.getNode(0) == getModel()) {
                    NodeModel node = edge.getNode(1);
                    Point intersectionDirection;

                    // Full docking needs a node at the other end and an enabled per-pair setting
                    // named after both types; a null node short-circuits before the cast.
                    if (node != null && Boolean.parseBoolean(PropertyUtilities.getConfig("setting.autoEdgeDocking." + getType() + "-" + ((Node) diagram.getComponent(node)).getType()))) {

                        // When all edges are being re-docked, relationship edges are only
                        // collected here; a single requested edge is docked centre to centre even
                        // if it is a relationship edge.
                        if (!onlyOne && edge instanceof RelationshipEdgeModel) {
                            // The key joins the string forms of this node and the other node
                            // model, so edges to the same neighbour end up in one list.
                            String key = this + "" + node;
                            ArrayList<RelationshipEdgeModel> list = rCounter.get(key);
                            if (list == null) {
                                list = new ArrayList<RelationshipEdgeModel>();
                                rCounter.put(key, list);
                            }
                            list.add((RelationshipEdgeModel) edge);
                        } else {
                            bounds = getDiagram().getComponent(node).getRenderer().getBounds();
                            // Both ends lie on the line between the two centres: this end is found
                            // from this centre towards the other, and the other end from the other
                            // centre back towards this one.
                            intersectionDirection = new Point((int) Math.round(bounds.getCenterX()), (int) Math.round(bounds.getCenterY()));
                            Anchor.NodeAnchor newAnchor = getRenderer().getNodeAnchor(point, intersectionDirection);
                            edge.setAnchor(newAnchor, 0);
                            newAnchor = ((Node) diagram.getComponent(node)).getRenderer().getNodeAnchor(intersectionDirection, point);
                            edge.setAnchor(newAnchor, 1);
                        }
                    } else {
                        // Without an enabled neighbour only this node's end moves, aimed at the
                        // current screen point of the other anchor.
                        intersectionDirection = getDiagram().getPoint(edge.getAnchor(1));
                        Anchor.NodeAnchor newAnchor = getRenderer().getNodeAnchor(point, intersectionDirection);
                        edge.setAnchor(newAnchor, 0);
                    }
                } else {
                    // Mirror of the branch above with this node as end 1, so the anchor indexes
                    // are swapped.
                    NodeModel node = edge.getNode(0);
                    Point intersectionDirection;

                    if (node != null && Boolean.parseBoolean(PropertyUtilities.getConfig("setting.autoEdgeDocking." + getType() + "-" + ((Node) diagram.getComponent(node)).getType()))) {

                        if (!onlyOne && edge instanceof RelationshipEdgeModel) {
                            String key = this + "" + node;
                            ArrayList<RelationshipEdgeModel> list = rCounter.get(key);
                            if (list == null) {
                                list = new ArrayList<RelationshipEdgeModel>();
                                rCounter.put(key, list);
                            }
                            list.add((RelationshipEdgeModel) edge);
                        } else {

                            bounds = getDiagram().getComponent(node).getRenderer().getBounds();
                            intersectionDirection = new Point((int) Math.round(bounds.getCenterX()), (int) Math.round(bounds.getCenterY()));
                            Anchor.NodeAnchor newAnchor = getRenderer().getNodeAnchor(point, intersectionDirection);
                            edge.setAnchor(newAnchor, 1);
                            newAnchor = ((Node) diagram.getComponent(node)).getRenderer().getNodeAnchor(intersectionDirection, point);
                            edge.setAnchor(newAnchor, 0);
                        }

                    } else {
                        intersectionDirection = getDiagram().getPoint(edge.getAnchor(0));
                        Anchor.NodeAnchor newAnchor = getRenderer().getNodeAnchor(point, intersectionDirection);
                        edge.setAnchor(newAnchor, 1);
                    }
                }
            }
            if (!onlyOne) {
                // Each list holds edges between this node and one neighbour, so the neighbour can
                // be read from the first edge.
                for (ArrayList<RelationshipEdgeModel> list : rCounter.values()) {

                    NodeModel otherNodeModel = null;
                    edge = list.get(0);
                    if (edge.getNode(0) == getModel())
                        otherNodeModel = edge.getNode(1);
                    else
                        otherNodeModel = edge.getNode(0);
                    Node otherNode = (Node) diagram.getComponent(otherNodeModel);
                    bounds = getDiagram().getComponent(otherNodeModel).getRenderer().getBounds();
                    Point2D otherCenter = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());

                    Shape thisShape = getRenderer().getShape();
                    Shape otherShape = otherNode.getRenderer().getShape();
                    //The first intersection point computed should be the left one, so rotate to make it it!
                    AffineTransform at = Util.getRotateTransform(otherCenter, point);
                    AffineTransform iat = null;
                    try {
                        iat = at.createInverse();
                    } catch (NoninvertibleTransformException e) {
                    }
                    if (iat == null)
                        continue;
                    thisShape = at.createTransformedShape(thisShape);
                    otherShape = at.createTransformedShape(otherShape);
                    double thisDistance = thisShape.getBounds().getHeight();
                    // The rotated bounding height is split into size + 1 equal steps so that edges
                    // sit only at inner positions, e.g. height 60, top 100 and two edges give y
                    // 120 and 140.
                    double thisDiff = thisDistance / (list.size() + 1);
                    double thisStart = thisShape.getBounds().getMinY();
                    double otherDistance = otherShape.getBounds().getHeight();
                    double otherDiff = otherDistance / (list.size() + 1);
                    double otherStart = otherShape.getBounds().getMinY();
                    for (int i = 0; i < list.size(); i++) {
                        edge = list.get(i);
                        thisStart += thisDiff;
                        // Each edge probes the rotated shape at the next step; if no intersection
                        // is found here the edge is skipped and otherStart is not advanced for it.
                        Point2D thisCP = Util.getFirstIntersectionPoint(thisShape, new Point2D.Double(0, thisStart), 8);
                        if (thisCP != null) {
                            // Intersection points are turned back into unrotated screen
                            // coordinates before the anchors are built.
                            iat.transform(thisCP, thisCP);
                            otherStart += otherDiff;
                            Point2D otherCP = Util.getFirstIntersectionPoint(otherShape, new Point2D.Double(0, otherStart), 2);
                            if (otherCP != null) {
                                iat.transform(otherCP, otherCP);
                                Anchor.NodeAnchor newThisAnchor = getRenderer().getNodeAnchor(thisCP, otherCP);
                                // If either anchor cannot be built, the edge keeps its previous
                                // anchors.
                                if (newThisAnchor != null) {
                                    Anchor.NodeAnchor newOtherAnchor = otherNode.getRenderer().getNodeAnchor(otherCP, thisCP);
                                    if (newOtherAnchor != null) {
                                        // The anchor indexes follow whichever end of the edge this
                                        // node is.
                                        if (edge.getNode(0) == getModel()) {
                                            edge.setAnchor(newThisAnchor, 0);
                                            edge.setAnchor(newOtherAnchor, 1);
                                        } else {
                                            edge.setAnchor(newThisAnchor, 1);
                                            edge.setAnchor(newOtherAnchor, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * returns a collection of all edges that have this nodes as member
     *
     * @return collection of edges
     */
    public abstract Collection<? extends EdgeModel> getAllEdges();


    /**
     * returns true if this node is in dock mode
     *
     * @return the state of the node
     */
    public boolean isInDockMode() {
        return inDockMode;
    }

    /**
     * enables or disables the dock mode for this node
     *
     * @param inDockMode the state
     */
    public void setInDockMode(boolean inDockMode) {
        this.inDockMode = inDockMode;
    }

    /**
     * returns the type of the node
     *
     * @return a string, that identifies this type
     */
    protected abstract String getType();
}

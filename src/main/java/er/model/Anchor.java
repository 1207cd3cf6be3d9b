package er.model;

import java.io.Serializable;

/**
 * The root interface for objects that represents anchors of edges.
 * 
 * @invar Each anchor is clonable.
 * @invar Each anchor is comparable.
 * @invar Each anchor can be serialized.
 */
public interface Anchor extends Serializable {

    /**
     * Gets a copy of this <code>Anchor</code>. The returned <code>Anchor</code> can be changed without changing this
     * anchor.
     * 
     * @return A copy of this anchor. The copy has the same content as this anchor but can be changed without changing this
     *         anchor.
     * 
     * @post Creates and returns a copy of this anchor.
     */
    Anchor copy();

    /**
     * Checks for equality of this anchor with an object. If the object is an anchor with the same content, the result is
     * true.
     * 
     * @param obj An object which is the compared with this anchor.
     * 
     * @return true, if the implementing class of this anchor is also the implementing class of the second object and the
     *         content of both is equal. Otherwise the result is false.
     */
    @Override
    boolean equals(Object obj);

    /**
     * Sets the content of this anchor to the content of the given anchor.
     * 
     * @param anchor The anchor whose content should be gotten by this anchor.
     * 
     * @return true, if the content of this anchor could be changed to be the same as the given anchors content. This is only
     *         possible, if the given anchor and this anchor belongs to the same class of anchors.
     * 
     * @post true => this.equals(anchor) false => this stays unchanged
     */
    boolean takeValues(Anchor anchor);

    /**
     * State that the end is a node.
     * 
     */
    public static class NodeAnchor implements Anchor, Serializable {

        /**
         * @index The first index of an end for the docking side above.
         */
        public final static int SIDE_ABOVE = 1;

        /*
         * @index The first index of an end for the docking side on the right.
         */
        public final static int SIDE_RIGHT = 2;

        /*
         * @index The first index of an end for the docking side below.
         */
        public final static int SIDE_DOWN = 4;

        /**
         * @index The first index of an end for the docking side on the left.
         */
        public final static int SIDE_LEFT = 8;

        /**
         * The node this end is docked to, or null for an anchor made by the no-argument
         * constructor. equals compares it by identity, and copy and takeValues share the same node
         * object.
         */
        private NodeModel node;

        private int side;

        /**
         * Held within 0 to 1, because both the constructor and setPosition clamp incoming values.
         */
        private double position;

        /**
         * Every constructor, copy and takeValues store a PointAnchor of their own, so this is not
         * null and is not shared with another anchor. equals ignores it.
         */
        private PointAnchor pointAnchor;

        /**
         * Creates an empty NodeAnchor. This is a NodeAnchor with default values. An EmptyNodeAnchor can be used in cases
         * where the NodeAnchor is needed but it is possible that no NodeModel is connected to your EdgeModel.
         * 
         * 
         * @post Value of node is null. Value of side is SIDE_DOWN. Value of position is 0.5. Value of pointAnchor is a new
         *       PointAnchor( 0, 0 ).
         */
        public NodeAnchor() {
            // Delegating keeps the defaults in one place: side SIDE_DOWN, position 0.5 and a point
            // anchor at (0, 0).
            this(null);
        }

        /**
         * Creates a NodeAnchor for a node.
         * 
         * 
         * @param node The node which is the anchored component for the anchor.
         * 
         * @post Value of node is node. Value of side is SIDE_DOWN. Value of position is 0.5. Value of pointAnchor is a new
         *       PointAnchor( 0, 0 ).
         */
        public NodeAnchor( final NodeModel node ) {
            this(node, SIDE_DOWN, 0.5);
        }

        /**
         * Creates a NodeAnchor for a node with an anchor point.
         * 
         * 
         * @param node The node which is the anchored component for the anchor.
         * @param side An index for a side of a node.
         * @param position The position of docking on the given node.
         * 
         * @require side == SIDE_ABOVE or side == SIDE_RIGHT or side == SIDE_DOWN or side == SIDE_LEFT
         * @require 0 <= position <= 1
         * 
         * @post Value of node is node. Value of side is side. Value of position is position. Value of pointAnchor is a new
         *       PointAnchor( 0, 0 ).
         */
        public NodeAnchor( final NodeModel node, final int side, final double position ) {
            this.node = node;
            this.side = side;
            // Goes through setPosition so out-of-range values are clamped, e.g. 1.5 becomes 1 and
            // -0.2 becomes 0. The side is stored as given, without the check that setSide makes.
            setPosition(position);
            this.pointAnchor = new PointAnchor();
        }

        /*
         * Creates a NodeAnchor that is a copy of another NodeAnchor. But the value of the pointAnchor is set to a new
         * PointAnchor (so a change won't change the original anchor).
         */
        @Override
        public NodeAnchor copy() {
            // The constructor already clamps position and creates a fresh (0, 0) point anchor. The
            // next line replaces that point with a copy of this anchor's point.
            final NodeAnchor nAnchor = new NodeAnchor(this.node, this.side, this.position);
            // A copy rather than the same object, so moving the new anchor's point leaves this
            // anchor's point where it is.
            nAnchor.pointAnchor = this.pointAnchor.copy();
            return nAnchor;
        }

        /**
         * Gets the value of node.
         * 
         * @return The value of node.
         */
        public NodeModel getNode() {
            return this.node;
        }

        /**
         * Gets the position of the connected line.
         * 
         * @return The position of the connected line.
         */
        public double getPosition() {
            return this.position;
        }

        /*
         * Gets the side where the node gets docked.
         */
        public int getSide() {
            return this.side;
        }

        /**
         * Gets the pointAnchor for this anchor.
         * 
         * @return The value of pointAnchor.
         */
        public PointAnchor getPointAnchor() {
            return this.pointAnchor;
        }

        /**
         * Sets the value of node.
         * 
         * @param node The new value of node.
         * 
         * @post Value of node is node.
         */
        public void setNode( final NodeModel node ) {
            this.node = node;
        }

        /*
         * Sets the value of position, clamped to the range 0 to 1.
         */
        public void setPosition( final double position ) {
            if ( position < 0 ) {
                this.position = 0;
            } else if ( 1 < position ) {
                this.position = 1;
            } else {
                this.position = position;
            }
        }

        /*
         * Sets the value of side.
         * 
         * @param side the value of side. Must be SIDE_ABOVE, SIDE_RIGHT, SIDE_DOWN or SIDE_LEFT.
         */
        public void setSide( final int side ) {
            // Accepts any value that shares at least one bit with the four side flags. For
            // example, 2 is taken, while 0 or 16 leave side unchanged.
            if ( (side & (SIDE_ABOVE | SIDE_RIGHT | SIDE_DOWN | SIDE_LEFT)) != 0 ) {
                this.side = side;
            }
        }

        /**
         * Sets the value of pointAnchor.
         * 
         * @param pointAnchor The new value of pointAnchor. It is a new PointAnchor for this Anchor and changes won't effect
         *            the parameter pointAnchor.
         * 
         * @post Value of pointAnchor is a PointAnchor with the same content as pointAnchor.
         */
        public void setPointAnchor( final PointAnchor pointAnchor ) {
            // Stores a copy, so later changes to the argument do not move this anchor. A null
            // argument throws NullPointerException.
            this.pointAnchor = pointAnchor.copy();
        }

        /**
         * Equal when both refer to the same node object and have the same side and position. The
         * point anchor is not compared, and position is compared with ==.
         */
        @Override
        public boolean equals( final Object obj ) {
            if ( obj instanceof NodeAnchor ) {
                final NodeAnchor anchor = (NodeAnchor) obj;
                if ( this.node == anchor.node && this.side == anchor.side && this.position == anchor.position ) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * Returns a string representation of this nodeAnchor. It contains the class name, node, position, side and
         * pointAnchor.
         * 
         * @return The string representation of this nodeAnchor.
         */
        @Override
        public String toString() {
            final StringBuffer buffer = new StringBuffer(getClass().getName());
            buffer.append("[");
            buffer.append("node=" + this.node);
            buffer.append(", position=" + this.position);
            buffer.append(", side=" + this.side);
            buffer.append(", pointAnchor=" + this.pointAnchor);
            buffer.append("]");
            return buffer.toString();
        }

        /**
         * Copies all four fields, and the point anchor as a fresh copy, so afterwards
         * equals(anchor) holds. A PointAnchor or null returns false and leaves this anchor
         * unchanged.
         */
        @Override
        public boolean takeValues( final Anchor anchor ) {
            if ( anchor instanceof NodeAnchor ) {
                final NodeAnchor source = (NodeAnchor) anchor;
                this.node = source.node;
                this.pointAnchor = source.pointAnchor.copy();
                this.position = source.position;
                this.side = source.side;
                return true;
            }
            return false;
        }
    }

    /**
     * State that the end is a point on the screen.
     */
    public static class PointAnchor implements Anchor, Serializable {

        /**
         * The value for the x position of this point.
         */
        public double x;

        /**
         * The value for the y position of this point.
         */
        public double y;

        /**
         * Creates an PointAnchor with the value ( 0, 0 ).
         * 
         */
        public PointAnchor() {
            this.x = 0;
            this.y = 0;
        }

        /**
         * Creates an PointAnchor.
         * 
         * @param x the x position.
         * @param y the y position.
         * 
         * @post The value of x is x. The value of y is y.
         */
        public PointAnchor( final double x, final double y ) {
            this.x = x;
            this.y = y;
        }

        /**
         * Creates a PointAnchor with the same values as a given PointAnchor.
         * 
         * @param source The Anchor whose values should be copied.
         * 
         * @post The value of x is source.x. The value of y is source.y.
         */
        public PointAnchor( final PointAnchor source ) {
            this.x = source.x;
            this.y = source.y;
        }

        /**
         * Creates a PointAnchor with the same values as this PointAnchor.
         * 
         * @post The value of x is this.x and value of y is this.y.
         */
        @Override
        public PointAnchor copy() {
            // The copy constructor gives a separate instance, so changing x or y on one point
            // never affects the other.
            return new PointAnchor(this);
        }

        /**
         * Gets the x value of this PointAnchor.
         * 
         * @return The x value.
         */
        public double getX() {
            return this.x;
        }

        /**
         * Gets the y value of this PointAnchor.
         * 
         * @return The y value.
         */
        public double getY() {
            return this.y;
        }

        /**
         * Sets the x value of the PointAnchor.
         * 
         * @param x The new x value.
         * 
         * @post The value of x is x
         */
        public void setX( final double x ) {
            this.x = x;
        }

        /**
         * Sets the y value of the PointAnchor.
         * 
         * @param y The new y value.
         * 
         * @post The value of y is y
         */
        public void setY( final double y ) {
            this.y = y;
        }

        /**
         * Compares coordinates with ==. So 0.0 equals -0.0, and a point with a NaN coordinate is
         * never equal, not even to itself.
         */
        @Override
        public boolean equals( final Object obj ) {
            if ( obj instanceof PointAnchor ) {
                final PointAnchor anchor = (PointAnchor) obj;
                if ( this.x == anchor.x && this.y == anchor.y ) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * Returns a string representation of this pointAnchor. It contains the class name, x and y.
         * 
         * @return The string representation of this pointAnchor.
         */
        @Override
        public String toString() {
            final StringBuffer buffer = new StringBuffer(getClass().getName());
            buffer.append("[");
            buffer.append("x=" + this.x);
            buffer.append(", y=" + this.y);
            buffer.append("]");
            return buffer.toString();
        }

        /**
         * Takes x and y only from another PointAnchor. A NodeAnchor or null returns false and
         * changes nothing.
         */
        @Override
        public boolean takeValues( final Anchor anchor ) {
            if ( anchor instanceof PointAnchor ) {
                final PointAnchor source = (PointAnchor) anchor;
                this.x = source.x;
                this.y = source.y;
                return true;
            }
            return false;
        }
    }
}

/*
 * Models a relationship node of an ER diagram that edges dock onto: attribute edges at their end
 * 1, and relationship edges leading to entities at either end. dock and undock keep two private
 * edge lists in step with each edge's anchors. RelationshipEdge.setAnchor calls back into undock
 * when an end moves to a free point, so the order of list removal and anchor change matters. Every
 * accepted change becomes a typed relationship event in notifyListener and goes to the shared
 * updater. check derives validation errors from the docked edges and keeps them as the last
 * errors.
 */
package er.model.impl;

import er.model.Anchor;
import er.model.DiagramModel;
import er.model.EdgeModel;
import er.model.NameReservedException;
import er.model.NodeModel;
import er.model.RelationshipModel;
import er.model.WrongTypeException;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.DescribableNodeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.changeevents.NodeChangeEvents;
import er.model.changeevents.RelationshipChangeEvents;
import er.model.errors.RelationshipError;
import er.util.PropertyUtilities;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Relationship extends DescribableNode implements RelationshipModel, Serializable {

    /**
     * Edges docked here. The getters hand out copies, so outside code changes these lists only
     * through dock, undock or the set methods.
     */
    private Collection<AttributeEdge> attributeEdges;
    private Collection<RelationshipEdge> relationshipEdges;

    /**
     * A new relationship starts with the localized default name and empty edge lists.
     */
    public Relationship() {
        super();
        this.name = PropertyUtilities.getMessage("name.relationship");
        this.attributeEdges = new ArrayList<AttributeEdge>();
        this.relationshipEdges = new ArrayList<RelationshipEdge>();
    }

    /**
     * The copy takes whatever the superclass copies but starts with empty edge lists, so it is not
     * docked to any edge of the original.
     */
    public Relationship(Relationship copy) {
        super(copy);
        this.attributeEdges = new ArrayList<AttributeEdge>();
        this.relationshipEdges = new ArrayList<RelationshipEdge>();
    }

    @Override
    public Relationship copy() {
        return new Relationship(this);
    }

    @Override
    public Collection<AttributeEdge> getAttributeEdges() {
        return new ArrayList<AttributeEdge>(this.attributeEdges);
    }

    @Override
    public Collection<RelationshipEdge> getRelationshipEdges() {
        return new ArrayList<RelationshipEdge>(this.relationshipEdges);
    }

    /**
     * A null name resets to the localized default and always sends an event, even when the name
     * already was the default. A non-null name sends one only when it differs. Event details are
     * ordered new value first, then old, as notifyListener expects.
     */
    @Override
    public void setName(String name) throws NameReservedException {
        if (name == null) {
            String old = this.name;
            this.name = PropertyUtilities.getMessage("name.relationship");
            notifyListener(DescribableNodeChangeEvents.SetNameEvent.CHANGEKEY, new Object[]{this.name, old});
        } else {
            if (!name.equals(this.name)) {
                String old = this.name;
                this.name = name;
                notifyListener(DescribableNodeChangeEvents.SetNameEvent.CHANGEKEY, new Object[]{this.name, old});
            }
        }
    }

    @Override
    public void setType(int type) throws WrongTypeException {
        // At least one of the normal or identifying bits must be set, and other bits are not
        // checked. For example, a value with neither bit is rejected, while one with both bits
        // passes and counts as identifying.
        if ((type & (TYPE_NORMAL | TYPE_IDENTIFYING)) == 0) {
            throw new WrongTypeException(type, getClass());
        }
        if (this.type != type) {
            int old = this.type;
            this.type = type;
            notifyListener(NodeChangeEvents.SetTypeEvent.CHANGEKEY, new Object[]{this.type, old});
        }
    }

    /**
     * The passed collection itself is kept, not copied, so later changes by the caller reach this
     * relationship without an event. Null is replaced by an empty list so the field is never null.
     */
    public void setAttributeEdges(Collection<AttributeEdge> attributeEdges) {
        if (this.attributeEdges != attributeEdges) {
            Collection<AttributeEdge> old = this.attributeEdges;
            if (attributeEdges == null) {
                this.attributeEdges = new ArrayList<AttributeEdge>();
            } else {
                this.attributeEdges = attributeEdges;
            }
            this.updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.attributeEdges, old));
        }
    }

    /**
     * Same rules as setAttributeEdges: the given collection is held directly and null becomes an
     * empty list.
     */
    public void setRelationshipEdges(Collection<RelationshipEdge> relationshipEdges) {
        if (this.relationshipEdges != relationshipEdges) {
            Collection<RelationshipEdge> old = this.relationshipEdges;
            if (relationshipEdges == null) {
                this.relationshipEdges = new ArrayList<RelationshipEdge>();
            } else {
                this.relationshipEdges = relationshipEdges;
            }
            this.updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.relationshipEdges, old));
        }
    }

    /**
     * An attribute edge fits only with its end 1. A relationship edge fits at edgeEnd if it has no
     * relationship yet or if its relationship sits at that same end. That relationship need not be
     * this one, so an edge held by another relationship at that end still counts as compatible,
     * and dock then takes it over.
     */
    @Override
    public boolean isDockCompatible(EdgeModel edge, int edgeEnd) {
        Util.throwExceptionOnNull(edge, "edge");
        if (edge instanceof AttributeEdge) {
            return edgeEnd == 1;
        }
        if (edge instanceof RelationshipEdge) {
            RelationshipEdge con = (RelationshipEdge) edge;
            Relationship relationship = con.getRelationship();
            return relationship == null || relationship == con.getNode(edgeEnd);
        }
        return false;
    }

    /**
     * Docks end edgeEnd of the edge here and returns whether it is now docked. A DockEvent is sent
     * only on success.
     */
    @Override
    public boolean dock(EdgeModel edge, int edgeEnd) {
        Util.throwExceptionOnNull(edge, "edge");
        if (!isDockCompatible(edge, edgeEnd)) return false;

        boolean r = false;

        if (edge instanceof AttributeEdge) {
            AttributeEdge aEdge = (AttributeEdge) edge;
            NodeModel n = aEdge.getDockedNode();
            // An attribute edge is first released from any node it is docked to. If that node
            // refuses, nothing changes and false is returned.
            if (n == null || n.undock(aEdge)) {
                r = this.attributeEdges.add(aEdge);
                // The edge must accept a node anchor on this relationship at end 1. If it refuses,
                // the list entry is rolled back so the list and the anchor stay consistent.
                if (r && !aEdge.setAnchor(new Anchor.NodeAnchor(this), 1)) {
                    this.attributeEdges.remove(aEdge);
                    r = false;
                    new Exception("anchor not excepted").printStackTrace();
                }
            }
        } else {
            RelationshipEdge con = (RelationshipEdge) edge;
            Relationship relationship = con.getRelationship();
            // The edge is already anchored here at this end, so only make sure it is listed once
            // and report success without setting the anchor again.
            if (relationship == this && relationship == con.getNode(edgeEnd)) {
                if (!this.relationshipEdges.contains(con)) r = this.relationshipEdges.add(con);
                else r = true;
            } else {
                // The edge is held by another relationship, which must let go first; otherwise the
                // dock fails without changes.
                if (relationship != null && !relationship.undock(con)) return false;
                r = this.relationshipEdges.add(con);
                // As for attribute edges, a refused anchor undoes the list entry.
                if (r && !con.setAnchor(new Anchor.NodeAnchor(this), edgeEnd)) {
                    this.relationshipEdges.remove(con);
                    r = false;
                    new Exception("anchor not excepted").printStackTrace();
                }
            }
        }

        if (r) {
            notifyListener(NodeChangeEvents.DockEvent.CHANGEKEY, new Object[]{edge, edgeEnd});
        }
        return r;
    }

    /**
     * Detaches the edge from this relationship. An edge that is not docked here counts as success
     * and sends no event.
     */
    @Override
    public boolean undock(EdgeModel edge) {
        Util.throwExceptionOnNull(edge, "edge");
        boolean r = true;
        int edgeEnd;
        if (this.attributeEdges.contains(edge)) {
            r = this.attributeEdges.remove(edge);
            edgeEnd = 1;
        } else if (this.relationshipEdges.contains(edge)) {
            // Finds which end holds this relationship: end 0 if node 0 is this relationship,
            // otherwise end 1.
            edgeEnd = edge.getNode(0) == this ? 0 : 1;
            r = this.relationshipEdges.remove(edge);
        } else {
            return r;
        }
        // The edge leaves the list before its anchor changes. For a relationship edge, setAnchor
        // with a point anchor calls undock on the node of the old node anchor, which is this
        // relationship. That inner call finds the edge in neither list and returns at once, so
        // only one UndockEvent goes out.
        if (r) {
            Anchor anchor = edge.getAnchor(edgeEnd);
            if (anchor instanceof Anchor.NodeAnchor) {
                // The end keeps its place as a free point, because the node anchor is swapped for
                // its point anchor.
                edge.setAnchor(((Anchor.NodeAnchor) anchor).getPointAnchor(), edgeEnd);
            }
            notifyListener(NodeChangeEvents.UndockEvent.CHANGEKEY, new Object[]{edge, edgeEnd});
        }
        return r;
    }

    /**
     * Collects the attributes at the far end of the attribute edges, in edge order. Edges with no
     * attribute docked are skipped.
     */
    @Override
    public Collection<Attribute> getAttributes() {
        Collection<Attribute> attributes = new ArrayList<Attribute>();
        Iterator<AttributeEdge> iter = this.attributeEdges.iterator();
        while (iter.hasNext()) {
            Attribute attribute = iter.next().getAttribute();
            if (attribute != null) attributes.add(attribute);
        }
        return attributes;
    }

    /**
     * Collects the entities reached through the relationship edges. Edges without an entity are
     * skipped, and an entity linked by two edges appears twice.
     */
    @Override
    public Collection<Entity> getInvolvedEntites() {
        Collection<Entity> entities = new ArrayList<Entity>();
        Iterator<RelationshipEdge> iter = this.relationshipEdges.iterator();
        while (iter.hasNext()) {
            Entity entity = iter.next().getEntity();
            if (entity != null) entities.add(entity);
        }
        return entities;
    }

    /**
     * True whenever the identifying bit is set, whatever other bits the type holds.
     */
    @Override
    public boolean isIdentifying() {
        return (this.type & TYPE_IDENTIFYING) != 0;
    }

    /**
     * Maps a change key to the matching relationship event. Details carry the new value first and
     * the old value second, or, for dock and undock, the edge and its end. Keys not listed here
     * are reported on standard error.
     */
    @Override
    protected void notifyListener(int changeKey, Object[] details) {
        ModelChangeEvent mce = null;
        if (changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetBackgroundEvent(this, (Color) details[0], (Color) details[1]);
        } else if (changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetDiagramEvent(this, (DiagramModel) details[0], (DiagramModel) details[1]);
        } else if (changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetForegroundEvent(this, (Color) details[0], (Color) details[1]);
        } else if (changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetValidEvent(this, (Boolean) details[0], (Boolean) details[1]);
        } else if (changeKey == NodeChangeEvents.SetTypeEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetTypeEvent(this, (Integer) details[0], (Integer) details[1]);
        } else if (changeKey == NodeChangeEvents.DockEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createDockEvent(this, (EdgeModel) details[0], (Integer) details[1]);
        } else if (changeKey == DescribableNodeChangeEvents.SetNameEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetNameEvent(this, (String) details[0], (String) details[1]);
        } else if (changeKey == NodeChangeEvents.SetPositionEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetPositionEvent(this, (Anchor.PointAnchor) details[0], (Anchor.PointAnchor) details[1]);
        } else if (changeKey == NodeChangeEvents.UndockEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createUndockEvent(this, (EdgeModel) details[0], (Integer) details[1]);
        } else if (changeKey == DescribableNodeChangeEvents.SetDescriptionEvent.CHANGEKEY) {
            mce = RelationshipChangeEvents.getInstance().createSetDescriptionEvent(this, (String) details[0], (String) details[1]);
        } else {
            System.err.println("Event " + changeKey + " in " + this + " hasn't been handled.");
        }
        this.updater.notifyListener(mce);
    }

    @Override
    public Collection<RelationshipError> check() {
        // For example, an identifying relationship with three relationship edges whose entities
        // are all weak gets TooMuchConnections and OneStrongEntityNeeded. It would also get
        // NotBetweenTwoEntities if fewer than two of those edges reached an entity.
        ArrayList<RelationshipError> errors = new ArrayList<RelationshipError>();
        Collection<Entity> entities = getInvolvedEntites();

        // This counts edges that reach an entity, not distinct entities, so two edges to the same
        // entity satisfy this rule.
        if (entities.size() < 2) errors.add(new RelationshipError.NotBetweenTwoEntities(this));
        if (isIdentifying()) {
            // This counts all relationship edges, including ones with no entity docked.
            if (this.relationshipEdges.size() > 2) errors.add(new RelationshipError.TooMuchConnections(this));
            boolean strong = false;
            boolean weak = false;
            // With no entities both flags stay false, so both the strong and the weak error are
            // added.
            for (Entity entity : entities) {
                if (entity.isWeak()) weak = true;
                else strong = true;
            }
            if (!strong) errors.add(new RelationshipError.OneStrongEntityNeeded(this));
            if (!weak) errors.add(new RelationshipError.OneWeakEntityNeeded(this));
        }

        // The result is also kept as the node's last errors.
        this.lastErrors = errors;
        return errors;
    }
}

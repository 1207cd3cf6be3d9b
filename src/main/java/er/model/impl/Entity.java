/*
 * Models an entity node of an ER diagram by keeping the attribute, relationship, generalization
 * and specialization edges docked to it, one list per kind. isDockCompatible decides which edge
 * may attach at which end, and it refuses any specialization or generalization link that would
 * close a cycle in the hierarchy, tested with existGeneralization. dock and undock move an edge
 * between this node and its previous node and swap the edge's anchor between a node anchor and a
 * plain point anchor. Each change goes through notifyListener, which turns a change key into an
 * entity event for the updater. Attributes, relationships and super- and sub-entities are rebuilt
 * from the edge lists on every call, and check validates the entity and keeps the result in
 * lastErrors.
 */
package er.model.impl;

import er.model.Anchor;
import er.model.DiagramModel;
import er.model.EdgeModel;
import er.model.EntityModel;
import er.model.NameReservedException;
import er.model.NodeModel;
import er.model.WrongTypeException;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.DescribableNodeChangeEvents;
import er.model.changeevents.EntityChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.changeevents.NodeChangeEvents;
import er.model.errors.EntityError;
import er.util.PropertyUtilities;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Entity extends DescribableNode implements EntityModel, Serializable {

    /**
     * Does a depth-first walk down getSubEntities and answers whether subEntity equals superEntity
     * or lies anywhere below it. For example, if A has sub B and B has sub C, then (A, C) fails
     * the identity test at A, recurses into B, then into C, and returns true. The recursion only
     * ends because the checks in isDockCompatible and dock keep the hierarchy free of cycles.
     */
    public static boolean existGeneralization(EntityModel superEntity, EntityModel subEntity) {
        // A missing end, such as an edge end not yet attached, counts as no relation.
        if (superEntity == null || subEntity == null) {
            return false;
        }
        // An entity counts as its own generalization, so docking an entity as both super and sub
        // of one link is refused.
        if (superEntity == subEntity) {
            return true;
        }
        Iterator<? extends EntityModel> iter = superEntity.getSubEntities().iterator();
        while (iter.hasNext()) {
            if (existGeneralization(iter.next(), subEntity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These lists are owned by this entity. The getters return copies, so only dock, undock and
     * the setters below change them.
     */
    private Collection<AttributeEdge> attributeEdges;
    private Collection<RelationshipEdge> relationshipEdges;
    private Collection<GeneralizationEdge> generalizationEdges;
    private Collection<SpecializationEdge> specializationEdges;

    public Entity() {
        super();
        // The default name comes from the message bundle. setName(null) restores it.
        this.name = PropertyUtilities.getMessage("name.entity");
        this.attributeEdges = new ArrayList<AttributeEdge>();
        this.generalizationEdges = new ArrayList<GeneralizationEdge>();
        this.relationshipEdges = new ArrayList<RelationshipEdge>();
        this.specializationEdges = new ArrayList<SpecializationEdge>();
    }

    /**
     * The edge lists start empty, so the copy is not docked to any of the original's edges.
     */
    public Entity(Entity copy) {
        super(copy);
        this.attributeEdges = new ArrayList<AttributeEdge>();
        this.generalizationEdges = new ArrayList<GeneralizationEdge>();
        this.relationshipEdges = new ArrayList<RelationshipEdge>();
        this.specializationEdges = new ArrayList<SpecializationEdge>();
    }

    @Override
    public Entity copy() {
        return new Entity(this);
    }

    @Override
    public Collection<AttributeEdge> getAttributeEdges() {
        // This is a snapshot, so callers may iterate it while undock removes edges from the real
        // list.
        return new ArrayList<AttributeEdge>(this.attributeEdges);
    }

    @Override
    public Collection<RelationshipEdge> getRelationshipEdges() {
        return new ArrayList<RelationshipEdge>(this.relationshipEdges);
    }

    @Override
    public Collection<GeneralizationEdge> getGeneralizationEdges() {
        return new ArrayList<GeneralizationEdge>(this.generalizationEdges);
    }

    @Override
    public Collection<SpecializationEdge> getSpecializationEdges() {
        return new ArrayList<SpecializationEdge>(this.specializationEdges);
    }

    @Override
    public void setName(String name) throws NameReservedException {
        // A null name resets to the default and fires the event even when the name was already the
        // default. A non-null name fires only when it differs. Event details are always {new,
        // old}.
        if (name == null) {
            String old = this.name;
            this.name = PropertyUtilities.getMessage("name.entity");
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
    public void setDiagram(DiagramModel diagram) {
        super.setDiagram(diagram);
    }

    @Override
    public void setType(int type) throws WrongTypeException {
        // The type is accepted when it shares at least one bit with TYPE_NORMAL or TYPE_WEAK.
        // Otherwise WrongTypeException is thrown and the type stays unchanged.
        if ((type & (TYPE_NORMAL | TYPE_WEAK)) == 0) {
            throw new WrongTypeException(type, getClass());
        }
        if (this.type != type) {
            int old = this.type;
            this.type = type;
            notifyListener(NodeChangeEvents.SetTypeEvent.CHANGEKEY, new Object[]{this.type, old});
        }
    }

    /**
     * The given collection is stored by reference, not copied, so later changes to it change this
     * entity. Null becomes a fresh empty list. The event is sent straight to the updater with
     * index 0, bypassing notifyListener, and only when the reference differs.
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
     * Behaves like setAttributeEdges: the collection is kept by reference, null becomes an empty
     * list, and an index-0 SetValueEvent is sent only when the reference changes.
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
     * Behaves like setAttributeEdges for generalization edges.
     */
    public void setGeneralizationEdges(Collection<GeneralizationEdge> generalizationEdges) {
        if (this.generalizationEdges != generalizationEdges) {
            Collection<GeneralizationEdge> old = this.generalizationEdges;
            if (generalizationEdges == null) {
                this.generalizationEdges = new ArrayList<GeneralizationEdge>();
            } else {
                this.generalizationEdges = generalizationEdges;
            }
            this.updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.generalizationEdges, old));
        }
    }

    /**
     * Behaves like setAttributeEdges for specialization edges.
     */
    public void setSpecializationEdges(Collection<SpecializationEdge> specializationEdges) {
        if (this.specializationEdges != specializationEdges) {
            Collection<SpecializationEdge> old = this.specializationEdges;
            if (specializationEdges == null) {
                this.specializationEdges = new ArrayList<SpecializationEdge>();
            } else {
                this.specializationEdges = specializationEdges;
            }
            this.updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.specializationEdges, old));
        }
    }

    /**
     * Attribute and generalization edges may attach only at end 1. Specialization edges may attach
     * at either end, and any other edge type yields false.
     */
    @Override
    public boolean isDockCompatible(EdgeModel edge, int edgeEnd) {
        Util.throwExceptionOnNull(edge, "edge");
        boolean r = false;
        if (edge instanceof AttributeEdge) {
            if (edgeEnd == 1) {
                r = true;
            }
        } else {
            if (edge instanceof RelationshipEdge) {
                RelationshipEdge con = (RelationshipEdge) edge;
                EntityModel entity = con.getEntity();
                // This case is covered by the next test as well, since there entity equals the
                // node at edgeEnd.
                if (entity == this && entity == con.getNode(edgeEnd)) {
                    r = true;
                } else {
                    // A relationship edge is accepted if it has no entity yet, or if its entity is
                    // the node at the requested end. Otherwise it belongs to a different entity at
                    // that end.
                    if (entity == null || entity == con.getNode(edgeEnd)) {
                        r = true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (edge instanceof GeneralizationEdge) {
                    GeneralizationEdge gEdge = (GeneralizationEdge) edge;
                    if (edgeEnd == 1) {
                        // Docking here makes every sub-entity of the generalization spot a sub of
                        // this entity. If this entity already lies at or below one of them, the
                        // link would form a cycle.
                        Iterator<Entity> iter = gEdge.getGeneralizationSpot().getSubEntities().iterator();
                        while (iter.hasNext()) {
                            if (existGeneralization(iter.next(), this)) {
                                return false;
                            }
                        }
                        r = true;
                    }
                } else if (edge instanceof SpecializationEdge) {
                    SpecializationEdge sEdge = (SpecializationEdge) edge;
                    // At end 0 this entity becomes the super of sEdge's sub-entity. It is refused
                    // when this entity is that sub or lies below it, because that would form a
                    // cycle.
                    if (edgeEnd == 0) {
                        if (existGeneralization(sEdge.getSubEntity(), this)) {
                            return false;
                        }
                        // The duplicate test is skipped for an edge already docked here, so
                        // re-checking an existing edge is not refused because of its own link.
                        if (!this.specializationEdges.contains(edge)) {
                            if (this.getSubEntities().contains(sEdge.getSubEntity())) {
                                return false;
                            }
                        }
                    } else {
                        // At end 1 this entity becomes the sub. It is refused when the super
                        // entity is this entity or lies below it.
                        if (existGeneralization(this, sEdge.getSuperEntity())) {
                            return false;
                        }
                        if (!this.specializationEdges.contains(edge)) {
                            if (this.getSuperEntities().contains(sEdge.getSuperEntity())) {
                                return false;
                            }
                        }
                    }
                    r = true;
                }
            }
        }
        return r;
    }

    @Override
    public boolean dock(EdgeModel edge, int edgeEnd) {
        Util.throwExceptionOnNull(edge, "edge");
        // Every branch below assumes the compatibility rules hold, and some checks are repeated
        // because the edge may have changed.
        if (!isDockCompatible(edge, edgeEnd)) return false;

        boolean r = false;

        if (edge instanceof AttributeEdge) {
            AttributeEdge aEdge = (AttributeEdge) edge;
            if (edgeEnd == 1) {
                NodeModel n = aEdge.getDockedNode();
                // The edge is first undocked from its current node. If that node refuses, nothing
                // changes and false is returned. If the current node is this entity, undock
                // removes the edge and the add puts it back, so it appears once.
                if (n == null || n.undock(aEdge)) {
                    r = this.attributeEdges.add(aEdge);
                    // When the edge rejects the node anchor, the add is rolled back, so the list
                    // and the edge never disagree about the docking.
                    if (r && !aEdge.setAnchor(new Anchor.NodeAnchor(this), 1)) {
                        this.attributeEdges.remove(aEdge);
                        r = false;
                        new Exception("anchor not excepted").printStackTrace();
                    }
                }
            }
        } else {
            if (edge instanceof RelationshipEdge) {
                RelationshipEdge con = (RelationshipEdge) edge;
                EntityModel entity = con.getEntity();
                // Here the relationship edge already treats this entity as the node at that end,
                // so only list membership is ensured and the anchor is left as it is.
                if (entity == this && entity == con.getNode(edgeEnd)) {
                    if (!this.relationshipEdges.contains(con)) r = this.relationshipEdges.add(con);
                    else r = true;
                } else {
                    if (entity != null) {
                        // A relationship edge tied to another entity at this end is refused, and
                        // so is one whose entity will not let it go.
                        if (entity != con.getNode(edgeEnd)) return false;
                        if (!entity.undock(con)) return false;
                    }
                    r = this.relationshipEdges.add(con);
                    if (r && !con.setAnchor(new Anchor.NodeAnchor(this), edgeEnd)) {
                        this.relationshipEdges.remove(con);
                        r = false;
                        new Exception("anchor not excepted").printStackTrace();
                    }
                }
            } else {
                if (edge instanceof GeneralizationEdge) {
                    GeneralizationEdge gEdge = (GeneralizationEdge) edge;
                    if (edgeEnd == 1) {
                        // The cycle test is repeated from isDockCompatible, with the same meaning.
                        Iterator<Entity> iter = gEdge.getGeneralizationSpot().getSubEntities().iterator();
                        while (iter.hasNext()) {
                            if (existGeneralization(iter.next(), this)) {
                                return false;
                            }
                        }
                        NodeModel n = gEdge.getNode(1);
                        if (n == null || n.undock(gEdge)) {
                            r = this.generalizationEdges.add(gEdge);
                            if (r && !gEdge.setAnchor(new Anchor.NodeAnchor(this), 1)) {
                                this.generalizationEdges.remove(gEdge);
                                r = false;
                                new Exception("anchor not excepted").printStackTrace();
                            }
                        }
                    }
                } else {
                    // Reaching this branch means the edge is a SpecializationEdge, since
                    // isDockCompatible returns false for every other edge type. The node currently
                    // at edgeEnd is read before any change.
                    SpecializationEdge sEdge = (SpecializationEdge) edge;
                    NodeModel n = sEdge.getNode(edgeEnd);
                    if (edgeEnd == 0) {
                        if (existGeneralization(sEdge.getSubEntity(), this)) {
                            return false;
                        }
                    } else {
                        if (existGeneralization(this, sEdge.getSuperEntity())) {
                            return false;
                        }
                    }
                    if (n == null || n.undock(sEdge)) {
                        r = this.specializationEdges.add(sEdge);
                        if (r && !sEdge.setAnchor(new Anchor.NodeAnchor(this), edgeEnd)) {
                            this.specializationEdges.remove(sEdge);
                            r = false;
                            new Exception("anchor not excepted").printStackTrace();
                        }
                    }
                }
            }
        }

        // The dock event fires only after the edge is both listed and anchored, with details
        // {edge, end}.
        if (r) {
            notifyListener(NodeChangeEvents.DockEvent.CHANGEKEY, new Object[]{edge, edgeEnd});
        }
        return r;
    }

    @Override
    public boolean undock(EdgeModel edge) {
        Util.throwExceptionOnNull(edge, "edge");
        // An edge that is not docked here leaves everything unchanged and still returns true.
        boolean r = true;
        int edgeEnd;
        if (this.attributeEdges.contains(edge)) {
            r = this.attributeEdges.remove(edge);
            if (r) {
                // Attribute edges always attach to an entity at end 1, as dock enforces.
                edgeEnd = 1;
                Anchor anchor = edge.getAnchor(edgeEnd);
                if (anchor instanceof Anchor.NodeAnchor) {
                    edge.setAnchor(((Anchor.NodeAnchor) anchor).getPointAnchor(), edgeEnd);
                }
                notifyListener(NodeChangeEvents.UndockEvent.CHANGEKEY, new Object[]{edge, 1});
            }
        } else if (this.relationshipEdges.contains(edge)) {
            // The end is taken as 0 when this entity is the node at end 0, and as 1 otherwise.
            // This is decided before the anchor at that end is replaced.
            NodeModel node = edge.getNode(0);
            if (node == this) {
                edgeEnd = 0;
            } else {
                edgeEnd = 1;
            }
            r = this.relationshipEdges.remove(edge);
            if (r) {
                // The node anchor is replaced by its point anchor, so the edge end keeps a
                // position but no longer refers to this node.
                Anchor anchor = edge.getAnchor(edgeEnd);
                if (anchor instanceof Anchor.NodeAnchor) {
                    edge.setAnchor(((Anchor.NodeAnchor) anchor).getPointAnchor(), edgeEnd);
                }
                notifyListener(NodeChangeEvents.UndockEvent.CHANGEKEY, new Object[]{edge, edgeEnd});
            }
        } else if (this.generalizationEdges.contains(edge)) {
            r = this.generalizationEdges.remove(edge);
            if (r) {
                // Generalization edges always attach at end 1, matching dock.
                edgeEnd = 1;
                Anchor anchor = edge.getAnchor(edgeEnd);
                if (anchor instanceof Anchor.NodeAnchor) {
                    edge.setAnchor(((Anchor.NodeAnchor) anchor).getPointAnchor(), edgeEnd);
                }
                notifyListener(NodeChangeEvents.UndockEvent.CHANGEKEY, new Object[]{edge, 1});
            }
        } else if (this.specializationEdges.contains(edge)) {
            // The end is found the same way as for relationship edges.
            NodeModel node = edge.getNode(0);
            if (node == this) {
                edgeEnd = 0;
            } else {
                edgeEnd = 1;
            }
            r = this.specializationEdges.remove(edge);
            if (r) {
                Anchor anchor = edge.getAnchor(edgeEnd);
                if (anchor instanceof Anchor.NodeAnchor) {
                    edge.setAnchor(((Anchor.NodeAnchor) anchor).getPointAnchor(), edgeEnd);
                }
                notifyListener(NodeChangeEvents.UndockEvent.CHANGEKEY, new Object[]{edge, edgeEnd});
            }
        }
        return r;
    }

    @Override
    public Collection<Attribute> getAttributes() {
        // The list is rebuilt from the edges on each call and skips edges that have no attribute
        // yet.
        Collection<Attribute> attributes = new ArrayList<Attribute>();
        Iterator<AttributeEdge> iter = this.attributeEdges.iterator();
        while (iter.hasNext()) {
            Attribute attribute = iter.next().getAttribute();
            if (attribute != null) attributes.add(attribute);
        }
        return attributes;
    }

    @Override
    public Collection<Relationship> getRelationships() {
        // The list is rebuilt on each call and skips edges without a relationship.
        Collection<Relationship> relationships = new ArrayList<Relationship>();
        Iterator<RelationshipEdge> iter = this.relationshipEdges.iterator();
        while (iter.hasNext()) {
            Relationship relationship = iter.next().getRelationship();
            if (relationship != null) relationships.add(relationship);
        }
        return relationships;
    }

    @Override
    public Collection<Entity> getSuperEntities() {
        // The specialization list holds edges docked at either end. Filtering out this entity
        // keeps only edges where this entity is the sub, so their super is another entity.
        Collection<Entity> superEntities = new ArrayList<Entity>();
        Iterator<SpecializationEdge> iter = this.specializationEdges.iterator();
        while (iter.hasNext()) {
            Entity entity = iter.next().getSuperEntity();
            if (entity != null && entity != this) superEntities.add(entity);
        }
        return superEntities;
    }

    @Override
    public Collection<Entity> getSubEntities() {
        // The list combines the other ends of specialization edges with every sub-entity of each
        // attached generalization spot. It is not deduplicated, so an entity reached both ways
        // appears twice.
        Collection<Entity> subEntities = new ArrayList<Entity>();
        Iterator<SpecializationEdge> sIter = this.specializationEdges.iterator();
        while (sIter.hasNext()) {
            Entity entity = sIter.next().getSubEntity();
            if (entity != null && entity != this) subEntities.add(entity);
        }
        Iterator<GeneralizationEdge> gIter = this.generalizationEdges.iterator();
        while (gIter.hasNext()) {
            subEntities.addAll(gIter.next().getGeneralizationSpot().getSubEntities());
        }
        return subEntities;
    }

    @Override
    public boolean isWeak() {
        // This is an exact comparison, so a type value with more bits than TYPE_WEAK is not weak.
        if (this.type == TYPE_WEAK) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void notifyListener(int changeKey, Object[] details) {
        // Maps each change key to the matching EntityChangeEvents factory. details[0] is always
        // the new value and details[1] the old one, except for dock and undock events, which carry
        // {edge, end}.
        ModelChangeEvent mce = null;
        if (changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetBackgroundEvent(this, (Color) details[0], (Color) details[1]);
        } else if (changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetDiagramEvent(this, (DiagramModel) details[0], (DiagramModel) details[1]);
        } else if (changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetForegroundEvent(this, (Color) details[0], (Color) details[1]);
        } else if (changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetValidEvent(this, (Boolean) details[0], (Boolean) details[1]);
        } else if (changeKey == NodeChangeEvents.SetTypeEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetTypeEvent(this, (Integer) details[0], (Integer) details[1]);
        } else if (changeKey == NodeChangeEvents.DockEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createDockEvent(this, (EdgeModel) details[0], (Integer) details[1]);
        } else if (changeKey == DescribableNodeChangeEvents.SetNameEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetNameEvent(this, (String) details[0], (String) details[1]);
        } else if (changeKey == NodeChangeEvents.SetPositionEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetPositionEvent(this, (Anchor.PointAnchor) details[0], (Anchor.PointAnchor) details[1]);
        } else if (changeKey == NodeChangeEvents.UndockEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createUndockEvent(this, (EdgeModel) details[0], (Integer) details[1]);
        } else if (changeKey == DescribableNodeChangeEvents.SetDescriptionEvent.CHANGEKEY) {
            mce = EntityChangeEvents.getInstance().createSetDescriptionEvent(this, (String) details[0], (String) details[1]);
        } else {
            // A key with no mapping is reported on standard error, and mce stays null when it is
            // passed on.
            System.err.println("Event " + changeKey + " in " + this + " hasn't been handled.");
        }
        this.updater.notifyListener(mce);
    }

    @Override
    public Collection<EntityError> check() {
        ArrayList<EntityError> errors = new ArrayList<EntityError>();

        // A weak entity needs exactly one identifying relationship, and every identifying edge
        // must be total. For example, two identifying edges with one of them not total produce
        // both TooMuchIdentifyingRelationships and IdentifyingRelationshipEdgeNotTotal. With none,
        // only NoIdentifyingRelationship is added, because total stays true.
        if (this.type == TYPE_WEAK) {
            int count = 0;
            boolean total = true;
            for (RelationshipEdge edge : this.relationshipEdges) {
                Relationship relationship = edge.getRelationship();
                if (relationship != null) {
                    if (relationship.isIdentifying()) {
                        count++;
                        total &= edge.isTotal();
                    }
                }
            }
            if (count > 1) errors.add(new EntityError.TooMuchIdentifyingRelationships(this));
            else if (count == 0) errors.add(new EntityError.NoIdentifyingRelationship(this));
            if (!total) errors.add(new EntityError.IdentifyingRelationshipEdgeNotTotal(this));
        }

        // This counts edges, not attributes, so an edge whose attribute is still null satisfies
        // the test. The rule applies to weak and normal entities alike.
        if (this.attributeEdges.isEmpty()) errors.add(new EntityError.NoAttributes(this));

        // A fresh list is built on each call. It replaces lastErrors and is also returned.
        this.lastErrors = errors;
        return errors;
    }
}

package er.model.impl;

import er.model.AttributeEdgeModel;
import er.model.AttributeModel;
import er.model.BusinessRuleModel;
import er.model.ComponentModel;
import er.model.DiagramModel;
import er.model.EdgeModel;
import er.model.EntityModel;
import er.model.GeneralizationEdgeModel;
import er.model.GeneralizationSpotModel;
import er.model.NodeModel;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.SpecializationEdgeModel;
import er.model.changeevents.DiagramChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.errors.ModelError;
import er.model.operators.ModelOperatorFactory;
import er.util.PropertyUtilities;
import er.util.Util;
import er.util.ViewUpdater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The er.model.<code>Diagram</code> class is an implementation of the er.model.<code>DiagramModel</code> interface.
 * This class is the top of the er.model package in that it contains instances of all of the other classes in the
 * package and methods for manipulating them.<br/>
 * <br/>
 * The <code>Diagram</code> class provides a copy constructor and a default constructor. The copy constructor
 * serializes the source Diagram and builds a new Diagram from the serialized data, then takes over its state.
 */
public class Diagram implements DiagramModel, ViewUpdater.ModelListener, Serializable {

    private String name;
    private String description;
    private int scaleSize;
    private int fontSize;

    /**
     * Transient, so it is never written with the diagram. The constructors and readObject must
     * each create one, and every mutator relies on it being non-null.
     */
    private transient ViewUpdater updater;

    private Collection<Entity> entities;
    private Collection<Relationship> relationships;
    private Collection<Attribute> attributes;
    private Collection<GeneralizationSpot> generalizationSpots;
    private Collection<Edge> edges;
    private Collection<BusinessRule> businessRules;

    /**
     * Starts empty, so getLastErrors never returns null. The list is not transient and is
     * serialized with the diagram.
     */
    private ArrayList<ModelError> lastErrors = new ArrayList<ModelError>();

    /**
     * Class constructor which takes no arguments. Initializes all instance variables of the class with default values.
     * The name is taken from the "name.newDiagram" message and the description is empty. The scaleSize and fontSize
     * are set from the "size.default" and "font.size.default" configuration values. All collections are new, empty
     * lists.
     */
    public Diagram() {
        name = PropertyUtilities.getMessage("name.newDiagram");
        description = "";
        // parseInt throws NumberFormatException if the configured value is not an integer.
        scaleSize = Integer.parseInt(PropertyUtilities.getConfig("size.default"));
        fontSize = Integer.parseInt(PropertyUtilities.getConfig("font.size.default"));

        businessRules = new ArrayList<BusinessRule>();
        attributes = new ArrayList<Attribute>();
        edges = new ArrayList<Edge>();
        entities = new ArrayList<Entity>();
        generalizationSpots = new ArrayList<GeneralizationSpot>();
        relationships = new ArrayList<Relationship>();

        // The updater is created last. No setters are used during construction, so no events fire
        // here.
        updater = new ViewUpdater(this);
    }

    /**
     * Class constructor which takes a er.model.<code>Diagram</code> as an argument. Calls the class's default
     * constructor, then serializes the parameter Diagram, builds a new Diagram from the serialized data and assigns
     * the instance variables with the values of that rebuilt Diagram. If copying fails, the default values are kept.
     *
     * @param toCopy the Diagram instance to copy
     */
    public Diagram(Diagram toCopy) {
        // The defaults are set first so that the object is complete even if the copy below fails.
        this();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ModelOperatorFactory.newInstance().createModelSerializer().serialize(toCopy, baos);

            ByteArrayInputStream bais =
                    new ByteArrayInputStream(baos.toByteArray());
            // From here on, toCopy refers to the rebuilt diagram, not the argument. Every field
            // and collection below is taken from that rebuilt instance.
            toCopy = (Diagram) ModelOperatorFactory.newInstance().createModelBuilder().buildDiagram(bais);

            name = toCopy.name;
            description = toCopy.description;
            scaleSize = toCopy.scaleSize;
            fontSize = toCopy.fontSize;
            // This replaces the updater made by this(), so the SetValueEvents fired by the setters
            // below reach no listeners.
            updater = new ViewUpdater(this);
            // The setters are used instead of plain assignment because they point each component
            // at this diagram and register this as its listener. For the other collections this is
            // done by the setters; setBusinessRules does neither.
            setBusinessRules(toCopy.businessRules);
            setAttributes(toCopy.attributes);
            setEdges(toCopy.edges);
            setEntities(toCopy.entities);
            setGeneralizationSpots(toCopy.generalizationSpots);
            setRelationships(toCopy.relationships);
        } catch (Exception e) {
            // A failure while serializing or building leaves every field at the default set by
            // this().
            System.err.println("failed to copy " + toCopy);
            e.printStackTrace();
        }
    }

    /**
     * Creates and returns a new Diagram instance that is a copy of this Diagram.
     *
     * @return the new Diagram copy
     */
    public Diagram copy() {
        return new Diagram(this);
    }

    /**
     * Gets the description of this Diagram.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the font size of this Diagram.
     *
     * @return the font size
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Gets the name of this Diagram.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the scale size of this Diagram.
     *
     * @return the scale size
     */
    public int getScaleSize() {
        return scaleSize;
    }

    /**
     * Gets all the BusinessRule instances of this Diagram.
     *
     * @return the BusinessRule instances
     */
    public Collection<BusinessRule> getBusinessRules() {
        // A new list is returned, so callers cannot add or remove elements of the diagram through
        // it. The elements themselves are shared.
        return new ArrayList<BusinessRule>(businessRules);
    }

    /**
     * Gets all the Attribute instances of this Diagram.
     *
     * @return the Attribute instances
     */
    public Collection<Attribute> getAttributes() {
        return new ArrayList<Attribute>(attributes);
    }

    /**
     * Gets all the Entity instances of this Diagram.
     *
     * @return the Entity instances
     */
    public Collection<Entity> getEntities() {
        return new ArrayList<Entity>(entities);
    }

    /**
     * Gets all the GeneralizationSpot instances of this Diagram.
     *
     * @return the GeneralizationSpot instances
     */
    public Collection<GeneralizationSpot> getGeneralizationSpots() {
        return new ArrayList<GeneralizationSpot>(generalizationSpots);
    }

    /**
     * Gets all the Relationship instances of this Diagram.
     *
     * @return the Relationship instances
     */
    public Collection<Relationship> getRelationships() {
        return new ArrayList<Relationship>(relationships);
    }

    /**
     * Gets all the Node instances of this Diagram, which are all Attributes, Entities, GeneralizationSpots and
     * Relationships.
     *
     * @return the Node instances
     */
    public Collection<Node> getNodes() {
        // Built fresh on every call, in the order attributes, entities, generalization spots,
        // relationships.
        ArrayList<Node> nodes = new ArrayList<Node>();
        nodes.addAll(attributes);
        nodes.addAll(entities);
        nodes.addAll(generalizationSpots);
        nodes.addAll(relationships);
        return nodes;
    }

    /**
     * Gets all the AttributeEdge instances of this Diagram.
     *
     * @return the AttributeEdge instances
     */
    public Collection<AttributeEdge> getAttributeEdges() {
        // The local list shadows the field, so the field is read as this.edges. The order of the
        // edges collection is preserved.
        ArrayList<AttributeEdge> edges = new ArrayList<AttributeEdge>();
        Iterator<Edge> i = this.edges.iterator();
        while (i.hasNext()) {
            Edge edge = i.next();
            if (edge instanceof AttributeEdge) {
                edges.add((AttributeEdge) edge);
            }
        }
        return edges;
    }

    /**
     * Gets all the RelationshipEdge instances of this Diagram.
     *
     * @return the RelationshipEdge instances
     */
    public Collection<RelationshipEdge> getRelationshipEdges() {
        ArrayList<RelationshipEdge> edges = new ArrayList<RelationshipEdge>();
        Iterator<Edge> i = this.edges.iterator();
        while (i.hasNext()) {
            Edge edge = i.next();
            if (edge instanceof RelationshipEdge) {
                edges.add((RelationshipEdge) edge);
            }
        }
        return edges;
    }

    /**
     * Gets all the GeneralizationEdge instances of this Diagram.
     *
     * @return the GeneralizationEdge instances
     */
    public Collection<GeneralizationEdge> getGeneralizationEdges() {
        ArrayList<GeneralizationEdge> edges = new ArrayList<GeneralizationEdge>();
        Iterator<Edge> i = this.edges.iterator();
        while (i.hasNext()) {
            Edge edge = i.next();
            if (edge instanceof GeneralizationEdge) {
                edges.add((GeneralizationEdge) edge);
            }
        }
        return edges;
    }

    /**
     * Gets all the SpecializationEdge instances of this Diagram.
     *
     * @return the SpecializationEdge instances
     */
    public Collection<SpecializationEdge> getSpecializationEdges() {
        ArrayList<SpecializationEdge> edges = new ArrayList<SpecializationEdge>();
        Iterator<Edge> i = this.edges.iterator();
        while (i.hasNext()) {
            Edge edge = i.next();
            if (edge instanceof SpecializationEdge) {
                edges.add((SpecializationEdge) edge);
            }
        }
        return edges;
    }

    /**
     * Gets all the Edge instances of this Diagram. This method also returns the AttributeEdge, GeneralizationEdge and
     * SpecializationEdge instances. For just RelationshipEdge instances, use the method getRelationshipEdges.
     *
     * @return the Edge instances
     */
    public Collection<Edge> getEdges() {
        return new ArrayList<Edge>(edges);
    }

    /**
     * Sets the description of this Diagram to <code>description</code>. A null value sets an empty description. The
     * update event is only fired if the value passed in is null or different from the value currently in the class
     * (determined by using a String.equals(...) call). ModelListeners are notified with a
     * DiagramChangeEvents.SetDescription if the description is changed.
     *
     * @param description the new description
     */
    public void setDescription(final String description) {
        // The field is never null: the constructor sets "" and null input is stored as "". This
        // keeps the equals call below safe. A null argument fires even when the description is
        // already empty.
        if (description == null) {
            String old = this.description;
            this.description = "";
            updater.notifyListener(new DiagramChangeEvents.SetDescription(this, this.description, old));
        } else if (!this.description.equals(description)) {
            String old = this.description;
            this.description = description;
            updater.notifyListener(new DiagramChangeEvents.SetDescription(this, this.description, old));
        }
    }

    /**
     * Sets the font size of this Diagram to <code>fontSize</code> if it is positive and different from the current
     * value. No listeners are notified of changing the font size. This method is for internal use and should be called
     * with caution.
     *
     * @param fontSize the new font size
     */
    public void setFontSize(final int fontSize) {
        // Non-positive sizes are ignored silently, and no event is fired either way.
        if (fontSize != this.fontSize && fontSize > 0) {
            this.fontSize = fontSize;
        }
    }

    /**
     * Sets the name of this Diagram to <code>name</code>. A null value resets the name to the "name.newDiagram"
     * message. The update event is only fired if the value passed in is null or different from the value currently in
     * the class (determined by the String.equals(...) method). ModelListeners are notified with a
     * DiagramChangeEvents.SetName if the name is changed.
     *
     * @param name the new name
     */
    public void setName(final String name) {
        if (name == null) {
            String old = this.name;
            this.name = PropertyUtilities.getMessage("name.newDiagram");
            updater.notifyListener(new DiagramChangeEvents.SetName(this, this.name, old));
        } else if (!name.equals(this.name)) {
            String old = this.name;
            this.name = name;
            updater.notifyListener(new DiagramChangeEvents.SetName(this, this.name, old));
        }

    }

    /**
     * Sets the scale size of this Diagram to <code>scaleSize</code>. The change is only made if the value passed in is
     * positive and different from the value currently in the class; ModelListeners are then notified with a
     * DiagramChangeEvents.SetScaleSize. If the value does not meet these requirements, the fontSize is not changed
     * either. The font size is scaled in accordance with the scale size using the following linear equation:
     * fontSize = default font size * scaleSize / default scale size
     *
     * @param scaleSize the new scale size
     */
    public void setScaleSize(final int scaleSize) {
        if (scaleSize != this.scaleSize && scaleSize > 0) {
            int old = this.scaleSize;
            this.scaleSize = scaleSize;

            // The defaults are read from configuration on every call rather than cached, so the
            // font size always follows the current configured ratio.
            int defaultSize = Integer.parseInt(PropertyUtilities.getConfig("size.default"));
            int defaultFontSize = Integer.parseInt(PropertyUtilities.getConfig("font.size.default"));

            // The multiplication comes before the division so integer division does not lose the
            // ratio. With a default font of 12, a default size of 100 and a scale size of 150,
            // this gives 12 * 150 / 100 = 18. Computing 150 / 100 first would give 1, and the
            // result would be 12. A small scale such as 5 gives 12 * 5 / 100 = 0, which
            // setFontSize ignores, so the old font size stays. size.default must be non-zero, and
            // the product must fit in an int.
            setFontSize((defaultFontSize * this.scaleSize) / defaultSize);
            // The font size is updated before this event, so listeners handling SetScaleSize
            // already see the new font size.
            updater.notifyListener(new DiagramChangeEvents.SetScaleSize(this,
                            this.scaleSize, old));
        }
    }

    /**
     * Sets the Collection of BusinessRule instances to <code>businessRules</code>. The update event is only fired if
     * the Collection's references are different (determined by using '!='). If the Collection is null, the
     * businessRules instance variable is set to a new ArrayList. ModelListeners are notified with a
     * ModelChangeEvent.SetValueEvent if the businessRules were set.
     *
     * @param businessRules the new collection of business rules
     */
    public void setBusinessRules(Collection<BusinessRule> businessRules) {
        // The check is by reference, so passing a different collection with equal contents still
        // replaces the field and fires. The caller's collection is stored without copying, so
        // later changes to it change the diagram.
        if (this.businessRules != businessRules) {
            Collection<BusinessRule> old = this.businessRules;
            if (businessRules == null) {
                this.businessRules = new ArrayList<BusinessRule>();
            } else {
                this.businessRules = businessRules;
            }
            updater.notifyListener(new ModelChangeEvent.SetValueEvent(
                            this, 0, this.businessRules, old));
        }
    }

    /**
     * Sets the Collection of Attribute instances to <code>attributes</code>. The update event is only fired if the
     * Collection's references are different (determined by using '!='). If the Collection of Attributes is not null,
     * the following operations are performed to each Attribute in the Collection: - The Diagram for the Attribute is
     * set to this Diagram by calling the setDiagram(...) method of the Attribute. - Add this as a ModelListener to the
     * Attribute. If the Collection is null, the attributes instance variable is set to a new ArrayList.
     * ModelListeners are notified with a ModelChangeEvent.SetValueEvent if the attributes were set.
     *
     * @param attributes the new collection of attributes
     */
    public void setAttributes(Collection<Attribute> attributes) {
        // Because the field is never null, passing null always fires, installing a new empty list
        // each time.
        if (this.attributes != attributes) {
            Collection<Attribute> old = this.attributes;
            if (attributes != null) {
                this.attributes = attributes;
                // Elements are cast to Component, so every element must be one. The old
                // collection's elements keep this diagram as their owner and listener.
                Iterator iter = this.attributes.iterator();
                while (iter.hasNext()) {
                    Component c = (Component) iter.next();
                    c.setDiagram(this);
                    c.addModelListener(this);
                }
            } else {
                this.attributes = new ArrayList<Attribute>();
            }
            updater.notifyListener(new ModelChangeEvent.SetValueEvent(
                            this, 0, this.attributes, old));
        }
    }

    /**
     * Sets the Collection of Edge instances to <code>edges</code>. The update event is only fired if the Collection's
     * references are different (determined by using '!='). If the Collection of Edges is not null, the following
     * operations are performed to each Edge in the Collection: - The Diagram for the Edge is set to this Diagram by
     * calling the setDiagram(...) method of the Edge. - Add this as a ModelListener to the Edge. If the Collection is
     * null, the edges instance variable is set to a new ArrayList. ModelListeners are notified with a
     * ModelChangeEvent.SetValueEvent if the edges were set.
     *
     * @param edges the new collection of edges
     */
    public void setEdges(Collection<Edge> edges) {
        if (this.edges != edges) {
            Collection<Edge> old = this.edges;
            if (edges != null) {
                this.edges = edges;
                Iterator iter = this.edges.iterator();
                while (iter.hasNext()) {
                    Component c = (Component) iter.next();
                    c.setDiagram(this);
                    c.addModelListener(this);
                }
            } else {
                this.edges = new ArrayList<Edge>();
            }
            updater.notifyListener(new ModelChangeEvent.SetValueEvent(
                            this, 0, this.edges, old));
        }
    }

    /**
     * Sets the Collection of Entity instances to <code>entities</code>. The update event is only fired if the
     * Collection's references are different (determined by using '!='). If the Collection of Entity is not null, the
     * following operations are performed to each Entity in the Collection: - The Diagram for the Entity is set to
     * this Diagram by calling the setDiagram(...) method of the Entity. - Add this as a ModelListener to the Entity.
     * If the Collection is null, the entities instance variable is set to a new ArrayList. ModelListeners are
     * notified with a ModelChangeEvent.SetValueEvent if the entities were set.
     *
     * @param entities the new collection of entities
     */
    public void setEntities(Collection<Entity> entities) {
        if (this.entities != entities) {
            Collection<Entity> old = this.entities;
            if (entities != null) {
                this.entities = entities;
                Iterator iter = this.entities.iterator();
                while (iter.hasNext()) {
                    Component c = (Component) iter.next();
                    c.setDiagram(this);
                    c.addModelListener(this);
                }
            } else {
                this.entities = new ArrayList<Entity>();
            }
            updater.notifyListener(new ModelChangeEvent.SetValueEvent(
                            this, 0, this.entities, old));
        }
    }

    /**
     * Sets the Collection of GeneralizationSpot instances to <code>generalizationSpots</code>. The update event is
     * only fired if the Collection's references are different (determined by using '!='). If the Collection of
     * GeneralizationSpot is not null, the following operations are performed to each GeneralizationSpot in the
     * Collection: - The Diagram for the GeneralizationSpot is set to this Diagram by calling the setDiagram(...)
     * method of the GeneralizationSpot. - Add this as a ModelListener to the GeneralizationSpot. If the Collection is
     * null, the generalizationSpots instance variable is set to a new ArrayList. ModelListeners are notified with a
     * ModelChangeEvent.SetValueEvent if the generalizationSpots were set.
     *
     * @param generalizationSpots the new collection of generalization spots
     */
    public void setGeneralizationSpots(Collection<GeneralizationSpot> generalizationSpots) {
        if (this.generalizationSpots != generalizationSpots) {
            Collection<GeneralizationSpot> old = this.generalizationSpots;
            if (generalizationSpots != null) {
                this.generalizationSpots = generalizationSpots;
                Iterator iter = this.generalizationSpots.iterator();
                while (iter.hasNext()) {
                    Component c = (Component) iter.next();
                    c.setDiagram(this);
                    c.addModelListener(this);
                }
            } else {
                this.generalizationSpots = new ArrayList<GeneralizationSpot>();
            }
            updater.notifyListener(new ModelChangeEvent.SetValueEvent(
                            this, 0, this.generalizationSpots, old));
        }
    }

    /**
     * Sets the Collection of Relationship instances to <code>relationships</code>. The update event is only fired
     * if the Collection's references are different (determined by using '!='). If the Collection of Relationship is
     * not null, the following operations are performed to each Relationship in the Collection: - The Diagram for the
     * Relationship is set to this Diagram by calling the setDiagram(...) method of the Relationship. - Add this as a
     * ModelListener to the Relationship. If the Collection is null, the relationships instance variable is set to a
     * new ArrayList. ModelListeners are notified with a ModelChangeEvent.SetValueEvent if the relationships were set.
     *
     * @param relationships the new collection of relationships
     */
    public void setRelationships(Collection<Relationship> relationships) {
        if (this.relationships != relationships) {
            Collection<Relationship> old = this.relationships;
            if (relationships != null) {
                this.relationships = relationships;
                Iterator iter = this.relationships.iterator();
                while (iter.hasNext()) {
                    Component c = (Component) iter.next();
                    c.setDiagram(this);
                    c.addModelListener(this);
                }
            } else {
                this.relationships = new ArrayList<Relationship>();
            }
            updater.notifyListener(new ModelChangeEvent.SetValueEvent(
                            this, 0, this.relationships, old));
        }
    }

    /**
     * Adds <code>listener</code> to the ViewUpdater instance stored in this class.
     *
     * @param listener the listener to add
     * @return <code>true</code> if the listener was successfully added, <code>false</code> if not
     * @see ViewUpdater
     * @uml.property name="updater"
     */
    public boolean addModelListener(ViewUpdater.ModelListener listener) {
        return updater.addListener(listener);
    }

    /**
     * Removes <code>listener</code> from the ViewUpdater instance stored in this class.
     *
     * @param listener the listener to remove
     * @return <code>true</code> if the listener was successfully removed, <code>false</code> if not
     * @see ViewUpdater
     * @uml.property name="updater"
     */
    public synchronized boolean removeModelListener(ViewUpdater.ModelListener listener) {
        return updater.removeListener(listener);
    }

    /**
     * Creates and returns a new BusinessRule for the caller. The newly created BusinessRule is created using the
     * default no-arg constructor for BusinessRule. The BusinessRule is not added to any of the Collections maintained
     * by this class by this method.
     *
     * @return the new BusinessRule instance
     */
    public BusinessRuleModel newBusinessRule() {
        return new BusinessRule();
    }

    /**
     * Creates and returns a new Attribute for the caller. The newly created Attribute is created using the default
     * no-arg constructor for Attribute. The Attribute is not added to any of the Collections maintained by this class
     * by this method.
     *
     * @return the new Attribute instance
     */
    public AttributeModel newAttribute() {
        return new Attribute();
    }

    /**
     * Creates and returns a new Entity for the caller. The newly created Entity is created using the default no-arg
     * constructor for Entity. The Entity is not added to any of the Collections maintained by this class by this
     * method.
     *
     * @return the new Entity instance
     */
    public EntityModel newEntity() {
        return new Entity();
    }

    /**
     * Creates and returns a new GeneralizationSpot for the caller. The newly created GeneralizationSpot is created
     * using the default no-arg constructor for GeneralizationSpot. The GeneralizationSpot is not added to any of the
     * Collections maintained by this class by this method.
     *
     * @return the new GeneralizationSpot instance
     */
    public GeneralizationSpotModel newGeneralizationSpot() {
        return new GeneralizationSpot();
    }

    /**
     * Creates and returns a new Relationship for the caller. The newly created Relationship is created using the
     * no-arg constructor for Relationship. The Relationship is not added to any of the Collections maintained by this
     * class by this method.
     *
     * @return the new Relationship instance
     */
    public RelationshipModel newRelationship() {
        return new Relationship();
    }

    /**
     * Creates and returns a new AttributeEdge for the caller. The newly created AttributeEdge is created using the
     * no-arg constructor for AttributeEdge. The AttributeEdge is not added to any of the Collections maintained by
     * this class, nor is it added to any of the nodes it is attached to.
     *
     * @return the new AttributeEdge instance.
     */
    public AttributeEdgeModel newAttributeEdge() {
        return new AttributeEdge();
    }

    /**
     * Creates and returns a new RelationshipEdge for the caller. The newly created RelationshipEdge is created using
     * the no-arg constructor for RelationshipEdge. The RelationshipEdge is not added to any of the Collections
     * maintained by this class, nor is it added to any of the nodes it is attached to.
     *
     * @return the new RelationshipEdge instance.
     */
    public RelationshipEdgeModel newRelationshipEdge() {
        return new RelationshipEdge();
    }

    /**
     * Creates and returns a new GeneralizationEdge for the caller. The newly created GeneralizationEdge is created
     * using the no-arg constructor for GeneralizationEdge. The GeneralizationEdge is not added to any of the
     * Collections maintained by this class, nor is it added to any of the nodes it is attached to.
     *
     * @return the new GeneralizationEdge instance
     */
    public GeneralizationEdgeModel newGeneralizationEdge() {
        return new GeneralizationEdge();
    }

    /**
     * Creates and returns a new SpecializationEdge for the caller. The newly created SpecializationEdge is created
     * using the no-arg constructor for SpecializationEdge. The SpecializationEdge is not added to any of the
     * Collections maintained by this class, nor is it added to any of the nodes it is attached to.
     *
     * @return the new SpecializationEdge instance
     */
    public SpecializationEdgeModel newSpecializationEdge() {
        return new SpecializationEdge();
    }

    /**
     * Adds <code>businessRule</code> to the Collection of BusinessRule instances maintained by this class. First,
     * it makes sure the BusinessRule does not already exist in this model. If the BusinessRule is successfully added
     * to this model, this is added as a ModelListener of the businessRule and ModelListeners are notified with a
     * DiagramChangeEvents.AddBusinessRule.
     *
     * @param businessRule the new business rule
     * @return <code>true</code> if the businessRule was successfully added, <code>false</code> if not
     */
    public boolean addBusinessRule(BusinessRuleModel businessRule) {
        Util.throwExceptionOnNull(businessRule, "businessRule");

        // The && short-circuits, so add runs only when contains is false; duplicates according to
        // equals are rejected. The cast requires the BusinessRule implementation. Unlike the other
        // add methods, no setDiagram call is made.
        boolean r = ((!businessRules.contains(businessRule)) &&
                        (businessRules.add((BusinessRule) businessRule)));
        if (r) {
            businessRule.addModelListener(this);
            updater.notifyListener(new DiagramChangeEvents.AddBusinessRule(
                            this, businessRule));
        }
        return r;
    }

    /**
     * Removes <code>businessRule</code> from the Collection of BusinessRules maintained by this class if it exists in
     * this diagram. Unless the removal fails, ModelListeners are notified with a
     * DiagramChangeEvents.RemoveBusinessRule.
     *
     * @param businessRule the business rule to remove
     * @return <code>true</code> unless the removal of a contained businessRule failed
     */
    public synchronized boolean removeBusinessRule(BusinessRuleModel businessRule) {
        Util.throwExceptionOnNull(businessRule, "businessRule");

        // A business rule that is not in the diagram leaves r true, so the call returns true and
        // RemoveBusinessRule still fires.
        boolean r = true;
        if (businessRules.contains(businessRule)) {
            r = businessRules.remove(businessRule);
        }

        if (r) {
            updater.notifyListener(new DiagramChangeEvents.RemoveBusinessRule(
                            this, businessRule));
        }
        return r;
    }

    /**
     * Adds <code>attribute</code> to the Collection of Attribute instances maintained by this class. First, it makes
     * sure neither the Attribute nor its AttributeEdge already exist in this model. If the Attribute is successfully
     * added, its AttributeEdge is added to this Diagram as well, both get this Diagram and this as a ModelListener,
     * and ModelListeners are notified with a DiagramChangeEvents.AddAttribute and a DiagramChangeEvents.AddEdge.
     *
     * @param attribute the new attribute
     * @return <code>true</code> if the attribute was successfully added, <code>false</code> if not
     */
    public boolean addAttribute(AttributeModel attribute) {
        Util.throwExceptionOnNull(attribute, "attribute");

        // Both contains checks run before either add, so a rejected attribute leaves both
        // collections unchanged. The attribute's edge must not already be in edges, even if the
        // attribute itself is new.
        boolean r = ((!attributes.contains(attribute)) && (!edges
                        .contains(attribute.getAttributeEdge()))
                        && (attributes.add((Attribute) attribute)) &&
                        (edges.add((AttributeEdge) attribute.getAttributeEdge())));

        if (r) {
            attribute.setDiagram(this);
            attribute.addModelListener(this);
            attribute.getAttributeEdge().setDiagram(this);
            attribute.getAttributeEdge().addModelListener(this);

            // AddAttribute is fired before AddEdge. The remove methods fire their events in the
            // opposite order.
            updater.notifyListener(new DiagramChangeEvents.AddAttribute(this,
                            attribute));
            updater.notifyListener(new DiagramChangeEvents.AddEdge(this,
                            attribute.getAttributeEdge()));
        }
        return r;
    }

    /**
     * Removes <code>attribute</code> from the Collection of Attribute instances maintained by this class. If the
     * Attribute exists in this diagram, the following occurs: - the AttributeEdge of <code>attribute</code> is
     * undocked from the node it is docked to, and the Edge is removed from the edges Collection in this class. - All
     * AttributeEdge instances docked to <code>attribute</code> are undocked using the Attribute.undock(...) method.
     * Unless a step fails, ModelListeners are notified with a DiagramChangeEvents.RemoveEdge and a
     * DiagramChangeEvents.RemoveAttribute.
     *
     * @param attribute the attribute to remove
     * @return <code>true</code> unless a step of removing a contained attribute failed
     */
    public synchronized boolean removeAttribute(AttributeModel attribute) {
        Util.throwExceptionOnNull(attribute, "attribute");

        boolean r = true;
        if (attributes.contains(attribute)) {
            EdgeModel edge = attribute.getAttributeEdge();
            // Only the end at index 1 of the attribute's own edge is undocked. Attribute edges
            // docked onto this attribute are undocked by the loop below.
            NodeModel node = edge.getNode(1);
            if (node != null) {
                r &= node.undock(edge);
            }
            Iterator<? extends AttributeEdgeModel> iter = attribute.getDockedAttributeEdges()
                            .iterator();
            while (iter.hasNext()) {
                r &= attribute.undock(iter.next());
            }
            // The right side of each &= is always evaluated, so every undock is attempted even
            // after one fails. Inside this expression, && does short-circuit: if removing the
            // attribute fails, its edge is not removed from edges.
            r &= (attributes.remove(attribute) && edges.remove(attribute
                            .getAttributeEdge()));
        }

        // If any step returned false, no event is fired, but the steps that succeeded are not
        // rolled back. An attribute not in the diagram leaves r true, so both remove events still
        // fire.
        if (r) {
            updater.notifyListener(new DiagramChangeEvents.RemoveEdge(this,
                            attribute.getAttributeEdge()));
            updater.notifyListener(new DiagramChangeEvents.RemoveAttribute(this,
                            attribute));
        }
        return r;
    }

    /**
     * Adds <code>edge</code> to this Diagram. If the parameter object is an AttributeEdge or a GeneralizationEdge,
     * then its Attribute or GeneralizationSpot respectively is passed to the corresponding method. If the parameter
     * object is a SpecializationEdge or a RelationshipEdge, then the object is added to the edges Collection, gets
     * this Diagram and this as a ModelListener, and ModelListeners are notified with a DiagramChangeEvents.AddEdge.
     *
     * @param edge the edge to add
     * @return <code>true</code> if the edge was successfully added <code>false</code> if not
     */
    public boolean addEdge(EdgeModel edge) {
        Util.throwExceptionOnNull(edge, "edge");

        boolean r = false;
        // Attribute and generalization edges are never added on their own. The owning node is
        // added with its edge, and its result is returned.
        if (edge instanceof AttributeEdge) {
            return addAttribute(((AttributeEdge) edge).getAttribute());
        } else if (edge instanceof GeneralizationEdge) {
            return addGeneralizationSpot(((GeneralizationEdge) edge)
                            .getGeneralizationSpot());
        } else if (edge instanceof SpecializationEdge) {
            r = ((!edges.contains(edge)) && (edges.add((Edge) edge)));
        } else if (edge instanceof RelationshipEdge) {
            r = ((!edges.contains(edge)) && edges.add((Edge) edge));
        }

        // Edge types other than the four handled above leave r false, so nothing is added and no
        // event fires.
        if (r) {
            edge.setDiagram(this);
            edge.addModelListener(this);
            updater.notifyListener(new DiagramChangeEvents.AddEdge(this, edge));
        }
        return r;
    }

    /**
     * Removes <code>edge</code> from the diagram. If the object is an AttributeEdge or a GeneralizationEdge, then its
     * owning Attribute or GeneralizationSpot respectively is removed. If the parameter Edge is a SpecializationEdge or
     * a RelationshipEdge in this diagram, then the nodes on both ends undock the Edge and the Edge is removed from the
     * edges Collection maintained in this class. Unless a step fails, ModelListeners are notified with a
     * DiagramChangeEvents.RemoveEdge.
     *
     * @param edge the edge to remove
     * @return <code>true</code> unless a step of the removal failed
     */
    public synchronized boolean removeEdge(EdgeModel edge) {
        Util.throwExceptionOnNull(edge, "edge");

        // r starts true, so an edge that is not in the diagram, or of an unhandled type, still
        // returns true and fires RemoveEdge.
        boolean r = true;
        // Removing an attribute or generalization edge removes its owning node as well, along with
        // everything removeAttribute or removeGeneralizationSpot undocks.
        if (edge instanceof AttributeEdge) {
            return removeAttribute(((AttributeEdge) edge).getAttribute());
        } else if (edge instanceof GeneralizationEdge) {
            return removeGeneralizationSpot(((GeneralizationEdge) edge)
                            .getGeneralizationSpot());
        } else if (edge instanceof SpecializationEdge) {
            // Both ends are undocked, skipping a null end. Every undock runs even if an earlier
            // one fails, because &= evaluates its right side.
            if (edges.contains(edge)) {
                NodeModel node = edge.getNode(0);
                if (node != null) {
                    r &= node.undock(edge);
                }
                node = edge.getNode(1);
                if (node != null) {
                    r &= node.undock(edge);
                }
                r &= edges.remove(edge);
            }
        } else if (edge instanceof RelationshipEdge) {
            if (edges.contains(edge)) {
                NodeModel node = edge.getNode(0);
                if (node != null) {
                    r &= node.undock(edge);
                }
                node = edge.getNode(1);
                if (node != null) {
                    r &= node.undock(edge);
                }
                r &= edges.remove(edge);
            }
        }

        if (r) {
            updater.notifyListener(new DiagramChangeEvents.RemoveEdge(this,
                            edge));
        }
        return r;
    }

    /**
     * Adds <code>entity</code> to the Diagram if it is not already in the Diagram. The added Entity's diagram is set
     * using the Entity.setDiagram(...) method and this is added as a ModelListener of <code>entity</code>.
     * ModelListeners are notified with a DiagramChangeEvents.AddEntity if <code>entity</code> is added.
     *
     * @param entity the entity to add
     * @return <code>true</code> if the entity was added successfully <code>false</code> if not
     */
    public boolean addEntity(EntityModel entity) {
        Util.throwExceptionOnNull(entity, "entity");

        boolean r = ((!entities.contains(entity)) && entities.add((Entity) entity));
        if (r) {
            entity.setDiagram(this);
            entity.addModelListener(this);
            updater.notifyListener(new DiagramChangeEvents.AddEntity(this, entity));
        }
        return r;
    }

    /**
     * Removes <code>entity</code> from the Diagram. If the Entity is in the Diagram, all the attribute,
     * generalization, relationship and specialization edges docked to <code>entity</code> are undocked and the Entity
     * is removed. Unless a step fails, ModelListeners are notified with a DiagramChangeEvents.RemoveEntity.
     *
     * @param entity entity the entity to remove
     * @return <code>true</code> unless a step of removing a contained entity failed
     */
    public synchronized boolean removeEntity(EntityModel entity) {
        Util.throwExceptionOnNull(entity, "entity");

        boolean r = true;
        if (entities.contains(entity)) {
            // Four edge kinds are undocked from the entity. The undocked edges stay in the
            // diagram's edges collection; only the entity is removed here.
            Iterator<? extends EdgeModel> iter = entity.getAttributeEdges()
                            .iterator();
            while (iter.hasNext()) {
                r &= entity.undock(iter.next());
            }
            iter = entity.getGeneralizationEdges().iterator();
            while (iter.hasNext()) {
                r &= entity.undock(iter.next());
            }
            iter = entity.getRelationshipEdges().iterator();
            while (iter.hasNext()) {
                r &= entity.undock(iter.next());
            }
            iter = entity.getSpecializationEdges().iterator();
            while (iter.hasNext()) {
                r &= entity.undock(iter.next());
            }
            r &= entities.remove(entity);
        }

        if (r) {
            updater.notifyListener(new DiagramChangeEvents.RemoveEntity(this,
                            entity));
        }
        return r;
    }

    /**
     * Adds <code>generalizationSpot</code> to this Diagram. If the GeneralizationSpot is not in this Diagram and the
     * GeneralizationEdge docked to it is not already in this Diagram, both are added. The GeneralizationSpot's Diagram
     * and its GeneralizationEdge's Diagram are set using the setDiagram(...) method. This class is added as a
     * ModelListener to both the GeneralizationSpot and its GeneralizationEdge. ModelListeners are notified with a
     * DiagramChangeEvents.AddGeneralizationSpot and a DiagramChangeEvents.AddEdge.
     *
     * @param generalizationSpot the generalization spot to add
     * @return <code>true</code> if the generalizationSpot was added successfully, <code>false</code> if not
     */
    public boolean addGeneralizationSpot(GeneralizationSpotModel generalizationSpot) {
        Util.throwExceptionOnNull(generalizationSpot, "generalizationSpot");

        // Same pattern as addAttribute: both contains checks come before either add, so a
        // rejection changes nothing.
        boolean r = (!generalizationSpots.contains(generalizationSpot))
                        && (!edges.contains(generalizationSpot
                        .getGeneralizationEdge()))
                        && (generalizationSpots.add((GeneralizationSpot) generalizationSpot))
                        && (edges.add((Edge) generalizationSpot.getGeneralizationEdge()));

        if (r) {
            generalizationSpot.setDiagram(this);
            generalizationSpot.addModelListener(this);
            generalizationSpot.getGeneralizationEdge().setDiagram(this);
            generalizationSpot.getGeneralizationEdge().addModelListener(this);

            updater.notifyListener(new DiagramChangeEvents.AddGeneralizationSpot(
                            this, generalizationSpot));
            updater.notifyListener(new DiagramChangeEvents.AddEdge(this,
                            generalizationSpot.getGeneralizationEdge()));
        }
        return r;
    }

    /**
     * Removes <code>generalizationSpot</code> from the Diagram. If the GeneralizationSpot is in the Diagram, its
     * GeneralizationEdge is undocked from the node it is docked to, all the SpecializationEdge instances docked to the
     * GeneralizationSpot are undocked, and the GeneralizationSpot and its GeneralizationEdge are removed from the
     * Diagram. Unless a step fails, ModelListeners are notified with a DiagramChangeEvents.RemoveGeneralizationSpot
     * and a DiagramChangeEvents.RemoveEdge.
     *
     * @param generalizationSpot the generalization spot to remove
     * @return <code>true</code> unless a step of removing a contained generalizationSpot failed
     */
    public synchronized boolean removeGeneralizationSpot(GeneralizationSpotModel generalizationSpot) {
        Util.throwExceptionOnNull(generalizationSpot, "generalizationSpot");

        boolean r = true;
        if (generalizationSpots.contains(generalizationSpot)) {
            EdgeModel edge = generalizationSpot.getGeneralizationEdge();
            // Only the end at index 1 of the generalization edge is undocked here. The
            // specialization edges docked on the spot are handled by the loop below.
            NodeModel node = edge.getNode(1);
            if (node != null) {
                r &= node.undock(edge);
            }
            Iterator<? extends EdgeModel> iter = generalizationSpot
                            .getSpecializationEdges().iterator();
            while (iter.hasNext()) {
                r &= generalizationSpot.undock(iter.next());
            }
            r &= (generalizationSpots.remove(generalizationSpot) && edges
                            .remove(generalizationSpot.getGeneralizationEdge()));
        }

        if (r) {
            // The spot event is fired before the edge event, unlike removeAttribute, which fires
            // RemoveEdge first.
            updater.notifyListener(new DiagramChangeEvents.RemoveGeneralizationSpot(
                            this, generalizationSpot));
            updater.notifyListener(new DiagramChangeEvents.RemoveEdge(this,
                            generalizationSpot.getGeneralizationEdge()));
        }
        return r;
    }

    /**
     * Adds <code>relationship</code> to this diagram if it is not already in the Diagram. The Relationship is added to
     * the relationships Collection maintained by this class and the Relationship's Diagram is set to this using the
     * Relationship.setDiagram(...) method. This class is also added as a ModelListener of the Relationship.
     * ModelListeners are notified with a DiagramChangeEvents.AddRelationship if the Relationship is added.
     *
     * @param relationship the relationship to add
     * @return <code>true</code> if the relationship was successfully added, <code>false</code> if not
     */
    public boolean addRelationship(RelationshipModel relationship) {
        Util.throwExceptionOnNull(relationship, "relationship");

        boolean r = ((!relationships.contains(relationship)) && relationships
                        .add((Relationship) relationship));
        if (r) {
            relationship.setDiagram(this);
            relationship.addModelListener(this);
            updater.notifyListener(new DiagramChangeEvents.AddRelationship(this,
                            relationship));
        }
        return r;
    }

    /**
     * Removes <code>relationship</code> from this diagram. If the relationship is in the diagram, all the
     * AttributeEdge and RelationshipEdge instances docked to <code>relationship</code> are undocked from it and
     * <code>relationship</code> is removed from the Diagram's relationships Collection. Unless a step fails,
     * ModelListeners are notified with a DiagramChangeEvents.RemoveRelationship.
     *
     * @param relationship the relationship to remove
     * @return <code>true</code> unless a step of removing a contained Relationship failed
     */
    public synchronized boolean removeRelationship(RelationshipModel relationship) {
        Util.throwExceptionOnNull(relationship, "relationship");

        boolean r = true;
        if (relationships.contains(relationship)) {
            // Only attribute and relationship edges are undocked from a relationship. The undocked
            // edges remain in the edges collection.
            Iterator<? extends EdgeModel> iter = relationship.getAttributeEdges()
                            .iterator();
            while (iter.hasNext()) {
                r &= relationship.undock(iter.next());
            }
            iter = relationship.getRelationshipEdges().iterator();
            while (iter.hasNext()) {
                r &= relationship.undock(iter.next());
            }
            r &= relationships.remove(relationship);
        }

        if (r) {
            updater.notifyListener(new DiagramChangeEvents.RemoveRelationship(
                            this, relationship));
        }
        return r;
    }

    /**
     * Adds any type of Component to this Diagram. If the parameter Component is not an Attribute, Edge, Entity,
     * GeneralizationSpot or Relationship, then <code>false</code> is returned. Otherwise the appropriate add method of
     * this Diagram is called.
     *
     * @param component the component to add
     * @return <code>true</code> if the Component was add successfully, <code>false</code> if not
     */
    public boolean addComponent(ComponentModel component) {
        Util.throwExceptionOnNull(component, "component");

        if (component instanceof Attribute) {
            return addAttribute((Attribute) component);
        }
        // A single Edge check covers every edge subtype, because addEdge dispatches on the
        // concrete type. An unknown component type returns false without any event.
        if (component instanceof Edge) {
            return addEdge((Edge) component);
        }
        if (component instanceof Entity) {
            return addEntity((Entity) component);
        }
        if (component instanceof GeneralizationSpot) {
            return addGeneralizationSpot((GeneralizationSpot) component);
        }
        if (component instanceof Relationship) {
            return addRelationship((Relationship) component);
        }
        return false;
    }

    /**
     * Removes any type of Component from this Diagram. If the parameter object is not an Attribute, an Edge, an
     * Entity, a GeneralizationSpot or a Relationship, then <code>false</code> is returned. Otherwise the appropriate
     * remove method of this Diagram is called.
     *
     * @param component the component to remove
     * @return <code>true</code> if the Component was successfully removed, <code>false</code> if not
     */
    public synchronized boolean removeComponent(ComponentModel component) {
        Util.throwExceptionOnNull(component, "component");

        if (component instanceof Attribute) {
            return removeAttribute((Attribute) component);
        }
        // removeEdge is entered with this lock already held. Java monitors are reentrant, so the
        // nested synchronized call does not block.
        if (component instanceof Edge) {
            return removeEdge((Edge) component);
        }
        if (component instanceof Entity) {
            return removeEntity((Entity) component);
        }
        if (component instanceof GeneralizationSpot) {
            return removeGeneralizationSpot((GeneralizationSpot) component);
        }
        if (component instanceof Relationship) {
            return removeRelationship((Relationship) component);
        }
        return false;
    }

    /**
     * First, a test is done to see if <code>name</code> is reserved by an Entity or Relationship in the diagram. If
     * the name is not reserved, then the <code>name</code> is returned as it was passed in. If the name is reserved,
     * then names with a _[number] suffix are tested until one is found that is not reserved. That name is returned.
     *
     * @param name the name to be tested
     * @return the unique, non-null name
     */
    public String getNextName(String name) {
        Util.throwExceptionOnNull(name, "name");

        if (!isNameReserved(name)) {
            return name;
        }
        // Suffixes start at 0 and are always appended to the name as passed in, not to an earlier
        // candidate. For example, if "Order" and "Order_0" are reserved, the result is "Order_1",
        // not "Order_0_0". Each probe scans every entity and relationship again.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (!isNameReserved(name + "_" + i)) {
                name = name + "_" + i;
                break;
            }
        }
        return name;
    }

    /**
     * Tests to see if <code>name</code> is currently reserved in this Diagram. This name is reserved if and only if an
     * Entity or Relationship is named <code>name</code>. Entities are searched before Relationships.
     *
     * @param name the name to test for reservation
     * @return <code>true</code> if the name is reserved, <code>false</code> if not
     */
    public boolean isNameReserved(String name) {
        Util.throwExceptionOnNull(name, "name");

        Iterator<Entity> eIter = entities.iterator();
        while (eIter.hasNext()) {
            // Every entity and relationship must have a non-null name, or this throws
            // NullPointerException. The match is exact and case-sensitive; attributes and
            // generalization spots never reserve a name.
            if (eIter.next().getName().equals(name)) {
                return true;
            }
        }
        Iterator<Relationship> rIter = relationships.iterator();
        while (rIter.hasNext()) {
            if (rIter.next().getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * We are listening to all the objects in the Diagram. Each time the underlying model changes, we get a
     * notification, which is passed on unchanged to any other listeners attached to this Diagram.
     *
     * @param mce the event which has been fired.
     */
    public void modelChanged(ViewUpdater.ModelChangeEvent mce) {
        // Every component added or set through this diagram has this as a listener. Their events
        // are forwarded unchanged, so a view listening to the diagram receives component changes
        // too.
        updater.notifyListener(mce);
    }

    /**
     * Collects the errors reported by all entities, relationships, attributes, generalization spots and edges of this
     * Diagram and stores them as the last errors. For more comments on the error code format
     * {@see ModelError#getCode()}.
     * 
     * @see DiagramModel#check()
     * @uml.property name="lastErrors"
     */
    public Collection<? extends ModelError> check() {
        // Errors are collected in the order entities, relationships, attributes, generalization
        // spots, edges.
        ArrayList<ModelError> errors = new ArrayList<ModelError>();

        Iterator<? extends EntityModel> i1 = entities.iterator();
        while (i1.hasNext()) {
            EntityModel model = i1.next();
            errors.addAll(model.check());
        }

        Iterator<? extends RelationshipModel> i2 = relationships.iterator();
        while (i2.hasNext()) {
            RelationshipModel model = i2.next();
            errors.addAll(model.check());
        }

        Iterator<? extends AttributeModel> i3 = attributes.iterator();
        while (i3.hasNext()) {
            AttributeModel model = i3.next();
            errors.addAll(model.check());
        }

        Iterator<? extends GeneralizationSpotModel> i4 = generalizationSpots.iterator();
        while (i4.hasNext()) {
            GeneralizationSpotModel model = i4.next();
            errors.addAll(model.check());
        }

        Iterator<? extends EdgeModel> i5 = edges.iterator();
        while (i5.hasNext()) {
            EdgeModel model = i5.next();
            errors.addAll(model.check());
        }

        // The list returned is the same object stored as lastErrors, so a caller's changes to it
        // appear in getLastErrors.
        lastErrors = errors;
        return errors;
    }

    /**
     * Returns any errors found by the most recent call to {@see Diagram#check()}
     * 
     * @return the list of errors previously built by the check.
     * @uml.property name="lastErrors"
     */
    public ArrayList<? extends ModelError> getLastErrors() {
        // The stored list itself is returned, not a copy. Before the first check it is the empty
        // list from the field initializer.
        return lastErrors;
    }

    /**
     * Custom deserialization is needed because the updater is transient. Without rebuilding it
     * here, a deserialized Diagram would hold a null updater, and every setter, add and remove
     * method would throw a NullPointerException. Listeners registered before serialization are not
     * restored; the new updater starts with none.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The updater must be created after defaultReadObject, because the fields it serves are
        // filled in by that call.
        updater = new ViewUpdater(this);
    }
}

package er.model;

import er.util.ViewUpdater;

import java.io.Serializable;
import java.util.Collection;

/**
 * The model for a diagram. For a diagram there is a given starting scale size.
 * 
 * @invar Model respects the model invariants: Each model has a non empty list with components and is not valid as long as
 *        component.isValid is false for one component.
 * @invar A complete diagram can be created using the methods of the model.
 * @invar All changes of properties fires an event, so that views can see the changes.
 * @invar There can be navigated through the diagram by using Nodes and Edges.
 */
public interface DiagramModel extends ViewUpdater.ChangableModel, ModelChecker, Serializable {

    /**
     * Gets a copy of this diagram. The copy has the same content as this diagram but can be changed without changing this
     * diagram.
     * 
     * @return A copy of this diagram. The copy has the same content as this diagram but can be changed without changing
     *         this diagram.
     */
    DiagramModel copy();

    /**
     * Gets the value of description.
     * 
     * @returns The value of description.
     * 
     * @post Return the value of description or "" if description is <code>null</code>.
     */
    String getDescription();

    /**
     * Gets the value of font size in the diagram.
     * 
     * @returns The value of font size.
     * 
     * @post Returns the value of fontSize.
     */
    int getFontSize();

    /**
     * Gets the value of name.
     * 
     * @return The value of name.
     * 
     * @post Returns the value of name or "" if name is <code>null</code>.
     */
    String getName();

    /**
     * Gets the value of the scale size this model.
     * 
     * @return The value of the scale size of this model.
     * 
     * @post Return the value of scaleSize.
     */
    int getScaleSize();

    /**
     * Gets the value of the businessRules in this model.
     * 
     * @return The value of the businessRules of this model.
     * 
     * @post Returns businessRules.
     */
    Collection<? extends BusinessRuleModel> getBusinessRules();

    /**
     * Gets all simple attributes in this model. The attributes are sorted by there ids.
     * 
     * @return The simple attributes in this model.
     * 
     * @post Return all simple Attributes in attributes in this model.
     */
    Collection<? extends AttributeModel> getAttributes();

    /**
     * Gets all entities in this model. The entities are sorted by there ids.
     * 
     * @return The entities in this model.
     */
    Collection<? extends EntityModel> getEntities();

    /**
     * Gets the value of the generalization for a specialization in this model.
     * 
     * @return The value of the generalization in this model.
     * 
     * @post Returns generalizations.
     */
    Collection<? extends GeneralizationSpotModel> getGeneralizationSpots();

    /**
     * Gets the value of the relationships in this model.
     * 
     * @return The value of the relationships in this model.
     * 
     * @post Returns relationships.
     */
    Collection<? extends RelationshipModel> getRelationships();

    /**
     * Gets all nodes in this model.
     * 
     * @return The nodes in this model.
     * 
     * @post Return all nodes in this model.
     */
    Collection<? extends NodeModel> getNodes();

    /**
     * Gets the value of the attribute edges in this model.
     * 
     * @return The value of the attribute edges in this model.
     * 
     * @post Returns attribute edges.
     */
    Collection<? extends AttributeEdgeModel> getAttributeEdges();

    /**
     * Gets the value of the relationship edges in this model.
     * 
     * @return The value of the relationship edges in this model.
     * 
     * @post Returns relationship edges.
     */
    Collection<? extends RelationshipEdgeModel> getRelationshipEdges();

    /**
     * Gets the value of the generalization edges in this model.
     * 
     * @return The value of the generalization edges in this model.
     * 
     * @post Returns generalization edges.
     */
    Collection<? extends GeneralizationEdgeModel> getGeneralizationEdges();

    /**
     * Gets the value of the specialization edges in this model.
     * 
     * @return The value of the specialization edges in this model.
     * 
     * @post Returns specialization edges.
     */
    Collection<? extends SpecializationEdgeModel> getSpecializationEdges();

    /**
     * Gets all edges in this model.
     * 
     * @return The edges in this model.
     * 
     * @post Return all attribute, relationship, generalization and specialization edges in this model.
     */
    Collection<? extends EdgeModel> getEdges();

    /**
     * Sets the value of description.
     * 
     * @param description The new value of description.
     * 
     * @post Value of description is description.
     */
    void setDescription( String description );

    /**
     * Sets the value of name.
     * 
     * @param name The new value of name.
     * 
     * @post Value of name is name.
     */
    void setName( String name );

    /**
     * Sets the value of the scale size of this diagram.
     * 
     * @param scaleSize The new value of the scale size.
     * 
     * @post Value of scaleSize is scaleSize.
     */
    void setScaleSize( int scaleSize );

    /**
     * Sets the value of the id of this model, generates a new BusinessRule with a new id and returns this businessRule.
     * This new BusinessRule is not yet part of the diagram.
     * 
     * @return The new BusinessRule.
     * 
     * @post Value of the id is increased by one, and a new BusinessRule is created. This new BusinessRule is returned.
     */
    BusinessRuleModel newBusinessRule();

    /**
     * Sets the value of the id of this model, generates a new Attribute with a new id and returns this attribute. This
     * new Attribute is not yet part of the diagram.
     * 
     * @return The new Attribute.
     * 
     * @post Value of the id is increased by one, and a new Attribute is created. This new Atribute is returned.
     */
    AttributeModel newAttribute();

    /**
     * Sets the value of the id of this model, generates a new Entity with a new id and returns this Entity. This new
     * Entity is not yet part of the diagram.
     * 
     * @return The new Entity.
     * 
     * @post Value of the id is increased by one, and a new Entity is created. This new Entity is returned.
     */
    EntityModel newEntity();

    /**
     * Sets the value of the id of this model, generates a new GeneralizationSpot with a new id and returns this
     * generalizationSpot. This new GeneralizationSpot is not yet part of the diagram.
     * 
     * @return The new GeneralizationSpot.
     * 
     * @post Value of the id is increased by one, and a new GeneralizationSpot is created. This new GeneralizationSpot is
     *       returned.
     */
    GeneralizationSpotModel newGeneralizationSpot();

    /**
     * Sets the value of the id of this model, generates a new Relationship with a new id and returns this Relationship.
     * This new Relationship is not yet part of the diagram.
     * 
     * @return The new Relationship.
     * 
     * @post Value of the id is increased by one, and a new Relationship is created. This new Relationship is returned.
     */
    RelationshipModel newRelationship();

    /**
     * Creates a new AttributeEdgeModel.
     * 
     * @return The new AttributeEdgeModel.
     * 
     * @post A new AttributeEdgeModel is created. This new AttributeEdgeModel is returned.
     */
    AttributeEdgeModel newAttributeEdge();

    /**
     * Creates a new RelationshipEdgeModel.
     * 
     * @return The new RelationshipEdgeModel.
     * 
     * @post A new RelationshipEdgeModel is created. This new RelationshipEdgeModel is returned.
     */
    RelationshipEdgeModel newRelationshipEdge();

    /**
     * Creates a new GeneralizationEdgeModel.
     * 
     * @return The new GeneralizationEdgeModel.
     * 
     * @post A new GeneralizationEdgeModel is created. This new GeneralizationEdgeModel is returned.
     */
    GeneralizationEdgeModel newGeneralizationEdge();

    /**
     * Creates a new SpecializationEdgeModel.
     * 
     * @return The new SpecializationEdgeModel.
     * 
     * @post A new SpecializationEdgeModel is created. This new SpecializationEdgeModel is returned.
     */
    SpecializationEdgeModel newSpecializationEdge();

    /**
     * Adds a businessRule to the businessRules of this model. If the ER_MODEL_BUSINESS_RULES_OPTION property is not set to
     * true, then it does nothing. If businessRule is already in businessRules neither will be added to businessRules nor
     * to components.
     * 
     * @param businessRule The BusinessRule which should be added.
     * 
     * @return true is the attribute could be added, false if not
     * 
     * @requires businessRule != null
     * 
     * @post Add the businessRule to businessRules if it is not already in businessRules.
     */
    boolean addBusinessRule( BusinessRuleModel businessRule );

    /**
     * Removes a businessRule from the businessRules of this model. If this businessRule is not in the list it does
     * nothing.
     * 
     * @param businessRule The businessRule which should be removed.
     * 
     * @return true is the attribute could be removed, false if not
     * 
     * @requires businessRule != null
     * 
     * @post Remove the businessRule from businessRules if it is in businessRules.
     */
    boolean removeBusinessRule( BusinessRuleModel businessRule );

    /**
     * Adds an attribute to the attributes of this model. If the ER_MODEL_ATTRIBUTES_OPTION property is not set to true,
     * then it does nothing. If attribute is already in attributes neither will be added to attributes nor to components.
     * 
     * @param attribute The Attribute which should be added.
     * 
     * @return true is the attribute could be added, false if not
     * 
     * @requires attribute != null
     * 
     * @post Add the attribute to attributes if it is not already in attributes. Add attribute to components if it is not
     *       already in components.
     */
    boolean addAttribute( AttributeModel attribute );

    /**
     * Removes an attribute from the attributes of this model. If this attribute is not in the list it does nothing. If the
     * attribute is contained in the list components, it is removed from components.
     * 
     * @param attribute The attribute which should be removed.
     * 
     * @return true is the attribute could be removed, false if not
     * 
     * @requires attribute != null
     * 
     * @post Remove the attribute from attributes if it is in attributes. Remove the attribute and all edges except two
     *       formerly docked at this attribute from components if it is in components.
     */
    boolean removeAttribute( AttributeModel attribute );

    /**
     * Adds an edge to the edges of this model. If edge is already in edges neither will be added to edges nor to
     * components.
     * 
     * @param edge The Anchored edge which should be added.
     * 
     * @return true is the relationship could be added, false if not
     * 
     * @requires edge!=null
     * 
     * @post Add the edge to edges if it is not already in edges. Add edge to components if it is not already in
     *       components.
     */
    boolean addEdge( EdgeModel edge );

    /**
     * Removes an edge from the edges and components of this model. If the edge is not in the list components it does
     * nothing.
     * 
     * @param edge The edge which should be removed or null if nothing should be removed but components updated.
     * 
     * @return true is the edge could be removed, false if not
     * 
     * @post Remove the edge from components if it is in components. If necessary remove subEntity from the list of
     *       subEntities in the superEntity and superEntity from subEntity of the subEntities. Remove the edge from edges if
     *       it is in edges.
     */
    boolean removeEdge( EdgeModel edge );

    /**
     * Adds an entity to the entities of this model. If entity is already in entities neither will be added to entities nor
     * to components.
     * 
     * @param entity The entity which should be added.
     * 
     * @return true is the entity could be added, false if not
     * 
     * @requires entity!=null
     * 
     * @post Add the entity to entities if it is not already in entities. Add entity to components if it is not already in
     *       components.
     */
    boolean addEntity( EntityModel entity );

    /**
     * Removes an entity from the entities of this model. If this entity is not in the list it does nothing. If the entity
     * is contained in the list components, it is removed from components.
     * 
     * @param entity The entity which should be removed.
     * 
     * @return true is the entity could be removed, false if not
     * 
     * @requires entity!=null
     * 
     * @post Remove the entity from entities if it is in entities. Remove the entity from components if it is in
     *       components.
     */
    boolean removeEntity( EntityModel entity );

    /**
     * Adds a generalizationSpot to the generalizationSpots of this model. If generalizationSpot is already in
     * generalizationSpots neither will be added to generalizationSpots nor to components.
     * 
     * @param generalizationSpot The GeneralizationSpot which should be added.
     * 
     * @return true is the generalizationSpot could be added, false if not
     * 
     * @requires generalizationSpot!=null
     * 
     * @post Add the generalizationSpot to generalizationSpots if it is not already in generalizationSpots. Add the
     *       generalizationSpot to components if it is not already in components.
     */
    boolean addGeneralizationSpot( GeneralizationSpotModel generalizationSpot );

    /**
     * Removes a generalizationSpot from the generalizationSpots of this model. If this generalizationSpot is not in the
     * list, nothing happens.
     * 
     * @param generalizationSpot The generalizationSpot which should be removed.
     * 
     * @return true is the generalizationSpot could be removed, false if not
     * 
     * @requires generalizationSpot != null
     * 
     * @post Remove the generalizationSpot from generalizationSpots if it is in generalizationSpots. Remove the
     *       generalizationSpot and the generalizationEdge from components if it is in components. The generalizationEdge
     *       is removed from components but not from edges.
     */
    boolean removeGeneralizationSpot( GeneralizationSpotModel generalizationSpot );

    /**
     * Adds a relationship to the relationships of this model. If relationship is already in relationships neither will be
     * added to relationships nor to components.
     * 
     * @param relationship The relationship which should be added.
     * 
     * @return true is the relationship could be added, false if not
     * 
     * @requires relationship!=null
     * 
     * @post Add relationship to relationships if it is not already in relationship. Add the relationship to components if
     *       it is not already in components.
     */
    boolean addRelationship( RelationshipModel relationship );

    /**
     * Removes a relationship from the relationships of this model. If this relationship is not in the list it does
     * nothing. If the relationship is contained in the list components, it is removed from components.
     * 
     * @param relationship The relationship which should be removed.
     * 
     * @return true is the relationship could be removed, false if not
     * 
     * @requires relationship!=null
     * 
     * @post Remove the relationship from relationships if it is in relationships. This relationships is removed from
     *       components if it is in components.
     */
    boolean removeRelationship( RelationshipModel relationship );

    /**
     * Adds a component to the components of this model. If component is already in components it does nothing. If
     * component is a relationship, entity, attribute or businessRule, it is added to the relationships/entities.. list if
     * it is a subtype of it and this does not already contain it. If component is a edge. If there are not two edges
     * between two entities at most with cardinality ONE the component is removed again. Else the startComponent is added
     * with an AttributeEdge to the subAttributes or a RelationshipEdge to outEdges of the anchored entity or relationship
     * of the edge. If the edge is a GeneralizationEdgeModel or a SpecializationEdgeModel, it is not allowed to
     * contradict with the specialization.
     * 
     * @param component The new component.
     * 
     * @return true is the component could be added, false if not
     * 
     * @requires component!=null
     * 
     * @post If component is not in components: Add component to components if it is not already in components. If
     *       component is of type relationship, entity, attribute or businessRule, it is added to the relationships,
     *       entities, attribute or businessRules and generalizationSpots list if it is of a subtype and it is not already
     *       in it. If component is of type edge: If the component is of class AttributeEdgeModel, it is made sure, that
     *       neither the startSide or the endSide of these edges is equals to the startSide of another AttributeEdgeModel
     *       between the same Entity/Relationship and this Attribute. Because only one attributeEdge can be stored. If the
     *       edge is of type RelationshipEdge, it is made sure, that there are tow edges between two entities at most with
     *       cardinality ONE.<br>
     *       If the startComponent and the endComponent were given by the already part of the components, the component is
     *       added here in the case of AttributeEdgeModel as subAttribute to its modelParent and the component is added
     *       here in the case of RelationshipEdgeModel as outEdge to startComponent. <br>
     *       If the startComponent and the endComponent were not part of components, the anchors of component reads the new
     *       adding values from these components.<br>
     *       If component is still not in components: If the edge is a generalizationEdge and the generalizationSpot is
     *       already contained in this component, the specialization is added also to the components. Add component to
     *       edges if it is not already in edges. The contradiction is only possible of two specialization to a
     *       generalizationSpot, because what can be generated by the diagram is not checked.
     */
    boolean addComponent( ComponentModel component );

    /**
     * Removes a component from the components of this model. If this component is not in this list this method does
     * nothing. If component is a node, the outEdges are deleted from the list of edges, too.
     * 
     * @param component The component which should be removed from the components of this diagramModel.
     * 
     * @return true is the component could be removed, false if not
     * 
     * @requires component!=null
     * 
     * @post Remove component and if it is a node delete its outEdges, too. Only the edges are removed outEdges is meant
     *       here, not the edges with same position. Delete the component from markedComponents if it is contained by this
     *       list. If necessary remove subEntity from the list of subEntities in the superEntity and superEntity from
     *       subEntity of the subEntities. If a component consisted of generalizationEdge and the specialization was put
     *       automatically into components, the specialization is also removed to be able to add agine the generalizationEdge
     *       and specialization. If the component is in additionalComponents, it is removed also from there.
     */
    boolean removeComponent( ComponentModel component );

    /**
     * Gets the next name for a component which consists of the base and the number behind.
     * 
     * @param base The name without number at the end.
     * 
     * @return The base, if it is not used, else a <code>String</code> which consists of the base and a number.
     * 
     * @vpre If !isNameReserved(base), base is returned.
     * 
     * @post Returns <code>base</code>, if <code>base</code> is free. Else generate the smallest free <code>i</code>
     *       (starting with <code>i=1</code>) so that <code>base + "_" + i</code> is in one of the three ways free and
     *       return it.
     */
    String getNextName( final String base );

    /**
     * Checks is the parameter name is reserved in the scope of this diagram. There are two ways to reserve a name: be a
     * name of a part of the diagram, or be marked as reserved. The first kind of reservations can be found
     * automatically, the second kind by calling a method of the implementing class.
     * 
     * @param name The name which should be checked.
     * 
     * @return true, if name is reserved, false else.
     * 
     * @post Return true if name is reserved and false if not.
     */
    boolean isNameReserved( final String name );

}

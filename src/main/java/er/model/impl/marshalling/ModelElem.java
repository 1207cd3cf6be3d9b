/*
 * Serializes the semantic content of a diagram as a model element. Its children are nodes,
 * generalizations and business rules, plus node descriptions stored as description business rules.
 * Writing walks the diagram's collections in a fixed order. Reading rebuilds each kind into fresh
 * collections and only then hands them to the diagram.
 */
package er.model.impl.marshalling;

import er.model.BusinessRuleModel;
import er.model.Generalization;
import er.model.impl.Attribute;
import er.model.impl.BusinessRule;
import er.model.impl.DescribableNode;
import er.model.impl.Diagram;
import er.model.impl.Entity;
import er.model.impl.GeneralizationSpot;
import er.model.impl.Relationship;
import er.model.impl.SpecializationEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The semantic part of a diagram: its nodes, generalizations and business rules.
 */
class ModelElem extends Elem<Diagram> {
	public ModelElem(){
		super("model");
	}

	public ModelElem marshal(Diagram diagram, IDMap map) {
		for (Entity entity : diagram.getEntities())
			addContent(new EntityElem().marshal(entity, map));
		for (Relationship relationship : diagram.getRelationships())
			addContent(new RelationshipElem().marshal(relationship, map));
		for (Attribute attribute : diagram.getAttributes())
			addContent(new AttributeElem().marshal(attribute, map));
		// Generalization spots and direct specialization edges both become generalization
		// elements. An edge that is part of a generalization is skipped here so it is not written
		// twice.
		for (GeneralizationSpot spot : diagram.getGeneralizationSpots())
			addContent(new GeneralizationElem().marshal(spot, map));
		// direct specializations are generalizations, too
		for (SpecializationEdge edge : diagram.getSpecializationEdges())
			if (!edge.isPartOfGeneralization())
				addContent(new GeneralizationElem().marshal(edge, map));
		// descriptions
		List<DescribableNode> nodes = new ArrayList<DescribableNode>(diagram.getEntities());
		nodes.addAll(diagram.getRelationships());
		nodes.addAll(diagram.getAttributes());
		// Only nodes with a non-empty description get a description rule; null and empty
		// descriptions are not written.
		for (DescribableNode node : nodes)
			if (node.getDescription() != null && node.getDescription().length() > 0)
				addContent(new BusinessRuleElem().marshal(node, map));
		// business rules
		for (BusinessRule businessRule : diagram.getBusinessRules())
			addContent(new BusinessRuleElem().marshal(businessRule, map));

		return this;
	}

	public <S extends Diagram> S unmarshal(S diagram, IDMap map) {
		Collection<Entity> entities = new ArrayList<Entity>();
		// Entities, relationships and attributes are read before generalizations and business
		// rules. Each is read into a new object that the element may swap for one already known to
		// the id map.
		for (EntityElem elem : getChildren(EntityElem.class))
			entities.add(elem.unmarshal(new Entity(), map));
		Collection<Relationship> relationships = new ArrayList<Relationship>();
		for (RelationshipElem elem : getChildren(RelationshipElem.class))
			relationships.add(elem.unmarshal(new Relationship(), map));
		Collection<Attribute> attributes = new ArrayList<Attribute>();
		for (AttributeElem elem : getChildren(AttributeElem.class))
			attributes.add(elem.unmarshal(new Attribute(), map));
		// a direct specialization was registered before from the view
		Collection<GeneralizationSpot> spots = new ArrayList<GeneralizationSpot>();
		for (GeneralizationElem elem : getChildren(GeneralizationElem.class)) {
			// A fresh spot is offered, but the result may be an already known object of another
			// kind. Only spots are collected; any other result is left out of the diagram's spot
			// list.
			Generalization generalization = elem.unmarshal((Generalization) new GeneralizationSpot(), map);
			if (generalization instanceof GeneralizationSpot)
				spots.add((GeneralizationSpot) generalization);
		}
		// descriptions go to their nodes only
		Collection<BusinessRule> businessRules = new ArrayList<BusinessRule>();
		for (BusinessRuleElem elem : getChildren(BusinessRuleElem.class)) {
			// A rule of description type that names a node with an idref is read into that node
			// rather than kept as a rule. A description without an idref, and every rule of
			// another type, becomes a standalone business rule.
			if (elem.getTypeAttr().unmarshal(0, map) == BusinessRuleModel.TYPE_DESCRIPTION && elem.getIdrefAttr() != null)
				elem.unmarshal((DescribableNode) null, map);
			else
				businessRules.add(elem.unmarshal(new BusinessRule(), map));
		}
		// The diagram receives its collections only after every child has been read.
		diagram.setEntities(entities);
		diagram.setRelationships(relationships);
		diagram.setAttributes(attributes);
		diagram.setGeneralizationSpots(spots);
		diagram.setBusinessRules(businessRules);

		return diagram;
	}
}

/*
 * Removes generalizations from a diagram and hands the result to SQLGenerator. Every
 * transformation works on a deep copy made by serializing and rebuilding the diagram, so the
 * caller's diagram is left untouched and the target is found in the copy by its position in the
 * spot or edge collection. option chooses a converting option, ready checks whether that option
 * can be applied now, with option 1 as the fallback, and eliminate removes the spot or edge and
 * rewrites entities, attributes and relationships. eliminateGeneralizations repeats this until no
 * spot and no direct specialization edge remains.
 */
package er.model.impl.operators;

import er.model.Anchor;
import er.model.DatatypeModel.Facet;
import er.model.DiagramModel;
import er.model.DomainModel;
import er.model.EntityModel;
import er.model.Generalization;
import er.model.NameReservedException;
import er.model.RelationshipModel;
import er.model.SpecializationEdgeModel;
import er.model.WrongTypeException;
import er.model.impl.Attribute;
import er.model.impl.Datatype;
import er.model.impl.Diagram;
import er.model.impl.Domain;
import er.model.impl.Entity;
import er.model.impl.GeneralizationSpot;
import er.model.impl.Node;
import er.model.impl.Parameter;
import er.model.impl.Relationship;
import er.model.impl.RelationshipEdge;
import er.model.impl.SpecializationEdge;
import er.model.operators.ModelOperatorFactory;
import er.model.operators.ModelTransformerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Eliminates generalizations of diagrams and maps diagrams to SQL scripts (see {@link SQLGenerator}).
 * The converting options follow the mapping of specializations in Elmasri/Navathe:
 * 1 keeps the super and the sub entities, each sub entity becomes weak, identified by the super entity;
 * 2 keeps only the sub entities, each gets the attributes and relationships of the super entity;
 * 3 keeps only the super entity, it gets the attributes and relationships of the sub entities and a type attribute;
 * 4 is like 3, but with one boolean flag attribute per sub entity.
 * The automatic option takes 2 for disjoint total, 3 for disjoint partial and 4 for overlapping generalizations,
 * or 1 where that would lose identifying or participation information.
 */
public class ModelTransformer implements er.model.operators.ModelTransformer {

	public DiagramModel eliminateGeneralization(DiagramModel d, Generalization g) throws ModelTransformerException {
		// A specialization edge that belongs to a spot is replaced by that spot, so the whole
		// generalization is eliminated rather than a single edge.
		if (g instanceof SpecializationEdgeModel && ((SpecializationEdgeModel) g).isPartOfGeneralization())
			g = ((SpecializationEdgeModel) g).getGeneralizationSpot();
		// The indices are found by identity in the original diagram; spot index 2 then selects the
		// third spot of the copy, which relies on the copy keeping the collections' order.
		int spot = indexOf(d.getGeneralizationSpots(), g), edge = indexOf(d.getSpecializationEdges(), g);
		Diagram c = copy(d);
		// Spots are tried before edges; when g is in neither collection both indices are -1, h is
		// null and the exception below is thrown.
		Generalization h = (Generalization) (spot >= 0 ? get(c.getGeneralizationSpots(), spot)
				: edge >= 0 ? get(c.getSpecializationEdges(), edge) : null);
		if (h == null)
			throw new ModelTransformerException("generalization not in diagram: " + g);
		int option = option(h);
		// The computed option is used only if ready accepts it now; otherwise option 1 is applied,
		// which ready always accepts.
		eliminate(c, h, ready(h, option) ? option : Generalization.CONVERTING_OPTION_1);
		return c;
	}

	public DiagramModel eliminateGeneralizations(DiagramModel d) throws ModelTransformerException {
		Diagram c = copy(d);
		// The list is rebuilt after each step, since eliminate removes the chosen spot or edge and
		// changes the entities that decide readiness; each pass removes one entry, and the loop
		// ends once the list is empty.
		for (List<Generalization> all = generalizations(c); !all.isEmpty(); all = generalizations(c)) {
			// top-down for option 2, bottom-up for options 3 and 4; option 1 if nothing else is possible
			Generalization next = all.get(0);
			// If no generalization is ready for its own option, the first one in the list is
			// eliminated with option 1.
			int option = Generalization.CONVERTING_OPTION_1;
			// The first ready entry in list order wins, and as generalizations puts spots before
			// direct edges, ready spots go first.
			for (Generalization g : all)
				if (ready(g, option(g))) {
					next = g;
					option = option(g);
					break;
				}
			eliminate(c, next, option);
		}
		return c;
	}

	public Document eliminateGeneralizationsToDocument(DiagramModel d) throws ModelTransformerException {
		// A plain SAXBuilder without the custom factory is used, so the result has standard JDOM
		// elements rather than the marshalling classes.
		try {
			return new SAXBuilder().build(new ByteArrayInputStream(bytes(eliminateGeneralizations(d))));
		} catch (ModelTransformerException e) {
			throw e;
		} catch (Exception e) {
			throw new ModelTransformerException(e);
		}
	}

	public String createSQL(DiagramModel d, SQLDialect dialect, boolean autoKeys, boolean delimitedIdentifiers,
			int lastStep) throws ModelTransformerException {
		// The generalizations are eliminated first, and the SQL is made from the resulting
		// document.
		return createSQL(eliminateGeneralizationsToDocument(d), dialect, autoKeys, delimitedIdentifiers, lastStep);
	}

	public String createSQL(Document d, SQLDialect dialect, boolean autoKeys, boolean delimitedIdentifiers,
			int lastStep) throws ModelTransformerException {
		try {
			return new SQLGenerator(dialect, autoKeys, delimitedIdentifiers).createSQL(d, lastStep);
		} catch (RuntimeException e) {
			throw new ModelTransformerException(e);
		}
	}

	public List<SQLDialect> getAvailableSQLDialects() {
		// Arrays.asList gives a fixed-size list over a fresh values() array, so callers cannot add
		// or remove dialects.
		return Arrays.asList(SQLDialect.values());
	}

	/*
	 * A deep copy of the diagram: serialized and built again.
	 */
	private static Diagram copy(DiagramModel d) throws ModelTransformerException {
		try {
			// The rebuilt diagram is cast to Diagram, so the builder the factory returns must
			// produce this package's diagram class.
			return (Diagram) ModelOperatorFactory.newInstance().createModelBuilder()
					.buildDiagram(new ByteArrayInputStream(bytes(d)));
		} catch (ModelTransformerException e) {
			throw e;
		} catch (Exception e) {
			throw new ModelTransformerException(e);
		}
	}

	private static byte[] bytes(DiagramModel d) throws ModelTransformerException {
		// The whole serialized diagram is held in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ModelOperatorFactory.newInstance().createModelSerializer().serialize(d, out);
		} catch (Exception e) {
			throw new ModelTransformerException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Compares with ==, so an equal but distinct object is not found; returns -1 when o is absent,
	 * as for a generalization of another diagram.
	 */
	private static int indexOf(Collection<?> coll, Object o) {
		int i = 0;
		for (Object x : coll) {
			if (x == o)
				return i;
			i++;
		}
		return -1;
	}

	private static Object get(Collection<?> coll, int index) {
		Iterator<?> i = coll.iterator();
		// The walk stops early at the collection's end, so an index past the end yields null
		// rather than an exception; get(coll, 0) returns the first element.
		for (int k = 0; k < index && i.hasNext(); k++)
			i.next();
		return i.hasNext() ? i.next() : null;
	}

	/*
	 * The spots and the specialization edges without spot.
	 */
	private static List<Generalization> generalizations(Diagram c) {
		// Spots come first and direct specialization edges after them; this order sets the
		// priority in eliminateGeneralizations.
		List<Generalization> list = new ArrayList<Generalization>(c.getGeneralizationSpots());
		for (SpecializationEdge e : c.getSpecializationEdges())
			if (!e.isPartOfGeneralization())
				list.add(e);
		return list;
	}

	private static int option(Generalization g) {
		Entity sup = (Entity) g.getSuperEntity();
		// Without a super entity the result is always option 1; otherwise an option that is not
		// automatic is returned as stored, with no check of the conditions below.
		if (g.getConvertingOption() != Generalization.CONVERTING_OPTION_AUTO || sup == null)
			return sup == null ? Generalization.CONVERTING_OPTION_1 : g.getConvertingOption();
		// A disjoint total generalization gets option 2, unless its super entity is weak or takes
		// part in a relationship, which gives option 1.
		if (g.getType() == Generalization.TYPE_DISJOINT && g.isTotal())
			return sup.isWeak() || !sup.getRelationshipEdges().isEmpty() ? Generalization.CONVERTING_OPTION_1
					: Generalization.CONVERTING_OPTION_2;
		// For the remaining cases every sub entity must be non-weak, without relationship edges
		// and with a single super entity; one sub entity failing any of these gives option 1.
		for (Entity s : subs(g))
			if (s.isWeak() || !s.getRelationshipEdges().isEmpty() || s.getSuperEntities().size() > 1)
				return Generalization.CONVERTING_OPTION_1;
		// Disjoint partial gives option 3 and any other type gives option 4; a disjoint total
		// generalization never gets this far.
		return g.getType() == Generalization.TYPE_DISJOINT ? Generalization.CONVERTING_OPTION_3
				: Generalization.CONVERTING_OPTION_4;
	}

	/*
	 * Whether the option can be applied now: option 2 deletes the super entity, so it must have no
	 * other generalization left; options 3 and 4 delete the sub entities, so these must be leaves.
	 */
	private static boolean ready(Generalization g, int option) {
		Entity sup = (Entity) g.getSuperEntity();
		// No super entity, or option 1, is always ready, which makes option 1 the fallback that
		// always applies.
		if (sup == null || option == Generalization.CONVERTING_OPTION_1)
			return true;
		// Option 2 needs a super entity without super entities of its own whose sub entity count
		// equals this generalization's; a super entity with three sub entities, two of them in
		// this spot, must wait.
		if (option == Generalization.CONVERTING_OPTION_2)
			return sup.getSuperEntities().isEmpty() && sup.getSubEntities().size() == subs(g).size();
		// Options 3, 4 and any other value need every sub entity to have one super entity and no
		// sub entities, so these generalizations go bottom-up.
		for (Entity s : subs(g))
			if (s.getSuperEntities().size() > 1 || !s.getSubEntities().isEmpty())
				return false;
		return true;
	}

	@SuppressWarnings("unchecked")
	private static List<Entity> subs(Generalization g) {
		// The sub entities are copied into a new list, so later removals in eliminate don't
		// disturb the iteration; the unchecked cast assumes they are this package's Entity.
		return new ArrayList<Entity>((Collection<Entity>) g.getSubEntities());
	}

	private static void eliminate(Diagram c, Generalization g, int option) throws ModelTransformerException {
		// Super entity, sub entities and the total flag are read before the generalization's edges
		// are removed below.
		Entity sup = (Entity) g.getSuperEntity();
		List<Entity> subs = subs(g);
		boolean total = g.isTotal();
		// A spot is removed together with all its specialization edges, while a direct edge is
		// removed alone.
		if (g instanceof GeneralizationSpot) {
			for (SpecializationEdge e : ((GeneralizationSpot) g).getSpecializationEdges())
				c.removeEdge(e);
			c.removeGeneralizationSpot((GeneralizationSpot) g);
		} else
			c.removeEdge((SpecializationEdge) g);
		// Without a super entity only the removal happens and no option is applied.
		if (sup == null)
			return;
		try {
			switch (option) {
			case Generalization.CONVERTING_OPTION_2:
				// The LinkedHashSet takes each relationship of the super entity once, in order,
				// before any copy is added, so the copies made below are not themselves copied
				// again.
				Set<Relationship> rels = new LinkedHashSet<Relationship>(sup.getRelationships());
				for (Entity s : subs) {
					// d is the offset from the super entity to the sub entity, and copies are
					// placed at that offset: super at (10,5) and sub at (14,9) give d (4,4), so an
					// attribute at (12,3) is copied to (16,7).
					Anchor.PointAnchor d = new Anchor.PointAnchor(s.getPosition().x - sup.getPosition().x,
							s.getPosition().y - sup.getPosition().y);
					for (Attribute a : sup.getAttributes())
						copy(c, a, s, d);
					for (Relationship r : rels) {
						// Each relationship gets one copy per sub entity; an edge to the super
						// entity is redirected to the sub entity, others keep their entity,
						// cardinality and total flag, and edges without an entity are not copied.
						Relationship r2 = r.copy();
						r2.setPosition(new Anchor.PointAnchor(r.getPosition().x + d.x, r.getPosition().y + d.y));
						c.addRelationship(r2);
						for (Attribute a : r.getAttributes())
							copy(c, a, r2, d);
						for (RelationshipEdge e : r.getRelationshipEdges())
							if (e.getEntity() != null)
								link(c, r2, e.getEntity() == sup ? s : e.getEntity(), e.getCardinality(), e.isTotal());
					}
				}
				// The original relationships, with their attributes and edges, go only after all
				// copies exist, followed by the super entity's attributes and the super entity
				// itself.
				for (Relationship r : rels) {
					for (Attribute a : r.getAttributes())
						remove(c, a);
					for (RelationshipEdge e : r.getRelationshipEdges())
						c.removeEdge(e);
					c.removeRelationship(r);
				}
				for (Attribute a : sup.getAttributes())
					remove(c, a);
				c.removeEntity(sup);
				break;
			case Generalization.CONVERTING_OPTION_3:
			case Generalization.CONVERTING_OPTION_4:
				StringBuilder names = new StringBuilder();
				int i = 0;
				// Each attribute is docked at end 1 of its attribute edge and each relationship
				// edge at the end the sub entity held, 0 or 1, so the super entity takes the sub
				// entity's place before it is removed.
				for (Entity s : subs) {
					for (Attribute a : s.getAttributes())
						sup.dock(a.getAttributeEdge(), 1);
					for (RelationshipEdge e : s.getRelationshipEdges())
						sup.dock(e, e.getNode(0) == s ? 0 : 1);
					c.removeEntity(s);
					// Option 4 adds one not-null boolean flag is_<name> with default false per sub
					// entity; option 3 collects the names, so sub entities A and B give "A", the
					// separator, then "B".
					if (option == Generalization.CONVERTING_OPTION_4)
						typeAttribute(c, sup, "is_" + s.getName(), "boolean", null, true, "false", i++);
					else
						names.append(names.length() == 0 ? "" : String.valueOf(DomainModel.FACET_ENUMERATION_SEPARATOR)).append(s.getName());
				}
				// Option 3 adds a single varchar type attribute limited to those names, with no
				// default, and not null only when the generalization is total.
				if (option == Generalization.CONVERTING_OPTION_3)
					typeAttribute(c, sup, "type", "varchar", names.toString(), total, null, 0);
				break;
			default:
				// Option 1, and any other value, links each sub entity to the super entity by a
				// new relationship named from "is_a" at the midpoint of the two positions: (0,0)
				// and (4,6) give (2,3).
				for (Entity s : subs) {
					Relationship r = new Relationship();
					r.setName(c.getNextName("is_a"));
					Anchor.PointAnchor p = sup.getPosition(), q = s.getPosition();
					r.setPosition(new Anchor.PointAnchor((p.x + q.x) / 2, (p.y + q.y) / 2));
					c.addRelationship(r);
					// A non-weak sub entity becomes weak and its relationship identifying; a sub
					// entity that is already weak keeps its type and its relationship keeps the
					// default type.
					if (!s.isWeak()) {
						r.setType(RelationshipModel.TYPE_IDENTIFYING);
						s.setType(EntityModel.TYPE_WEAK);
					}
					// The super entity's side has cardinality one and is partial, while the sub
					// entity's side is N and total.
					link(c, r, sup, RelationshipEdge.ONE, false);
					link(c, r, s, 'N', true);
				}
			}
		} catch (WrongTypeException e) {
			throw new ModelTransformerException(e);
		} catch (NameReservedException e) {
			throw new ModelTransformerException(e);
		}
	}

	private static void link(Diagram c, Relationship r, Entity e, char cardinality, boolean total) {
		RelationshipEdge edge = new RelationshipEdge();
		// The edge is added to the diagram, then docked with the relationship at end 0 and the
		// entity at end 1, and the cardinality is set before the total flag, since setting
		// cardinality one resets total.
		c.addEdge(edge);
		r.dock(edge, 0);
		e.dock(edge, 1);
		edge.setCardinality(cardinality);
		edge.setTotal(total);
	}

	/*
	 * Copies the attribute with its sub attributes to the owner, moved by d.
	 */
	private static void copy(Diagram c, Attribute a, Node owner, Anchor.PointAnchor d) {
		// The attribute is copied, moved by d, added and docked at end 1 to the owner, and then
		// its sub attributes are copied with the copy as their owner, so the whole tree keeps its
		// shape.
		Attribute b = a.copy();
		b.setPosition(new Anchor.PointAnchor(a.getPosition().x + d.x, a.getPosition().y + d.y));
		c.addAttribute(b);
		owner.dock(b.getAttributeEdge(), 1);
		for (Attribute s : a.getAttributes())
			copy(c, s, b, d);
	}

	/*
	 * Adds a type or flag attribute to the entity; values are the allowed values, separated by '\0'.
	 */
	private static void typeAttribute(Diagram c, Entity e, String name, String datatype, String values,
			boolean notNull, String def, int index) throws NameReservedException {
		Attribute a = new Attribute();
		a.setName(name);
		Datatype type = new Datatype().getDatatype(datatype);
		Domain domain = a.getDomain();
		// With enumerated values the length parameter grows to the longest value and never
		// shrinks, so a varchar with default length 20 and a longest name of 25 characters gets
		// length 25.
		if (values != null)
			for (Parameter p : type.getParameters())
				if ("length".equals(p.getName()))
					for (String v : values.split(String.valueOf(DomainModel.FACET_ENUMERATION_SEPARATOR)))
						p.setValue(Math.max((Integer) p.getValue(), v.length()));
		domain.setDatatype(type);
		if (values != null)
			domain.addRestriction(Facet.Enumeration, values);
		// NotNull is added as a restriction with an empty value.
		if (notNull)
			domain.addRestriction(Facet.NotNull, "");
		domain.setDefault(def);
		a.setDomain(domain);
		// Attributes are placed 2 below the entity and 3 apart per index, so flags 0, 1 and 2 sit
		// at x, x+3 and x+6.
		a.setPosition(new Anchor.PointAnchor(e.getPosition().x + 3 * index, e.getPosition().y + 2));
		c.addAttribute(a);
		e.dock(a.getAttributeEdge(), 1);
	}

	private static void remove(Diagram c, Attribute a) {
		// Sub attributes are removed depth-first before the attribute itself.
		for (Attribute s : a.getAttributes())
			remove(c, s);
		c.removeAttribute(a);
	}
}

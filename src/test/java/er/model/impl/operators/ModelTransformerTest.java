package er.model.impl.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import er.AppFixture;
import er.Project;
import er.model.Anchor;
import er.model.AttributeModel;
import er.model.DiagramModel;
import er.model.Generalization;
import er.model.NodeModel;
import er.model.impl.Attribute;
import er.model.impl.Entity;
import er.model.impl.GeneralizationSpot;
import er.model.impl.Relationship;
import er.model.impl.RelationshipEdge;
import er.model.impl.SpecializationEdge;
import er.model.operators.ModelTransformer.SQLDialect;

/**
 * The rules of the generalization elimination (each converting option) and of the ER-to-SQL mapping (weak entity
 * key, side of the 1:N foreign key, M:N table, multivalued attribute table, steps). The builders are shared with
 * er.control.TransformerTest.
 */
public class ModelTransformerTest {

	@Test
	void convertingOptions() throws Exception {
		Project p = AppFixture.newProject();
		AppFixture.onEdt(() -> {
			DiagramModel d = p.getModel();
			Entity person = entity(d, "Person", 10, 2, "ssn");
			Entity student = entity(d, "Student", 2, 20, "matr");
			// Disjoint and total, starting with option 0.
			GeneralizationSpot spot = spot(d, person, Generalization.TYPE_DISJOINT, true, 0, student,
					entity(d, "Teacher", 20, 20));
			// the spot's edges take type and total from the spot
			SpecializationEdge edge = spot.getSpecializationEdges().iterator().next();
			assertEquals(Generalization.TYPE_DISJOINT, edge.getType());
			assertTrue(edge.isTotal());
			ModelTransformer t = new ModelTransformer();
			// Option 4 is given the edge, and the other options the spot.
			for (int option = 0; option <= 4; option++) {
				spot.setConvertingOption(option);
				// Each round transforms the unchanged input d.
				DiagramModel c = t.eliminateGeneralization(d, option == 4 ? edge : spot);
				assertTrue(c.getGeneralizationSpots().isEmpty() && c.getSpecializationEdges().isEmpty());
				String sql = t.createSQL(c, SQLDialect.POSTGRESQL, false, false, 7);
				Set<String> names = new TreeSet<String>();
				c.getEntities().forEach(e -> names.add(e.getName()));
				if (option == 1) {
					// sub entities identified by the super entity
					assertEquals(Set.of("Person", "Student", "Teacher"), names);
					// Teacher has no key of its own, so its key is the super entity's ssn.
					assertTrue(table(sql, "Teacher").contains("PRIMARY KEY (ssn)"), sql);
					assertTrue(sql.contains("ALTER TABLE Student ADD FOREIGN KEY (ssn) REFERENCES Person (ssn) ON DELETE"));
				} else if (option == 2 || option == 0) {
					// disjoint and total: the sub entities take over the super entity's attributes
					assertEquals(Set.of("Student", "Teacher"), names);
					// The sub entity's own key comes before the inherited ssn.
					assertTrue(table(sql, "Student").contains("matr VARCHAR(20) NOT NULL,\n  ssn VARCHAR(20)"), sql);
					assertTrue(table(sql, "Teacher").contains("PRIMARY KEY (ssn)"), sql);
				} else {
					// Options 3 and 4 keep only the super entity: 3 adds one type column, 4 a flag
					// per sub entity.
					assertEquals(Set.of("Person"), names);
					assertTrue(table(sql, "Person").contains(option == 3
							? "type VARCHAR(20) NOT NULL CHECK (type IN ('Student', 'Teacher'))"
							: "is_Student BOOLEAN DEFAULT FALSE NOT NULL,\n  is_Teacher BOOLEAN"), sql);
					// The sub entities' attributes move into the super entity.
					assertTrue(table(sql, "Person").contains("matr VARCHAR(20)"), sql);
				}
			}
			// the input stays as it was
			assertEquals(1, d.getGeneralizationSpots().size());
			assertEquals(3, d.getEntities().size());
		});
	}

	@Test
	void sqlMapping() throws Exception {
		Project p = AppFixture.newProject();
		AppFixture.onEdt(() -> {
			DiagramModel d = p.getModel();
			Entity employee = entity(d, "Employee", 2, 10, "ssn");
			Entity dependent = entity(d, "Dependent", 2, 20, "name");
			dependent.setType(2);
			attribute(d, employee, "phone", AttributeModel.TYPE_MULTI_VALUED);
			// the weak Dependent owns the weak Claim; that identifying relationship comes first
			Entity claim = entity(d, "Claim", 2, 30, "no");
			claim.setType(2);
			// claims is added before has, so owner keys must be resolved regardless of insertion
			// order.
			relationship(d, "claims", true, "1N", dependent, claim);
			relationship(d, "has", true, "1N", employee, dependent);
			relationship(d, "works_for", false, "N1", employee, entity(d, "Department", 20, 10, "dnumber"));
			relationship(d, "works_on", false, "NM", employee, entity(d, "Project", 20, 20, "pnumber"));
			ModelTransformer t = new ModelTransformer();
			String sql = t.createSQL(d, SQLDialect.POSTGRESQL, false, false, 7);
			// weak entity: owner's key and partial key
			assertTrue(table(sql, "Dependent").contains("PRIMARY KEY (ssn, name)"), sql);
			assertTrue(sql.contains("ALTER TABLE Dependent ADD FOREIGN KEY (ssn) REFERENCES Employee (ssn) ON DELETE CASCADE;"));
			assertTrue(table(sql, "Claim").contains("PRIMARY KEY (ssn, name, no)"), sql);
			// 1:N: the foreign key is on the N side, not null as that side is total
			assertTrue(table(sql, "Employee").contains("dnumber VARCHAR(20) NOT NULL"), sql);
			assertTrue(sql.contains("ALTER TABLE Employee ADD FOREIGN KEY (dnumber) REFERENCES Department (dnumber);"));
			// The 1 side gets no column from the N side.
			assertFalse(table(sql, "Department").contains("ssn"), sql);
			// M:N: a table of its own, keyed by both foreign keys
			assertTrue(table(sql, "works_on").contains("PRIMARY KEY (ssn, pnumber)"), sql);
			// multivalued attribute: a table of the owner's key and the value
			assertTrue(table(sql, "Employee_phone").contains("PRIMARY KEY (ssn, phone)"), sql);
			// The multivalued attribute leaves the owner's table.
			assertFalse(table(sql, "Employee").contains("phone"), sql);
			// only the steps up to the last one
			sql = t.createSQL(d, SQLDialect.POSTGRESQL, false, false, 4);
			assertTrue(sql.contains("FOREIGN KEY (dnumber)") && !sql.contains("works_on") && !sql.contains("phone"), sql);
			assertFalse(t.createSQL(d, SQLDialect.POSTGRESQL, false, false, 1).contains("Dependent"));
			// With zero steps the script is empty.
			assertEquals("", t.createSQL(d, SQLDialect.POSTGRESQL, false, false, 0));
		});
	}

	/** The CREATE TABLE statement of the table. */
	static String table(String sql, String name) {
		int i = sql.indexOf("CREATE TABLE " + name + " (");
		assertTrue(i >= 0, name + " missing in " + sql);
		// The text is cut at the first ");" after the start, and the ");" itself is excluded.
		// Without one, indexOf gives -1 and substring throws.
		return sql.substring(i, sql.indexOf(");", i));
	}

	/** Adds an entity with key attributes of the default datatype, varchar(20). */
	public static Entity entity(DiagramModel d, String name, int x, int y, String... keys) throws Exception {
		// The entity is created through the diagram's factory, not a constructor.
		Entity e = (Entity) d.newEntity();
		e.setName(name);
		e.setPosition(new Anchor.PointAnchor(x, y));
		d.addComponent(e);
		for (String key : keys)
			attribute(d, e, key, AttributeModel.TYPE_KEY);
		return e;
	}

	public static Attribute attribute(DiagramModel d, NodeModel owner, String name, int type) throws Exception {
		Attribute a = (Attribute) d.newAttribute();
		a.setName(name);
		a.setType(type);
		// The attribute is placed 3 units above its owner.
		a.setPosition(new Anchor.PointAnchor(owner.getPosition().x, owner.getPosition().y - 3));
		d.addComponent(a);
		// The owner takes end 1 of the attribute edge.
		owner.dock(a.getAttributeEdge(), 1);
		return a;
	}

	/** A relationship of the entities with the given cardinalities, e.g. "1N"; the N sides are total. */
	public static Relationship relationship(DiagramModel d, String name, boolean identifying, String cardinalities,
			Entity... entities) throws Exception {
		Relationship r = (Relationship) d.newRelationship();
		r.setName(name);
		r.setType(identifying ? 2 : 1);
		// The relationship is placed 8 units to the right of the first entity.
		r.setPosition(new Anchor.PointAnchor(entities[0].getPosition().x + 8, entities[0].getPosition().y));
		d.addComponent(r);
		for (int i = 0; i < entities.length; i++) {
			RelationshipEdge e = (RelationshipEdge) d.newRelationshipEdge();
			d.addComponent(e);
			// The entity goes at end 0 and the relationship at end 1 of each edge.
			entities[i].dock(e, 0);
			r.dock(e, 1);
			// cardinalities needs one character per entity, or charAt throws. With "N1", the first
			// entity is N and total, the second 1.
			e.setCardinality(cardinalities.charAt(i));
			e.setTotal(cardinalities.charAt(i) != '1');
		}
		return r;
	}

	public static GeneralizationSpot spot(DiagramModel d, Entity sup, int type, boolean total, int option,
			Entity... subs) throws Exception {
		GeneralizationSpot s = (GeneralizationSpot) d.newGeneralizationSpot();
		d.addComponent(s);
		// The super entity takes end 1 of the spot's generalization edge.
		sup.dock(s.getGeneralizationEdge(), 1);
		s.setType(type);
		s.getGeneralizationEdge().setTotal(total);
		s.setConvertingOption(option);
		for (Entity sub : subs) {
			SpecializationEdge e = (SpecializationEdge) d.newSpecializationEdge();
			d.addComponent(e);
			// The spot goes at end 0 and the sub entity at end 1 of each specialization edge.
			s.dock(e, 0);
			sub.dock(e, 1);
		}
		return s;
	}
}

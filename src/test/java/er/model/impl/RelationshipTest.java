/*
 * Builds two entities, two relationships and two relationship edges in a fresh project on the
 * event dispatch thread. It checks which docks are refused, that cardinality '1' forces total off,
 * which errors check() reports, and that undo and redo of a dock restore both the edge and the
 * entity.
 */
package er.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import er.AppFixture;
import er.Project;
import er.model.Anchor;
import er.model.errors.ModelError;
import er.model.errors.RelationshipEdgeError;
import er.model.errors.RelationshipError;

/** The relationship and relationship edge rules: docking, cardinality/total, check() and undo of a dock. */
class RelationshipTest {

	@Test
	void dockingCardinalityCheckAndUndo() throws Exception {
		Project p = AppFixture.newProject();
		AppFixture.onEdt(() -> {
			Diagram d = (Diagram) p.getModel();
			Entity strong = new Entity();
			Entity weak = new Entity();
			weak.setType(2);
			Relationship r = new Relationship();
			r.setType(2);
			Relationship other = new Relationship();
			RelationshipEdge e1 = new RelationshipEdge();
			RelationshipEdge e2 = new RelationshipEdge();
			for (er.model.ComponentModel c : new er.model.ComponentModel[] { strong, weak, r, other, e1, e2 }) {
				// addComponent returns true for each new component.
				assertTrue(d.addComponent(c));
			}
			// An edge with neither end docked reports both a missing entity and a missing
			// relationship.
			assertEquals(Set.of(RelationshipEdgeError.MissedEntity.class, RelationshipEdgeError.MissedRelationship.class),
					classes(e2.check()));

			// the edge may start at either node; a second relationship or entity and loops are refused
			assertTrue(strong.dock(e1, 0));
			assertTrue(r.dock(e1, 1));
			assertSame(strong, e1.getEntity());
			assertSame(r, e1.getRelationship());
			// e1 already has r as its relationship and strong as its entity, so a second
			// relationship and a second entity are both refused.
			assertFalse(other.dock(e1, 0));
			assertFalse(e1.setAnchor(new Anchor.NodeAnchor(weak), 1));
			assertTrue(r.dock(e2, 0));
			// With r at end 0 of e2, another relationship at end 1 is refused, and so is r itself,
			// which would make a loop.
			assertFalse(e2.setAnchor(new Anchor.NodeAnchor(other), 1));
			assertFalse(e2.setAnchor(new Anchor.NodeAnchor(r), 1));

			// cardinality ONE clears total and keeps it cleared
			e1.setCardinality('N');
			e1.setTotal(true);
			assertTrue(e1.isTotal());
			e1.setCardinality('1');
			assertFalse(e1.isTotal());
			e1.setTotal(true);
			assertFalse(e1.isTotal());

			assertEquals(Set.of(RelationshipError.NotBetweenTwoEntities.class, RelationshipError.OneWeakEntityNeeded.class),
					classes(r.check()));
			// Closing the step here makes the next dock a step of its own, so stepBackward undoes
			// only that dock.
			p.getHistory().admitRecording();

			// docking the weak entity completes the identifying relationship; undo and redo the dock
			assertTrue(weak.dock(e2, 1));
			p.getHistory().admitRecording();
			assertTrue(r.check().isEmpty());
			assertTrue(p.getHistory().stepBackward());
			// Undo clears both sides: the edge loses its entity and the entity loses the edge.
			assertNull(e2.getEntity());
			assertTrue(weak.getRelationshipEdges().isEmpty());
			assertTrue(p.getHistory().stepForward());
			assertSame(weak, e2.getEntity());
			assertTrue(weak.getRelationshipEdges().contains(e2));
			assertEquals(2, r.getInvolvedEntites().size());
		});
	}

	private static Set<Class<?>> classes(Collection<? extends ModelError> errors) {
		// Only the set of error classes is compared, so the number and order of the errors do not
		// matter.
		Set<Class<?>> set = new HashSet<>();
		for (ModelError e : errors) {
			set.add(e.getClass());
		}
		return set;
	}
}

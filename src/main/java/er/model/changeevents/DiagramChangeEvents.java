package er.model.changeevents;

import er.model.Anchor;
import er.model.AttributeModel;
import er.model.BusinessRuleModel;
import er.model.DiagramModel;
import er.model.EdgeModel;
import er.model.EntityModel;
import er.model.GeneralizationSpotModel;
import er.model.NodeModel;
import er.model.RelationshipModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Groups the undoable events that add or remove a diagram's nodes, edges and business rules, and
 * that set its name, description and scale size. The add events for entities, attributes,
 * relationships and generalization spots extend AddNode. At construction, AddNode records every
 * edge then attached to the node, with its anchor and the end that touches the node. After redo
 * re-adds the node, it docks those edges again and restores their anchors. Every redo and undo
 * here returns true.
 */
public class DiagramChangeEvents {

	/**
	 * The edge snapshot is taken in the constructor, so an event must be built while the node's
	 * edges are still attached. Edges detached before construction are not recorded and will not
	 * be re-docked by redo.
	 */
	private static abstract class AddNode<S extends DiagramModel, N extends NodeModel> extends
			ModelChangeEvent.AddObjectEvent<S, N> {
		
		/**
		 * Maps each recorded edge to the anchor and end index it had at construction. A HashMap
		 * keeps one entry per edge, so an edge listed twice by getAllEdges is stored once, and
		 * dock visits edges in no fixed order.
		 */
		protected HashMap<EdgeModel, PlacedAnchor> dockedEdges = new HashMap<EdgeModel, PlacedAnchor>();
		
		public AddNode(S source, int changeKey, N addedObject) {
			super(source, changeKey, addedObject);
			
			// getAllEdges is abstract and called from this constructor, before subclass
			// constructors run; the implementations shown declare no fields and read only
			// getAddedObject.
			Collection<EdgeModel> edges = getAllEdges();
			for (EdgeModel edge : edges) {
				int edgeEnd;
				// The match is by reference. End 0 is recorded only when the edge's first node is
				// the added object; any other edge is taken to touch it at end 1. For example, an
				// edge whose getNode(0) is some other node X gets edgeEnd 1.
				if (edge.getNode(0) == addedObject) {
					edgeEnd = 0;
				} else {
					edgeEnd = 1;
				}
				dockedEdges.put(edge, new PlacedAnchor(edge.getAnchor(edgeEnd), edgeEnd));
			}
		}
		
		protected abstract Collection<EdgeModel> getAllEdges();
		
		/**
		 * Called from each subclass's redo after the node is back in the diagram, so the edges
		 * reattach to a node the diagram already holds.
		 */
		protected void dock() {
			for (EdgeModel edge : dockedEdges.keySet()) {
				PlacedAnchor placedAnchor = dockedEdges.get(edge);
				getAddedObject().dock(edge, placedAnchor.edgeEnd);
				// Set after dock so the recorded anchor replaces any anchor that docking assigns.
				edge.setAnchor(placedAnchor.anchor, placedAnchor.edgeEnd);
			}
		}
		
		/**
		 * Pairs the anchor of one recorded edge with its end index, which the constructor code
		 * sets to 0 or 1; the fields are set only by the constructor.
		 */
		private static class PlacedAnchor {
			private Anchor anchor;
			private int edgeEnd;
			
			private PlacedAnchor(Anchor anchor, int edgeEnd) {
				this.anchor = anchor;
				this.edgeEnd = edgeEnd;
			}
		}
	}
	
	public static class AddAttribute<S extends DiagramModel> extends
			AddNode<S, AttributeModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public AddAttribute(S source, AttributeModel addedObject) {
			super(source, CHANGEKEY, addedObject);
		}

		public boolean redo() {
			getSource().addAttribute(getAddedObject());
			dock();
			return true;
		}

		/**
		 * Undo removes only the node; the recorded edges are left as they are, and the next redo
		 * docks them again.
		 */
		public boolean undo() {
			getSource().removeAttribute(getAddedObject());
			return true;
		}

		@Override
		protected Collection<EdgeModel> getAllEdges() {
			// The attribute's docked attribute edges are copied into a new list, so the
			// constructor never holds the model's own collection.
			ArrayList<EdgeModel> edges = new ArrayList<EdgeModel>();
			edges.addAll(getAddedObject().getDockedAttributeEdges());
			return edges;
		}
	}
	
	/**
	 * Business rules and edges extend AddObjectEvent directly, so adding them records no edges and
	 * docks nothing.
	 */
	public static class AddBusinessRule<S extends DiagramModel> extends
			ModelChangeEvent.AddObjectEvent<S, BusinessRuleModel> {
		
		public final static int CHANGEKEY = getNextChangeKey();
		
		public AddBusinessRule(S source, BusinessRuleModel addedObject) {
			super(source, CHANGEKEY, addedObject);
		}

		public boolean redo() {
			getSource().addBusinessRule(getAddedObject());
			return true;
		}
		
		public boolean undo() {
			getSource().removeBusinessRule(getAddedObject());
			return true;
		}
	}
	
	public static class AddEdge<S extends DiagramModel> extends
			ModelChangeEvent.AddObjectEvent<S, EdgeModel> {
		
		public final static int CHANGEKEY = getNextChangeKey();
		
		public AddEdge(S source, EdgeModel addedObject) {
			super(source, CHANGEKEY, addedObject);
		}

		public boolean redo() {
			getSource().addEdge(getAddedObject());
			return true;
		}
		
		public boolean undo() {
			getSource().removeEdge(getAddedObject());
			return true;
		}
	}
	
	public static class AddEntity<S extends DiagramModel> extends
			AddNode<S, EntityModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public AddEntity(S source, EntityModel addedObject) {
			super(source, CHANGEKEY, addedObject);
		}

		public boolean redo() {
			getSource().addEntity(getAddedObject());
			dock();
			return true;
		}

		public boolean undo() {
			getSource().removeEntity(getAddedObject());
			return true;
		}

		/**
		 * Gathers four kinds of edge. An edge that appears in more than one of these lists is
		 * added to the list twice, but dockedEdges still keeps it once.
		 */
		@Override
		protected Collection<EdgeModel> getAllEdges() {
			ArrayList<EdgeModel> edges = new ArrayList<EdgeModel>();
			edges.addAll(getAddedObject().getAttributeEdges());
			edges.addAll(getAddedObject().getGeneralizationEdges());
			edges.addAll(getAddedObject().getRelationshipEdges());
			edges.addAll(getAddedObject().getSpecializationEdges());
			return edges;
		}
	}
	
	public static class AddGeneralizationSpot<S extends DiagramModel> extends
			AddNode<S, GeneralizationSpotModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public AddGeneralizationSpot(S source, GeneralizationSpotModel addedObject) {
			super(source, CHANGEKEY, addedObject);
		}

		public boolean redo() {
			getSource().addGeneralizationSpot(getAddedObject());
			dock();
			return true;
		}

		public boolean undo() {
			getSource().removeGeneralizationSpot(getAddedObject());
			return true;
		}

		/**
		 * Only specialization edges are recorded for a generalization spot.
		 */
		@Override
		protected Collection<EdgeModel> getAllEdges() {
			ArrayList<EdgeModel> edges = new ArrayList<EdgeModel>();
			edges.addAll(getAddedObject().getSpecializationEdges());
			return edges;
		}
	}
	
	public static class AddRelationship<S extends DiagramModel> extends
			AddNode<S, RelationshipModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public AddRelationship(S source, RelationshipModel addedObject) {
			super(source, CHANGEKEY, addedObject);
		}

		public boolean redo() {
			getSource().addRelationship(getAddedObject());
			dock();
			return true;
		}

		public boolean undo() {
			getSource().removeRelationship(getAddedObject());
			return true;
		}

		/**
		 * A relationship records its attribute edges and its relationship edges; other edge kinds
		 * are not re-docked on redo.
		 */
		@Override
		protected Collection<EdgeModel> getAllEdges() {
			ArrayList<EdgeModel> edges = new ArrayList<EdgeModel>();
			edges.addAll(getAddedObject().getAttributeEdges());
			edges.addAll(getAddedObject().getRelationshipEdges());
			return edges;
		}
	}
	
	/**
	 * Remove events keep only the removed object, not its edges, so undo re-adds the node without
	 * docking or restoring any anchors.
	 */
	public static class RemoveAttribute<S extends DiagramModel> extends
			ModelChangeEvent.RemoveObjectEvent<S, AttributeModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public RemoveAttribute(S source, AttributeModel removedObject) {
			super(source, CHANGEKEY, removedObject);
		}

		public boolean redo() {
			getSource().removeAttribute(getRemovedObject());
			return true;
		}

		public boolean undo() {
			getSource().addAttribute(getRemovedObject());
			return true;
		}
		
	}
	
	public static class RemoveBusinessRule<S extends DiagramModel> extends
			ModelChangeEvent.RemoveObjectEvent<S, BusinessRuleModel> {
		
		public final static int CHANGEKEY = getNextChangeKey();
		
		public RemoveBusinessRule(S source, BusinessRuleModel removedObject) {
			super(source, CHANGEKEY, removedObject);
		}

		public boolean redo() {
			getSource().removeBusinessRule(getRemovedObject());
			return true;
		}
		
		public boolean undo() {
			getSource().addBusinessRule(getRemovedObject());
			return true;
		}
	}
	
	public static class RemoveEdge<S extends DiagramModel> extends
			ModelChangeEvent.RemoveObjectEvent<S, EdgeModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public RemoveEdge(S source, EdgeModel removedObject) {
			super(source, CHANGEKEY, removedObject);
		}

		public boolean redo() {
			getSource().removeEdge(getRemovedObject());
			return true;
		}

		public boolean undo() {
			getSource().addEdge(getRemovedObject());
			return true;
		}
	}
	
	public static class RemoveEntity<S extends DiagramModel> extends
			ModelChangeEvent.RemoveObjectEvent<S, EntityModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public RemoveEntity(S source, EntityModel removedObject) {
			super(source, CHANGEKEY, removedObject);
		}

		public boolean redo() {
			getSource().removeEntity(getRemovedObject());
			return true;
		}

		public boolean undo() {
			getSource().addEntity(getRemovedObject());
			return true;
		}
		
	}
	
	public static class RemoveGeneralizationSpot<S extends DiagramModel> extends
			ModelChangeEvent.RemoveObjectEvent<S, GeneralizationSpotModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public RemoveGeneralizationSpot(S source, GeneralizationSpotModel removedObject) {
			super(source, CHANGEKEY, removedObject);
		}

		public boolean redo() {
			getSource().removeGeneralizationSpot(getRemovedObject());
			return true;
		}

		public boolean undo() {
			getSource().addGeneralizationSpot(getRemovedObject());
			return true;
		}
		
	}
	
	public static class RemoveRelationship<S extends DiagramModel> extends
			ModelChangeEvent.RemoveObjectEvent<S, RelationshipModel> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public RemoveRelationship(S source, RelationshipModel removedObject) {
			super(source, CHANGEKEY, removedObject);
		}

		public boolean redo() {
			getSource().removeRelationship(getRemovedObject());
			return true;
		}

		public boolean undo() {
			getSource().addRelationship(getRemovedObject());
			return true;
		}
		
	}
	
	/**
	 * Unlike the component and node events, diagram events are built through public constructors,
	 * with no factory singleton.
	 */
	public static class SetDescription<S extends DiagramModel> extends
			ModelChangeEvent.SetValueEvent<S, String> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public SetDescription(S source, String newValue, String oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setDescription(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setDescription(getOldValue());
			return true;
		}
		
	}

	/**
	 * setName is called with no NameReservedException handling, so this compiles only because the
	 * diagram's setName declares no such checked exception; redo and undo here always return true.
	 */
	public static class SetName<S extends DiagramModel> extends
			ModelChangeEvent.SetValueEvent<S, String> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		public SetName(S source, String newValue, String oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setName(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setName(getOldValue());
			return true;
		}
	}
	
	public static class SetScaleSize<S extends DiagramModel> extends
			ModelChangeEvent.SetValueEvent<S, Integer> {

		public final static int CHANGEKEY = getNextChangeKey();
		
		/**
		 * The int arguments are boxed to Integer, which is this event's value type; getNewValue
		 * and getOldValue then return Integer objects for setScaleSize.
		 */
		public SetScaleSize(S source, int newValue, int oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setScaleSize(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setScaleSize(getOldValue());
			return true;
		}
	}
}

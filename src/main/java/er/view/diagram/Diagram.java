/*
 * Holds the Swing view of an ER diagram model. It keeps one view object per model object in five
 * hash maps keyed by the model objects, and keeps those maps in step with the model through
 * modelChanged. A null event rebuilds all five maps; a typed event from the model adds or removes
 * one entry. Painting and buffering go to the shared Painter singleton. Anchor positions and
 * hit-testing go to a DiagramRenderer, and mouse input goes to a DiagramController. Construction
 * must create the controller and renderer before setProject, because setProject ends in a full
 * resync that calls the renderer.
 */
package er.view.diagram;

import er.Project;
import er.control.Editing;
import er.control.Painter;
import er.model.Anchor;
import er.model.AttributeEdgeModel;
import er.model.AttributeModel;
import er.model.ComponentModel;
import er.model.DiagramModel;
import er.model.EdgeModel;
import er.model.EntityModel;
import er.model.GeneralizationEdgeModel;
import er.model.GeneralizationSpotModel;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.SpecializationEdgeModel;
import er.model.changeevents.DiagramChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.util.PropertyUtilities;
import er.util.Util;
import er.util.ViewUpdater;
import er.view.diagram.control.DiagramController;
import er.view.diagram.rendering.DiagramRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

/**
* The Diagram class lets the user access and modify the model-objects.
*/
public class Diagram extends JPanel implements ViewUpdater.ModelListener {
	/**
	 * Supplies the DiagramModel and the selection marker; replaced by setProject, which also
	 * rebuilds every view map.
	 */
	private Project project;
	private DiagramModel model;
	private DiagramController controller;
	private DiagramRenderer renderer;
	
	// If the Project is in docking mode, then the 
	// user must not modify the DiagramModel
	private boolean inDockingMode;
	
	// View-representations, keyed by their model-objects.
	private HashMap<AttributeModel, Attribute> attributes;
	/**
	 * Like the other maps, this is emptied by setProject and filled only by modelChanged, so a
	 * view exists exactly for model objects the diagram has reported.
	 */
	private HashMap<EntityModel, Entity> entities;
	private HashMap<RelationshipModel, Relationship> relationships;
	private HashMap<GeneralizationSpotModel, GeneralizationSpot> generalizationSpots;
	/**
	 * Holds all four edge kinds under their EdgeModel key; edge models of any other kind never get
	 * an entry here.
	 */
	private HashMap<EdgeModel, Edge> edges;
	
	// Used if the user scrolled.	
	private Point offset;
	
	// Used for the in-place-editing. If this is not null,
	// all (model-objects, which furthermore are the model-objects
	// of the selected components) can add their components
	// to this panel.
	private Editing.EditingLayer editingLayer;
	
	public Diagram(Project project) {
		// A null layout manager, so a child such as the editing layer keeps whatever bounds it was
		// given.
		super(null);
		// The config value is read as hexadecimal, e.g. "FF8000" gives 16744448; a missing or
		// non-hex value makes parseInt throw NumberFormatException and the constructor fails.
		setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
		// Painting is driven through the Painter instead of system repaint requests.
		setIgnoreRepaint(true);
		
		// Controller and renderer must exist before setProject below, since the full resync it
		// triggers calls renderer.modelChanged.
		this.controller = new DiagramController(this);
		this.renderer = new DiagramRenderer(this);
		this.offset = new Point();
		
		// The same controller object handles both clicks and drags.
		this.addMouseListener(this.controller);
		this.addMouseMotionListener(this.controller);
		
		// Every resize asks the shared Painter to draw again.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				Painter.getInstance().draw();
			}
		});
		
		// Runs last so that the view maps are built with the renderer and controller already in
		// place.
		this.setProject(project);
	}
	
	/**
	* @return All <code>Attribute</code>-objects.
	*/
	public Collection<Attribute> getAttributes() {
		// Returns a copy, so callers may iterate while modelChanged alters the map.
		return new ArrayList<Attribute>(this.attributes.values());
	}
	
	/**
	* @return All <code>Entity</code>-objects.
	*/
	public Collection<Entity> getEntities() {
		return new ArrayList<Entity>(this.entities.values());
	}
	
	/**
	* @return All <code>GeneralizationSpot</code>-objects.
	*/
	public Collection<GeneralizationSpot> getGeneralizationSpots() {
		return new ArrayList<GeneralizationSpot>(this.generalizationSpots.values());
	}
	
	/**
	* @return All <code>Relationship</code>-objects.
	*/
	public Collection<Relationship> getRelationships() {
		return new ArrayList<Relationship>(this.relationships.values());
	}
	
	/**
	* @return All <code>Edge</code>-objects.
	*/
	public Collection<Edge> getEdges() {
		return new ArrayList<Edge>(this.edges.values());
	}
	
	/**
	* @return All nodes of this <code>Diagram</code>. 
	* [<code>Entity</code>, <code>Relationship</code>, <code>Attribute</code>
	* and <code>GeneralizationSpot</code>]
	*/
	public ArrayList<Node> getAllNodes() {
		// Order is entities, relationships, attributes, then generalization spots.
		ArrayList<Node> nodes = new ArrayList<Node>();
		
		nodes.addAll(this.entities.values());
		nodes.addAll(this.relationships.values());
		nodes.addAll(this.attributes.values());
		nodes.addAll(this.generalizationSpots.values());
		
		return nodes;
	}
	
	/**
	* @return All <code>Component</code>s of this <code>Diagram</code>.
	* [All nodes and edges.]
	*/
	public ArrayList<Component> getAllComponents() {
		// Same node order as getAllNodes, followed by the edges.
		ArrayList<Component> components = new ArrayList<Component>();
		
		components.addAll(this.entities.values());
		components.addAll(this.relationships.values());
		components.addAll(this.attributes.values());
		components.addAll(this.generalizationSpots.values());
		components.addAll(this.edges.values());
		
		return components;
	}
	
	/**
	* Calculates the point for the given anchor with respect 
	* to the scale-size.
	*/
	public Point getPoint(Anchor anchor) {
		// A null anchor is rejected before any lookup.
		Util.throwExceptionOnNull(anchor, "anchor");
		
		Anchor.PointAnchor pAnchor;
		
		// A node anchor is resolved to a point by the renderer; any other anchor must already be a
		// PointAnchor, or the cast throws ClassCastException.
		if (anchor instanceof Anchor.NodeAnchor) {
			pAnchor = this.getRenderer().getPointAnchor((Anchor.NodeAnchor) anchor);
		} else {
			pAnchor = (Anchor.PointAnchor) anchor;
		}
		
		// Coordinates are scaled and rounded, e.g. x 100.3 at scale 1.5 gives 150.45, which rounds
		// to 150.
		int x = (int) Math.round(pAnchor.x * this.model.getScaleSize());
		int y = (int) Math.round(pAnchor.y * this.model.getScaleSize());
		
		return new Point(x, y);
	}
	
	/**
	* @return The view-representation of the model-object included
	* in the specified <code>ComponentModel</code>.
	*/
	public Component getComponent(ComponentModel model) {
		// Looks in the map that matches the model's type; a null or unrecognised model returns
		// null, and so does a model that has no view yet.
		if (model instanceof AttributeModel) {
			return this.attributes.get(model);
		} else if (model instanceof EntityModel) {
			return this.entities.get(model);
		} else if (model instanceof RelationshipModel) {
			return this.relationships.get(model);
		} else if (model instanceof GeneralizationSpotModel) {
			return this.generalizationSpots.get(model);
		} else if (model instanceof EdgeModel) {
			return this.edges.get(model);
		} else {
			return null;
		}
	}
	
	/**
	* @return The component at the specified coordinates,
	* as found by the renderer.
	*/
	public Component getComponent(Point point) {
		return this.renderer.getComponent(point);
	}
	
	/**
	* Converts the given point and considers the actual scroll-offset.
	* See <code>convertPointBack</code> for the opposite action.
	*/
	public Point convertPoint(Point viewPoint) {
		// getLocation gives a copy, so the argument is untouched; view (10, 20) with offset (5,
		// 100) becomes (15, 120).
		Point diagramPoint = viewPoint.getLocation();
		diagramPoint.x += this.offset.x;
		diagramPoint.y += this.offset.y;
		return diagramPoint;
	}
	
	/**
	* Converts the given point and considers the actual scroll-offset.
	*/
	public Point convertPointBack(Point diagramPoint) {
		// Exact inverse of convertPoint: (15, 120) with offset (5, 100) returns (10, 20).
		Point viewPoint = diagramPoint.getLocation();
		viewPoint.x -= this.offset.x;
		viewPoint.y -= this.offset.y;
		return viewPoint;
	}
	
	@Override
	public void modelChanged(ViewUpdater.ModelChangeEvent mce) {
		// A null event means a full resync. For each kind, views whose model has gone are dropped,
		// and model objects still without a view get a new one.
		if (mce == null) {
			// Attributes
			Collection<AttributeModel> attributes = new ArrayList<AttributeModel>(this.model.getAttributes());
			
			// Iterates over a copy of the values because the map itself is modified inside the
			// loop.
			Iterator<Attribute> nodeAIter = new ArrayList<Attribute>(this.attributes.values()).iterator();
			
			while (nodeAIter.hasNext()) {
				Attribute node = nodeAIter.next();
				
				if (!attributes.contains(node.getModel())) {
					this.attributes.remove(node.getModel());
				}
				
				// After this loop the list holds only model objects that have no view yet.
				attributes.remove(node.getModel());
			}
			
			Iterator<AttributeModel> aIter = attributes.iterator();
			
			while (aIter.hasNext()) {
				// Each new view is put in the map and then given this diagram.
				Attribute node = new Attribute(aIter.next());
				this.attributes.put(node.getModel(), node);
				node.setDiagram(this);
			}
			
			// Entities
			Collection<EntityModel> entities = new ArrayList<EntityModel>(this.model.getEntities());
			
			Iterator<Entity> nodeEIter = new ArrayList<Entity>(this.entities.values()).iterator();
			
			while (nodeEIter.hasNext()) {
				Entity node = nodeEIter.next();
				
				if (!entities.contains(node.getModel())) {
					this.entities.remove(node.getModel());
				}
				
				entities.remove(node.getModel());
			}
			
			Iterator<EntityModel> eIter = entities.iterator();
			
			while (eIter.hasNext()) {
				Entity node = new Entity(eIter.next());
				this.entities.put(node.getModel(), node);
				node.setDiagram(this);
			}
			
			// Relationships
			Collection<RelationshipModel> relationships = new ArrayList<RelationshipModel>(this.model.getRelationships());
			
			// Same pattern for relationships, then for generalization spots and edges.
			Iterator<Relationship> nodeRIter = new ArrayList<Relationship>(this.relationships.values()).iterator();
			
			while (nodeRIter.hasNext()) {
				Relationship node = nodeRIter.next();
				
				if (!relationships.contains(node.getModel())) {
					this.relationships.remove(node.getModel());
				}
				
				relationships.remove(node.getModel());
			}
			
			Iterator<RelationshipModel> rIter = relationships.iterator();
			
			while (rIter.hasNext()) {
				Relationship node = new Relationship(rIter.next());
				this.relationships.put(node.getModel(), node);
				node.setDiagram(this);
			}
			
			// GeneralizationSpots
			Collection<GeneralizationSpotModel> generalizationSpots = new ArrayList<GeneralizationSpotModel>(this.model.getGeneralizationSpots());
			
			Iterator<GeneralizationSpot> nodeGIter = new ArrayList<GeneralizationSpot>(this.generalizationSpots.values()).iterator();
			
			while (nodeGIter.hasNext()) {
				GeneralizationSpot node = nodeGIter.next();
				
				if (!generalizationSpots.contains(node.getModel())) {
					this.generalizationSpots.remove(node.getModel());
				}
				
				generalizationSpots.remove(node.getModel());
			}
			
			Iterator<GeneralizationSpotModel> gIter = generalizationSpots.iterator();
			
			while (gIter.hasNext()) {
				GeneralizationSpot node = new GeneralizationSpot(gIter.next());
				this.generalizationSpots.put(node.getModel(), node);
				node.setDiagram(this);
			}
			
			// Edges
			Collection<EdgeModel> edges = new ArrayList<EdgeModel>(this.model.getEdges());
			
			Iterator<Edge> edgeEIter = new ArrayList<Edge>(this.edges.values()).iterator();
			
			while (edgeEIter.hasNext()) {
				Edge edge = edgeEIter.next();
				
				if (!edges.contains(edge.getModel())) {
					this.edges.remove(edge.getModel());
				}
				
				edges.remove(edge.getModel());
			}
			
			Iterator<EdgeModel> edgeIter = edges.iterator();
			
			while (edgeIter.hasNext()) {
				EdgeModel model = edgeIter.next();
				Edge edge;
				
				if (model instanceof AttributeEdgeModel) {
					edge = new AttributeEdge((AttributeEdgeModel) model);
				} else if (model instanceof GeneralizationEdgeModel) {
					edge = new GeneralizationEdge((GeneralizationEdgeModel) model);
				} else if (model instanceof RelationshipEdgeModel) {
					edge = new RelationshipEdge((RelationshipEdgeModel) model);
				} else if (model instanceof SpecializationEdgeModel) {
					edge = new SpecializationEdge((SpecializationEdgeModel) model);
				} else {
					// Unrecognised edge kinds are skipped and get no view.
					continue;
				}
				
				this.edges.put(edge.getModel(), edge);
				edge.setDiagram(this);
			}
			
			// The renderer is told only after all five maps are up to date; it receives the null
			// event too.
			this.renderer.modelChanged(mce);
		} else if (mce.getSource() == this.model) {
			// Keys are compared by reference, so they must be the very CHANGEKEY constants.
			if (mce.getKey() == DiagramChangeEvents.AddAttribute.CHANGEKEY) {
				AttributeModel model = (AttributeModel) ((DiagramChangeEvents.AddAttribute) mce).getAddedObject();
				Attribute node = new Attribute(model);
				this.attributes.put(model, node);
				node.setDiagram(this);
			} else if (mce.getKey() == DiagramChangeEvents.AddEdge.CHANGEKEY) {
				EdgeModel model = (EdgeModel) ((DiagramChangeEvents.AddEdge) mce).getAddedObject();
				Edge edge = null;
				
				if (model instanceof AttributeEdgeModel) {
					edge = new AttributeEdge((AttributeEdgeModel) model);
				} else if (model instanceof GeneralizationEdgeModel) {
					edge = new GeneralizationEdge((GeneralizationEdgeModel) model);
				} else if (model instanceof RelationshipEdgeModel) {
					edge = new RelationshipEdge((RelationshipEdgeModel) model);
				} else if (model instanceof SpecializationEdgeModel) {
					edge = new SpecializationEdge((SpecializationEdgeModel) model);
				}
				
				// An added edge of an unrecognised kind is ignored.
				if (edge != null) {
					this.edges.put(model, edge);
					edge.setDiagram(this);
				}
			} else if (mce.getKey() == DiagramChangeEvents.AddEntity.CHANGEKEY) {
				EntityModel model = (EntityModel) ((DiagramChangeEvents.AddEntity) mce).getAddedObject();
				Entity node = new Entity(model);
				this.entities.put(model, node);
				node.setDiagram(this);
			} else if (mce.getKey() == DiagramChangeEvents.AddGeneralizationSpot.CHANGEKEY) {
				GeneralizationSpotModel model = (GeneralizationSpotModel) ((DiagramChangeEvents.AddGeneralizationSpot) mce).getAddedObject();
				GeneralizationSpot node = new GeneralizationSpot(model);
				this.generalizationSpots.put(model, node);
				node.setDiagram(this);
			} else if (mce.getKey() == DiagramChangeEvents.AddRelationship.CHANGEKEY) {
				RelationshipModel model = (RelationshipModel) ((DiagramChangeEvents.AddRelationship) mce).getAddedObject();
				Relationship node = new Relationship(model);
				this.relationships.put(model, node);
				node.setDiagram(this);
			} else if (mce.getKey() == DiagramChangeEvents.RemoveAttribute.CHANGEKEY) {
				// Every remove event is read as a RemoveObjectEvent; removing a model with no view
				// leaves the map unchanged.
				Object model = ((ModelChangeEvent.RemoveObjectEvent) mce).getRemovedObject();
				this.attributes.remove(model);
			} else if (mce.getKey() == DiagramChangeEvents.RemoveEdge.CHANGEKEY) {
				Object model = ((ModelChangeEvent.RemoveObjectEvent) mce).getRemovedObject();
				this.edges.remove(model);
			} else if (mce.getKey() == DiagramChangeEvents.RemoveEntity.CHANGEKEY) {
				Object model = ((ModelChangeEvent.RemoveObjectEvent) mce).getRemovedObject();
				this.entities.remove(model);
			} else if (mce.getKey() == DiagramChangeEvents.RemoveGeneralizationSpot.CHANGEKEY) {
				Object model = ((ModelChangeEvent.RemoveObjectEvent) mce).getRemovedObject();
				this.generalizationSpots.remove(model);
			} else if (mce.getKey() == DiagramChangeEvents.RemoveRelationship.CHANGEKEY) {
				Object model = ((ModelChangeEvent.RemoveObjectEvent) mce).getRemovedObject();
				this.relationships.remove(model);
			} else if (mce.getKey() == DiagramChangeEvents.SetScaleSize.CHANGEKEY) {
				// A scale change is passed to each component's own renderer before the diagram
				// renderer below.
				Iterator<Component> iter = this.getAllComponents().iterator();
				
				while (iter.hasNext()) {
					iter.next().getRenderer().modelChanged(mce);
				}
			} else if (mce.getKey() == DiagramChangeEvents.SetName.CHANGEKEY) {
				// If the model's name was changed, only the name
				// of the diagram'll be drawn differently. So it is
				// only neccessary to draw the diagram.
				this.draw();
				// Returning here skips the renderer notification and the second draw at the end.
				return;
			}
			
			// Reached for every other key from the model, including keys not listed above.
			this.renderer.modelChanged(mce);
		}
		
		// Every path except a name change ends in a draw.
		this.draw();
	}
	
	@Override
	public void paint(Graphics g) {
		// The Painter paints the diagram itself; child components are painted only while the
		// editing layer is present.
		Painter.getInstance().paint(g);
		
		// While in-place-editing, the subcomponents
		// of this JPanel have to be drawn as well.
		if (this.editingLayer != null) {
			super.paintComponents(g);
		}
	}
	
	/**
	 * These three delegate to the Painter singleton, so they act on whatever that shared instance
	 * is drawing.
	 */
	public void setWaitForDrawing(boolean b) {
		Painter.getInstance().setWaitForDrawing(b);
	}
	
	public void redraw() {
		Painter.getInstance().redraw();
	}
	
	public void draw() {
		Painter.getInstance().draw();
	}
	
	public DiagramModel getModel() {
		return model;
	}

	public DiagramController getController() {
		return controller;
	}

	public Image getBuffer() {
		// Exposes the Painter's buffer field directly, not a copy.
		return Painter.getInstance().buffer;
	}

	public DiagramRenderer getRenderer() {
		return renderer;
	}

	public Project getProject() {
		return project;
	}
	
	public boolean isInDockingMode() {
		return this.inDockingMode;
	}
	
	public Point getOffset() {
		// Returns a copy, so callers cannot move the stored offset.
		return this.offset.getLocation();
	}
	
	/**
	 * Unregisters from the previous model first so that it no longer sends events to this diagram.
	 */
	private void setModel(DiagramModel model) {
		Util.throwExceptionOnNull(model, "model");
		
		if (this.model != null) {
			this.model.removeModelListener(this);
		}
		
		this.model = model;
		// Registered before the resync, so later changes to the new model reach modelChanged.
		this.model.addModelListener(this);
		
		// Create components for all model-objects.
		this.modelChanged(null);
	}
	
	public void setProject(Project project) {
		Util.throwExceptionOnNull(project, "project");
		
		this.project = project;
		
		// Fresh maps drop every view of the previous project; setModel then builds new ones for
		// the new model.
		this.attributes = new HashMap<AttributeModel, Attribute>();
		this.entities = new HashMap<EntityModel, Entity>();
		this.relationships = new HashMap<RelationshipModel, Relationship>();
		this.generalizationSpots = new HashMap<GeneralizationSpotModel, GeneralizationSpot>();
		this.edges = new HashMap<EdgeModel, Edge>();
		
		this.setModel(this.project.getModel());
	}
	
	public void setInDockingMode(boolean inDockingMode) {
		// The flag is stored, then the diagram is drawn again.
		this.inDockingMode = inDockingMode;
		this.draw();
	}
	
	public void setOffset(Point offset) {
		// An unchanged offset causes no draw; the argument must not be null, since setLocation
		// reads its fields.
		if (!this.offset.equals(offset)) {
			this.offset.setLocation(offset);
			this.draw();
			
			// If the EditingLayer is present,
			// every component have to repaint himself.
			if (this.editingLayer != null) {
				// A full repaint is needed here because paint draws the editing layer's children
				// only on that path.
				this.repaint();
			}
		}
	}
	
	// For the in-place-editing.
	public void setEditingLayer(Editing.EditingLayer panel) {
		// The old layer is removed only when clearing; passing a new layer adds it as a child of
		// this null-layout panel.
		if (panel == null && this.editingLayer != null) {
			this.remove(this.editingLayer);
		}
		
		this.editingLayer = panel;
		
		if (this.editingLayer != null) {
			this.add(this.editingLayer);
		}
	}
	
	// Shows or hides the selected attributes, or all attributes if nothing is selected.
	public void setShowAttributes(boolean show) {
		// The selection comes from the project's marker, read at the time of the call.
		Collection<Component> selection = this.project.getMarker().getSelectedComponents();
		
		// With nothing selected, every attribute is changed; otherwise only selected components
		// that are attributes change, and other selected kinds are ignored.
		if (selection.isEmpty()) {
			for (Attribute attribute: this.getAttributes()) {
				attribute.setVisible(show);
			}
		} else {
			for (Component component: selection) {
				if (component instanceof Attribute) {
					((Attribute) component).setVisible(show);
				}
			}
		}
	}
}

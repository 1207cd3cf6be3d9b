/*
 * Places new diagram components into the current project with the mouse. An add method builds a
 * template component from a private blank diagram. setActive then registers the singleton as mouse
 * listener on the project's diagram, sets the cursor and marks nodes that can take a docking edge.
 * Mouse motion moves the template, and a left click copies its model into the project. Edges need
 * two clicks, one for each end, and attributes and generalization spots may first anchor their
 * edge on a node. Holding Control keeps the mode for another add, otherwise cancel ends it, and
 * getInstance moves all of this when the current project changes.
 */
package er.control;

import er.Project;
import er.model.Anchor;
import er.model.AttributeEdgeModel;
import er.model.AttributeModel;
import er.model.ComponentModel;
import er.model.DiagramModel;
import er.model.GeneralizationEdgeModel;
import er.model.GeneralizationSpotModel;
import er.model.NodeModel;
import er.model.operators.ModelOperatorFactory;
import er.util.PropertyUtilities;
import er.view.DrawingField;
import er.view.Elements;
import er.view.diagram.Attribute;
import er.view.diagram.AttributeEdge;
import er.view.diagram.Component;
import er.view.diagram.Edge;
import er.view.diagram.Entity;
import er.view.diagram.GeneralizationEdge;
import er.view.diagram.GeneralizationSpot;
import er.view.diagram.Node;
import er.view.diagram.Relationship;
import er.view.diagram.RelationshipEdge;
import er.view.diagram.SpecializationEdge;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.event.MouseInputAdapter;

public class Adder extends MouseInputAdapter {
	/**
	 * Single shared instance, reached through getInstance so it follows the project shown in the
	 * DrawingField.
	 */
	private static Adder instance = new Adder();
	/**
	 * Templates are made from this private diagram model, so they belong to no project until a
	 * click copies their model into one.
	 */
	private final DiagramModel defaultDiagram;
	private Project project;
	/**
	 * Template that follows the mouse; null when no add mode is active, which every mouse handler
	 * checks first.
	 */
	private Component componentToAdd;
	/**
	 * For edges, an unclicked copy taken at the first click and restored after the edge is placed
	 * or the placement is undone, so the next edge starts fresh.
	 */
	private Component componentCopy;
	/**
	 * True while the mouse is inside the diagram; getComponentToAdd hands out the template for
	 * drawing only while it is set.
	 */
	private boolean show;
	
	private Adder() {
		defaultDiagram = ModelOperatorFactory.newInstance().createModelBuilder().buildDiagram();
		project = null;
		componentToAdd = null;
		componentCopy = null;
		show = false;
	}
	
	public static Adder getInstance() {
		Project project = DrawingField.getInstance().getCurrentProject();
		// Runs only when the current project differs from the bound one, so repeated calls keep
		// the mode untouched.
		if (project != instance.project) {
			// A node anchor on end 1 of the pending edge refers to a node of the old project, so
			// it is replaced by its plain point anchor before moving.
			if (instance.componentToAdd instanceof Attribute) {
				AttributeEdgeModel edge = ((Attribute) instance.componentToAdd).
						getModel().getAttributeEdge();
				Anchor anchor = edge.getAnchor(1);
				if (anchor instanceof Anchor.NodeAnchor) {
					Anchor.NodeAnchor nAnchor = (Anchor.NodeAnchor) anchor; 
					edge.setAnchor(nAnchor.getPointAnchor(), 1);
				}
				
			} else if (instance.componentToAdd instanceof GeneralizationSpot) {
				GeneralizationEdgeModel edge = ((GeneralizationSpot) instance.componentToAdd).
						getModel().getGeneralizationEdge();
				Anchor anchor = edge.getAnchor(1);
				if (anchor instanceof Anchor.NodeAnchor) {
					Anchor.NodeAnchor nAnchor = (Anchor.NodeAnchor) anchor; 
					edge.setAnchor(nAnchor.getPointAnchor(), 1);
				}
				
			} else if (instance.componentToAdd instanceof Edge && 
					((Edge) instance.componentToAdd).getClickedPoint() == 1) {
				instance.componentToAdd = instance.componentCopy;
				instance.componentCopy = null;
			}
			// Detaching from the old diagram first stops both diagrams from feeding events to this
			// one listener.
			if (instance.project != null) {
				instance.project.getMarker().clearNodesInDockMode();
				instance.project.getDiagram().setInDockingMode(false);
				instance.project.getDiagram().removeMouseListener(instance);
				instance.project.getDiagram().removeMouseMotionListener(instance);
			}
			instance.project = project;
			// A pending template is moved onto the new diagram, refreshed through modelChanged and
			// armed there again.
			if (instance.project != null && instance.componentToAdd != null) {
				instance.componentToAdd.setDiagram(instance.project.getDiagram());
				instance.componentToAdd.modelChanged(null);
				instance.setActive();
			}
		}
		return instance;
	}
	
	// Assists MouseInput
	
	public Component getComponentToAdd(boolean force) {
		// With force false only the template to draw is returned, that is, while the mouse is
		// inside the diagram; with force true it tells whether any add mode exists.
		if (show) {
			componentToAdd.setDiagram(project.getDiagram());
			return componentToAdd;
		}
		if (force) {
			return componentToAdd;
		}
		return null;
	}
	
	public boolean isActive() {
		if (getComponentToAdd(true) != null) {
			return true;
		}
		return false;
	}

	// Handles MouseEvents
	
	public synchronized void mouseEntered(MouseEvent e) {
		// Entering shows the template and moves it to the cursor at once, without waiting for the
		// next motion event.
		show = true;
		mouseMoved(e);
	}
	
	public synchronized void mouseExited(MouseEvent e) {
		if (componentToAdd != null) {
			show = false;
			project.getDiagram().redraw();
		}
	}
	
	public synchronized void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}
	
	public synchronized void mouseMoved(MouseEvent e) {
		if (componentToAdd != null) {
			project.getDiagram().setWaitForDrawing(true);
			Point point = project.getDiagram().getController().getMouseLocation();
			if (componentToAdd instanceof Node) {
				Rectangle bounds = componentToAdd.getRenderer().getBounds();
				// Nodes are centred on the cursor: for bounds 80 by 40 the shifts are 40 and 20,
				// giving moveTo the top-left corner. Edges move to the mouse point itself.
				point.x -= (bounds.width >> 1);
				point.y -= (bounds.height >> 1);
			}
			componentToAdd.moveTo(point.x, point.y);
			project.getDiagram().setWaitForDrawing(false);
		}
	}
	
	public synchronized void mouseClicked(MouseEvent e) {
		if (componentToAdd != null) {
			// Every path below must end the drawing pause; the early returns each do so themselves
			// because they skip the shared call at the end.
			project.getDiagram().setWaitForDrawing(true);
			if (e.getButton() ==  MouseEvent.BUTTON1) {
				Point point = project.getDiagram().getController().getMouseLocation();
				if (componentToAdd instanceof Edge) {
					Edge edge = (Edge) componentToAdd;
					// clickedPoint -1 means no end is fixed: this first click saves an unclicked
					// copy, anchors end 0 on a node under the mouse if any, and switches to
					// placing end 1.
					if (edge.getClickedPoint() == -1) {
						componentCopy = edge.copy();
						Component c = project.getDiagram().getComponent(point);
						if (c instanceof Node) {
							edge.getModel().setAnchor(
									((Node) c).getRenderer().getNodeAnchor(point, point), 0);
						}
						edge.setClickedPoint(1);
						// Armed again so the nodes that can take end 1 are marked for docking.
						setActive();
					} else {
						// Second click: the edge model is copied into the project, and from here
						// on the diagram's view of that copy is docked, not the template.
						ComponentModel model = componentToAdd.getModel().copy();
						project.getModel().addComponent(model);
						edge = (Edge) project.getDiagram().getComponent(model);
						Component c = project.getDiagram().getComponent(point);
						// End 1 docks on a node under the mouse, aimed from end 0's point; if the
						// autoEdgeDocking setting is true the node rearranges its docked edges.
						if (c instanceof Node) {
							edge.setClickedPoint(1);
							System.out.println("debug3z getClickedPoint: "+edge.getClickedPoint());
							boolean b = edge.dockOn((Node) c, point, project.getDiagram().getPoint(
									edge.getModel().getAnchor(0)));
							System.out.println("debug3z docked: "+b);
							if (Boolean.parseBoolean(PropertyUtilities.getConfig(
									"setting.autoEdgeDocking"))) {
								((Node) c).actualizeEdgeDocking(null);
							}
						}
						// If the first click anchored end 0 on a node, that end becomes a point
						// anchor and is docked again through dockOn, now that the point of end 1
						// is known.
						Anchor anchor = edge.getModel().getAnchor(0);
						if (anchor instanceof Anchor.NodeAnchor) {
							Node node = (Node) project.getDiagram().getComponent(
									((Anchor.NodeAnchor) anchor).getNode());
							point = project.getDiagram().getPoint(edge.getModel().getAnchor(0));
							edge.setClickedPoint(0);
							edge.getModel().setAnchor(((Anchor.NodeAnchor) anchor).getPointAnchor(),
									0);
							System.out.println("debug3v getClickedPoint: "+edge.getClickedPoint());
							boolean b = edge.dockOn(node, point, 
									project.getDiagram().getPoint(edge.getModel().getAnchor(1)));
							System.out.println("debug3v docked: "+b);
							if (Boolean.parseBoolean(PropertyUtilities.getConfig(
									"setting.autoEdgeDocking"))) {
								node.actualizeEdgeDocking(null);
							}
						}
						// Clearing the clicked state and restoring the unclicked copy lets a
						// Control-click start a new edge.
						edge.setClickedPoint(null);
						componentToAdd = componentCopy;
						componentCopy = null;
						// Without Control the mode ends and the new edge is selected and focused;
						// with Control the template stays armed.
						if (!e.isControlDown()) {
							cancel();
							project.getMarker().click(edge);
							project.getMarker().focus(edge);
						} else {
							setActive();
						}
					}
				} else {
					ComponentModel model = componentToAdd.getModel().copy();
					if (model instanceof AttributeModel) {
						AttributeModel attribute = (AttributeModel) model;
						// If the template's edge already has a docked node, the attribute is added
						// and its edge is docked from that node's centre toward the click. The
						// node then rearranges its edges for that attribute.
						if (((AttributeModel) componentToAdd.getModel()).getAttributeEdge().
								getDockedNode() != null) {
							project.getModel().addComponent(model);
							NodeModel n = ((AttributeModel) componentToAdd.getModel()).
									getAttributeEdge().getDockedNode();
							Node node = (Node) project.getDiagram().getComponent(n);
							Rectangle bounds = node.getRenderer().getBounds();
							Point center = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
							AttributeEdge edge = new AttributeEdge(attribute.getAttributeEdge());
							edge.setClickedPoint(1);
							edge.dockOn(node, center, point);
							node.actualizeEdgeDocking(attribute.getAttributeEdge());
							edge.setClickedPoint(-1);
							if (!e.isControlDown()) {
								cancel();
								project.getMarker().click(project.getDiagram().getComponent(model));
								project.getMarker().focus(project.getDiagram().getComponent(model));
							}
							project.getDiagram().setWaitForDrawing(false);
							return;
						}
						// A click on an entity, relationship or attribute only anchors end 1 of
						// the template's edge there; a later click places the attribute.
						Component c = project.getDiagram().getComponent(point);
						if (c instanceof Entity || c instanceof Relationship || 
								c instanceof Attribute) {
							Node n = (Node) c;
							((AttributeModel) componentToAdd.getModel()).getAttributeEdge().setAnchor(	
									n.getRenderer().getNodeAnchor(point, point), 1);
							setActive();
							project.getDiagram().setWaitForDrawing(false);
							return;
						}
						// Otherwise the edge end is a free point below the template, in model
						// units: for x 100, width 40, y 50, height 20 and scale 2 it is (60, 45).
						Rectangle bounds = componentToAdd.getRenderer().getBounds();
						int scale = project.getModel().getScaleSize();
						attribute.getAttributeEdge().setAnchor(new Anchor.PointAnchor(
								(bounds.x + bounds.width / 2.0) / scale, 
								(bounds.y + bounds.height * 2.0) / scale), 1);
					} else if (model instanceof GeneralizationSpotModel) {
						GeneralizationSpotModel generalizationSpot = (GeneralizationSpotModel) model;
						// Same two-step flow for a generalization spot, but only entities take the
						// first click, and no edge rearranging follows the docking.
						if (((GeneralizationSpotModel) componentToAdd.getModel()).getGeneralizationEdge().
								getSuperEntity() != null) {
							project.getModel().addComponent(model);
							NodeModel n = ((GeneralizationSpotModel) componentToAdd.getModel()).
									getGeneralizationEdge().getSuperEntity();
							Node node = (Node) project.getDiagram().getComponent(n);
							Rectangle bounds = node.getRenderer().getBounds();
							Point center = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
							GeneralizationEdge edge = new GeneralizationEdge(generalizationSpot.
									getGeneralizationEdge());
							edge.setClickedPoint(1);
							edge.dockOn(node, center, point);
							edge.setClickedPoint(-1);
							if (!e.isControlDown()) {
								cancel();
								project.getMarker().click(project.getDiagram().getComponent(model));
								project.getMarker().focus(project.getDiagram().getComponent(model));
							}
							project.getDiagram().setWaitForDrawing(false);
							return;
						}
						Component c = project.getDiagram().getComponent(point);
						if (c instanceof Entity) {
							Entity n = (Entity) c;
							((GeneralizationSpotModel) componentToAdd.getModel()).getGeneralizationEdge().
									setAnchor(n.getRenderer().getNodeAnchor(point, point), 1);
							setActive();
							project.getDiagram().setWaitForDrawing(false);
							return;
						}
						// The free end lies above the template: with the same numbers, (60, 15).
						Rectangle bounds = componentToAdd.getRenderer().getBounds();
						int scale = project.getModel().getScaleSize();
						generalizationSpot.getGeneralizationEdge().setAnchor(new Anchor.PointAnchor(
								(bounds.x + bounds.width / 2.0) / scale, 
								(bounds.y - bounds.height * 1.0) / scale), 1);
					}
					// Reached by non-edge models, including attributes and spots whose edge end
					// stayed free.
					project.getModel().addComponent(model);
					if (!e.isControlDown()) {
						cancel();
						project.getMarker().click(project.getDiagram().getComponent(model));
						project.getMarker().focus(project.getDiagram().getComponent(model));
					} else {
						setActive();
					}
				}
			} else {
				// Any other button rolls back a half-placed edge, and for other templates leaves
				// add mode.
				reset(true, e);
			}
			project.getDiagram().setWaitForDrawing(false);
		}
	}

	// Ways to activate the appropriate add mode
	
	public void addAttribute() {
		// Each add method needs a bound project, since setComponentToAdd uses it without a null
		// check.
		setComponentToAdd(new Attribute(defaultDiagram.newAttribute()));
		setActive();
	}
	
	public void addEntity() {
		setComponentToAdd(new Entity(defaultDiagram.newEntity()));
		setActive();
	}
	
	public void addGeneralizationSpot() {
		setComponentToAdd(new GeneralizationSpot(defaultDiagram.newGeneralizationSpot()));
		setActive();
	}
	
	public void addRelationship() {
		setComponentToAdd(new Relationship(defaultDiagram.newRelationship()));
		setActive();
	}
	
	public void addRelationshipEdge() {
		setComponentToAdd(new RelationshipEdge(defaultDiagram.newRelationshipEdge()));
		setActive();
	}
	
	public void addSpecializationEdge() {
		setComponentToAdd(new SpecializationEdge(defaultDiagram.newSpecializationEdge()));
		setActive();
	}
	
	private void setComponentToAdd(Component componentToAdd) {
		project.getMarker().clearNodesInDockMode();
		project.getDiagram().setInDockingMode(false);
		this.componentToAdd = componentToAdd;
	}
	
	private void setActive() {
		if (project != null) {
			project.getMarker().click(null);
			componentToAdd.setSelected(true);
			componentToAdd.setDiagram(project.getDiagram());
			project.getCursorControl().setCursorForAddingComponent(componentToAdd);
			Component c = componentToAdd;
			// Attributes and spots are checked through a view of their own edge: while it is
			// undocked, the nodes that fit its end 1 are marked, and once docked, docking mode is
			// turned off.
			if (componentToAdd instanceof Attribute) {
				AttributeEdge edge = new AttributeEdge(((AttributeModel) componentToAdd.getModel()).
						getAttributeEdge());
				if (edge.getModel().getDockedNode() == null) {
					edge.setClickedPoint(1);
					c = edge;
				} else {
					project.getMarker().clearNodesInDockMode();
					project.getDiagram().setInDockingMode(false);
				}
			} else if (componentToAdd instanceof GeneralizationSpot) {
				GeneralizationEdge edge = new GeneralizationEdge(
						((GeneralizationSpotModel) componentToAdd.getModel()).getGeneralizationEdge());
				if (edge.getModel().getSuperEntity() == null) {
					edge.setClickedPoint(1);
					c = edge;
				} else {
					project.getMarker().clearNodesInDockMode();
					project.getDiagram().setInDockingMode(false);
				}
			}
			if (c instanceof Edge) {
				project.getMarker().clearNodesInDockMode();
				Edge edge = (Edge) c;
				// -1 (no end placed) maps to 0, so compatibility is tested for end 0 before the
				// first click and for end 1 after it.
				int clickedPoint = Math.max(edge.getClickedPoint(), 0);
				Marker marker = project.getMarker();
				Iterator<Node> i = project.getDiagram().getAllNodes().iterator();
				while (i.hasNext()) {
					Node node = i.next();
					if (node.getModel().isDockCompatible(edge.getModel(), clickedPoint)) { 
						marker.setInDockMode(node);
					}
				}
				System.out.println("debug3getClickedPoint: "+clickedPoint);
				project.getDiagram().setInDockingMode(true);
			}
			// Removing before adding keeps a single registration when setActive runs again during
			// a placement.
			project.getDiagram().removeMouseListener(this);
			project.getDiagram().removeMouseMotionListener(this);
			project.getDiagram().addMouseListener(this);
			project.getDiagram().addMouseMotionListener(this);
			DrawingField.getInstance().requestFocusInWindow();
			project.getDiagram().redraw();
		}
	}
	
	/**
	 * Also works with no project bound, then only the template and the element selection are
	 * cleared.
	 */
	public void cancel() {
		show = false;
		componentToAdd = null;
		if (project != null) {
			project.getMarker().clearNodesInDockMode();
			project.getDiagram().setInDockingMode(false);
			project.getDiagram().removeMouseListener(this);
			project.getDiagram().removeMouseMotionListener(this);
			project.getDiagram().redraw();
		}
		Elements.getInstance().selectElement(null);
	}
	
	private void reset(boolean cancel, MouseEvent e) {
		// Only a half-placed edge is rolled back and re-armed at the mouse; the flag decides
		// whether any other template ends the mode.
		if (componentToAdd instanceof Edge && ((Edge) componentToAdd).getClickedPoint() == 1) {
			componentToAdd = componentCopy;
			componentCopy = null;
			mouseMoved(e);
			setActive();
		} else if (cancel) {
			cancel();
		}
	}
	
}

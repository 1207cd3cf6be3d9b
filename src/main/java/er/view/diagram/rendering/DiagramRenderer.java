/*
 * Draws a whole ER diagram and finds which diagram component lies under a point. Each paint either
 * draws the components directly or, while a selection box, moved components or a component being
 * added must be overlaid, reuses an off-screen image of the components and draws translucent
 * overlays on top of it. A paint to the screen records its transform and marks a colour-coded hit
 * map stale, and getComponent rebuilds that map lazily and reads one pixel to find the topmost
 * component. The diagram's extent is cached as a union rectangle, which is dropped on model
 * changes and patched by componentBoundsChanged. Large sets of moved components can be split with
 * a static helper thread that paints from the far end of the list.
 */
package er.view.diagram.rendering;

import er.control.Adder;
import er.model.Anchor;
import er.model.AttributeModel;
import er.model.EntityModel;
import er.model.GeneralizationSpotModel;
import er.model.NodeModel;
import er.model.RelationshipModel;
import er.util.ImageUtil;
import er.util.PropertyUtilities;
import er.util.ViewUpdater;
import er.view.diagram.Attribute;
import er.view.diagram.AttributeEdge;
import er.view.diagram.Component;
import er.view.diagram.Diagram;
import er.view.diagram.Entity;
import er.view.diagram.GeneralizationEdge;
import er.view.diagram.GeneralizationSpot;
import er.view.diagram.Relationship;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.LockSupport;

/**
 * One renderer serves one diagram, but the overlay transparency and the helper thread are static
 * and shared by every instance.
 */
public class DiagramRenderer implements Renderer {

	/**
	 * Translucent composite used for moved components, the component being added, the selection
	 * box and the dashed border.
	 */
	private static AlphaComposite dummyAlpha;

	/**
	 * Set only for the duration of paintWhole, where it turns off view culling and leaves the hit
	 * map alone.
	 */
	private boolean paintWhole = false;
	private Diagram diagram;
	/**
	 * Cached union of all component bounds, always a Rectangle when set; null means it must be
	 * recomputed by getShape.
	 */
	private Shape shape;

	/**
	 * Off-screen copy of the painted diagram components, reused while overlays move so the
	 * components are not redrawn every frame.
	 */
	private VolatileImage componentBuffer = ImageUtil.createAcceleratedVolatileImage(1, 1, VolatileImage.OPAQUE);
	/**
	 * Forces the next overlay paint to redraw componentBuffer; set whenever the direct path runs
	 * or the buffer is resized.
	 */
	private boolean makeBuffer = true;
	/**
	 * Hit map: each component's edit area is filled with a colour whose RGB value is its position
	 * in componentAlignmentList plus one, with black meaning no component.
	 */
	private BufferedImage componentAlignmentMap = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
	private ArrayList<Component> componentAlignmentList = new ArrayList<Component>();
	/**
	 * Marks the hit map stale; set on every screen paint and cleared when the map is rebuilt.
	 */
	private boolean makeAlignmentMap = true;

	/**
	 * Transform of the last screen paint, reused so the hit map lines up with what is on screen.
	 */
	private AffineTransform lastTransform;

	private static OtherComponentsPaintThread helperThread;

	/**
	 * Moved components whose shape lies near the mouse, as filtered when componentBuffer was last
	 * rebuilt.
	 */
	private ArrayList<Component> dummyComponentsInRange = new ArrayList<Component>();

	/**
	 * Front-most index reached by the painting thread plus one; the helper thread stops claiming
	 * components at this index.
	 */
	private static int synchIndex;

	private boolean forceDiagramComponentsDrawing;

	public DiagramRenderer(Diagram diagram) {
		this.diagram = diagram;
	}

	static {
		// Both settings are read once per class load; a transparency value that is not a float
		// makes class initialisation fail.
		dummyAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Float.parseFloat(PropertyUtilities.getConfig("dummy.transparency")));

		if (Boolean.parseBoolean(PropertyUtilities.getConfig("setting.multithreading"))) {
			helperThread = new OtherComponentsPaintThread();
			helperThread.start();
		}
	}

	/**
	 * Paints every component regardless of the viewport, for output other than the screen view,
	 * then restores normal painting.
	 */
	public void paintWhole(Graphics2D g) {
		paintWhole = true;
		paint(g);
		paintWhole = false;
	}

	@Override
	public void paint(Graphics2D g) {
		if (someOtherComponentsToDraw()) {
			// The cache must match the diagram's buffer size, so a resize recreates it and forces
			// a redraw.
			if (componentBuffer.getWidth() != diagram.getBuffer().getWidth(null) || componentBuffer.getHeight() != diagram.getBuffer().getHeight(null)) {
				componentBuffer = ImageUtil.createAcceleratedVolatileImage(diagram.getBuffer().getWidth(null), diagram.getBuffer().getHeight(null), VolatileImage.OPAQUE);
				makeBuffer = true;
			}

			if (makeBuffer || forceDiagramComponentsDrawing) {
				makeBuffer = false;

				Graphics2D bufferG = componentBuffer.createGraphics();

				if (Boolean.parseBoolean(PropertyUtilities.getConfig("setting.graphics.antialiasing"))) {
					bufferG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				}

				Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, diagram.getModel().getFontSize());
				bufferG.setFont(font);

				bufferG.setColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background.diagram"), 16)));
				bufferG.fillRect(0, 0, componentBuffer.getWidth(), componentBuffer.getHeight());

				// Components are drawn with the caller's transform into the cache, so the cache is
				// later blitted with an identity transform.
				bufferG.setTransform(g.getTransform());
				paintDiagramComponents(bufferG);
				paintBorder(bufferG);
				bufferG.dispose();

				// The range is centred on the mouse and spans twice the buffer size; with an
				// 800x600 buffer and the mouse at (100,50) it is x=-700, y=-550, 1600x1200.
				Rectangle range = new Rectangle(diagram.getController().getMouseLocation());
				range.x -= componentBuffer.getWidth();
				range.y -= componentBuffer.getHeight();
				range.width = componentBuffer.getWidth() << 1;
				range.height = componentBuffer.getHeight() << 1;
				dummyComponentsInRange = diagram.getProject().getMover().getDummyComponents();
				for (int i = 0; i < dummyComponentsInRange.size(); ++i) {
					if (!dummyComponentsInRange.get(i).getRenderer().getShape().intersects(range)) {
						// Stepping i back keeps the element that slides into the removed slot from
						// being skipped.
						dummyComponentsInRange.remove(i--);
					}
				}
			}

			AffineTransform at = g.getTransform();
			g.setTransform(AffineTransform.getTranslateInstance(0, 0));
			g.drawImage(componentBuffer, 0, 0, null);
			g.setTransform(at);

			if (Boolean.parseBoolean(PropertyUtilities.getConfig("setting.graphics.antialiasing"))) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}

			Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, diagram.getModel().getFontSize());
			g.setFont(font);

			// Overlays are drawn over the cached image on every call, even when the cache is
			// reused.
			paintOtherComponents(g);
		} else {
			// Painting without overlays leaves the cache out of date, so the next overlay frame
			// rebuilds it.
			makeBuffer = true;

			// The background fill uses an identity transform so it covers the whole buffer
			// whatever the zoom or scroll.
			AffineTransform at = g.getTransform();
			g.setTransform(AffineTransform.getTranslateInstance(0, 0));
			g.setColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background.diagram"), 16)));
			g.fillRect(0, 0, diagram.getBuffer().getWidth(null), diagram.getBuffer().getHeight(null));
			g.setTransform(at);

			if (Boolean.parseBoolean(PropertyUtilities.getConfig("setting.graphics.antialiasing"))) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}

			Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, diagram.getModel().getFontSize());
			g.setFont(font);

			paintDiagramComponents(g);
			paintBorder(g);
		}
	}

	/**
	 * Draws a dashed band of nested rounded rectangles around the diagram, only if the border
	 * setting is on and the bounds are wider than twice the scale size.
	 */
	private void paintBorder(Graphics2D g) {
		if (Boolean.parseBoolean(PropertyUtilities.getConfig("setting.border"))) {
			Rectangle bounds = getBounds();
			int scaleSize = diagram.getModel().getScaleSize();
			if (bounds.width > scaleSize + scaleSize) {
				Composite c = g.getComposite();
				g.setComposite(dummyAlpha);
				// With scaleSize 40 the stroke is 1 pixel wide; it never drops below 1.
				BasicStroke stroke = new BasicStroke(Math.max(Math.round(scaleSize / 40.0f), 1), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {
						2.0f, 7.0f, 6.0f, 7.0f, 10.0f, 7.0f, 6.0f, 7.0f }, 0.0f);

				g.setStroke(stroke);
				g.setColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.border.diagram"), 16)));

				int stripe = Math.round(scaleSize / 2f);
				if (Boolean.parseBoolean(PropertyUtilities.getConfig("setting.border"))) {
					// With scaleSize 40, stripe starts at 20: the first rectangle sits on the
					// component union (getBounds added 20 per side), and each pass moves out 1
					// pixel until i meets stripe, giving 10 rectangles.
					for (int i = 0; i < stripe; i++, stripe--, scaleSize -= 2) {
						RoundRectangle2D border = new RoundRectangle2D.Double(bounds.x + stripe, bounds.y + stripe, bounds.width - scaleSize, bounds.height - scaleSize, stripe, stripe);
						g.draw(border);
					}
				} else {
					RoundRectangle2D border = new RoundRectangle2D.Double(bounds.x + stripe, bounds.y + stripe, bounds.width - scaleSize, bounds.height - scaleSize, stripe, stripe);
					g.draw(border);
				}

				g.setComposite(c);
			}

		}

	}

	/**
	 * Components are visited from the end of the list, and unselected ones are painted first, then
	 * focused, then selected, so selected ones end up on top.
	 */
	private void paintDiagramComponents(Graphics2D g) {
		forceDiagramComponentsDrawing = false;

		// the alignment map follows the screen, not an exported image
		if (!paintWhole) {
			// The next getComponent rebuilds the hit map with this transform.
			makeAlignmentMap = true;

			lastTransform = g.getTransform();
		}

		Rectangle viewBounds = diagram.getProject().getViewPort().getViewBounds();

		ArrayList<Component> components = diagram.getAllComponents();
		ArrayList<Component> selections = new ArrayList<Component>();
		ArrayList<Component> focused = new ArrayList<Component>();

		Component component = null;

		// Outside paintWhole, components whose bounds miss the viewport are skipped.
		for (int i = components.size() - 1; i >= 0; --i) {
			component = components.get(i);
			if (paintWhole || viewBounds.intersects(component.getRenderer().getBounds())) {
				if (component.isSelected()) {
					selections.add(component);
				} else if (component.isFocused()) {
					focused.add(component);
				} else {
					component.paint(g);
				}
			}
		}

		// draw all the focused components in reverse order
		for (int i = 0; i < focused.size(); ++i) {
			focused.get(i).paint(g);
		}

		// draw all selections, the clicked one last
		component = null;
		for (int i = 0; i < selections.size(); ++i) {
			if (selections.get(i).isClicked()) {
				component = selections.get(i);
			} else {
				selections.get(i).paint(g);
			}

		}
		if (component != null) {
			component.paint(g);
		}
	}

	/**
	 * Paints all overlays with the translucent composite and restores the caller's composite at
	 * the end.
	 */
	private void paintOtherComponents(Graphics2D g) {
		Composite c = g.getComposite();
		g.setComposite(dummyAlpha);

		if (!dummyComponentsInRange.isEmpty()) { // components being moved
			Rectangle viewBounds = diagram.getProject().getViewPort().getViewBounds();

			// More than 20 moved components with a helper thread present splits the work; the
			// helper gets its own Graphics2D copy so the two threads do not share drawing state.
			if (helperThread != null && dummyComponentsInRange.size() > 20) {
				// paint from the front here while the helper thread paints from the back
				Graphics2D helperG = (Graphics2D) g.create();
				// Setting synchIndex and the input under the input lock publishes them before the
				// helper starts its pass.
				synchronized (helperThread.input) {
					synchIndex = 1;
					helperThread.put(helperG, viewBounds, dummyComponentsInRange);
				}
				// This thread walks up from index 0, keeping synchIndex one ahead of i, and stops
				// once i reaches the lowest index the helper has claimed; with 30 components the
				// helper starts at 29 and walks down.
				for (int i = 0;; synchIndex++, i++) {
					synchronized (helperThread) {
						if (i >= helperThread.index) {
							break;
						}
					}
					Component component = dummyComponentsInRange.get(i);
					if (viewBounds.intersects(component.getRenderer().getBounds())) {
						component.paint(g);
					}
				}
				// the helper thread ends its pass before the frame is shown
				synchronized (helperThread.input) {
					// The helper holds the input lock for its whole pass, so this waits for it to
					// finish before its graphics copy is disposed.
					helperG.dispose();
				}
			} else {
				 for (Component component : dummyComponentsInRange) {
					 if (viewBounds.intersects(component.getRenderer().getBounds())) {
					 component.paint(g);
					 }
				 }
			}
		} else { // Selection mode

			// The selection box is drawn only when no components are being moved.
			Rectangle selection = diagram.getProject().getSelector().getSelection();

			if (selection != null) {

				g.setColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.border.selectionbox"), 16)));
				g.draw(selection);
				g.setColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background.selectionbox"), 16)));
				g.fill(selection);
			}

		}

		// draw componentToAdd in Adder
		Component componentToAdd = Adder.getInstance().getComponentToAdd(false);
		if (componentToAdd != null) {
			componentToAdd.paint(g);

			// The component being added gets a temporary edge view built from its model edge,
			// shown only once the edge has a docked node or super entity.
			if (componentToAdd instanceof Attribute) {
				Attribute a = (Attribute) componentToAdd;
				if (a.getModel().getAttributeEdge().getDockedNode() != null) {
					AttributeEdge edge = new AttributeEdge(a.getModel().getAttributeEdge());
					edge.setDiagram(diagram);
					edge.paint(g);
				}
			} else if (componentToAdd instanceof GeneralizationSpot) {
				GeneralizationSpot a = (GeneralizationSpot) componentToAdd;
				if (a.getModel().getGeneralizationEdge().getSuperEntity() != null) {
					GeneralizationEdge edge = new GeneralizationEdge(a.getModel().getGeneralizationEdge());
					edge.setDiagram(diagram);
					edge.paint(g);
				}
			}

		}

		g.setComposite(c);
	}

	/**
	 * True when there is a selection box, a moved component or a component being added, the three
	 * cases that need the buffered overlay path.
	 */
	private boolean someOtherComponentsToDraw() {
		if (diagram.getProject().getSelector().getSelection() == null && diagram.getProject().getMover().getDummyComponents().isEmpty() && Adder.getInstance().getComponentToAdd(false) == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean inEditArea(Point2D point) {
		return getBounds().contains(point);
	}

	@Override
	public Anchor.NodeAnchor getNodeAnchor(Point2D point) {
		// Rounded to integer pixels because the hit map lookup works on whole points.
		point = new Point((int) Math.round(point.getX()), (int) Math.round(point.getY()));

		Component c = getComponent((Point) point);
		if (c != null) {
			return c.getRenderer().getNodeAnchor(point);
		}

		return null;
	}

	@Override
	public Anchor.PointAnchor getPointAnchor(Anchor.NodeAnchor anchor) {
		NodeModel node = anchor.getNode();
		if (node == null) {
			return null;
		}

		// A node with no component in the diagram gets a throwaway view of its own type, so its
		// anchor can still be computed; unknown node types and a null node give null.
		Component c = diagram.getComponent(node);
		if (c != null) {
			return c.getRenderer().getPointAnchor(anchor);
		} else {
			if (node instanceof AttributeModel) {
				c = new Attribute((AttributeModel) node);
				c.setDiagram(diagram);
				return c.getRenderer().getPointAnchor(anchor);
			} else if (node instanceof EntityModel) {
				c = new Entity((EntityModel) node);
				c.setDiagram(diagram);
				return c.getRenderer().getPointAnchor(anchor);
			} else if (node instanceof GeneralizationSpotModel) {
				c = new GeneralizationSpot((GeneralizationSpotModel) node);
				c.setDiagram(diagram);
				return c.getRenderer().getPointAnchor(anchor);
			} else if (node instanceof RelationshipModel) {
				c = new Relationship((RelationshipModel) node);
				c.setDiagram(diagram);
				return c.getRenderer().getPointAnchor(anchor);
			} else {
				return null;
			}
		}
	}

	@Override
	public Rectangle getBounds() {
		// Grows the cached union by half the scale size on every side; with scaleSize 40 each side
		// moves out 20, so width and height grow by 40.
		Rectangle bounds = getShape().getBounds();
		int border = diagram.getModel().getScaleSize() >> 1;
		bounds.x -= border;
		bounds.y -= border;
		bounds.width += border + border;
		bounds.height += border + border;
		return bounds;
	}

	/**
	 * Makes the next overlay paint redraw the cached components even though the buffer is still
	 * valid.
	 */
	public void forceDiagramComponentsDrawing() {
		forceDiagramComponentsDrawing = true;
	}

	/**
	 * Any model change drops the cached extent so getShape recomputes it.
	 */
	@Override
	public synchronized void modelChanged(ViewUpdater.ModelChangeEvent mce) {
		shape = null;
	}

	/**
	 * Keeps the cached union in step with one component's move without a full recompute.
	 */
	void componentBoundsChanged(Rectangle newBounds, Rectangle oldBounds) {
		if (shape == null) {
			return;
		}

		synchronized (shape) {
			// Compute union
			Rectangle bounds = shape.getBounds();

			// If the component defined an edge of the union and moved inward, the union may shrink
			// and is discarded; for a union from x=0, old x=0 and new x=10, it is dropped.
			if ((bounds.x < newBounds.x && bounds.x == oldBounds.x) || (bounds.y < newBounds.y && bounds.y == oldBounds.y)
					|| (bounds.x + bounds.width > newBounds.x + newBounds.width && bounds.x + bounds.width == oldBounds.x + oldBounds.width)
					|| (bounds.y + bounds.height > newBounds.y + newBounds.height && bounds.y + bounds.height == oldBounds.y + oldBounds.height)) {
				shape = null;
			} else if (bounds.x > newBounds.x || bounds.y > newBounds.y || bounds.x + bounds.width < newBounds.x + newBounds.width
					|| bounds.y + bounds.height < newBounds.y + newBounds.height) {
				// Otherwise, if the new bounds reach past the union, the union is widened to
				// include them.
				if (shape != null) {
					((Rectangle) shape).add(newBounds);
				}
			}
		}
	}

	@Override
	public synchronized Shape getShape() {
		// The union is built from every component's renderer bounds; an empty diagram gives an
		// empty rectangle at the origin.
		if (shape == null) {
			Rectangle rect = new Rectangle();
			Iterator<Component> iter = diagram.getAllComponents().iterator();
			if (iter.hasNext()) {
				rect = iter.next().getRenderer().getBounds();
				while (iter.hasNext()) {
					rect.add(iter.next().getRenderer().getBounds());
				}
			}

			shape = rect;
		}

		return shape;
	}

	/**
	 * Repaints the hit map with the same culling and stacking order as paintDiagramComponents, so
	 * a pixel holds the component painted on top there.
	 */
	private void initComponentAlignmentMap() {
		// Before any screen paint there is no transform; the map stays as it is and remains marked
		// stale.
		if (lastTransform == null) {
			return;
		}

		// Cleared first so that an exception while drawing does not retry the rebuild on every
		// lookup.
		makeAlignmentMap = false;

		if (componentAlignmentMap.getWidth() != diagram.getBuffer().getWidth(null) || componentAlignmentMap.getHeight() != diagram.getBuffer().getHeight(null)) {
			componentAlignmentMap = new BufferedImage(diagram.getBuffer().getWidth(null), diagram.getBuffer().getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
		}

		Graphics2D g = componentAlignmentMap.createGraphics();
		g.setColor(Color.black);
		g.fillRect(0, 0, componentAlignmentMap.getWidth(), componentAlignmentMap.getHeight());
		g.dispose();

		componentAlignmentList.clear();

		Rectangle viewBounds = diagram.getProject().getViewPort().getViewBounds();

		ArrayList<Component> components = diagram.getAllComponents();
		ArrayList<Component> selections = new ArrayList<Component>();
		ArrayList<Component> focused = new ArrayList<Component>();

		Component component = null;

		for (int i = components.size() - 1; i >= 0; --i) {
			component = components.get(i);
			if (viewBounds.intersects(component.getRenderer().getBounds())) {
				if (component.isSelected()) {
					selections.add(component);
				} else if (component.isFocused()) {
					focused.add(component);
				} else {
					addComponentToAlignmentMap(component, lastTransform);
				}
			}
		}

		// draw all the focused components in reverse order
		for (int i = 0; i < focused.size(); ++i) {
			addComponentToAlignmentMap(focused.get(i), lastTransform);
		}

		// draw all selections, the clicked one last
		component = null;
		for (int i = 0; i < selections.size(); ++i) {
			if (selections.get(i).isClicked()) {
				component = selections.get(i);
			} else {
				addComponentToAlignmentMap(selections.get(i), lastTransform);
			}

		}
		if (component != null) {
			addComponentToAlignmentMap(component, lastTransform);
		}
	}

	private void addComponentToAlignmentMap(Component component, AffineTransform at) {
		componentAlignmentList.add(component);
		Graphics2D g = componentAlignmentMap.createGraphics();
		g.setTransform(at);
		// the colour value encodes the component's position in the list, plus one
		g.setColor(new Color(componentAlignmentList.size()));
		// Only the edit area is filled, so hits follow each renderer's clickable region rather
		// than its full drawing.
		component.getRenderer().paintEditArea(g);
		g.setColor(Color.black);
		g.dispose();
	}

	/**
	 * Reads the hit map pixel under the point and falls back to scanning every component's edit
	 * area in list order when the point lies outside the map.
	 */
	public Component getComponent(Point point) {
		if (makeAlignmentMap) {
			initComponentAlignmentMap();
		}

		point = diagram.convertPointBack(point);

		Rectangle rect = new Rectangle(0, 0, componentAlignmentMap.getWidth(), componentAlignmentMap.getHeight());

		if (rect.contains(point)) {
			// getRGB adds an opaque alpha: colour n reads as -16777216+n, and adding 16777215
			// gives n-1, the list position; black gives -1 and so null.
			int index = componentAlignmentMap.getRGB(point.x, point.y) + ~Color.black.getRGB(); // -Color.black.getRGB() -1
			if (index >= 0) {
				return componentAlignmentList.get(index);
			}

			return null;
		}

		// Scan order is the list order, not stacking order, so overlapping components resolve to
		// the earlier one here.
		Iterator<Component> iter = diagram.getAllComponents().iterator();

		Component component;
		while (iter.hasNext()) {
			component = iter.next();
			if (component.getRenderer().inEditArea(point)) {
				return component;
			}
		}

		return null;
	}

	/**
	 * Paints moved components from the back of the list while the painting thread works from the
	 * front; index is guarded by the thread's own monitor.
	 */
	private static class OtherComponentsPaintThread extends Thread {

		private Input input = new Input();
		/**
		 * Set by put and cleared at the start of a pass; the park loop rechecks it, so a wakeup
		 * without new work parks again.
		 */
		private volatile Boolean start = false;

		/**
		 * Lowest component index claimed so far; put sets it to the list size.
		 */
		private int index;

		/**
		 * Hands over one pass of work and wakes the parked thread.
		 */
		void put(Graphics2D g, Rectangle viewBounds, ArrayList<Component> components) {
			input.g = g;
			input.viewBounds = viewBounds;
			input.components = components;
			index = components.size();
			start = true;
			LockSupport.unpark(this);
		}

		@Override
		public void run() {
			while (!interrupted()) {
				while (!start && !isInterrupted()) {
					LockSupport.park();
				}

				// the painting thread waits on input for the end of this pass
				synchronized (input) {
					// Cleared inside the input lock so a put for the next frame can only land
					// after this pass ends.
					start = false;

					Rectangle viewBounds = input.viewBounds;
					Graphics2D g = input.g;

					while (true) {
						synchronized (this) {
							// Claims the next index down only while it stays above synchIndex, so
							// the two threads never paint the same component.
							if (index - 1 <= synchIndex) {
								break;
							}
							index--;
						}
						Component component = input.components.get(index);
						if (viewBounds.intersects(component.getRenderer().getBounds())) {
							component.paint(g);
						}
					}
				}
			}
		}

		private class Input {
			Graphics2D g;
			Rectangle viewBounds;
			ArrayList<Component> components;
		}
	}

	/**
	 * Interrupts the shared helper thread so its run loop ends.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (helperThread != null) {
			helperThread.interrupt();
		}

		super.finalize();
	}

}

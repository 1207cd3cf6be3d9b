/*
 * Base for diagram component renderers: it keeps the cached shape and edit area, and invalidates
 * both when the model reports a change. Subclasses call handleChanges at the start of getShape, so
 * a queued change clears the cache and reports old and new bounds to the diagram renderer before
 * the shape is rebuilt.
 */
package er.view.diagram.rendering;

import er.util.PropertyUtilities;
import er.util.ViewUpdater;
import er.view.diagram.Attribute;
import er.view.diagram.Component;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public abstract class ComponentRenderer<T extends Component> implements
		Renderer {

	/**
	 * Parsed once when the class loads, from the configured transparency value.
	 */
	protected static AlphaComposite disabledAlpha = AlphaComposite
			.getInstance(AlphaComposite.SRC_OVER, Float
					.parseFloat(PropertyUtilities.getConfig("disabled.transparency")));
	protected T component;
	protected Shape shape;
	protected Shape editArea;
	protected ArrayList<ViewUpdater.ModelChangeEvent> changes;

	public ComponentRenderer(T component) {
		this.component = component;
		this.changes = new ArrayList<ViewUpdater.ModelChangeEvent>();
		this.shape = null;
	}

	/**
	 * Only one event is kept, since any change discards the whole cached shape anyway.
	 */
	public void modelChanged(ViewUpdater.ModelChangeEvent mce) {
		if (changes.isEmpty()) {
			changes.add(mce);
		}
	}

	protected void handleChanges() {
		if (!changes.isEmpty()) {
			changes.clear();
			// The bounds are read before and after the cache is dropped, so the diagram renderer
			// learns both the old and the new region; dummy components report nothing.
			Rectangle oldBounds = getBounds();
			shape = null;
			editArea = null;
			changes.clear();
			Rectangle newBounds = getBounds();
			if (!component.isDummy()) {
				component.getDiagram().getRenderer().componentBoundsChanged(
						newBounds, oldBounds);
			}
		}
	}

	public void reshape() {
		// erzeugt die Form ohne sie direkt zuruekzugeben
		getShape();
	}

	public boolean inEditArea(Point2D point) {
		reshapeEditArea();
		return editArea.contains(point);
	}

	public void paintEditArea(Graphics2D g) {
		if (component instanceof Attribute) {
			int vis = ((Attribute) component).getRenderer().getVisibility();
			// VISIBILITY_HALF falls through and is filled like full; only VISIBILITY_NO skips
			// painting.
			switch (vis) {
			case AttributeRenderer.VISIBILITY_FULL:
				break;
			case AttributeRenderer.VISIBILITY_NO:
				return;
			}
		}
		if (editArea == null) {
			reshapeEditArea();
		}
		g.fill(editArea);
	}

	protected abstract void reshapeEditArea();

	public T getComponent() {
		return component;
	}
}

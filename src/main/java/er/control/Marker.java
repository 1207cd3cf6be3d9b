/*
 * Tracks which diagram components are clicked, focused and selected, and which nodes are in dock
 * mode, for one project. click and pressOn replace or extend the selection depending on
 * addOnClick, keep at most one clicked component in step with the components' own flags, and have
 * the project's Mover rebuild or clear its dummy components. Each change is announced through a
 * ViewUpdater with one of the CHANGEKEY constants, and the Properties view is registered as a
 * listener when the marker is built.
 */
package er.control;

import er.Project;
import er.model.errors.ModelError;
import er.util.Util;
import er.util.ViewUpdater;
import er.view.Menu;
import er.view.Properties;
import er.view.diagram.Component;
import er.view.diagram.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class Marker implements ViewUpdater.ChangableModel
{
	/**
	 * Keys passed to listeners to tell which part of the marking changed.
	 */
	public final static int CHANGEKEY_FOCUSEDCOMPONENT = 1;
	public final static int CHANGEKEY_CLICKEDCOMPONENT = 2;
	public final static int CHANGEKEY_NODESINDOCKMODE = 3;
	
	private Project project;
	
	private Component clickedComponent;
	private Component focusedComponent;
	/**
	 * A set, so a component is selected at most once; its iteration order is not fixed.
	 */
	private Collection<Component> selectedComponents;
	private Collection<Node> nodesInDockMode;
	
	private ViewUpdater updater;
	
	/**
	 * When true, clicking adds to the current selection instead of replacing it.
	 */
	private boolean addOnClick;
	
	public Marker(Project project)
	{
		Util.throwExceptionOnNull(project, "project");
		
		this.project = project;
		
		clickedComponent = null;
		focusedComponent = null;
		selectedComponents = new HashSet<Component>();
		nodesInDockMode = new ArrayList<Node>();
		addOnClick = false;
		
		updater = new ViewUpdater(this);
		this.addModelListener(Properties.getInstance());
	}

	/**
	Marks clicked component and returns mark of previous component
	@param component the clicked component
	@return previous clicked component
	*/
	public Component click(Component component)
	{
		Component old = clickedComponent;
		
		// The previous clicked component loses its mark and focus is cleared, even when the same
		// component is clicked again.
		if(clickedComponent != null)
		{
			clickedComponent.setClicked(false);
			focus(null);
		}
		
		if(!addOnClick)
		{
			Iterator<Component> iter = selectedComponents.iterator();
			while(iter.hasNext())
			{
				Component c = iter.next();
				c.setSelected(false);
			}
			selectedComponents.clear();
		}
		clickedComponent = component;
		if(component != null)
		{
			component.setClicked(true);
			component.setSelected(true);
			if(!selectedComponents.contains(component))
				selectedComponents.add(component);
		}
		else
		{
			// Clicking empty space without adding drops the mover's dummy components along with
			// the selection.
			if(!addOnClick)
			{
				Mover mover = project.getDiagram().getProject().getMover();
				mover.clearDummyComponents();
			}
			
		}
		// The menu is repainted only when the marker goes between having and not having a clicked
		// component, such as a click on empty space after clicking a node.
		if(old != clickedComponent && (old == null || clickedComponent == null))
			Menu.getInstance().repaint();
		if(old != clickedComponent)
			updater.notifyListener(CHANGEKEY_CLICKEDCOMPONENT);
		
		return old;
	}
	
	public Component pressOn(Component component)
	{
		Component old = clickedComponent;
		
		// Pressing on a component that is already selected keeps the whole selection and only
		// moves the clicked mark, then clears and rebuilds the mover's dummy components.
		if(selectedComponents.contains(component))
		{
			if(clickedComponent != component)
			{
				if(clickedComponent != null)
				{
					clickedComponent.setClicked(false);
					focus(null);
				}
				clickedComponent = component;
				clickedComponent.setClicked(true);
			}
			Mover mover = project.getDiagram().getProject().getMover();
			mover.clearDummyComponents();
			mover.makeDummyComponents();
		}
		else
		{
			// Otherwise the press acts like click, except that dummy components are rebuilt for a
			// non-null component and the menu is repainted on every change of the clicked
			// component.
			if(clickedComponent != null)
			{
				clickedComponent.setClicked(false);
				focus(null);
			}
	
			if(!addOnClick)
			{
				Iterator<Component> iter = selectedComponents.iterator();
				while(iter.hasNext())
				{
					Component c = iter.next();
					c.setSelected(false);
				}
				selectedComponents.clear();
			}
			
			clickedComponent = component;
			if(component != null)
			{
				component.setClicked(true);
				component.setSelected(true);
				if(!selectedComponents.contains(component))
					selectedComponents.add(component);
				
				Mover mover = project.getDiagram().getProject().getMover();
				mover.clearDummyComponents();
				mover.makeDummyComponents();
			}
			else
			{
				if(!addOnClick)
				{
					Mover mover = project.getDiagram().getProject().getMover();
					mover.clearDummyComponents();
				}
			}
		}
		
		if(old != clickedComponent)
		{
			updater.notifyListener(CHANGEKEY_CLICKEDCOMPONENT);
			Menu.getInstance().repaint();
		}
		
		return old;
	}
	
	public Component focus(Component component)
	{
		Component old = focusedComponent;
		
		// Focusing the same component again does nothing, not even a notification.
		if(component != focusedComponent)
		{
			if(focusedComponent != null)
				focusedComponent.setFocused(false);
			focusedComponent = component;
			if(focusedComponent != null)
			{
				focusedComponent.setFocused(true);
				// The status bar shows the first of the focused model's last errors, or is cleared
				// when there are none.
				ArrayList<? extends ModelError> errors = focusedComponent.getModel().getLastErrors();
				if(!errors.isEmpty())
				{
					ModelChecker.getInstance().show(errors.get(0));
				}
				else
					ModelChecker.getInstance().show(null);
			}
			else
				ModelChecker.getInstance().show(null);
			updater.notifyListener(CHANGEKEY_FOCUSEDCOMPONENT);
		}
		
		return old;
	}

	public void setInDockMode(Node node)
	{
		// The list does not check for duplicates and no listener is notified here;
		// clearNodesInDockMode resets every entry and notifies once.
		node.setInDockMode(true);
		nodesInDockMode.add(node);
	}

	public void select(Component component)
	{
		// addOnClick is forced on so click adds the component to the selection, then the caller's
		// setting is restored.
		boolean save = setAddOnClick(true);
		click(component);
		setAddOnClick(save);
	}
	
	public void deselect(Component component)
	{
		// remove returns false for a component that was not selected, so then nothing changes and
		// no listener is notified.
		if(component != null && selectedComponents.remove(component))
		{
			component.setClicked(false);
			component.setSelected(false);
			if(component == clickedComponent)
			{
				// another selected component, if any, becomes the clicked one
				Iterator<Component> iter = selectedComponents.iterator();
				// Which remaining component becomes clicked depends on the set's iteration order.
				clickedComponent = iter.hasNext() ? iter.next() : null;
				if(clickedComponent != null)
					clickedComponent.setClicked(true);
				Menu.getInstance().repaint();
			}
			updater.notifyListener(CHANGEKEY_CLICKEDCOMPONENT);
		}
	}
	
	public void clearNodesInDockMode()
	{
		if(!nodesInDockMode.isEmpty())
		{
			Iterator<Node> iter = nodesInDockMode.iterator();
			while(iter.hasNext())
			{
				Node node = iter.next();
				node.setInDockMode(false);
			}
			nodesInDockMode.clear();
			updater.notifyListener(CHANGEKEY_NODESINDOCKMODE);
		}
	}
	
	/**
	Returns list of selected components
	@return list of selected components
	*/
	public Collection<Component> getSelectedComponents()
	{
		// A new list is returned, so callers can iterate or change it without affecting the
		// marker.
		return new ArrayList<Component>(selectedComponents);
	}
	
	/**
	Returns list of nodes in DOCK MODE
	@return list of nodes in DOCK MODE
	*/
	public Collection<Node> getNodesInDockMode()
	{
		return new ArrayList<Node>(nodesInDockMode);
	}

	/**
	Returns current clicked component
	@return Component
	*/
	public Component getClickedComponent()
	{
		return clickedComponent;
	}
	
	/**
	Returns current focused component
	@return Component
	*/
	public Component getFocusedComponent()
	{
		return focusedComponent;
	}
	
	public boolean setAddOnClick(boolean addOnClick)
	{
		// Returns the previous value so callers can restore it, as select does.
		boolean old = this.addOnClick;
		this.addOnClick = addOnClick;
		return old;
	}
	
	public boolean addModelListener(ViewUpdater.ModelListener listener)
	{
		return updater.addListener(listener);
	}
	
	public boolean removeModelListener(ViewUpdater.ModelListener listener)
	{
		return updater.removeListener(listener);
	}
}

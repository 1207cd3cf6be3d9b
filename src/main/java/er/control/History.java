/*
 * Keeps an undo/redo history of model changes for one project. Change events from the model arrive
 * through modelChanged and collect in a pending list. Each action event from the project's action
 * control calls admitRecording, which turns a non-empty pending list into a new state at pointer+1
 * and drops any states that could still have been redone. stepBackward undoes the events of the
 * state at pointer and moves pointer down; stepForward moves it up and redoes that state's events.
 * savePointer marks the state that was last saved, so isModified can compare it with pointer.
 */
package er.control;

import er.Project;
import er.model.AttributeModel;
import er.model.DescribableNodeModel;
import er.model.DiagramModel;
import er.model.EntityModel;
import er.model.RelationshipModel;
import er.model.changeevents.AttributeChangeEvents;
import er.model.changeevents.DescribableNodeChangeEvents;
import er.model.changeevents.DiagramChangeEvents;
import er.model.changeevents.EntityChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.changeevents.RelationshipChangeEvents;
import er.util.ViewUpdater;
import er.view.IconBar;
import er.view.MainFrame;
import er.view.Navigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class History implements ViewUpdater.ModelListener
{
	/**
	 * Shared by every History instance; when set, each recorded, merged, undone or redone state is
	 * saved at once through the project's io.
	 */
	private static boolean autosave;
	
	public static void setAutosave(boolean _autosave)
	{
		autosave = _autosave;
	}

	private Project project;
	
	/**
	 * One list of events per state; index 0 is the empty start state made in the constructor, so
	 * undoing can go back to it but there is nothing in it to undo.
	 */
	private ArrayList<ArrayList<ModelChangeEvent>> statesEvents;
	/**
	 * Events received since the last recorded state; they become one state when admitRecording
	 * runs.
	 */
	private ArrayList<ModelChangeEvent> stateEvents;
	
	//"in progress" means undo or redo treatment
	private boolean inProgress;
	
	//pointer to current state; if = -1, no current state
	private int pointer;
	
	/**
	 * Index of the state that was last saved, or -1 when that state has been cut off or replaced;
	 * with -1 isModified stays true until setSaved is called.
	 */
	private int savePointer;
	
	public History(Project project)
	{
		this.project = project;
		
		statesEvents = new ArrayList<ArrayList<ModelChangeEvent>>();
		stateEvents = new ArrayList<ModelChangeEvent>();
		// The start state makes pointer 0 valid and keeps canStepBackward false until a real state
		// is recorded.
		statesEvents.add(new ArrayList<ModelChangeEvent>());
		inProgress = false;
		pointer = 0;
		savePointer = 0;
		
		// These two registrations drive the history: model events fill stateEvents, and each
		// action closes them into a state.
		project.getModel().addModelListener(this);
		project.getActionControl().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					admitRecording();
				}
			});
	}
	
	public Project getProject()
	{
		return project;
	}
	
	/**
	 * Example: after saving at pointer 3 and undoing once, pointer is 2 and the project counts as
	 * modified; redoing back to 3 makes it count as unmodified again.
	 */
	public synchronized boolean isModified()
	{
		System.out.println("debug3pointer: " + pointer + "\tsavePointer: " + savePointer);
		if(pointer < 0 || pointer == savePointer)
			return false;
		else
			return true;
	}
	
	public synchronized boolean canStepBackward()
	{
		if(pointer > 0)
			return true;
		else
			return false;
	}
	
	public synchronized boolean canStepForward()
	{
		// States above pointer exist only after undoing; recording a new state removes them.
		if(pointer < statesEvents.size() - 1)
			return true;
		else
			return false;
	}
	
	public synchronized boolean stepBackward()
	{
		if(!canStepBackward())
			return false;
		
		Editing.getInstance().finishTextEditing(project);
		
		inProgress = true;
		// The state at pointer is undone and pointer then drops to the state before it; inProgress
		// keeps the change events produced by the undo from being queued as new ones.
		stateEvents = statesEvents.get(pointer--);
		
		project.getDiagram().setWaitForDrawing(true);
		// Events are undone in reverse order of recording, so each undo sees the model as its own
		// event left it.
		for(int i = stateEvents.size() - 1; i >= 0; i--)
			stateEvents.get(i).undo();
		// A fresh pending list is needed because stateEvents was pointed at a stored state above.
		stateEvents = new ArrayList<ModelChangeEvent>();
		
		project.getDiagram().setWaitForDrawing(false);
		inProgress = false;
		
		if(autosave)
			project.getIo().save();
		
		ModelChecker.getInstance().autoCheck(project.getModel());
		
		updateViews();
		Navigator.getInstance().actualize();
		return true;
	}
	
	public synchronized boolean stepForward()
	{
		if(!canStepForward())
			return false;
		
		Editing.getInstance().finishTextEditing(project);
		
		inProgress = true;
		// pointer first moves to the next state, whose events are then redone in their recorded
		// order.
		stateEvents = statesEvents.get(++pointer);
		
		project.getDiagram().setWaitForDrawing(true);
		for(int i = 0; i < stateEvents.size(); i++)
			stateEvents.get(i).redo();
		stateEvents = new ArrayList<ModelChangeEvent>();
		project.getDiagram().setWaitForDrawing(false);
		inProgress = false;
		
		if(autosave)
			project.getIo().save();
		
		ModelChecker.getInstance().autoCheck(project.getModel());
		
		updateViews();
		Navigator.getInstance().actualize();
		return true;
	}
	
	public synchronized void admitRecording()
	{
		// An action that changed nothing adds no empty state to the history.
		if(!stateEvents.isEmpty())
		{
			recordState();
			Navigator.getInstance().actualize();
			ModelChecker.getInstance().autoCheck(project.getModel());
		}
	}
	
	private void recordState()
	{
		// A saved state above pointer is about to be cut off with the redo states, so no remaining
		// state matches the saved file. Example: pointer 2 and savePointer 4 after two undos;
		// recording removes states 3 and 4, and savePointer becomes -1.
		if(savePointer > pointer && savePointer > 0)
			savePointer = -1;
		
		pointer++;
		
		// Removes the redo states from pointer onwards, so the new state is appended at exactly
		// that index.
		while(pointer < statesEvents.size())
			statesEvents.remove(pointer);
		statesEvents.add(stateEvents);
		// The stored list must not receive further events, so a new pending list starts.
		stateEvents = new ArrayList<ModelChangeEvent>();
		
		if(autosave)
			project.getIo().save();
		
		updateViews();
	}
	
	private void updateViews()
	{
		IconBar.getInstance().getDiagramChooser().updateUI();
		MainFrame.getInstance().repaint();
	}
	
	public synchronized void setSaved()
	{
		savePointer = pointer;
		updateViews();
	}
	
	private boolean textEditingFinished = false;
	/**
	 * The next change after this call is not merged into the previous state, so a finished text
	 * edit stays a separate undo step; the flag is cleared once that change is queued.
	 */
	public void SetTextEditingFinished()
	{
		textEditingFinished = true;
	}
	
	public synchronized void modelChanged(ViewUpdater.ModelChangeEvent mce)
	{
		// Only er.model change events are recorded, and none while undo or redo is replaying
		// events.
		if(!inProgress && mce instanceof ModelChangeEvent)
		{
			//consecutive changes of the same value on the same element are merged into the last state
			if(stateEvents.isEmpty() && !textEditingFinished && pointer + 1 == statesEvents.size())
			{
				// Merging needs no pending events, no redo states and a last state holding a
				// single rename of the same diagram. Example: a state renaming A to B followed by
				// a rename from B to C becomes one state renaming A to C; a further rename from C
				// to A cancels it.
				if(mce instanceof DiagramChangeEvents.SetName)
				{
					ArrayList<ModelChangeEvent> lastEvents = statesEvents.get(pointer);
					if(lastEvents.size() == 1)
					{
						ModelChangeEvent e = lastEvents.get(0);
						if(e instanceof DiagramChangeEvents.SetName && e.getSource().equals(mce.getSource()))
						{
						 	@SuppressWarnings("unchecked")
							DiagramChangeEvents.SetName<DiagramModel> newEvent = (DiagramChangeEvents.SetName<DiagramModel>)mce;
						 	@SuppressWarnings("unchecked")
							DiagramChangeEvents.SetName<DiagramModel> lastEvent = (DiagramChangeEvents.SetName<DiagramModel>)e;
							// The new value equals the value from before the last state, so the
							// two changes cancel: the state is dropped and pointer moves back to
							// the one before it.
							if(newEvent.getNewValue().equals(lastEvent.getOldValue()))
							{
								statesEvents.remove(pointer--);
								
								if(autosave)
									project.getIo().save();
								
								updateViews();
								return;
							}
							
							// The replacement event spans from the earliest old value to the
							// latest new value; the constructor is given the new value first, then
							// the old one.
							DiagramChangeEvents.SetName<? extends DiagramModel> unionEvent = lastEvent;
							if(e.getSource() instanceof DiagramModel)
								unionEvent = new DiagramChangeEvents.SetName<DiagramModel>(
									(DiagramModel) e.getSource(),
									newEvent.getNewValue(),
									lastEvent.getOldValue());
								
							// the saved state changes, so no state is saved any more
							if(savePointer == pointer)
								savePointer = -1;
							// The merged event replaces the single event in place, so one undo
							// restores the name from before the first rename.
							lastEvents.set(0, unionEvent);
							
							if(autosave)
								project.getIo().save();
							
							updateViews();
							return;
						}
					}
				}
				else if(mce instanceof DescribableNodeChangeEvents.SetNameEvent)
				{
					// The same merge rule for renames of entities, relationships and attributes;
					// the merged event comes from the change-event factory that matches the
					// source's model type.
					ArrayList<ModelChangeEvent> lastEvents = statesEvents.get(pointer);
					if(lastEvents.size() == 1)
					{
						ModelChangeEvent e = lastEvents.get(0);
						if(e instanceof DescribableNodeChangeEvents.SetNameEvent &&
							e.getSource().equals(mce.getSource()))
						{
						 	@SuppressWarnings("unchecked")
							DescribableNodeChangeEvents.SetNameEvent<DescribableNodeModel> newEvent = (DescribableNodeChangeEvents.SetNameEvent<DescribableNodeModel>)mce;
						 	@SuppressWarnings("unchecked")
							DescribableNodeChangeEvents.SetNameEvent<DescribableNodeModel> lastEvent = (DescribableNodeChangeEvents.SetNameEvent<DescribableNodeModel>)e;
							if(newEvent.getNewValue().equals(lastEvent.getOldValue()))
							{
								statesEvents.remove(pointer--);
								
								if(autosave)
									project.getIo().save();
								
								updateViews();
								return;
							}
							
							DescribableNodeChangeEvents.SetNameEvent<? extends DescribableNodeModel> unionEvent = lastEvent;
							if(e.getSource() instanceof EntityModel)
								unionEvent = EntityChangeEvents.getInstance().createSetNameEvent(
									(EntityModel) e.getSource(),
									newEvent.getNewValue(),
									lastEvent.getOldValue());
							else if(e.getSource() instanceof RelationshipModel)
								unionEvent = RelationshipChangeEvents.getInstance().createSetNameEvent(
									(RelationshipModel) e.getSource(),
									newEvent.getNewValue(),
									lastEvent.getOldValue());
							else if(e.getSource() instanceof AttributeModel)
								unionEvent = AttributeChangeEvents.getInstance().createSetNameEvent(
									(AttributeModel) e.getSource(),
									newEvent.getNewValue(),
									lastEvent.getOldValue());
								
							// the saved state changes, so no state is saved any more
							if(savePointer == pointer)
								savePointer = -1;
							lastEvents.set(0, unionEvent);
							
							if(autosave)
								project.getIo().save();
							
							updateViews();
							return;
						}
					}
				}
				else if(mce instanceof DiagramChangeEvents.SetScaleSize)
				{
					// The same merge rule for scale changes of one diagram, so a run of scale
					// changes becomes one undo step.
					ArrayList<ModelChangeEvent> lastEvents = statesEvents.get(pointer);
					if(lastEvents.size() == 1)
					{
						ModelChangeEvent e = lastEvents.get(0);
						if(e instanceof DiagramChangeEvents.SetScaleSize && e.getSource().equals(mce.getSource()))
						{
						 	@SuppressWarnings("unchecked")
							DiagramChangeEvents.SetScaleSize<DiagramModel> newEvent = (DiagramChangeEvents.SetScaleSize<DiagramModel>)mce;
						 	@SuppressWarnings("unchecked")
							DiagramChangeEvents.SetScaleSize<DiagramModel> lastEvent = (DiagramChangeEvents.SetScaleSize<DiagramModel>)e;
							if(newEvent.getNewValue().equals(lastEvent.getOldValue()))
							{
								statesEvents.remove(pointer--);
								
								if(autosave)
									project.getIo().save();
								
								updateViews();
								return;
							}
							
							DiagramChangeEvents.SetScaleSize<? extends DiagramModel> unionEvent = lastEvent;
							if(e.getSource() instanceof DiagramModel)
								unionEvent = new DiagramChangeEvents.SetScaleSize<DiagramModel>(
									(DiagramModel) e.getSource(),
									newEvent.getNewValue().intValue(),
									lastEvent.getOldValue().intValue());
								
							// the saved state changes, so no state is saved any more
							if(savePointer == pointer)
								savePointer = -1;
							lastEvents.set(0, unionEvent);
							
							if(autosave)
								project.getIo().save();
							
							updateViews();
							return;
						}
					}
				}
			}
			
			// Reached only when no merge took place; the event joins the pending state.
			textEditingFinished = false;
			
			stateEvents.add((ModelChangeEvent)mce);
		}
	}
}

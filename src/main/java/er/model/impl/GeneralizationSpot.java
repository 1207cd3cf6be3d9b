package er.model.impl;

import er.model.Anchor;
import er.model.DiagramModel;
import er.model.EdgeModel;
import er.model.GeneralizationSpotModel;
import er.model.NodeModel;
import er.model.WrongTypeException;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.GeneralizationSpotChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.changeevents.NodeChangeEvents;
import er.model.errors.GeneralizationSpotError;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class is used to consolidate more than 1 edges to the same entity.<br>
 * The GeneralizationSpot has its own SpecializationEdges which lead to the
 * sub entities and its own GeneralisationEdge which leads to the super
 * entity.
 * 
 */
public class GeneralizationSpot extends Node implements GeneralizationSpotModel,
		Serializable {
	private Collection<SpecializationEdge> specializationEdges;
	/**
	 * Edge that associates this mode with its more general entities
	 */
	private GeneralizationEdge generalizationEdge;
	/**
	 * Option how the GeneralizationSpot has to be converted. Valid values are
	 * 0 to 4.
	 */
	private int convertingOption;

	/**
	 * Creates a new, empty instance of GeneralizationSpot.
	 */
	public GeneralizationSpot() {
		super();
		// A new spot starts as overlapping with automatic conversion.
		this.type = TYPE_OVERLAPPED;
		this.convertingOption = CONVERTING_OPTION_AUTO;
		// Each spot owns exactly one GeneralizationEdge, created here with end 0 anchored on this
		// spot.
		generalizationEdge = new GeneralizationEdge(this);
		specializationEdges = new ArrayList<SpecializationEdge>();
	}

	/**
	 * Creates a copy of the given GeneralizationSpot. The specializationEdges
	 * are not copied.
	 * 
	 * @param copy
	 */
	public GeneralizationSpot(GeneralizationSpot copy) {
		super(copy);
		this.convertingOption = copy.convertingOption;
		// The copied edge still refers to the original spot, so it must be retargeted to this
		// copy. That moves its end 0 anchor onto the new spot.
		generalizationEdge = copy.generalizationEdge.copy();
		generalizationEdge.setGeneralizationSpot(this);
		// The copy starts without specialization edges.
		specializationEdges = new ArrayList<SpecializationEdge>();
	}

	/**
	 * {@inheritDoc}
	 */
	public GeneralizationSpot copy() {
		return new GeneralizationSpot(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<SpecializationEdge> getSpecializationEdges() {
		// The list is copied, so changes a caller makes to the result do not change this spot's
		// edges.
		return new ArrayList<SpecializationEdge>(specializationEdges);
	}

	/**
	 * {@inheritDoc}
	 */
	public GeneralizationEdge getGeneralizationEdge() {
		return generalizationEdge;
	}

	public void setType(int type) throws WrongTypeException {
		// Any type with at least one of the two bits set passes. Other bits are not checked, and
		// both bits together are accepted.
		if ((type & (TYPE_OVERLAPPED | TYPE_DISJOINT)) == 0)
			throw new WrongTypeException(type, this.getClass());

		if (this.type != type) {
			int old = this.type;
			this.type = type;
			notifyListener(NodeChangeEvents.SetTypeEvent.CHANGEKEY, new Object[] { this.type,
					old });
		}
	}

	/**
	 * Changes the specializationEdges connected with this GeneralisationSpot.
	 * 
	 * @param specializationEdges
	 *            the new subentities
	 */
	public void setSpecializationEdges(
			Collection<SpecializationEdge> specializationEdges) {
		if (this.specializationEdges != specializationEdges) {
			Collection<SpecializationEdge> old = this.specializationEdges;
			// Null becomes an empty list. A non-null collection is stored as given, not copied, so
			// later changes to it by the caller show up here.
			if (specializationEdges == null)
				this.specializationEdges = new ArrayList<SpecializationEdge>();
			else
				this.specializationEdges = specializationEdges;
			updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0,
					this.specializationEdges, old));
		}
	}

	/**
	 * Changes the GeneralisationEdge connected with this GeneralisationSpot.
	 * 
	 * @param generalizationEdge
	 *            the new generalisationsentity
	 */
	public void setGeneralizationEdge(
			GeneralizationEdge generalizationEdge) {
		Util.throwExceptionOnNull(generalizationEdge, "generalizationEdge");
		if (this.generalizationEdge != generalizationEdge) {
			GeneralizationEdge old = this.generalizationEdge;
			this.generalizationEdge = generalizationEdge;
			updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0,
					this.generalizationEdge, old));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int getConvertingOption() {
		return convertingOption;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setConvertingOption(int convertingOption) {
		// Values outside CONVERTING_OPTION_AUTO to CONVERTING_OPTION_4 are only logged. The stored
		// value stays unchanged and no event is fired.
		if (convertingOption < CONVERTING_OPTION_AUTO
				|| CONVERTING_OPTION_4 < convertingOption) {
			new Exception("wrong converting option: " + convertingOption)
					.printStackTrace();
		} else if (this.convertingOption != convertingOption) {
			int old = this.convertingOption;
			this.convertingOption = convertingOption;
			notifyListener(GeneralizationSpotChangeEvents.SetConvertingOptionEvent.CHANGEKEY,
					new Object[] { this.convertingOption, old });
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Entity getSuperEntity() {
		return generalizationEdge.getSuperEntity();
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<Entity> getSubEntities() {
		Collection<Entity> list = new ArrayList<Entity>();
		Iterator<SpecializationEdge> iter = specializationEdges.iterator();
		while (iter.hasNext()) {
			// Specialization edges with no sub entity at their other end are skipped.
			Entity entity = iter.next().getSubEntity();
			if (entity != null) {
				list.add(entity);
			}
		}
		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDockCompatible(EdgeModel edge, int edgeEnd) {
		Util.throwExceptionOnNull(edge, "edge");
		boolean r = false;
		if (edge instanceof GeneralizationEdge) {
			// generalizationspot can only dock at his own GeneralizationEdge
			r = edge == generalizationEdge && edgeEnd == 0;
		} else if (edge instanceof SpecializationEdge) {
			SpecializationEdge sEdge = (SpecializationEdge) edge;
			// GeneralizationSpot can only dock at end 0 of a
			// SpecializationEdge and only if no generalization between
			// the sub entity and the super entity exists yet
			r = edgeEnd == 0
					&& !Entity.existGeneralization(sEdge.getSubEntity(),
							getSuperEntity());
		}
		return r;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isTotal() {
		return generalizationEdge.isTotal();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean dock(EdgeModel edge, int edgeEnd) {
		Util.throwExceptionOnNull(edge, "edge");
		if (!isDockCompatible(edge, edgeEnd))
			return false;
		boolean r = false;
		if (edge instanceof GeneralizationEdge) {
			// generalizationspot can only dock at his own GeneralizationEdge
			r = edge == generalizationEdge && edgeEnd == 0;
		} else {
			SpecializationEdge sEdge = (SpecializationEdge) edge;
			// GeneralizationSpot can only dock at end 0 of a
			// SpecializationEdge and only if no generalization between
			// the sub entity and the super entity exists yet
			if (edgeEnd == 0
					&& !Entity.existGeneralization(sEdge.getSubEntity(),
							getSuperEntity())) {
				NodeModel n = (sEdge.getNode(0));
				// An edge already docked elsewhere at end 0 must first be released by that node.
				// If that node refuses, docking fails.
				if (n == null || n.undock(sEdge)) {
					r = specializationEdges.add(sEdge);
					// If the edge rejects the anchor, the addition is rolled back so the list and
					// the edge's anchor stay consistent.
					if (r && !sEdge.setAnchor(new Anchor.NodeAnchor(this), 0)) {
						specializationEdges.remove(sEdge);
						r = false;
						new Exception("anchor not excepted")
								.printStackTrace();
					}
				}
			}
		}
		// The DockEvent is fired only when docking succeeded.
		if (r)
			notifyListener(NodeChangeEvents.DockEvent.CHANGEKEY, new Object[] { edge,
					edgeEnd });
		return r;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean undock(EdgeModel edge) {
		Util.throwExceptionOnNull(edge, "edge");
		// r starts true, so undocking an edge this spot does not hold reports success without
		// firing an event.
		boolean r = true;
		if (edge == generalizationEdge)
			// the own GeneralizationEdge can't be undocked
			r = false;
		else if (specializationEdges.contains(edge)) {
			// The edge is removed before its anchor is reset, so an undock of the same edge
			// triggered by that reset finds nothing and fires no second event.
			r = specializationEdges.remove(edge);
			if (r) {
				// Specialization edges are only ever docked here at end 0.
				int edgeEnd = 0;
				Anchor anchor = edge.getAnchor(edgeEnd);
				// The node anchor is swapped for its point anchor, leaving the edge end detached
				// from this spot.
				if (anchor instanceof Anchor.NodeAnchor)
					edge.setAnchor(((Anchor.NodeAnchor) anchor)
							.getPointAnchor(), edgeEnd);
				notifyListener(NodeChangeEvents.UndockEvent.CHANGEKEY, new Object[] { edge,
						edgeEnd });
			}
		}
		return r;
	}

	/**
	 * Evokes a change of a property. This method will be called, if you execute
	 * a setter method.
	 * 
	 * @param changeKey
	 *            identifier to describe the changed property
	 * @param details
	 *            details about this change
	 */
	protected void notifyListener(int changeKey, Object[] details) {
		ModelChangeEvent mce = null;
		if (changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createSetBackgroundEvent(
					this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createSetDiagramEvent(
					this, (DiagramModel) details[0],
					(DiagramModel) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createSetForegroundEvent(
					this, (Color) details[0], (Color) details[1]);
		} else if (changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createSetValidEvent(this,
					(Boolean) details[0], (Boolean) details[1]);
		} else if (changeKey == NodeChangeEvents.SetTypeEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createSetTypeEvent(this,
					(Integer) details[0], (Integer) details[1]);
		} else if (changeKey == NodeChangeEvents.DockEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createDockEvent(this,
					(EdgeModel) details[0], (Integer) details[1]);
		} else if (changeKey == NodeChangeEvents.SetPositionEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createSetPositionEvent(
					this, (Anchor.PointAnchor) details[0],
					(Anchor.PointAnchor) details[1]);
		} else if (changeKey == NodeChangeEvents.UndockEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createUndockEvent(this,
					(EdgeModel) details[0], (Integer) details[1]);
		} else if (changeKey == GeneralizationSpotChangeEvents.SetConvertingOptionEvent.CHANGEKEY) {
			mce = GeneralizationSpotChangeEvents.getInstance().createSetConvertingOptionEvent(this,
					(Integer) details[0], (Integer) details[1]);
		} else
			System.err.println("Event " + changeKey + " in " + this
					+ " hasn't been handled.");
		updater.notifyListener(mce);
	}

	public Collection<GeneralizationSpotError> check() {
		ArrayList<GeneralizationSpotError> errors = new ArrayList<GeneralizationSpotError>();
		// A spot is incomplete unless it has a super entity and at least one sub entity.
		if (getSuperEntity() == null || getSubEntities().isEmpty())
			errors.add(new GeneralizationSpotError.IncompleteGeneralization(this));
		// The result is also kept in lastErrors.
		lastErrors = errors;
		return errors;
	}
}

/*
 * Holds a datatype, a facet-to-value restriction map and an optional default string, checking each
 * default and restriction value against the datatype and reporting every change to listeners
 * through a ViewUpdater. Replacing the datatype re-applies the current default and each
 * restriction, dropping any the new datatype rejects, so stored values stay valid for it. The
 * datatype and restriction getters hand out copies. The updater is transient and is rebuilt after
 * deserialization.
 */
package er.model.impl;

import er.model.DatatypeModel;
import er.model.DatatypeModel.Facet;
import er.model.DomainModel;
import er.model.changeevents.DomainChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.util.Util;
import er.util.ViewUpdater;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is an implementation of the {@link DomainModel DomainModel} interface. The
 * datatype is nonnull. Methods that start with set modify a component according to the parameters and
 * fire a model change event. 
 */
public class Domain implements DomainModel,Serializable{

	private Datatype datatype;
	/**
	 * For Enumeration the value joins several items with FACET_ENUMERATION_SEPARATOR and each item
	 * is checked; NotNull values skip the datatype check.
	 */
	private HashMap<Facet, String> restrictions;
	/**
	 * null means no default.
	 */
	private String def;
	
	/**
	 * Not serialized, so readObject must recreate it or every setter would fail on a null updater.
	 */
	private transient ViewUpdater updater;
	
	public Domain() {
		datatype = new Datatype();
		restrictions = new HashMap<Facet, String>();
		def = null;
		updater = new ViewUpdater(this);
	}
	
	/**
	 * The argument is stored without copying, and def keeps its null field default.
	 */
	public Domain(Datatype datatype) {
		this.datatype = datatype;
		restrictions = new HashMap<Facet, String>();
		updater = new ViewUpdater(this);
	}
	
	/**
	 * Listeners are not carried over; the copy starts with its own empty updater.
	 */
	public Domain(Domain copy) {
		this.datatype = copy.datatype.copy();
		this.restrictions = new HashMap<Facet, String>(copy.restrictions);
		this.def = copy.def;
		updater = new ViewUpdater(this);
	}
	
	/* (non-Javadoc)
	 * @see er.model.DomainModel#copy()
	 */
	@Override
	public Domain copy() {
		return new Domain(this);
	}
	
	/* (non-Javadoc)
	 * @see er.model.DomainModel#getDatatype()
	 */
	@Override
	public Datatype getDatatype() {
		return datatype.copy();
	}
	
	/* (non-Javadoc)
	 * @see er.model.DomainModel#getDefault()
	 */
	@Override
	public String getDefault() {
		return def;
	}
	
	/* (non-Javadoc)
	 * @see er.model.DomainModel#getRestrictions()
	 */
	@Override
	public Map<Facet, String> getRestrictions() {
		return new HashMap<Facet, String>(restrictions);
	}
	
	/* (non-Javadoc)
	 * @see er.model.DomainModel#setDatatype(er.model.DatatypeModel)
	 */
	@Override
	public void setDatatype(DatatypeModel datatype) {
		Util.throwExceptionOnNull(datatype, "datatype");
		// Reference comparison: an equal but distinct datatype still triggers revalidation and an
		// event.
		if (this.datatype != datatype) {
			Datatype old = this.datatype;
			this.datatype = (Datatype) datatype.copy();
			//update default
			try {
				// An unchanged valid default fires nothing because of the equals check; if the new
				// datatype rejects it, deleteDefault clears it and fires its own event.
				setDefault(def);
			} catch (IllegalArgumentException e) {
				deleteDefault();
			}
			//update restrictions; iterate over a snapshot since invalid ones are removed
			for (Iterator<Facet> i = new HashMap<Facet, String>(restrictions).keySet().iterator(); i.hasNext();) {
				Facet facet = i.next();
				try {
					// Re-adding fires an add event even for an unchanged value; a facet the new
					// datatype lacks, or a value it rejects, throws and is removed.
					addRestriction(facet, restrictions.get(facet));
				} catch (IllegalArgumentException e) {					
					removeRestriction(facet);
				}
			}
			// Fired after any default and restriction events, with the replaced datatype as the
			// old value.
			updater.notifyListener(DomainChangeEvents.getInstance().createSetDatatypeEvent(this,this.datatype,old));
		}
	}

	/* (non-Javadoc)
	 * @see er.model.DomainModel#setDefault(java.lang.String)
	 */
	@Override
	public void setDefault(String def) {
		if (def == null) {
			deleteDefault();
			return;
		}
		if (!this.datatype.isCorrectValue(def)) {
			throw new IllegalArgumentException("Illegal default");
		}
		// An equal value fires no event.
		if (!def.equals(this.def)) {
			String old = this.def;
			this.def = def;
			updater.notifyListener(DomainChangeEvents.getInstance().createSetDefaultEvent(this,this.def,old));
		}
	}

	/* (non-Javadoc)
	 * @see er.model.DomainModel#deleteDefault()
	 */
	@Override
	public void deleteDefault() {
		if (this.def != null) {
			String old = this.def;
			this.def = null;
			// def here is the field, already null.
			updater.notifyListener(DomainChangeEvents.getInstance().createSetDefaultEvent(this,def,old));
		}
	}

	public void setRestrictions(Map<Facet, String> restrictions) {
		HashMap<Facet, String> old = this.restrictions;
		this.restrictions = new HashMap<Facet, String>(restrictions);
		// Values are not checked against the datatype here; the whole map is replaced and the
		// previous map goes out as the old value.
		updater.notifyListener(new ModelChangeEvent.SetValueEvent(this, 0, this.restrictions, old));
	}
	
	/* (non-Javadoc)
	 * @see er.model.DomainModel#addRestriction(er.model.DatatypeModel.Facet, java.lang.String)
	 */
	@Override
	public void addRestriction(Facet facet, String value) {
		if (value == null) {
			removeRestriction(facet);
			return;
		}
		if (!this.datatype.hasFacet(facet)) throw new IllegalArgumentException("Illegal facet");
		if (facet == Facet.Enumeration) {
			// Limit -1 keeps trailing empty items, so a value ending with the separator yields an
			// empty last item that must also pass isCorrectValue.
			for (String s: value.split(String.valueOf(FACET_ENUMERATION_SEPARATOR),-1)) {
				if (!this.datatype.isCorrectValue(s)) {
					throw new IllegalArgumentException("Illegal value");
				}
			}
		} else {
			if ((facet != Facet.NotNull) && !this.datatype.isCorrectValue(value)) {
				throw new IllegalArgumentException("Illegal value");
			}
		}
		// Overwrites any earlier value for the facet.
		restrictions.put(facet, value);
		updater.notifyListener(DomainChangeEvents.getInstance().createAddRestrictionEvent(this, facet, value));
	}

	/* (non-Javadoc)
	 * @see er.model.DomainModel#removeRestriction(er.model.DatatypeModel.Facet)
	 */
	@Override
	public void removeRestriction(Facet facet) {
		// A null lookup means the facet is absent, since addRestriction never stores null.
		String value = restrictions.get(facet);
		if (value != null) {
			restrictions.remove(facet);
			updater.notifyListener(DomainChangeEvents.getInstance().createRemoveRestrictionEvent(this, facet, value));
		}
	}

	/* (non-Javadoc)
	 * @see er.model.DomainModel#addModelListener(er.util.ViewUpdater.ModelListener)
	 */
	@Override
	public boolean addModelListener(ViewUpdater.ModelListener listener) {
		return updater.addListener(listener);
	}

	/* (non-Javadoc)
	 * @see er.model.DomainModel#removeModelListener(er.util.ViewUpdater.ModelListener)
	 */
	@Override
	public boolean removeModelListener(ViewUpdater.ModelListener listener) {
		return updater.removeListener(listener);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		updater = new ViewUpdater(this);
	}
}

/*
 * Writes a domain as a domain element holding a datatype child and, only when restrictions exist,
 * a restrictions child; unmarshal reverses this into the given Domain.
 */
package er.model.impl.marshalling;

import er.model.impl.Datatype;
import er.model.impl.Domain;

import java.util.HashMap;

class DomainElem extends Elem<Domain> {
	public DomainElem(){
		super("domain");
	}

	public DomainElem marshal(Domain domain, IDMap map) {
		// datatype
		addContent(new DatatypeElem().marshal(domain.getDatatype(), map));
		// restriction
		if (!domain.getRestrictions().isEmpty())
			addContent(new RestrictionsElem().marshal(domain.getRestrictions(), map));

		return this;
	}

	/**
	 * A datatype child is required, since its getter is dereferenced directly; with no
	 * restrictions child, setRestrictions is not called.
	 */
	public <S extends Domain> S unmarshal(S domain, IDMap map) {
		// datatype
		domain.setDatatype(getDatatypeElem().unmarshal(new Datatype(), map));
		// restriction
		if (getRestrictionsElem() != null)
			domain.setRestrictions(getRestrictionsElem().unmarshal(new HashMap(), map));

		return domain;
	}
	
	public DatatypeElem getDatatypeElem() {
		return getChild(DatatypeElem.class);
	}

	public RestrictionsElem getRestrictionsElem() {
		return getChild(RestrictionsElem.class);
	}
}

/*
 * Converts a map from facet to value into facet children and back. Enumeration values are held
 * joined by the enumeration separator in the map but written as one facet element each; reading
 * appends every further enumeration element to the value already in the map, so the joined string
 * comes back in document order.
 */
package er.model.impl.marshalling;

import er.model.DatatypeModel;
import er.model.DomainModel;

import java.util.List;
import java.util.Map;

class RestrictionsElem extends Elem<Map<DatatypeModel.Facet, String>> {
	public RestrictionsElem(){
		super("restrictions");
	}

	public RestrictionsElem marshal(Map<DatatypeModel.Facet, String> restrictions, IDMap map) {
		for (Map.Entry<DatatypeModel.Facet, String> entry : restrictions.entrySet()) {
			// Splitting with limit -1 keeps empty values: "a", two separators, then "b" yields
			// three facet elements, the middle one empty, so the round trip restores the same
			// string.
			DatatypeModel.Facet facet = entry.getKey();
			// the values of an enumeration can't be joined in XML, so one element per value
			if (facet == DatatypeModel.Facet.Enumeration)
				for (String value : entry.getValue().split(String.valueOf(DomainModel.FACET_ENUMERATION_SEPARATOR), -1))
					addContent(new FacetElem(facet).marshal(value, map));
			else
				addContent(new FacetElem(facet).marshal(entry.getValue(), map));
		}

		return this;
	}

	public <S extends Map<DatatypeModel.Facet, String>> S unmarshal(S restrictions, IDMap map) {
		for (FacetElem facetElem : getFacetElems()) {
			DatatypeModel.Facet facet = facetElem.toFacet();
			String value = facetElem.unmarshal("", map);
			// Only Enumeration values are joined, including onto a value the given map already
			// held; any other facet that appears twice keeps the last value read.
			if (facet == DatatypeModel.Facet.Enumeration && restrictions.containsKey(facet))
				value = restrictions.get(facet) + DomainModel.FACET_ENUMERATION_SEPARATOR + value;
			restrictions.put(facet, value);
		}

		return restrictions;
	}

	public List<FacetElem> getFacetElems() {
		return getChildren(FacetElem.class);
	}
}

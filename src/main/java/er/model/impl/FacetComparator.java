package er.model.impl;

import er.model.DatatypeModel;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Used as a parameter for some sort method to sort
 * Collection of Facets in a standard order according to
 * their declaration in Facet's declaration, i.e. following the
 * enum's order.
 */
class FacetComparator implements Comparator<DatatypeModel.Facet>, Serializable {

    @Override
    public int compare(DatatypeModel.Facet facet1, DatatypeModel.Facet facet2) {
        // Ordinals are small and non-negative, so the subtraction cannot overflow. The result
        // follows enum declaration order.
        return facet1.ordinal() - facet2.ordinal();
    }
}

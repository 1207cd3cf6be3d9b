package er.model;

import er.util.PropertyUtilities;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This is the model for datatypes.
 * 
 * @invar Each datatype has a name. Name is not null or empty. Name has not effect to equality of DatatypeModels.
 * @invar Each datatype has a language based restriction as parameter(s) and a list of facets as restriction.
 * @invar In some cases the own name is necessary to check the correct value. To ensure that this name is available, a
 *        DatatypeModel is created with an associated name.
 */
public interface DatatypeModel extends Serializable {

    /**
     * This enumeration represents the possible facets for datatypes.
     */
    public enum Facet {
        /** Facet Null */
        NotNull,
        /** Facet Minimum */
        Minimum,
        /** Facet Maximum */
        Maximum,
        /** Facet Pattern */
        Pattern,
        /** Facet Enumeration */
        Enumeration;

        /**
         * Get the localized string representation of the facet.
         * 
         * @return the localized string representation.
         */
        @Override
        public String toString() {
            // super.toString() gives the constant's name, so the message key reads e.g.
            // "name.facet.NotNull" or "name.facet.Enumeration". Calling this.toString() here
            // instead would recurse without end. Renaming a constant changes its key, so the
            // matching message entry must be renamed with it.
            return PropertyUtilities.getMessage("name.facet." + super.toString());
        }
    }

    /**
     * Gets a copy of this datatype. The copy has the same content as this datatype but can be changed without changing
     * this datatype. This copy is not clean, but uses same named objects for parameters.
     * 
     * @return A copy of this datatype. The copy has the same content as this datatype but can be changed without changing
     *         this datatype.
     * 
     * @post Creates and returns a deep copy of this datatype, where the parameters are only shared.
     */
    DatatypeModel copy();

    /**
     * Returns a list of all available datatypes of this datatype and all children datatypes of this datatype. The value is
     * also useful if it is necessary to get a new domain for this datatype.
     * 
     * @return a list of all available datatypes of this datatype and all children datatypes of this datatype.
     * 
     * @post Returns all available datatypes of this datatype and all children datatypes of this datatype.
     */
    Collection<? extends DatatypeModel> getAllDatatypes();

    /**
     * Returns a datatype object of this datatype for the parameter name or null if no datatype with name could be found.
     * 
     * @param name The result datatype is with this name.
     * 
     * @return The datatype with the same name, or null if there is no datatype with this name.
     * 
     * @post If there is a datatype with name in allDatatypes, returns this, else null.
     */
    DatatypeModel getDatatype( String name );

    /**
     * The value of the name of this datatype.
     * 
     * @return The value of the name of this datatype. Is not null or empty.
     * 
     * @post Returns the value of name.
     */
    String getName();

    /**
     * Returns the parameter for this datatype.
     * 
     * @return The parameters for this datatype.
     * 
     * @post Returns the values of parameters.
     */
    List<? extends ParameterModel> getParameters();

    /**
     * Returns a set of all facets for this datatype.
     * 
     * @return a set of all facets of this datatype.
     * 
     * @post Returns all facets defined elsewhere.
     */
    Set<Facet> getFacets();

    /**
     * Returns true, if there is a specific facet available for this datatype, else false.
     * 
     * @param facet The returned result is the result for this facet.
     * 
     * @return true, if there is a specific facet available for this datatype, else false.
     * 
     * @post returns the value of facet from facets.
     */
    boolean hasFacet( Facet facet );

    /**
     * Returns if the value is valid corresponding to the datatypes and the existing values for parameters.
     * 
     * @param value The value which should be checked.
     * 
     * @return true if the value is valid for this datatype, else false.
     * 
     * @post returns the result of the check of value.
     */
    boolean isCorrectValue( String value );
}

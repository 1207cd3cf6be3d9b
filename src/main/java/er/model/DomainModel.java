package er.model;

import er.util.ViewUpdater;

import java.io.Serializable;
import java.util.Map;

/**
 * The model for a domain. A domain can be simple or composite, specified by its datatype, a default value and restrictions
 * on the possible values.
 * 
 * @invar Restrictions describe the possible values of the attributes or the parameters of attributes specialized by this
 *        domain.
 */
public interface DomainModel extends ViewUpdater.ChangableModel, Serializable {

    /**
     * The separator of the enumeration value inside the one string.
     */
    public static final char FACET_ENUMERATION_SEPARATOR = '\0';

    /**
     * Gets a copy of this domain. The copy has the same content as this domain but can be changed without changing this
     * domain.
     * 
     * @return A copy of this domain. The Datatype, the value and the parameters are shared, so only shallow copied. The
     *         copy has the same content as this domain but can be changed without changing this domain.
     * 
     * @post Creates a domain with functional equal content to this domain.
     */
    DomainModel copy();

    /**
     * Gets the datatype of this domain. If there was no datatype set, null is returned.
     * 
     * @return The datatype of this domain.
     * 
     * @post Returns the value of datatype.
     */
    DatatypeModel getDatatype();

    /**
     * Gets the default value of this domain.
     * 
     * @return The default value of this domain.
     */
    String getDefault();

    /**
     * Gets a map of the facets and their values of this attribute.
     * 
     * @return a map of the facets and their values of this attribute.
     * 
     * @post returns the restrictions.
     */
    Map<DatatypeModel.Facet, String> getRestrictions();

    /**
     * Sets the datatype of this domain. If parameter values are invalid, the old or default values are set.
     * 
     * @param datatype The new datatype for this domain. If null, there is no datatype set afterwards.
     * 
     * @post If <code>datatype==null</code> Datatype is set to null. Else If parameter values for datatype are
     *       invalid (there are missing parameters, or parameter values are out of range), default parameter values
     *       are set for the parameters. If this is not possible, value for the parameter is kept. Removes all
     *       facets that are not available for the new datatype. If previous value is null or invalid, value is
     *       cleared, else kept.
     */
    void setDatatype( DatatypeModel datatype );

    /**
     * Sets the default value for this domain.
     * 
     * @param defaultValue The new default value. It is only set, if it is valid. Valid means that given value can be parsed
     *            in the given datatype, if there is a datatype.
     * 
     * @post If <code>defaultValue</code> is a valid default value for datatype, <code>defaultValue</code> is set, else
     *       nothing happen.
     */
    void setDefault( String defaultValue );

    /**
     * Deletes the default value.
     * 
     * @post the default value for this domain is deleted.
     */
    void deleteDefault();

    /**
     * Adds a restriction for this domain. If the restriction is already available for this domain, it is overwritten.
     * 
     * @param facet The facet.
     * @param value The value for this facet.
     * 
     * @post If the unique value is already available, this value is overwritten with the new parameter, else the restriction
     *       is added to the existing.
     */
    void addRestriction( DatatypeModel.Facet facet, String value );

    /**
     * Removes a restriction from this domain.
     * 
     * @param facet The facet which restriction (if it is available) should be removed.
     * 
     * @post the restriction for this domain of type facet is removed.
     */
    void removeRestriction( DatatypeModel.Facet facet );

}

package er.model;

import java.util.Collection;

/**
 * Stores the superEntity and subEntities of a generalization according to its type like total or disjunctive. The type,
 * the total flag and the superEntity is determined from the docked generalizationSpotModel.
 */
public interface Generalization {

    /**
     * This value is determine the not disjunctive type of generalization. An entity specified with it has not necessary a
     * unique type.
     */
    public static final int TYPE_OVERLAPPED = 1;

    /**
     * This value is determine the disjunctive type of generalization. An entity specified with it has a unique type
     * because it is only specialized to one type.
     */
    public static final int TYPE_DISJOINT = 2;

    /**
     * Converting option that is chosen automatically.
     */
    public static final int CONVERTING_OPTION_AUTO = 0;

    /**
     * Converting option 1.
     */
    public static final int CONVERTING_OPTION_1 = 1;

    /**
     * Converting option 2.
     */
    public static final int CONVERTING_OPTION_2 = 2;

    /**
     * Converting option 3.
     */
    public static final int CONVERTING_OPTION_3 = 3;

    /**
     * Converting option 4.
     */
    public static final int CONVERTING_OPTION_4 = 4;

    /**
     * Get the converting option of this generalization.
     * 
     * @return returns the converting option
     */
    int getConvertingOption();

    /**
     * Sets the converting option for this generalization.
     * 
     * @param option defines the new converting option.
     */
    void setConvertingOption( int option );

    /**
     * Gets the super entity of this generalization.
     * 
     * @return The value of the superEntity of this generalization.
     */
    EntityModel getSuperEntity();

    /**
     * Gets the value of the subEntities, with this generalization.
     * 
     * @return The value of the subEntities with this generalization.
     */
    Collection<? extends EntityModel> getSubEntities();

    /**
     * Gets the value of the type of this generalization.
     * 
     * @return TYPE_DISJOINT if this generalization is disjoint, else TYPE_OVERLAPPED
     */
    int getType();

    /**
     * Gets the value of the total of this generalization.
     * 
     * @return true, if this generalization is total, else false
     * 
     */
    boolean isTotal();

}

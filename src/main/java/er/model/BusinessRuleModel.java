package er.model;

import er.util.ViewUpdater;

/**
 * This is the model for a business rule.
 * 
 * @invar There are three types of business rules defined. Description, constraint and derivation.
 */
public interface BusinessRuleModel extends ViewUpdater.ChangableModel {

    /**
     * The type for business rules that are for description of a part of the model.
     */
    public static final int TYPE_DESCRIPTION = 1;

    /**
     * The type for business rules that are for description of constraints.
     */
    public static final int TYPE_CONSTRAINT = 2;

    /**
     * The type for business rules that are for description of derivations.
     */
    public static final int TYPE_DERIVATION = 4;

    /**
     * Gets a copy of this businessRule. The copy has the same content as this businessRule but can be changed without
     * changing this businessRule.
     * 
     * @return A copy of this businessRule. The copy has the same content as this businessRule but can be changed without
     *         changing this businessRule.
     * 
     * @post Creates a businessRule with equals() identical to this businessRule.
     */
    public abstract BusinessRuleModel copy();

    /**
     * Returns the text of this businessRule.
     * 
     * @return the text of this businessRule.
     */
    public abstract String getText();

    /**
     * Returns the type of this businessRule.
     * 
     * @return the type of this businessRule.
     */
    public abstract int getType();

    /**
     * Sets the text of this businessRule.
     * 
     * @param text the text of this businessRule.
     */
    public abstract void setText( String text );

    /**
     * gets the component to which the businessRule refers (if there is one).
     * 
     * @return the referred component or null
     */
    public abstract DescribableNodeModel getReferredComponent();

}

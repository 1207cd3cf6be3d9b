package er.model;

import java.io.Serializable;

/**
 * This is the base model for a parameter. The name of this is available only by another source.
 */
public interface ParameterModel extends Serializable {

    /**
     * Enumeration of possible types of parameter values.
     */
    public enum Type {
        /** Value is correct, if it is an Integer. */
        Integer,
        /** Value is correct, if it is a String. */
        String,
        /** Value is correct, if it is a Boolean (true/false). */
        Boolean
    }

    /**
     * Returns a deep copy of this object.
     * 
     * @return deep copy of this ParameterModel.
     */
    ParameterModel copy();

    /**
     * Return the name of this parameter.
     * 
     * @return the name of this parameter.
     */
    String getName();

    /**
     * Get the type of information for this parameter, which defines which values ar valid and which are invalid.
     * 
     * @return the type of information for this parameter, which defines which values ar valid and which are invalid.
     * 
     * @post returns the value of type.
     */
    Type getType();

    /**
     * Get the value of the parameter.
     * 
     * @return the value of the parameter.
     * 
     * @post returns the value of value.
     */
    Object getValue();

    /**
     * Sets the value of the parameter.
     * 
     * @param value The new value of this parameter.
     * 
     * @post Value of parameter is value.
     */
    void setValue( Object value );

    /**
     * Parses a string to an value for the parameter. If the given value is valid for this parameter set this as value of
     * the parameter, else clear the value of the parameter.
     * 
     * @param value the given value which should be set.
     * 
     * @post If the value is valid for setting it as value of this parameter, than set the semantic value of it, else clear
     *       the value of this parameter.
     */
    void parseValue( String value );

}

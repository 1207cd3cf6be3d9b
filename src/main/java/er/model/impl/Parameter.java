package er.model.impl;

import er.model.ParameterModel;
import er.util.PropertyUtilities;
import er.util.Util;

import java.io.Serializable;

/**
 * Parameter with a name, a type and a value.
 * 
 */
public class Parameter implements ParameterModel, Serializable {
	private String name;
	private Type type;
	private Object value;

	/**
	 * Creates a new empty parameter
	 */
	public Parameter() {
		super();
		name = "";
		type = Type.String;
		value = "";
	}

	/**
	 * Creates a copy for the specified parameter
	 * 
	 * @param copy
	 */
	public Parameter(Parameter copy) {
		super();
		this.name = copy.name;
		this.type = copy.type;
		// setValue re-checks the value against the type. If setType changed the type after the
		// value was set, copying throws IllegalArgumentException.
		setValue(copy.value);
	}

	/**
	 * {@inheritDoc}
	 */
	public Parameter copy() {
		return new Parameter(this);
	}

	/**
	 * Equality and hashCode depend on the name only. Two parameters with the same name but
	 * different types or values are equal.
	 */
	public boolean equals(Object obj) {
		try {
			if (name.equals(((Parameter) obj).name))
				return true;
			else
				return false;
		} catch (ClassCastException e) {
			return false;
		}
	}

	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public Type getType() {
		return type;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValue() {
		// A fresh wrapper is returned for Integer and Boolean values. Any other stored value gives
		// null.
		if (value instanceof Integer)
			return new Integer(((Integer) value).intValue());
		else if (value instanceof String)
			return (String) value;
		else if (value instanceof Boolean)
			return new Boolean(((Boolean) value).booleanValue());
		return null;
	}

	/**
	 * Set the specified name as current name.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		Util.throwExceptionOnNull(name, "name");
		this.name = name;
	}

	/**
	 * Set the specified type as current type.
	 * 
	 * @param type
	 */
	public void setType(Type type) {
		// The current value is neither checked nor converted, so it may stop matching the type.
		this.type = type;
	}

	/**
	 * {@inheritDoc} <br>
	 * The value has to have the specified type
	 */
	public void setValue(Object value) {
		Util.throwExceptionOnNull(value, "value");
		// The value's class must match the current type exactly. For example, an Integer with
		// Type.String is rejected.
		if (type == Type.Integer && value instanceof Integer)
			this.value = new Integer(((Integer) value).intValue());
		else if (type == Type.String && value instanceof String)
			this.value = (String) value;
		else if (type == Type.Boolean && value instanceof Boolean)
			this.value = new Boolean(((Boolean) value).booleanValue());
		else
			throw new IllegalArgumentException("Illegal value");
	}

	/**
	 * For example, "12" gives 12 for Type.Integer, and "abc" throws IllegalArgumentException. For
	 * Type.Boolean only "true", in any case, gives true, so "yes" gives false.
	 */
	public void parseValue(String str) {
		Util.throwExceptionOnNull(str, "str");
		if (type == Type.Integer) {
			try {
				value = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Illegal value");
			}
		} else if (type == Type.String)
			value = str;
		else if (type == Type.Boolean)
			value = Boolean.parseBoolean(str);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// The text is looked up by key, so a parameter named "size" uses the key
		// "name.parameter.size".
		return PropertyUtilities.getMessage("name.parameter."+name);
	}
}

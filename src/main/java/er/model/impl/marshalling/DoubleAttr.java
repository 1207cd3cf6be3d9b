/*
 * Stores a Double as the text of a named attribute and parses it back.
 */
package er.model.impl.marshalling;

import org.jdom.DataConversionException;

class DoubleAttr extends Attr<Double> {
	public DoubleAttr(String name){
		this(name, "");
	}
	
	public DoubleAttr(String name, String value){
		super(name, value);
	}
	
	public DoubleAttr marshal(Double num, IDMap map) {
		// Double.toString gives forms such as 12.5 or 1.0E10, which the JDOM double getter reads
		// back.
		setValue(num.toString());
		return this;
	}

	public Double unmarshal(Double num, IDMap map) {
		try {
			// On text that is not a number, the trace is printed and the passed-in num is returned
			// as the fallback.
			num = getDoubleValue();
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return num;
	}
}

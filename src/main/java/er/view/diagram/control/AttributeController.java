package er.view.diagram.control;

import er.view.diagram.Attribute;

/**
 * The controller of an <tt>Attribute</tt>.
 */
public class AttributeController extends NodeController<Attribute> {

	public AttributeController( Attribute component ) {
		// Node behaviour only: a double click renames the attribute.
		super(component);
	}
}

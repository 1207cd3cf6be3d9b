/*
 * Base of every typed element: each instance is created in DEFAULT_NS, and the helpers find
 * attributes and children by exact runtime class. They therefore see only nodes created as the
 * matching subclass, for example by CustomJDOMFactory while parsing. Subclasses pair these lookups
 * with Marshallable's marshal and unmarshal.
 */
package er.model.impl.marshalling;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.Filter;

abstract class Elem<T> extends Element implements Marshallable<T> {
	public final static Namespace DEFAULT_NS = Namespace.getNamespace("", "http://www.informatik.uni-oldenburg.de/2006/EER-Designer/EER");
		
	public Elem(String name){
		super(name, DEFAULT_NS);
	}

	@SuppressWarnings("unchecked")
	protected <S extends Attr> S getAttribute(Class<S> c) {
		for (Attribute attribute : (List<Attribute>) getAttributes())
			if (attribute.getClass().equals(c))
				return c.cast(attribute);

		return null;
	}

	/**
	 * Looks up by name first and then requires the exact class, so an attribute with the right
	 * name but a plain JDOM type yields null.
	 */
	protected <S extends Attr> S getAttribute(Class<S> c, final String name) {
		Attribute attribute = getAttribute(name);

		if (attribute != null)
			if (attribute.getClass().equals(c))
				return c.cast(attribute);

		return null;
	}

	/**
	 * Returns the first match in content order, or null when there is none.
	 */
	protected <S extends Elem> S getChild(Class<S> c) {
		List<S> children = getChildren(c);

		if (children.size() > 0)
			return children.get(0);
		else
			return null;
	}

	protected <S extends Elem> S getChild(Class<S> c, final String name) {
		List<S> children = getChildren(c, name);

		if (children.size() > 0)
			return children.get(0);
		else
			return null;
	}

	@SuppressWarnings("unchecked")
	protected <S extends Elem> List<S> getChildren(final Class<S> c) {
		return (List<S>) getContent(new Filter() {
			public boolean matches(Object obj) {
				return obj.getClass().equals(c);
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected <S extends Elem> List<S> getChildren(final Class<S> c, final String name) {
		return (List<S>) getContent(new Filter() {
			public boolean matches(Object obj) {
				if (obj.getClass().equals(c) && ((Elem)obj).getName().equals(name))
					return true;
				
				return false;
			}
		});
	}	
}

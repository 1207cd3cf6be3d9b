/*
 * Describes a data type by a name, an ordered parameter list and a set of facets kept sorted by
 * FacetComparator. A static catalogue, built once when the class loads, supplies the default type
 * and serves lookups; lookups always return copies, so catalogue entries are never handed out.
 */
package er.model.impl;

import er.model.DatatypeModel;
import er.model.impl.operators.ModelBuilder;
import er.util.PropertyUtilities;
import er.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Datatype implements DatatypeModel, Serializable 
{

	
	private static final List<Datatype> datatypes = new ModelBuilder().getAvailableDatatypes();
	
	
	
	private String name;
	private ArrayList<Parameter> parameters;
	private TreeSet<Facet> facets;
	
	
	/**
	 * Standardkonstruktor
	 */
	public Datatype() 
	{
		// Copies the first catalogue entry; an empty catalogue would make get(0) throw
		// IndexOutOfBoundsException.
		this(datatypes.get( 0 ));
	}
	
	/**
	 * Dieser Konstruktor erzeugt einen Datatype.
	 * @param name Der Name des Datentyps, darf nicht <i>null</i> sein.
	 * @param parameters Die Parameter des Datentyps.
	 * @param facets Die Facetten des Datentyps.
	 */
	public Datatype( String name, List<Parameter> parameters, Set<DatatypeModel.Facet> facets ) 
	{
		setName( name );
		setParameters( parameters );
		setFacets( facets );
	}

	/**
	 * Kopierkonstruktor
	 * @param copy Der zu kopierende Datentyp.
	 */
	public Datatype( Datatype copy ) 
	{
		name = copy.name;

		parameters = new ArrayList<Parameter>();
		// Each parameter is copied, so the new datatype shares no Parameter objects with the
		// original.
		for ( Iterator<Parameter> i = copy.parameters.iterator(); i.hasNext(); )
			parameters.add(i.next().copy());
		
		// Because the argument is a TreeSet, this picks the SortedSet constructor, which keeps the
		// FacetComparator ordering.
		facets = new TreeSet<Facet>( copy.facets );
	}
	
	
	@Override
	public Datatype copy() 
	{
		return new Datatype( this );
	}
	
	
	@Override
	public Collection<Datatype> getAllDatatypes() 
	{
		Collection<Datatype> copy = new LinkedList<Datatype>();
		for ( Iterator<Datatype> i = datatypes.iterator(); i.hasNext(); ) 
		{
		    Datatype dts = i.next();
			copy.add( dts.copy() );
		}
		return copy;
	}
	
	
	@Override
	public Datatype getDatatype( String name )
	{
		Datatype dts;
		for ( Iterator<Datatype> i = datatypes.iterator(); i.hasNext(); )  
		{
		    dts = i.next();
		    // Returns a copy of the first entry whose name matches; a null or unknown name yields
		    // null.
		    if (dts.name.equals( name  ))
		        return dts.copy();
		}
		return null;
	}
	
	
	@Override
	public String getName() 
	{
		return name;
	}

	@Override
	public List<Parameter> getParameters() 
	{
		// Copies the list only; the Parameter objects themselves are shared with this datatype.
		return new ArrayList<Parameter>( parameters );
	}
	
	@Override
	public Set<Facet> getFacets() 
	{
		return new TreeSet<Facet>( facets );
	}
	
	@Override
	public boolean hasFacet( Facet f )
	{
		// Membership is decided by FacetComparator, not equals.
		return facets.contains( f );
	}
	
	@Override
	public boolean isCorrectValue( String value )
	{
	    // jeder Wert wird akzeptiert
		return true;
	}

	
	
	public void setName( String name ) 
	{
		Util.throwExceptionOnNull( name, "name" );
		this.name = name;
	}

	public void setParameters( List<Parameter> parameters )
	{
		// A null argument leaves an empty list, so parameters is never null.
		if (parameters == null)
			this.parameters = new ArrayList<Parameter>();
		else
			this.parameters = new ArrayList<Parameter>( parameters );
	}
	
	public void setFacets( Set<Facet> facets )
	{
		if ( facets == null )
			this.facets = new TreeSet<DatatypeModel.Facet>( new FacetComparator() );
		else 
		{
			this.facets = new TreeSet<Facet>( new FacetComparator() );
			this.facets.addAll( facets );
		}
	}
	
	@Override
	public String toString() 
	{
		// The message key is formed from the name, e.g. name "x" gives key "name.datatype.x".
		return PropertyUtilities.getMessage( "name.datatype." + name );
	}
}

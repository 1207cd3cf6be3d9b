package er.model.impl;

import er.model.DescribableNodeModel;
import er.model.changeevents.DescribableNodeChangeEvents;

import java.io.Serializable;

/**
 * Die Klasse <i>DescribableNode</i> stellt die gemeinsame abstrakte Superklasse
 * aller Knoten eines ER-Diagramms dar, die einen Namen und eine Beschreibung
 * besitzen.
 */
public abstract class DescribableNode extends Node implements DescribableNodeModel, Serializable 
{


	
	protected String name;
	
	protected String description;
	
	
	
	
	/**
	 * Erzeugt einen Knoten mit dem einfachen Klassennamen als Namen und einer
	 * leeren Beschreibung.
	 */
	protected DescribableNode() 
	{
		super();
		// Uses the runtime class, so each subclass gets its own simple name.
		this.name = this.getClass().getSimpleName();
		description="";
	};
	
	/**
	 * Dieser Kopierkonstruktor bildet das Grundgerüst für alle von <i>DescribableNode</i> abgeleiteten Klassen.
	 * @param copy Die zu kopierende Node.
	 */
	protected DescribableNode( DescribableNode copy ) 
	{
		super( copy );
		
		// Throws NullPointerException if the source's name or description is null.
		this.name = new String(copy.name);
		this.description = new String(copy.description);
	}

	
	//-------------get/set	

	@Override
	public String getName() 
	{
		return name;
	}
	
	@Override
	public String getDescription() 
	{
		return description;
	}

	@Override
	public void setDescription( String description ) 
	{
		// Null is stored as "" and always fires an event, even if the description was already
		// empty.
		if ( description == null )
		{
			String old = this.description;
			this.description = "";
			notifyListener( 
					DescribableNodeChangeEvents.SetDescriptionEvent.CHANGEKEY,
					new Object[]{ this.description, old });
		}
		else if ( !this.description.equals( description ) ) 
		{
			String old = this.description;
			this.description = description;
			notifyListener( 
			        DescribableNodeChangeEvents.SetDescriptionEvent.CHANGEKEY,
			        new Object[]{ this.description, old });
		}
	}

	
}

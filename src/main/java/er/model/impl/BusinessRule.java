package er.model.impl;

import er.model.BusinessRuleModel;
import er.model.DescribableNodeModel;
import er.model.WrongTypeException;
import er.model.changeevents.BusinessRuleChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.util.ViewUpdater;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * <i>BusinessRule</i> ist eine Implementierung von {@link BusinessRuleModel}. Eine
 * BusinessRule modelliert einen Geschäftsprozess. Sie wird als Textfeld dargestellt.
 * 
 */
public class BusinessRule implements BusinessRuleModel, Serializable 
{

	
	
	private int type;
	private String text;
	
	
	
	/**
	 * Transient, so it is rebuilt in readObject. Every constructor must also create it, because
	 * all setters call it without a null check.
	 */
	private transient ViewUpdater updater; 
	private DescribableNode referredComponent;
	
	/**
	 * Dieser Konstruktor erzeugt eine BusinessRule mit dem Standardtyp und leerem Text.
	 */
	public BusinessRule() 
	{
		super();
		type = TYPE_CONSTRAINT;
		text = "";
		updater = new ViewUpdater( this );
	}

	/**
	 * Dieser Konstruktor erzeugt eine neue BusinessRule und teilt ihr den übergebenen
	 * Typ zu. 
	 * 
	 * @param type Der Typ der BusinessRule.
	 */
	public BusinessRule( int type ) 
	{
		super();
		this.type = type;
		this.text = "";
		updater = new ViewUpdater( this );
	}

	/**
	 * Dieser Konstruktor erzeugt eine BusinessRule mit dem Standardtyp und dem
	 * gewünschten Text.
	 * 
	 * @param text Der Text der BusinessRule. Der Text wird als Textfeld
	 * 	angezeigt, kann also mehrere Zeilen umfassen.
	 */
	public BusinessRule( String text ) 
	{
		super();
		this.type = TYPE_CONSTRAINT;
		this.text = text;
		updater = new ViewUpdater( this );
	}
	
	/**
	 * Dieser Konstruktor erzeugt eine neue BusinessRule und teilt ihr den übergebenen
	 * Typ und Text zu.
	 * 
	 * @param t Der Typ der BusinessRule.
	 * @param text Der Text der BusinessRule. Der Text wird als Textfeld
	 * 	angezeigt, kann also mehrere Zeilen umfassen.
	 */
	public BusinessRule( int t, String text ) 
	{
		super();
		this.type = t;
		this.text = text;
		updater = new ViewUpdater( this );
	}

	/**
	 * Dieser Konstruktor erzeugt eine Kopie der übergebenen BusinessRule.
	 * 
	 * @param copy Die BusinessRule, die kopiert werden soll. Darf nicht <i>null</i>
	 * 	sein.
	 */
	public BusinessRule( BusinessRule copy ) 
	{
		// The referred component is shared by reference, not copied. Listeners are not carried
		// over: the copy starts with its own empty updater.
		super();
		this.type = copy.type;
		this.text = copy.text;
		this.referredComponent = copy.referredComponent;
		updater = new ViewUpdater( this );
	}

	@Override
	public BusinessRule copy() 
	{
		return new BusinessRule( this );
	}

	/**
	 * Liefert den Text der BusinessRule. Da die BusinessRule als Textfeld dargestellt
	 * wird, kann der Text - sofern er nicht <i>null</i> ist - mehrere Zeilen
	 * umfassen.<br>
	 * 
	 * @return Der gespeicherte Text der BusinessRule.
	 */
	@Override
	public String getText() 
	{
		return text;
	}

	/**
	 * Liefert den Typ der BusinessRule.
	 * 
	 * @return Den Typ der BusinessRule.
	 */
	@Override
	public int getType() 
	{
		return type;
	}

	/**
	 * Bei Aufruf dieser Methode wird der Text der BusinessRule auf den übergebenen
	 * Wert gesetzt. Dabei darf der übergebene Text <i>null</i> sein. In diesem Fall
	 * wird als Text für die BusinessRule der Leerstring "" gesetzt.
	 * 
	 * @param text Der neue Text der BusinessRule.
	 */
	@Override
	public void setText( String text ) 
	{
		// A null argument always stores "" and fires an event, even when the text was already
		// empty.
		if ( text == null ) 
		{
			String old = this.text;
			this.text = "";
			updater.notifyListener( 
			        BusinessRuleChangeEvents.getInstance().createSetText( this, this.text, old ) );
		} 
		else if ( !this.text.equals( text ) ) 
		{
			String old = this.text;
			this.text = text;
			updater.notifyListener( 
			        BusinessRuleChangeEvents.getInstance().createSetText( this, this.text, old ) );
		}
	}







	/**
	 * Accepts any value with at least one of the three type bits set, and keeps any extra bits. A
	 * value with none of them throws before any state changes. Setting the current type again
	 * fires no event.
	 */
	public void setType( int type ) throws WrongTypeException 
	{
		// mindestens eines der gültigen Typ-Bits muss gesetzt sein
		if ( (type & (TYPE_CONSTRAINT | TYPE_DERIVATION | TYPE_DESCRIPTION)) == 0 )
			throw new WrongTypeException( type, getClass() );
		
		if ( this.type != type ) 
		{
			int old = this.type;
			this.type = type;
			updater.notifyListener( new ModelChangeEvent.SetValueEvent(this, 0, this.type, old) );
		}
	}

	/**
	 * Compares by reference, so an equal but distinct node still fires an event. The cast throws
	 * ClassCastException for models that are not a DescribableNode. Null is accepted and clears
	 * the reference.
	 */
	public void setReferredComponent( DescribableNodeModel referredComponent )
	{
		if ( this.referredComponent != referredComponent )
		{
			DescribableNode old = this.referredComponent;
			this.referredComponent = (DescribableNode)referredComponent;
			updater.notifyListener( new ModelChangeEvent.SetValueEvent( this, 0, this.referredComponent, old ) );
		}
	}








	@Override
	public boolean addModelListener( ViewUpdater.ModelListener l ) 
	{
		return updater.addListener( l );
	}

	@Override
	public boolean removeModelListener( ViewUpdater.ModelListener l ) 
	{
		return updater.removeListener( l );
	}


    /* (non-Javadoc)
     * @see er.model.BusinessRuleModel#getReferredComponent()
     */
    @Override
    public DescribableNode getReferredComponent()
    {
        return referredComponent;
    }

	/**
	 * Listeners are not serialized, so a deserialized rule starts with a fresh updater and no
	 * listeners.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		updater = new ViewUpdater( this );
	}
}

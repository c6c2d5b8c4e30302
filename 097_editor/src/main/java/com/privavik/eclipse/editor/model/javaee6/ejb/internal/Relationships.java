/*
 * Holds a cached, lazily built view of three properties, a description text, an id text and a list
 * of relation elements, all read from and written to a resource binding. Getters fill a null field
 * by forcing a refresh. Setters turn empty text into null, decode keywords and normalize, force a
 * refresh, and then write to the binding only when the result differs from the cached text.
 * refreshProperty rebuilds a value from the binding and keeps the old object when the two are
 * equal. It notifies listeners only on a real change or an enablement change. Every access to the
 * cached fields holds the lock on root(), and read and write route generic property access to the
 * typed members.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.javaee6.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.javaee6.ejb.IRelationships;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class Relationships extends ModelElement implements IRelationships
{
    /**
     * A null field means the property has not been read yet, not that it is absent; the getters
     * rely on a forced refresh to fill it.
     */
    private Value<String> description;
    private ModelElementList<IEJBRelation> ejbRelationships;
    private Value<String> id;
    
    public Relationships( final IModelParticle parent , final ModelProperty parentProperty , final Resource resource )
    {
        super( TYPE , parent , parentProperty , resource );
    }
    
    public Relationships( final Resource resource )
    {
        super( TYPE , null , null , resource );
    }
    
    public Value<String> getDescription()
    {
        // The lock is root(), not this, so reads and rebuilds do not interleave with other threads
        // working on any element of the same tree.
        synchronized( root() )
        {
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION , true );
            }
            
            return this.description;
        }
    }
    
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                // Empty text counts as unset and becomes null before keyword decoding and
                // normalization, so "" and null reach the same comparison below.
                if( value.equals( "" ) ) 
                {
                    value = null;
                }
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION , ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh makes sure this.description exists before it is dereferenced in the
            // comparison, even if nothing has read it yet.
            refresh( PROP_DESCRIPTION , true );
            
            // The write is skipped when the normalized input matches the cached text from
            // getText(false). For example, a cached "abc" and an input "abc" cause no binding
            // write and no listener event.
            if( ! equal( this.description.getText( false ) , value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // A non-forced refresh rebuilds the value from what the binding now stores and
                // notifies listeners if it differs from the cached one.
                refresh( PROP_DESCRIPTION , false );
            }
        }
    }
    
    public ModelElementList<IEJBRelation> getEjbRelationships()
    {
        synchronized( root() )
        {
            if( this.ejbRelationships == null )
            {
                refresh( PROP_EJB_RELATIONSHIPS , true );
            }
            
            return this.ejbRelationships;
        }
    }
    
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID , true );
            }
            
            return this.id;
        }
    }
    
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) ) 
                {
                    value = null;
                }
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID , ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ID , true );
            
            if( ! equal( this.id.getText( false ) , value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID , false );
            }
        }
    }
    
    /**
     * Rebuilds the cached state of one property from the resource. With force set to true, the
     * value is created even if it was never read. With force set to false, only values already
     * cached are updated, so unread properties stay lazy and cost no binding read.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property , final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare by identity against this class's constants, so the
            // incoming property is refined against this element first.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    String val = (String) resource().binding( PROP_DESCRIPTION ).read();
                    // The stored string is keyword-encoded and then normalized, which mirrors the
                    // decode-then-normalize order in setDescription.
                    this.description = new Value<String>( this , PROP_DESCRIPTION , service( PROP_DESCRIPTION , ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // A null oldValue means this is the first build, so the initial load notifies
                    // nobody.
                    if( oldValue != null )
                    {
                        // When the rebuilt value equals the old one, the old object is put back.
                        // Holders of the earlier instance keep a current object, and the identity
                        // test below then fires only on an enablement change.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION , enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_RELATIONSHIPS )
            {
                // The list is created once, and only on a forced refresh. Later refreshes reuse it
                // and let it resync itself from the binding.
                if( this.ejbRelationships == null )
                {
                    if( force )
                    {
                        this.ejbRelationships = new ModelElementList( this , PROP_EJB_RELATIONSHIPS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_RELATIONSHIPS );
                        this.ejbRelationships.init( binding );
                        
                        refreshPropertyEnablement( PROP_EJB_RELATIONSHIPS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATIONSHIPS );
                    final boolean notified = this.ejbRelationships.refresh();
                    
                    // The list's refresh reports whether it already notified. A separate event is
                    // sent only for an enablement change that would otherwise go unreported, which
                    // avoids a duplicate event.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_RELATIONSHIPS , enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    String val = (String) resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this , PROP_ID , service( PROP_ID , ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID , enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic reads go through the lazy getters, so the first read of a property also builds its
     * cached value. Unknown properties fall through to the superclass.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_EJB_RELATIONSHIPS )
        {
            return getEjbRelationships();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * Only the two text properties are written here. The relation list is not a ValueProperty, and
     * any other property goes to the superclass. The value is cast to String, so a non-string
     * value for description or id throws ClassCastException.
     */
    public void write( ValueProperty property , final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( property , value );
        }
    }
}

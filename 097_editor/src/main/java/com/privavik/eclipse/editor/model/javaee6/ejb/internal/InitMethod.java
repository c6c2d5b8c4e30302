/*
 * Sapphire model element for an init-method entry, holding two child element handles (bean method,
 * create method) and three string values (id, label1, label2). Each property stays null until its
 * getter first asks for it; the getter then calls refresh with force set, and refreshProperty
 * builds the handle or value from the resource binding. Later refreshes rebuild the loaded
 * properties and notify listeners only when the value or its enablement changed. The generic read
 * and write entry points dispatch to these getters and to setId, and all work is serialized on the
 * lock of root().
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.javaee6.ejb.IInitMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.INamedMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class InitMethod extends ModelElement implements IInitMethod 
{

    /**
     * Each of these fields stays null until its property is first read or forced by refresh, so a
     * non-null field means the property is loaded and must be kept current.
     */
    private ModelElementHandle<INamedMethod> beanMethod;
    private ModelElementHandle<INamedMethod> createMethod;
    private Value<String> id;
    private Value<String> label1;
    private Value<String> label2;
    
    /**
     * Builds an element nested under a parent property, with the given resource supplying the
     * stored data.
     */
    public InitMethod( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Builds an element with no parent and no parent property, backed only by the given resource.
     */
    public InitMethod( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public INamedMethod getBeanMethod()
    {
        // Locking on root() rather than on this element lets every element of one model tree share
        // a single lock across lazy loading, refresh and writes.
        synchronized( root() )
        {
            if( this.beanMethod == null )
            {
                // Force is required here, because refreshProperty leaves an unloaded handle null
                // when force is false and the element() call below needs it set.
                refresh( PROP_BEAN_METHOD, true );
            }
            
            return this.beanMethod.element();
        }
    }
    
    public INamedMethod getCreateMethod()
    {
        synchronized( root() )
        {
            if( this.createMethod == null )
            {
                refresh( PROP_CREATE_METHOD, true );
            }
            
            return this.createMethod.element();
        }
    }

    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null, so clearing the field and never setting it
            // reach the resource in the same form.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            // The incoming text gets the same keyword decoding and normalization as values read
            // back, so the comparison below checks like against like.
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forcing a refresh first loads this.id if needed and syncs it with the resource, so
            // the comparison uses the stored current text.
            refresh( PROP_ID, true );
            
            // The binding is written only when the text differs, so setting the same value again
            // causes no write and no change event.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                
                // Refreshing without force rebuilds the value from what was just written and sends
                // the change notification through refreshProperty.
                refresh( PROP_ID, false );
            }
        }
    }
    
    public Value<String> getLabel1()
    {
        synchronized( root() )
        {
            if( this.label1 == null )
            {
                refresh( PROP_LABEL1, true );
            }
            
            return this.label1;
        }
    }

    public Value<String> getLabel2()
    {
        synchronized( root() )
        {
            if( this.label2 == null )
            {
                refresh( PROP_LABEL2, true );
            }
            
            return this.label2;
        }
    }
    @SuppressWarnings( "unchecked" )
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining maps the property to the form that applies to this element, and the
            // identity checks below depend on that form.
            property = property.refine( this );
            
            if( property == PROP_BEAN_METHOD )
            {
                if( this.beanMethod == null )
                {
                    // Without force an unloaded handle stays unloaded, so a refresh never loads
                    // child elements nobody has asked for.
                    if( force )
                    {
                        this.beanMethod = new ModelElementHandle<INamedMethod>( this, PROP_BEAN_METHOD );
                        this.beanMethod.init();
                        // First creation sends no change event, only records the enablement state.
                        refreshPropertyEnablement( PROP_BEAN_METHOD );
                    }
                }
                else
                {
                    // Enablement is refreshed before the handle so its result is known when
                    // deciding whether a separate notice is still needed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BEAN_METHOD );
                    final boolean notified = this.beanMethod.refresh();
                    
                    // If the handle refresh already notified listeners, a second event for the
                    // enablement change alone is skipped.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_BEAN_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CREATE_METHOD )
            {
                if( this.createMethod == null )
                {
                    if( force )
                    {
                        this.createMethod = new ModelElementHandle<INamedMethod>( this, PROP_CREATE_METHOD );
                        this.createMethod.init();
                        refreshPropertyEnablement( PROP_CREATE_METHOD );
                    }
                }
                else
                {
                    // Same order as for the bean method: enablement first, then the handle, with
                    // at most one notice.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CREATE_METHOD );
                    final boolean notified = this.createMethod.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CREATE_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // A loaded value is always rebuilt on refresh, but an unloaded one only when
                // forced.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // The raw stored string is keyword-encoded and normalized before wrapping, the
                    // reverse of the decoding that setId applies.
                    final String val = resource().binding( PROP_ID ).read();
                    
                    this.id 
                        = new Value<String>
                        ( 
                            this,
                            PROP_ID,
                            service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) )
                        );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

                    // A null old value means this is the first load, which sends no event.
                    if( oldValue != null )
                    {
                        // When the rebuilt value equals the old one, the old instance is kept, so
                        // the identity test below sees no change. For example, if the resource
                        // still holds "a", the old object stays and a notice is sent only if
                        // enablement changed.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL1 )
            {
                // label1 follows the same rebuild, reuse and notify steps as id.
                if( this.label1 != null || force )
                {
                    final Value<String> oldValue = this.label1;
                    final String val = resource().binding( PROP_LABEL1 ).read();
                    
                    this.label1 
                        = new Value<String>
                        ( 
                            this,
                            PROP_LABEL1,
                            service( PROP_LABEL1, ValueNormalizationService.class ).normalize( PROP_LABEL1.encodeKeywords( val ) )
                        );
                    
                    this.label1.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL1 );

                    // When the new value equals the old one, the old instance is reused, so
                    // listeners hear only of real changes or enablement changes.
                    if( oldValue != null )
                    {
                        if( this.label1.equals( oldValue ) )
                        {
                            this.label1 = oldValue;
                        }
                        
                        if( this.label1 != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL1, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL2 )
            {
                // label2 follows the same rebuild, reuse and notify steps as id.
                if( this.label2 != null || force )
                {
                    final Value<String> oldValue = this.label2;
                    final String val = resource().binding( PROP_LABEL2 ).read();
                    
                    this.label2 
                        = new Value<String>
                        ( 
                            this,
                            PROP_LABEL2,
                            service( PROP_LABEL2, ValueNormalizationService.class ).normalize( PROP_LABEL2.encodeKeywords( val ) )
                        );
                    
                    this.label2.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL2 );

                    // When the new value equals the old one, the old instance is reused, so
                    // listeners hear only of real changes or enablement changes.
                    if( oldValue != null )
                    {
                        if( this.label2.equals( oldValue ) )
                        {
                            this.label2 = oldValue;
                        }
                        
                        if( this.label2 != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL2, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings( "unchecked" )
    public Object read( ModelProperty property )
    {
        // The property is refined first so the identity tests match this element's property
        // constants; anything unmatched goes to the superclass.
        property = property.refine( this );
        
        if( property == PROP_BEAN_METHOD )
        {
            return getBeanMethod();
        }
        else if( property == PROP_CREATE_METHOD )
        {
            return getCreateMethod();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LABEL1 )
        {
            return getLabel1();
        }
        else if( property == PROP_LABEL2 )
        {
            return getLabel2();
        }
        
        return super.read( property );
    }

    @SuppressWarnings( "unchecked" )
    public void write( ValueProperty property, final Object value )
    {
        // The refined result is cast back to ValueProperty because refine is declared on
        // ModelProperty.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // id is routed through setId so generic writes get the same empty-to-null mapping,
            // normalization and change check as direct calls.
            setId( (String) value );
        }
        else
        {
            // Every other property, label1 and label2 included, is passed to the superclass write.
            super.write( property, value );
        }
    }
    
}

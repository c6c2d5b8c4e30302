/*
 * Backs an interceptor-binding model element with values read from and written to a Resource,
 * keeping one cached wrapper per property. Each getter fills its field on first use by forcing a
 * refresh, which reaches refreshProperty below. Each setter turns its input into normalized text
 * and compares it with the freshly refreshed current text. It writes to the resource binding only
 * on a real difference, then refreshes again so listeners see the change. The generic read and
 * write entry points route by refined property identity to these typed accessors, and the
 * accessors lock on the model's root so the whole tree shares one lock.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedClass;
import com.privavik.eclipse.editor.model.javaee6.ejb.IInterceptorBinding;
import com.privavik.eclipse.editor.model.javaee6.ejb.IInterceptorOrder;
import com.privavik.eclipse.editor.model.javaee6.ejb.INamedMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Every property field stays null until first requested, and refreshProperty rebuilds a field only
 * if it already exists or the refresh is forced, so properties nobody has asked for cost no
 * resource reads.
 */
public final class InterceptorBinding extends ModelElement implements IInterceptorBinding
{
    /**
     * Cached wrappers for the text-backed properties; refreshProperty puts back the old instance
     * whenever the re-read content is equal, so a changed reference means changed content.
     */
    private Value<String> description;
    private Value<String> ejbName;
    /**
     * The two exclude flags are typed as TrueFalse, but their setters carry them as text through
     * the same normalize, compare and write steps as the plain string properties.
     */
    private Value<TrueFalse> excludeClassInterceptors;
    private Value<TrueFalse> excludeDefaultInterceptors;
    private Value<String> id;
    /**
     * Bound once to the resource's list binding on a forced refresh; after that it is refreshed in
     * place rather than replaced, so callers can keep the same list instance.
     */
    private ModelElementList<IFullyQualifiedClass> interceptorClasses;
    /**
     * Handles to single child elements; like the list, each is created once on a forced refresh
     * and afterwards refreshed in place.
     */
    private ModelElementHandle<IInterceptorOrder> interceptorOrder;
    private ModelElementHandle<INamedMethod> method;

    /**
     * Builds an element nested under a parent through the given parent property, using the given
     * resource for all reads and writes.
     */
    public InterceptorBinding( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent and no parent property, so it stands as the top of its own
     * tree over the given resource.
     */
    public InterceptorBinding( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getDescription()
    {
        // Locking on the root element rather than on this element keeps getters, setters and
        // refreshes anywhere in the same tree from interleaving.
        synchronized ( root() )
        {
            // First call only: a forced refresh reaches the force branch of refreshProperty, which
            // builds the wrapper, so a non-null value is returned. Later calls return the cached
            // wrapper without touching the resource.
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }

    /**
     * Writes a new description only when it differs from what the resource holds. For example,
     * setDescription("") turns the empty string into null, decodes and normalizes it, and then
     * writes to the binding only if the stored text differs. A repeated call with the same text
     * writes nothing and raises no events.
     */
    public void setDescription( final String value )
    {
        synchronized ( root() )
        {
            final Value<String> description;
            // Null and the empty string both mean unset: null stays null, "" becomes null, and any
            // other text passes through unchanged.
            final String val0 = ( value == null || ! value.equals( "" ) ? value : null );
            // Keywords are decoded before normalizing, the reverse of refreshProperty, which
            // encodes keywords on the text it reads and then normalizes.
            final String val1 = PROP_DESCRIPTION.decodeKeywords( val0 );
            final String val2 = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( val1 );
            
            // The forced refresh comes first so the comparison uses what the resource holds now
            // rather than a possibly stale wrapper, and so the field is non-null even if the
            // property was never read before.
            refresh( PROP_DESCRIPTION, true );
            description = this.description;
            
            // Only a difference leads to a write, so setting the value already stored changes
            // nothing in the resource and sends no listener event.
            if( ! equal( description.getText( false ), val2 ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( val2 );
                // A non-forced refresh after the write rebuilds the now-loaded wrapper from the
                // resource; because the text changed, the new wrapper replaces the old one and
                // listeners are notified.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    public Value<String> getEjbName()
    {
        synchronized ( root() )
        {
            if( this.ejbName == null )
            {
                refresh( PROP_EJB_NAME, true );
            }
            
            return this.ejbName;
        }
    }

    /**
     * Uses the same null-for-empty, decode, normalize, compare and write sequence as
     * setDescription, applied to the EJB name binding.
     */
    public void setEjbName( final String value )
    {
        synchronized ( root() )
        {
            final Value<String> ejbName;
            final String val0 = ( value == null || ! value.equals( "" ) ? value : null );
            final String val1 = PROP_EJB_NAME.decodeKeywords( val0 );
            final String val2 = service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( val1 );
            
            refresh( PROP_EJB_NAME, true );
            ejbName = this.ejbName;
            
            if( ! equal( ejbName.getText( false ), val2 ) )
            {
                resource().binding( PROP_EJB_NAME ).write( val2 );
                refresh( PROP_EJB_NAME, false );
            }
        }
    }

    public Value<TrueFalse> getExcludeClassInterceptors()
    {
        synchronized ( root() )
        {
            if( this.excludeClassInterceptors == null )
            {
                refresh( PROP_EXCLUDE_CLASS_INTERCEPTORS, true );
            }
            
            return this.excludeClassInterceptors;
        }
    }

    /**
     * String form of the exclude-class flag. The text is kept as text and stored through the same
     * compare-and-write path as the string properties. Converting it to TrueFalse happens only
     * when the value wrapper is read.
     */
    public void setExcludeClassInterceptors( final String value )
    {
        synchronized ( root() )
        {
            final Value<TrueFalse> excludeClassInterceptors;
            final String val0 = ( value == null || ! value.equals( "" ) ? value : null );
            final String val1 = PROP_EXCLUDE_CLASS_INTERCEPTORS.decodeKeywords( val0 );
            final String val2 = service( PROP_EXCLUDE_CLASS_INTERCEPTORS, ValueNormalizationService.class ).normalize( val1 );
            
            refresh( PROP_EXCLUDE_CLASS_INTERCEPTORS, true );
            excludeClassInterceptors = this.excludeClassInterceptors;
            
            if( ! equal( excludeClassInterceptors.getText( false ), val2 ) )
            {
                resource().binding( PROP_EXCLUDE_CLASS_INTERCEPTORS ).write( val2 );
                refresh( PROP_EXCLUDE_CLASS_INTERCEPTORS, false );
            }
        }
    }

    public void setExcludeClassInterceptors( final TrueFalse value )
    {
        // Encodes the enum to text with the property's serialization service and hands it to the
        // string overload, so both overloads share one compare-and-write path; null skips encoding
        // and clears the value.
        setExcludeClassInterceptors( value != null ? service( PROP_EXCLUDE_CLASS_INTERCEPTORS, ValueSerializationService.class ).encode( value ) : null );
    }

    public Value<TrueFalse> getExcludeDefaultInterceptors()
    {
        synchronized ( root() )
        {
            if( this.excludeDefaultInterceptors == null )
            {
                refresh( PROP_EXCLUDE_DEFAULT_INTERCEPTORS, true );
            }
            
            return this.excludeDefaultInterceptors;
        }
    }

    /**
     * String form of the exclude-default flag, handled exactly like the exclude-class setter
     * above.
     */
    public void setExcludeDefaultInterceptors( final String value )
    {
        synchronized ( root() )
        {
            final Value<TrueFalse> excludeDefaultInterceptors;
            final String val0 = ( value == null || ! value.equals( "" ) ? value : null );
            final String val1 = PROP_EXCLUDE_DEFAULT_INTERCEPTORS.decodeKeywords( val0 );
            final String val2 = service( PROP_EXCLUDE_DEFAULT_INTERCEPTORS, ValueNormalizationService.class ).normalize( val1 );
            
            refresh( PROP_EXCLUDE_DEFAULT_INTERCEPTORS, true );
            excludeDefaultInterceptors = this.excludeDefaultInterceptors;
            
            if( ! equal( excludeDefaultInterceptors.getText( false ), val2 ) )
            {
                resource().binding( PROP_EXCLUDE_DEFAULT_INTERCEPTORS ).write( val2 );
                refresh( PROP_EXCLUDE_DEFAULT_INTERCEPTORS, false );
            }
        }
    }

    public void setExcludeDefaultInterceptors( final TrueFalse value )
    {
        // Encodes through the serialization service, or passes null to clear, then reuses the
        // string setter so both forms share one write path.
        setExcludeDefaultInterceptors( value != null ? service( PROP_EXCLUDE_DEFAULT_INTERCEPTORS, ValueSerializationService.class ).encode( value ) : null );
    }

    public Value<String> getId()
    {
        synchronized ( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    /**
     * Same null-for-empty, normalize, compare and write steps as the other string setters, against
     * the id binding.
     */
    public void setId( final String value )
    {
        synchronized ( root() )
        {
            final Value<String> id;
            final String val0 = ( value == null || ! value.equals( "" ) ? value : null );
            final String val1 = PROP_ID.decodeKeywords( val0 );
            final String val2 = service( PROP_ID, ValueNormalizationService.class ).normalize( val1 );
            
            refresh( PROP_ID, true );
            id = this.id;
            
            if( ! equal( id.getText( false ), val2 ) )
            {
                resource().binding( PROP_ID ).write( val2 );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Returns the same list instance on every call once created; its contents follow the resource
     * through in-place refreshes rather than new list objects.
     */
    public ModelElementList<IFullyQualifiedClass> getInterceptorClasses()
    {
        synchronized ( root() )
        {
            if( this.interceptorClasses == null )
            {
                refresh( PROP_INTERCEPTOR_CLASSES, true );
            }
            
            return this.interceptorClasses;
        }
    }

    /**
     * The handle object is created on first call and then reused; refreshes update what it holds
     * instead of replacing it.
     */
    public ModelElementHandle<IInterceptorOrder> getInterceptorOrder()
    {
        synchronized ( root() )
        {
            if( this.interceptorOrder == null )
            {
                refresh( PROP_INTERCEPTOR_ORDER, true );
            }
            
            return this.interceptorOrder;
        }
    }

    /**
     * Same lazy creation and in-place reuse as the interceptor-order handle, for the method child.
     */
    public ModelElementHandle<INamedMethod> getMethod()
    {
        synchronized ( root() )
        {
            if( this.method == null )
            {
                refresh( PROP_METHOD, true );
            }
            
            return this.method;
        }
    }
    
    /**
     * Rebuilds cached state for one property from the resource. With force false, only
     * already-loaded properties are touched, so a refresh never loads a property nobody asked for.
     * With force true, a missing field is created. A property that matches no branch is ignored.
     */
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized ( root() )
        {
            // Refining first is needed because every branch matches by reference identity against
            // this element's property constants.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // Skipped when the value was never loaded, unless the refresh is forced by a
                // getter or setter.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // Incoming text is keyword-encoded and then normalized, mirroring the setter's
                    // decode-then-normalize on the way out.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    // Enablement is recomputed on every refresh, so a change in whether the
                    // property is enabled can raise an event even when its text is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // No event on first load: with no previous wrapper there is no earlier value
                    // for listeners to compare against.
                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) )
                        {
                            // The equal new wrapper is dropped and the old instance kept, so
                            // references held by callers stay current. For example, a refresh with
                            // unchanged resource text restores the old wrapper, and listeners fire
                            // only if enablement changed.
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_NAME )
            {
                // Same rebuild, keep-if-equal and notify steps as the description branch, for the
                // EJB name.
                if( this.ejbName != null || force )
                {
                    final Value<String> oldValue = this.ejbName;
                    final String val = resource().binding( PROP_EJB_NAME ).read();
                    this.ejbName = new Value<String>( this, PROP_EJB_NAME, service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ) );
                    this.ejbName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbName.equals( oldValue ) )
                        {
                            this.ejbName = oldValue;
                        }
                        
                        if( this.ejbName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EXCLUDE_CLASS_INTERCEPTORS )
            {
                // Same rebuild and notify steps; the wrapper is typed TrueFalse but built from
                // normalized text like the string properties.
                if( this.excludeClassInterceptors != null || force )
                {
                    final Value<TrueFalse> oldValue = this.excludeClassInterceptors;
                    final String val = resource().binding( PROP_EXCLUDE_CLASS_INTERCEPTORS ).read();
                    this.excludeClassInterceptors = new Value<TrueFalse>( this, PROP_EXCLUDE_CLASS_INTERCEPTORS, service( PROP_EXCLUDE_CLASS_INTERCEPTORS, ValueNormalizationService.class ).normalize( PROP_EXCLUDE_CLASS_INTERCEPTORS.encodeKeywords( val ) ) );
                    this.excludeClassInterceptors.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EXCLUDE_CLASS_INTERCEPTORS );
                    
                    if( oldValue != null )
                    {
                        if( this.excludeClassInterceptors.equals( oldValue ) )
                        {
                            this.excludeClassInterceptors = oldValue;
                        }
                        
                        if( this.excludeClassInterceptors != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EXCLUDE_CLASS_INTERCEPTORS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EXCLUDE_DEFAULT_INTERCEPTORS )
            {
                // Same rebuild, keep-if-equal and notify steps as the other value branches, for
                // the exclude-default flag.
                if( this.excludeDefaultInterceptors != null || force )
                {
                    final Value<TrueFalse> oldValue = this.excludeDefaultInterceptors;
                    final String val = resource().binding( PROP_EXCLUDE_DEFAULT_INTERCEPTORS ).read();
                    this.excludeDefaultInterceptors = new Value<TrueFalse>( this, PROP_EXCLUDE_DEFAULT_INTERCEPTORS, service( PROP_EXCLUDE_DEFAULT_INTERCEPTORS, ValueNormalizationService.class ).normalize( PROP_EXCLUDE_DEFAULT_INTERCEPTORS.encodeKeywords( val ) ) );
                    this.excludeDefaultInterceptors.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EXCLUDE_DEFAULT_INTERCEPTORS );
                    
                    if( oldValue != null )
                    {
                        if( this.excludeDefaultInterceptors.equals( oldValue ) )
                        {
                            this.excludeDefaultInterceptors = oldValue;
                        }
                        
                        if( this.excludeDefaultInterceptors != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EXCLUDE_DEFAULT_INTERCEPTORS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Same rebuild, keep-if-equal and notify steps as the other value branches, for
                // the id.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INTERCEPTOR_CLASSES )
            {
                if( this.interceptorClasses == null )
                {
                    // The list is created only on a forced refresh and bound once to the
                    // resource's list binding; creating it sends no event, as with a first value
                    // load.
                    if( force )
                    {
                        this.interceptorClasses = new ModelElementList<IFullyQualifiedClass>( this, PROP_INTERCEPTOR_CLASSES );
                        final ListBindingImpl binding = resource().binding( PROP_INTERCEPTOR_CLASSES );
                        this.interceptorClasses.init( binding );
                        refreshPropertyEnablement( PROP_INTERCEPTOR_CLASSES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INTERCEPTOR_CLASSES );
                    // The list's own refresh reports whether it already notified listeners. This
                    // element sends an enablement-only event only when the list did not, so one
                    // refresh never produces two events for the property.
                    final boolean notified = this.interceptorClasses.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INTERCEPTOR_CLASSES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_INTERCEPTOR_ORDER )
            {
                if( this.interceptorOrder == null )
                {
                    // Handles follow the list pattern: created and initialized once when forced,
                    // with enablement computed but no event sent.
                    if( force )
                    {
                        this.interceptorOrder = new ModelElementHandle<IInterceptorOrder>( this, PROP_INTERCEPTOR_ORDER );
                        this.interceptorOrder.init();
                        refreshPropertyEnablement( PROP_INTERCEPTOR_ORDER );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INTERCEPTOR_ORDER );
                    // Same single-event rule as the list: an enablement-only event is sent only
                    // when the handle's own refresh reported no notification.
                    final boolean notified = this.interceptorOrder.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INTERCEPTOR_ORDER, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_METHOD )
            {
                if( this.method == null )
                {
                    // Created and initialized once when forced, like the interceptor-order handle.
                    if( force )
                    {
                        this.method = new ModelElementHandle<INamedMethod>( this, PROP_METHOD );
                        this.method.init();
                        refreshPropertyEnablement( PROP_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHOD );
                    // Refreshed in place, with an enablement-only event only when the handle sent
                    // none itself.
                    final boolean notified = this.method.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_METHOD, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Matching below uses reference identity, so the property must be refined against this
        // element first.
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        
        if( property == PROP_EJB_NAME )
        {
            return getEjbName();
        }
        
        if( property == PROP_EXCLUDE_CLASS_INTERCEPTORS )
        {
            return getExcludeClassInterceptors();
        }
        
        if( property == PROP_EXCLUDE_DEFAULT_INTERCEPTORS )
        {
            return getExcludeDefaultInterceptors();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_INTERCEPTOR_CLASSES )
        {
            return getInterceptorClasses();
        }
        
        if( property == PROP_INTERCEPTOR_ORDER )
        {
            return getInterceptorOrder();
        }
        
        if( property == PROP_METHOD )
        {
            return getMethod();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
            return;
        }
        
        if( property == PROP_EJB_NAME )
        {
            setEjbName( (String) value );
            return;
        }
        
        if( property == PROP_EXCLUDE_CLASS_INTERCEPTORS )
        {
            // Anything that is not a String, including null, goes to the TrueFalse overload. Null
            // there clears the flag, and any other object that is not a TrueFalse fails the cast.
            if( ! ( value instanceof String ) )
            {
                setExcludeClassInterceptors( (TrueFalse) value );
            }
            else
            {
                setExcludeClassInterceptors( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_EXCLUDE_DEFAULT_INTERCEPTORS )
        {
            // Same dispatch as the exclude-class flag: text goes to the string setter and
            // everything else goes to the TrueFalse setter.
            if( ! ( value instanceof String ) )
            {
                setExcludeDefaultInterceptors( (TrueFalse) value );
            }
            else
            {
                setExcludeDefaultInterceptors( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        
        // Properties not defined on this element are left to the superclass.
        super.write( property, value );
    }
}

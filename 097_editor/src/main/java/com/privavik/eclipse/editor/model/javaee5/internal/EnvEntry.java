/*
 * Implements the environment entry model element: six single values and a list of injection
 * targets, each read from and written to a backing resource through a per-property binding. Each
 * getter loads its field lazily with a forced refresh. Each setter normalizes its input, writes
 * through the binding only when the stored text really differs, and then refreshes to publish the
 * change. refreshProperty is the one place that rebuilds cached values and decides whether
 * listeners are told; read and write route generic property access to the typed accessors. Every
 * accessor and refreshProperty hold the lock of the model's root element while they work.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.javaee5.EnvEntryTypeValues;
import com.privavik.eclipse.editor.model.javaee5.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee5.IInjectionTarget;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Each value property follows the same pattern: a cached field, a getter that loads it lazily, a
 * setter that writes through the resource binding, and a branch in refreshProperty.
 */
public final class EnvEntry extends ModelElement implements IEnvEntry
{
    /**
     * Cached property values; null means the property has not been loaded yet, and refreshProperty
     * only rebuilds a non-null field unless it is forced.
     */
    private Value<String> description;
    private Value<String> envEntryName;
    private Value<EnvEntryTypeValues> envEntryType;
    private Value<String> envEntryValue;
    private Value<String> id;
    private ModelElementList<IInjectionTarget> injectionTargets;
    private Value<String> mappedName;
    
    /**
     * Creates an element nested under a parent, attached through the given parent property, with
     * TYPE passed to the base class as its element type.
     */
    public EnvEntry( final IModelParticle parent,
                    final ModelProperty parentProperty,
                    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a root element with no parent or parent property, bound directly to the given
     * resource.
     */
    public EnvEntry( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getDescription()
    {
        // Locks on the root so this lazy load cannot interleave with a setter or refresh running
        // elsewhere in the same model tree.
        synchronized( this.root() )
        {
            // On first access a forced refresh runs the matching refreshProperty branch, which
            // builds the field from the resource; oldValue is null there, so this load fires no
            // change notification.
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    public void setDescription( String value )
    {
        synchronized( this.root() )
        {
            // An empty string is turned into null, so clearing a field and passing null lead to
            // the same stored state.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing, the reverse of the encodeKeywords step that
            // refreshProperty applies to text read from the binding.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = this.service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // Forces a load so the comparison below never meets a null field, even when the getter
            // was never called.
            refresh( PROP_DESCRIPTION, true );
            
            // Compares against the raw text, so an unchanged value causes no write and no
            // notification; for example, setting "" when nothing is stored becomes null against
            // null and returns without touching the resource.
            if( ! equal( this.description.getText( false ), value ) )
            {
                this.resource().binding( PROP_DESCRIPTION ).write( value );
                // A non-forced refresh after the write rebuilds the now-loaded field from the
                // resource and notifies listeners of the new value.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    public Value<String> getEnvEntryName()
    {
        synchronized( this.root() )
        {
            if( this.envEntryName == null )
            {
                refresh( PROP_ENV_ENTRY_NAME, true );
            }
            
            return this.envEntryName;
        }
    }
    
    /**
     * Same empty-to-null, decode, normalize, compare and write sequence as setDescription.
     */
    public void setEnvEntryName( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ENV_ENTRY_NAME.decodeKeywords( value );
            value = this.service( PROP_ENV_ENTRY_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ENV_ENTRY_NAME, true );
            
            if( ! equal( this.envEntryName.getText( false ), value ) )
            {
                this.resource().binding( PROP_ENV_ENTRY_NAME ).write( value );
                refresh( PROP_ENV_ENTRY_NAME, false );
            }
        }
    }
    
    public Value<EnvEntryTypeValues> getEnvEntryType()
    {
        synchronized( this.root() )
        {
            if( this.envEntryType == null )
            {
                refresh( PROP_ENV_ENTRY_TYPE, true );
            }
            
            return this.envEntryType;
        }
    }
    
    /**
     * String form of the entry type setter; the text is stored as given after normalizing, and the
     * typed Value is only rebuilt from it in refreshProperty.
     */
    public void setEnvEntryType( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ENV_ENTRY_TYPE.decodeKeywords( value );
            value = this.service( PROP_ENV_ENTRY_TYPE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ENV_ENTRY_TYPE, true );
            
            if( ! equal( this.envEntryType.getText( false ), value ) )
            {
                this.resource().binding( PROP_ENV_ENTRY_TYPE ).write( value );
                refresh( PROP_ENV_ENTRY_TYPE, false );
            }
        }
    }
    
    /**
     * Serializes the enum constant to its text form and delegates to the String setter; null stays
     * null and so clears the stored type.
     */
    public void setEnvEntryType( final EnvEntryTypeValues value )
    {
        setEnvEntryType
        (
            value != null 
                ? this.service( PROP_ENV_ENTRY_TYPE,ValueSerializationService.class ).encode( value )
                : null
        );
    }
    
    public Value<String> getEnvEntryValue()
    {
        synchronized( this.root() )
        {
            if( this.envEntryValue == null )
            {
                refresh( PROP_ENV_ENTRY_VALUE, true );
            }
            
            return this.envEntryValue;
        }
    }
    
    public void setEnvEntryValue( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ENV_ENTRY_VALUE.decodeKeywords( value );
            value = this.service( PROP_ENV_ENTRY_VALUE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ENV_ENTRY_VALUE, true );
            
            if( ! equal( this.envEntryValue.getText( false ), value ) )
            {
                this.resource().binding( PROP_ENV_ENTRY_VALUE ).write( value );
                refresh( PROP_ENV_ENTRY_VALUE, false );
            }
        }
    }
    
    public Value<String> getId()
    {
        synchronized( this.root() )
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
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = this.service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                this.resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * The list object is created once and kept; later refreshes update it in place rather than
     * replacing it.
     */
    public ModelElementList<IInjectionTarget> getInjectionTargets()
    {
        synchronized( this.root() )
        {
            if( this.injectionTargets == null )
            {
                refresh( PROP_INJECTION_TARGETS, true );
            }
            
            return this.injectionTargets;
        }
    }
    
    public Value<String> getMappedName()
    {
        synchronized( this.root() )
        {
            if( this.mappedName == null )
            {
                refresh( PROP_MAPPED_NAME, true );
            }
            
            return this.mappedName;
        }
    }
    
    public void setMappedName( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MAPPED_NAME.decodeKeywords( value );
            value = this.service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                this.resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    /**
     * Rebuilds one property from the resource. With force false it does nothing for a property
     * that was never loaded, so unread values stay unloaded.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( this.root() )
        {
            // The branches below compare by identity against the PROP_ constants, so the property
            // is refined for this element first.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    // Text goes from the binding through encodeKeywords and then normalization,
                    // mirroring the decode-then-normalize order of the setter.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, this.service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    // Enablement is re-evaluated on every rebuild, so listeners can be notified
                    // when only enablement changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // A first load has no previous value to compare against, so it never notifies.
                    if( oldValue != null )
                    {
                        // An equal fresh value is dropped in favor of the old instance, so holders
                        // of the old reference keep a current object, and the identity check below
                        // separates a real change from a plain reread.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Example: unchanged text and unchanged enablement keep the old instance
                        // and fire nothing; changed text or changed enablement fires one
                        // notification.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ENV_ENTRY_NAME )
            {
                // Same rebuild, compare and notify sequence as the description branch.
                if( this.envEntryName != null || force )
                {
                    final Value<String> oldValue = this.envEntryName;
                    final String val = this.resource().binding( PROP_ENV_ENTRY_NAME ).read();
                    this.envEntryName = new Value<String>( this, PROP_ENV_ENTRY_NAME, this.service( PROP_ENV_ENTRY_NAME, ValueNormalizationService.class ).normalize( PROP_ENV_ENTRY_NAME.encodeKeywords( val ) ) );
                    this.envEntryName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRY_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.envEntryName.equals( oldValue ) )
                        {
                            this.envEntryName = oldValue;
                        }
                        
                        if( this.envEntryName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ENV_ENTRY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ENV_ENTRY_TYPE )
            {
                if( this.envEntryType != null || force )
                {
                    final Value<EnvEntryTypeValues> oldValue = this.envEntryType;
                    final String val = this.resource().binding( PROP_ENV_ENTRY_TYPE ).read();
                    // The typed value is built from the same string pipeline as the text
                    // properties; only its Value type parameter differs.
                    this.envEntryType = new Value<EnvEntryTypeValues>( this, PROP_ENV_ENTRY_TYPE, this.service( PROP_ENV_ENTRY_TYPE, ValueNormalizationService.class ).normalize( PROP_ENV_ENTRY_TYPE.encodeKeywords( val ) ) );
                    this.envEntryType.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRY_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.envEntryType.equals( oldValue ) )
                        {
                            this.envEntryType = oldValue;
                        }
                        
                        if( this.envEntryType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ENV_ENTRY_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ENV_ENTRY_VALUE )
            {
                // Same rebuild, compare and notify sequence as the description branch.
                if( this.envEntryValue != null || force )
                {
                    final Value<String> oldValue = this.envEntryValue;
                    final String val = this.resource().binding( PROP_ENV_ENTRY_VALUE ).read();
                    this.envEntryValue = new Value<String>( this, PROP_ENV_ENTRY_VALUE, this.service( PROP_ENV_ENTRY_VALUE, ValueNormalizationService.class ).normalize( PROP_ENV_ENTRY_VALUE.encodeKeywords( val ) ) );
                    this.envEntryValue.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRY_VALUE );
                    
                    if( oldValue != null )
                    {
                        if( this.envEntryValue.equals( oldValue ) )
                        {
                            this.envEntryValue = oldValue;
                        }
                        
                        if( this.envEntryValue != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ENV_ENTRY_VALUE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Same rebuild, compare and notify sequence as the description branch.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = this.resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, this.service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
            else if( property == PROP_INJECTION_TARGETS )
            {
                // Unlike the value branches, an unloaded list is created only when forced, and
                // once created it is never replaced.
                if( this.injectionTargets == null )
                {
                    if( force )
                    {
                        this.injectionTargets = new ModelElementList<IInjectionTarget>( this, PROP_INJECTION_TARGETS );
                        final ListBindingImpl binding = this.resource().binding( PROP_INJECTION_TARGETS );
                        // The list is initialized with the resource's list binding, from which it
                        // draws its items.
                        this.injectionTargets.init( binding );
                        refreshPropertyEnablement( PROP_INJECTION_TARGETS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INJECTION_TARGETS );
                    
                    // The list's own refresh reports whether it already notified listeners; the
                    // notification below only covers an enablement change the list did not report,
                    // so listeners are not told twice.
                    final boolean notified = this.injectionTargets.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INJECTION_TARGETS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MAPPED_NAME )
            {
                // Same rebuild, compare and notify sequence as the description branch.
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = this.resource().binding( PROP_MAPPED_NAME ).read();
                    this.mappedName = new Value<String>( this, PROP_MAPPED_NAME, this.service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( PROP_MAPPED_NAME.encodeKeywords( val ) ) );
                    this.mappedName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MAPPED_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.mappedName.equals( oldValue ) )
                        {
                            this.mappedName = oldValue;
                        }
                        
                        if( this.mappedName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MAPPED_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read: each known property goes to its getter, so it gets the same lazy load and root
     * lock; anything else is passed to the base class.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_ENV_ENTRY_NAME )
        {
            return getEnvEntryName();
        }
        else if( property == PROP_ENV_ENTRY_TYPE )
        {
            return getEnvEntryType();
        }
        else if( property == PROP_ENV_ENTRY_VALUE )
        {
            return getEnvEntryValue();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_INJECTION_TARGETS )
        {
            return getInjectionTargets();
        }
        else if( property == PROP_MAPPED_NAME )
        {
            return getMappedName();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * Generic write: text properties cast the value to String, so a non-null value of another type
     * fails with ClassCastException at the cast.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ENV_ENTRY_NAME )
        {
            setEnvEntryName( (String) value );
        }
        else if( property == PROP_ENV_ENTRY_TYPE )
        {
            // A null value is not an instance of String, so it takes this branch; the enum setter
            // passes null on to the String setter, which clears the type. Any other non-String
            // value is cast to EnvEntryTypeValues.
            if( !( value instanceof String ) )
            {
                setEnvEntryType( (EnvEntryTypeValues) value );
            }
            else
            {
                setEnvEntryType( (String) value );
            }
        }
        else if( property == PROP_ENV_ENTRY_VALUE )
        {
            setEnvEntryValue( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_MAPPED_NAME )
        {
            setMappedName( (String) value );
        }
        else
        {
            // Properties with no branch here, including the injection target list, go to the base
            // class.
            super.write( property, value );
        }
    }
    
}

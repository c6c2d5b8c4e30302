/*
 * Holds one EJB reference element of a Java EE 6 model as ten lazily loaded properties backed by a
 * Resource binding. Each getter fills its field on first use by forcing a refresh. refreshProperty
 * rebuilds the wrapper from the binding's stored text, keeps the old instance when the value is
 * unchanged, and notifies listeners only on a change. The string setters turn empty input into
 * null, decode keywords, normalize, force a refresh, and write to the binding only when the text
 * differs, then refresh again. The generic read and write entry points dispatch by refined
 * property to these accessors, and every accessor and refreshProperty locks on root().
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.common.EJBRefType;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IInjectionTarget;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Concrete model element for IEJBRef. TYPE and the PROP_* constants are inherited rather than
 * declared here, and each property is recognised by an identity comparison against them after
 * refine.
 */
public final class EJBRef

    extends ModelElement
    
    implements IEJBRef
    
{

    /**
     * Cached property wrappers, where null means the property has not been loaded yet.
     * refreshProperty is the only code that assigns them, so a refresh without force leaves an
     * unloaded field null.
     */
    private Value<String> description;
    private Value<String> ejbLink;
    private Value<String> ejbRefName;
    private Value<EJBRefType> ejbRefType;
    /**
     * Home and remote hold Java type names as references, so their wrappers are ReferenceValue
     * rather than plain Value, and their setters accept either text or a JavaTypeName.
     */
    private ReferenceValue<JavaTypeName,JavaType> home;
    private Value<String> id;
    /**
     * List property: unlike the value fields, it is built once with its binding and afterwards
     * refreshed in place, and this class has no setter for it.
     */
    private ModelElementList<IInjectionTarget> injectionTargets;
    private Value<String> lookupName;
    private Value<String> mappedName;
    private ReferenceValue<JavaTypeName,JavaType> remote;
    
    /**
     * Used for an element nested under a parent, where parentProperty is the property of the
     * parent that holds this element.
     */
    public EJBRef( final IModelParticle parent,
                                     final ModelProperty parentProperty,
                                     final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates the element with null parent and null parent property, for use without an enclosing
     * element.
     */
    public EJBRef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter: the first call forces a refresh so refreshProperty builds the wrapper from the
     * binding, and later calls return the cached instance until a refresh replaces it.
     */
    public Value<String> getDescription()
    {
        // Locks on the model root rather than on this element, so elements of the same tree share
        // one monitor for reads, writes and refreshes.
        synchronized( root() )
        {
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    /**
     * Compares the normalized input with the stored text and touches the resource only when they
     * differ. For example, setDescription("") becomes null, and if nothing is stored either, the
     * binding is never written.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // Empty input is treated as clearing the property, so "" and null take the same path
            // from here on.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // This is the counterpart of the encodeKeywords step in refreshProperty: text written
            // to the binding carries decoded keywords, while wrappers built on read carry encoded
            // ones.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            // Normalization runs after decoding, matching the order in which refreshProperty
            // normalizes on read, so the comparison below weighs like with like.
            value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );
                
            // The forced refresh guarantees this.description is loaded before it is dereferenced;
            // a setter called before any getter would otherwise meet a null field.
            refresh( PROP_DESCRIPTION, true );
            
            // Skips the write when the stored text already matches, so setting the same value
            // again neither writes the resource nor reaches the refresh that could notify
            // listeners.
            if( ! equal( this.description.getText( false ), value ) )
            {
                // Writes the text through the property's binding; the resource holds the data and
                // the field only caches a wrapper around it.
                resource().binding( PROP_DESCRIPTION ).write( value );
                // A refresh without force re-reads the value just written, and because the field
                // is now loaded it is rebuilt and listeners are notified if it differs from the
                // old wrapper.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Same lazy load-on-first-call pattern as getDescription, for the ejb link.
     */
    public Value<String> getEjbLink()
    {
        synchronized( root() )
        {
            if( this.ejbLink == null )
            {
                refresh( PROP_EJB_LINK, true );
            }
            
            return this.ejbLink;
        }
    }
    
    /**
     * Same empty-to-null, decode, normalize, compare and write sequence as setDescription, applied
     * to the ejb link binding.
     */
    public void setEjbLink( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_LINK.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_EJB_LINK, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_EJB_LINK, true );
            
            if( ! equal( this.ejbLink.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_LINK ).write( value );
                refresh( PROP_EJB_LINK, false );
            }
        }
    }
    
    /**
     * Lazy getter for the ejb ref name, loaded by a forced refresh on first access.
     */
    public Value<String> getEjbRefName()
    {
        synchronized( root() )
        {
            if( this.ejbRefName == null )
            {
                refresh( PROP_EJB_REF_NAME, true );
            }
            
            return this.ejbRefName;
        }
    }
    
    /**
     * Writes the ejb ref name only when its normalized text differs from what the binding holds.
     */
    public void setEjbRefName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_REF_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_EJB_REF_NAME, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_EJB_REF_NAME, true );
            
            if( ! equal( this.ejbRefName.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_REF_NAME ).write( value );
                refresh( PROP_EJB_REF_NAME, false );
            }
        }
    }
    
    /**
     * Returns the value typed as EJBRefType, while the binding underneath still stores text that
     * refreshProperty wraps.
     */
    public Value<EJBRefType> getEjbRefType()
    {
        synchronized( root() )
        {
            if( this.ejbRefType == null )
            {
                refresh( PROP_EJB_REF_TYPE, true );
            }
            
            return this.ejbRefType;
        }
    }
    
    /**
     * Text form of the setter. The enum overload below encodes to text and lands here, so both
     * paths share the empty-to-null, decode, normalize and compare steps.
     */
    public void setEjbRefType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_REF_TYPE.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_EJB_REF_TYPE, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_EJB_REF_TYPE, true );
            
            if( ! equal( this.ejbRefType.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_REF_TYPE ).write( value );
                refresh( PROP_EJB_REF_TYPE, false );
            }
        }
    }
    
    /**
     * Encodes the enum through the property's ValueSerializationService. Null bypasses the service
     * and is passed on as null, which clears the property.
     */
    public void setEjbRefType( final EJBRefType value )
    {
        setEjbRefType
        (
            value != null ? ( (ValueSerializationService) service( PROP_EJB_REF_TYPE, ValueSerializationService.class ) ).encode( value ) : null
        );
    }
    
    /**
     * Cached reference wrapper for the home type name, created lazily like the plain values.
     */
    public ReferenceValue<JavaTypeName,JavaType> getHome()
    {
        synchronized( root() )
        {
            if( this.home == null )
            {
                refresh( PROP_HOME, true );
            }
            
            return this.home;
        }
    }
    
    /**
     * Text path for home: the type name arrives as a string and is compared with the stored text
     * before any write.
     */
    public void setHome( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_HOME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_HOME, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_HOME, true );
            
            if( ! equal( this.home.getText( false ), value ) )
            {
                resource().binding( PROP_HOME ).write( value );
                refresh( PROP_HOME, false );
            }
        }
    }
    
    /**
     * A JavaTypeName is encoded to text through ValueSerializationService and then handled like
     * any string input; null clears the value.
     */
    public void setHome( final JavaTypeName value )
    {
        setHome
        (
            value != null ? ( (ValueSerializationService) service( PROP_HOME, ValueSerializationService.class ) ).encode( value ) : null
        );
    }
    
    /**
     * Lazy getter for id, following the same forced-refresh-on-first-call rule.
     */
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
    
    /**
     * Writes id only when the normalized text differs from the stored one, then refreshes so
     * listeners can see the change.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * The first call forces creation of the list and binds it to the resource. Later calls return
     * the same list object, whose contents refreshProperty updates in place.
     */
    public ModelElementList<IInjectionTarget> getInjectionTargets()
    {
        synchronized( root() )
        {
            if( this.injectionTargets == null )
            {
                refresh( PROP_INJECTION_TARGETS, true );
            }
            
            return this.injectionTargets;
        }
    }
    
    /**
     * Lazy getter for the lookup name.
     */
    public Value<String> getLookupName()
    {
        synchronized( root() )
        {
            if( this.lookupName == null )
            {
                refresh( PROP_LOOKUP_NAME, true );
            }
            
            return this.lookupName;
        }
    }
    
    /**
     * Same compare-then-write sequence for the lookup name; an empty string clears it.
     */
    public void setLookupName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LOOKUP_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_LOOKUP_NAME, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_LOOKUP_NAME, true );
            
            if( ! equal( this.lookupName.getText( false ), value ) )
            {
                resource().binding( PROP_LOOKUP_NAME ).write( value );
                refresh( PROP_LOOKUP_NAME, false );
            }
        }
    }
    
    /**
     * Lazy getter for the mapped name.
     */
    public Value<String> getMappedName()
    {
        synchronized( root() )
        {
            if( this.mappedName == null )
            {
                refresh( PROP_MAPPED_NAME, true );
            }
            
            return this.mappedName;
        }
    }
    
    /**
     * Same compare-then-write sequence for the mapped name.
     */
    public void setMappedName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MAPPED_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_MAPPED_NAME, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    /**
     * Lazy reference wrapper for the remote type name.
     */
    public ReferenceValue<JavaTypeName,JavaType> getRemote()
    {
        synchronized( root() )
        {
            if( this.remote == null )
            {
                refresh( PROP_REMOTE, true );
            }
            
            return this.remote;
        }
    }
    
    /**
     * Text path for remote, sharing the decode, normalize and compare steps with the other
     * setters.
     */
    public void setRemote( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_REMOTE.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_REMOTE, ValueNormalizationService.class ) ).normalize( value );
                
            refresh( PROP_REMOTE, true );
            
            if( ! equal( this.remote.getText( false ), value ) )
            {
                resource().binding( PROP_REMOTE ).write( value );
                refresh( PROP_REMOTE, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName for remote and delegates to the text setter; null clears the value.
     */
    public void setRemote( final JavaTypeName value )
    {
        setRemote
        (
            value != null ? ( (ValueSerializationService) service( PROP_REMOTE, ValueSerializationService.class ) ).encode( value ) : null
        );
    }
    
    /**
     * Rebuilds one cached property from the resource. With force false, only properties already
     * loaded are refreshed; with force true, an unloaded property is created. Listeners hear only
     * of changes to a previously loaded value or to its enablement.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        // The same root lock as the accessors, so a refresh cannot interleave with a setter's
        // compare and write.
        synchronized( root() )
        {
            // Branches below match with ==, so the property is refined against this element first
            // and the result is what gets matched.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // Skips unloaded properties unless forced, so a refresh without force never loads
                // a value that no getter has requested.
                if( this.description != null || force )
                {
                    // Keeps the previous wrapper so it can be compared with the rebuilt one and
                    // restored when they are equal.
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // Wraps the normalized, keyword-encoded form of the stored text; every value
                    // branch below applies this same pipeline to its own property.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    // init runs on each new wrapper before it is compared against the old one.
                    this.description.init();
                    
                    // Enablement is recomputed on every refresh that gets this far, and its
                    // changed flag can trigger a notification even when the text is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // A first load has no old wrapper, so no listener is notified; only later
                    // refreshes report changes.
                    if( oldValue != null )
                    {
                        // When the values are equal, the old instance is restored, so holders of
                        // the previous wrapper keep a current object and the identity check below
                        // sees no change.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Example: if the stored text is unchanged but enablement flips, the old
                        // instance is kept and listeners are still notified. If the text changed,
                        // the new instance differs and listeners are notified.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_LINK )
            {
                // The ejb link branch repeats the description sequence: rebuild, compare, restore
                // if equal, notify on change.
                if( this.ejbLink != null || force )
                {
                    final Value<String> oldValue = this.ejbLink;
                    final String val = resource().binding( PROP_EJB_LINK ).read();
                    this.ejbLink = new Value<String>( this, PROP_EJB_LINK, ( (ValueNormalizationService) service( PROP_EJB_LINK, ValueNormalizationService.class ) ).normalize( PROP_EJB_LINK.encodeKeywords( val ) ) );
                    this.ejbLink.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LINK );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbLink.equals( oldValue ) )
                        {
                            this.ejbLink = oldValue;
                        }
                        
                        if( this.ejbLink != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_LINK, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REF_NAME )
            {
                // The ejb ref name branch follows the same rebuild and compare sequence.
                if( this.ejbRefName != null || force )
                {
                    final Value<String> oldValue = this.ejbRefName;
                    final String val = resource().binding( PROP_EJB_REF_NAME ).read();
                    this.ejbRefName = new Value<String>( this, PROP_EJB_REF_NAME, ( (ValueNormalizationService) service( PROP_EJB_REF_NAME, ValueNormalizationService.class ) ).normalize( PROP_EJB_REF_NAME.encodeKeywords( val ) ) );
                    this.ejbRefName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbRefName.equals( oldValue ) )
                        {
                            this.ejbRefName = oldValue;
                        }
                        
                        if( this.ejbRefName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_REF_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REF_TYPE )
            {
                // The ejb ref type branch reads text like the others and hands the normalized text
                // to a Value<EJBRefType>.
                if( this.ejbRefType != null || force )
                {
                    final Value<EJBRefType> oldValue = this.ejbRefType;
                    final String val = resource().binding( PROP_EJB_REF_TYPE ).read();
                    this.ejbRefType = new Value<EJBRefType>( this, PROP_EJB_REF_TYPE, ( (ValueNormalizationService) service( PROP_EJB_REF_TYPE, ValueNormalizationService.class ) ).normalize( PROP_EJB_REF_TYPE.encodeKeywords( val ) ) );
                    this.ejbRefType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbRefType.equals( oldValue ) )
                        {
                            this.ejbRefType = oldValue;
                        }
                        
                        if( this.ejbRefType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_REF_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HOME )
            {
                // Home and remote build ReferenceValue wrappers but otherwise follow the same
                // rebuild, compare and notify sequence.
                if( this.home != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    final String val = resource().binding( PROP_HOME ).read();
                    this.home = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_HOME, ( (ValueNormalizationService) service( PROP_HOME, ValueNormalizationService.class ) ).normalize( PROP_HOME.encodeKeywords( val ) ) );
                    this.home.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HOME );
                    
                    if( oldValue != null )
                    {
                        if( this.home.equals( oldValue ) )
                        {
                            this.home = oldValue;
                        }
                        
                        if( this.home != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // The id branch follows the same sequence as the other plain string values.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
                // The list is created only when forced; a refresh without force leaves an unloaded
                // list null.
                if( this.injectionTargets == null )
                {
                    if( force )
                    {
                        // The list is constructed and then initialized with the resource's list
                        // binding. It is not rebuilt on later refreshes, so the getter keeps
                        // handing out this instance.
                        this.injectionTargets = new ModelElementList<IInjectionTarget>( this, PROP_INJECTION_TARGETS );
                        final ListBindingImpl binding = resource().binding( PROP_INJECTION_TARGETS );
                        this.injectionTargets.init( binding );
                        // Enablement is computed on creation, but no notification is sent on a
                        // first load, matching the value properties.
                        refreshPropertyEnablement( PROP_INJECTION_TARGETS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list contents so that its result is
                    // available for the notification decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INJECTION_TARGETS );
                    // The boolean returned by the list's refresh tells whether it notified
                    // listeners itself, and it decides whether an extra notification is needed
                    // here.
                    final boolean notified = this.injectionTargets.refresh();
                    
                    // Avoids a second notification when the list already sent one, so only an
                    // enablement change with unchanged contents notifies from here.
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INJECTION_TARGETS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOOKUP_NAME )
            {
                // The lookup name branch rebuilds and compares like the other string values.
                if( this.lookupName != null || force )
                {
                    final Value<String> oldValue = this.lookupName;
                    final String val = resource().binding( PROP_LOOKUP_NAME ).read();
                    this.lookupName = new Value<String>( this, PROP_LOOKUP_NAME, ( (ValueNormalizationService) service( PROP_LOOKUP_NAME, ValueNormalizationService.class ) ).normalize( PROP_LOOKUP_NAME.encodeKeywords( val ) ) );
                    this.lookupName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOOKUP_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.lookupName.equals( oldValue ) )
                        {
                            this.lookupName = oldValue;
                        }
                        
                        if( this.lookupName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOOKUP_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MAPPED_NAME )
            {
                // The mapped name branch rebuilds and compares like the other string values.
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = resource().binding( PROP_MAPPED_NAME ).read();
                    this.mappedName = new Value<String>( this, PROP_MAPPED_NAME, ( (ValueNormalizationService) service( PROP_MAPPED_NAME, ValueNormalizationService.class ) ).normalize( PROP_MAPPED_NAME.encodeKeywords( val ) ) );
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
            else if( property == PROP_REMOTE )
            {
                // The remote branch mirrors home, rebuilding a ReferenceValue from the stored
                // text.
                if( this.remote != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    final String val = resource().binding( PROP_REMOTE ).read();
                    this.remote = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_REMOTE, ( (ValueNormalizationService) service( PROP_REMOTE, ValueNormalizationService.class ) ).normalize( PROP_REMOTE.encodeKeywords( val ) ) );
                    this.remote.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REMOTE );
                    
                    if( oldValue != null )
                    {
                        if( this.remote.equals( oldValue ) )
                        {
                            this.remote = oldValue;
                        }
                        
                        if( this.remote != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_REMOTE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic reader: it dispatches to the matching getter, so values load lazily just as they do
     * through direct calls.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined first so that the identity comparisons match this element's property constants.
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_EJB_LINK )
        {
            return getEjbLink();
        }
        else if( property == PROP_EJB_REF_NAME )
        {
            return getEjbRefName();
        }
        else if( property == PROP_EJB_REF_TYPE )
        {
            return getEjbRefType();
        }
        else if( property == PROP_HOME )
        {
            return getHome();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_INJECTION_TARGETS )
        {
            return getInjectionTargets();
        }
        else if( property == PROP_LOOKUP_NAME )
        {
            return getLookupName();
        }
        else if( property == PROP_MAPPED_NAME )
        {
            return getMappedName();
        }
        else if( property == PROP_REMOTE )
        {
            return getRemote();
        }
        
        // Properties not declared for this element are left to the superclass.
        return super.read( property );
    }

    /**
     * Generic writer for value properties. Each branch delegates to a setter and returns, so
     * super.write is reached only for unmatched properties, and the injection targets list has no
     * branch here.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        // The refined property is cast back to ValueProperty before the identity comparisons.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            // The value must be a String or null here; any other type fails the cast.
            setDescription( (String) value );
            return;
        }
        else if( property == PROP_EJB_LINK )
        {
            setEjbLink( (String) value );
            return;
        }
        else if( property == PROP_EJB_REF_NAME )
        {
            setEjbRefName( (String) value );
            return;
        }
        else if( property == PROP_EJB_REF_TYPE )
        {
            // Non-String values, null included, take the enum overload. Null is not an instance of
            // String, so write with null clears the property through the typed setter's null path.
            if( ! ( value instanceof String ) )
                setEjbRefType( (EJBRefType) value );
            else
                setEjbRefType( (String) value );
            return;
        }
        else if( property == PROP_HOME )
        {
            // Same dispatch for home: a JavaTypeName is encoded first, while a String goes
            // straight to the text setter.
            if( ! ( value instanceof String ) )
                setHome( (JavaTypeName) value );
            else
                setHome( (String) value );
            return;
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        else if( property == PROP_LOOKUP_NAME )
        {
            setLookupName( (String) value );
            return;
        }
        else if( property == PROP_MAPPED_NAME )
        {
            setMappedName( (String) value );
            return;
        }
        else if( property == PROP_REMOTE )
        {
            // Same dispatch for remote, with null again routed to the typed overload, which clears
            // the value.
            if( ! ( value instanceof String ) )
                setRemote( (JavaTypeName) value );
            else
                setRemote( (String) value );
            return;
        }
        
        // Anything not handled above, including properties declared elsewhere, is written by the
        // superclass.
        super.write( property, value );
    }

}

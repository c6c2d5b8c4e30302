/*
 * Models a connector descriptor as a model element whose data lives in a backing Resource. Seven
 * string properties are cached as Value objects, and three child elements (icon, license, resource
 * adapter) are held as ModelElementHandle objects. Getters fill a cache slot lazily with a forced
 * refresh. Setters clean and normalize the text and write it through the resource binding only
 * when it differs. refreshProperty rebuilds a slot from the binding and notifies listeners when
 * content or enablement changed. The generic read and write methods route property objects to
 * these typed accessors, and most of this locks on root().
 */
package com.privavik.eclipse.editor.model.j2ee13.connector.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.connector.ILicense;
import com.privavik.eclipse.editor.model.j2ee13.connector.IConnector;
import com.privavik.eclipse.editor.model.j2ee13.connector.IResourceAdapter;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * TYPE and the PROP_ constants are not declared here; every dispatch in this class compares a
 * refined property to them by identity, so a property object that refine does not map to one of
 * them falls through to ModelElement.
 */
public final class Connector extends ModelElement implements IConnector
{
    /**
     * Each Value slot stays null until its property is first read or force-refreshed, and
     * non-forced refreshes skip null slots, so properties nobody has asked for are never loaded
     * from the resource.
     */
    private Value<String> description;
    private Value<String> displayName;
    private Value<String> eisType;
    /**
     * Unlike the Value slots, a handle is created once and then kept; later refreshes are
     * delegated to the handle itself rather than replacing it.
     */
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private ModelElementHandle<ILicense> license;
    private ModelElementHandle<IResourceAdapter> resourceAdapter;
    private Value<String> resourceAdapterVersion;
    private Value<String> specVersion;
    private Value<String> vendorName;
    
    /**
     * Used for a connector nested inside another model particle; parentProperty is the parent's
     * property that holds this element.
     */
    public Connector( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Used when the connector is the top element of its resource, so no parent and no parent
     * property are passed.
     */
    public Connector( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getDescription()
    {
        // Locking on root() rather than this makes the getters, setters and refreshProperty of
        // this element share one monitor with the rest of its model, so a read cannot see a slot
        // half rebuilt.
        synchronized( this.root() )
        {
            if( this.description == null )
            {
                // The refresh must be forced because refreshProperty ignores a null slot when
                // force is false; after it, description always holds a Value, even when the
                // resource has no text for it.
                this.refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    /**
     * Steps run in a fixed order: blank to null, keyword decoding, normalization, forced refresh,
     * compare, and only then write and refresh again.
     */
    public void setDescription( String value )
    {
        synchronized( this.root() )
        {
            // An empty string is folded into null so that clearing the field and passing null go
            // through normalization, comparison and the binding identically.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding here is the inverse of the encodeKeywords step in refreshProperty, so the
            // text compared and written is in the stored form, not the form the cached Value
            // holds.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = (String) service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // Forcing a refresh before comparing guarantees description is non-null for the
            // getText call and reflects the resource as it is now rather than a stale cache.
            this.refresh( PROP_DESCRIPTION, true );
            
            // Writing only on a real difference means setting the same text twice neither touches
            // the resource nor fires listeners.
            if( ! equal( this.description.getText( false ), value ) )
            {
                this.resource().binding( PROP_DESCRIPTION ).write( value );
                // The non-forced refresh rebuilds the cached Value from what the binding now
                // returns, and because the slot was already loaded, refreshProperty compares old
                // and new and notifies listeners.
                this.refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    public Value<String> getDisplayName()
    {
        synchronized( this.root() )
        {
            if( this.displayName == null )
            {
                // Forced for the same reason as in getDescription: a null slot would otherwise
                // stay null.
                this.refresh( PROP_DISPLAY_NAME, true );
            }
            
            return this.displayName;
        }
    }
    
    /**
     * Follows the setDescription sequence; for example, passing the text already stored ends at
     * the comparison with no write and no event.
     */
    public void setDisplayName( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DISPLAY_NAME.decodeKeywords( value );
            value = (String) service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_DISPLAY_NAME, true );
            
            // getText(false) is read from the Value just refreshed, so the comparison is against
            // the resource's current content.
            if( ! equal( this.displayName.getText( false ), value ) )
            {
                this.resource().binding( PROP_DISPLAY_NAME ).write( value );
                this.refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Lazily loads the EIS type on first call and hands back the same Value object until a refresh
     * finds different content.
     */
    public Value<String> getEisType()
    {
        synchronized( this.root() )
        {
            if( this.eisType == null )
            {
                this.refresh( PROP_EIS_TYPE, true );
            }
            
            return this.eisType;
        }
    }
    
    /**
     * Same clean, normalize, compare and write path as the other string setters; a null argument
     * clears the stored value if one exists.
     */
    public void setEisType( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EIS_TYPE.decodeKeywords( value );
            value = (String) service( PROP_EIS_TYPE, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_EIS_TYPE, true );
            
            if( ! equal( this.eisType.getText( false ), value ) )
            {
                this.resource().binding( PROP_EIS_TYPE ).write( value );
                this.refresh( PROP_EIS_TYPE, false );
            }
        }
    }
    
    /**
     * Unlike getLicense and getResourceAdapter, this unwraps the handle and returns the icon
     * element itself, and read(PROP_ICON) passes that element on unchanged.
     */
    public IIcon getIcon()
    {
        synchronized( this.root() )
        {
            if( this.icon == null )
            {
                this.refresh( PROP_ICON, true );
            }
            
            return (IIcon) this.icon.element();
        }
    }
    
    public Value<String> getId()
    {
        synchronized( this.root() )
        {
            if( this.id == null )
            {
                this.refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    /**
     * Normalization runs before the comparison, so two inputs that normalize to the same text as
     * the stored id cause no write.
     */
    public void setId( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = (String) service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_ID, true );
            
            // If the binding stores something other than what was written, the follow-up refresh
            // caches what the binding reads back, not the argument.
            if( ! equal( this.id.getText( false ), value ) )
            {
                this.resource().binding( PROP_ID ).write( value );
                this.refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Returns the handle rather than the element; the same handle object is kept across later
     * refreshes, which only call its refresh method.
     */
    public ModelElementHandle<ILicense> getLicense()
    {
        synchronized( this.root() )
        {
            if( this.license == null )
            {
                this.refresh( PROP_LICENSE, true );
            }
            
            return this.license;
        }
    }
    
    /**
     * ConnectorValidator fetches this property through read() and casts the result to
     * ModelElementHandle, which depends on this method returning the handle and not the element.
     */
    public ModelElementHandle<IResourceAdapter> getResourceAdapter()
    {
        synchronized( this.root() )
        {
            if( this.resourceAdapter == null )
            {
                this.refresh( PROP_RESOURCE_ADAPTER, true );
            }
            
            return this.resourceAdapter;
        }
    }
    
    public Value<String> getResourceAdapterVersion()
    {
        synchronized( this.root() )
        {
            if( this.resourceAdapterVersion == null )
            {
                this.refresh( PROP_RESOURCE_ADAPTER_VERSION, true );
            }
            
            return this.resourceAdapterVersion;
        }
    }
    
    /**
     * Same sequence as the other string setters; the normalization service is looked up per call
     * for this property.
     */
    public void setResourceAdapterVersion( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_RESOURCE_ADAPTER_VERSION.decodeKeywords( value );
            value = (String) service( PROP_RESOURCE_ADAPTER_VERSION, ValueNormalizationService.class )
                                                                         .normalize( value );
            
            this.refresh( PROP_RESOURCE_ADAPTER_VERSION, true );
            
            // An unchanged version string stops here, leaving the resource and listeners
            // untouched.
            if( ! equal( this.resourceAdapterVersion.getText( false ), value ) )
            {
                this.resource().binding( PROP_RESOURCE_ADAPTER_VERSION ).write( value );
                this.refresh( PROP_RESOURCE_ADAPTER_VERSION, false );
            }
        }
    }
    
    public Value<String> getSpecVersion()
    {
        synchronized( this.root() )
        {
            if( this.specVersion == null )
            {
                this.refresh( PROP_SPEC_VERSION, true );
            }
            
            return this.specVersion;
        }
    }
    
    /**
     * Same sequence as the other string setters; clearing the spec version is done by passing null
     * or an empty string.
     */
    public void setSpecVersion( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SPEC_VERSION.decodeKeywords( value );
            value = (String) service( PROP_SPEC_VERSION, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_SPEC_VERSION, true );
            
            if( ! equal( this.specVersion.getText( false ), value ) )
            {
                this.resource().binding( PROP_SPEC_VERSION ).write( value );
                this.refresh( PROP_SPEC_VERSION, false );
            }
        }
    }
    
    public Value<String> getVendorName()
    {
        synchronized( this.root() )
        {
            if( this.vendorName == null )
            {
                this.refresh( PROP_VENDOR_NAME, true );
            }
            
            return this.vendorName;
        }
    }
    
    /**
     * Last of the string setters; the forced refresh before the comparison is what makes
     * vendorName safe to dereference on a first call.
     */
    public void setVendorName( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_VENDOR_NAME.decodeKeywords( value );
            value = (String) service( PROP_VENDOR_NAME, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_VENDOR_NAME, true );
            
            if( ! equal( this.vendorName.getText( false ), value ) )
            {
                this.resource().binding( PROP_VENDOR_NAME ).write( value );
                this.refresh( PROP_VENDOR_NAME, false );
            }
        }
    }
    
    /**
     * Rebuilds one cached slot from the resource and decides whether listeners hear of it; a
     * property that matches none of the branches is ignored, and the boolean force decides whether
     * a slot that has never been read gets loaded.
     */
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( this.root() )
        {
            // refine maps the given property to this element's variant, so the == tests below
            // match the PROP_ constants.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // A slot is rebuilt only if it was loaded before or the caller forces it; an
                // unread description stays null and costs no resource read.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    // The raw text from the binding is keyword-encoded and then normalized, the
                    // reverse order of the setter's decode-then-normalize, so setter and cache
                    // agree on one form.
                    final String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    
                    this.description
                            = new Value
                                (
                                    this, 
                                    PROP_DESCRIPTION, 
                                    (String) this.service( PROP_DESCRIPTION, ValueNormalizationService.class )
                                                  .normalize( PROP_DESCRIPTION.encodeKeywords( val ) )
                                );
                    // init runs before the comparison and before the Value can be returned to
                    // callers.
                    this.description.init();
                    
                    // Enablement is refreshed on every pass, even when the text is unchanged, so a
                    // change in enablement alone still produces an event.
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // On a first load oldValue is null and no event is sent.
                    if( oldValue != null )
                    {
                        // An equal new Value is dropped in favour of the old instance, so identity
                        // shows whether content changed and holders of the old object keep a
                        // current one; for example, if the resource still reads Foo, the old Value
                        // is kept and only an enablement change fires an event.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                // Display name uses the same rebuild, keep-if-equal and notify logic as
                // description.
                if( this.displayName != null || force )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = this.resource().binding( PROP_DISPLAY_NAME ).read();
                    
                    this.displayName
                            = new Value
                                (
                                    this, 
                                    PROP_DISPLAY_NAME, 
                                    (String) this.service( PROP_DISPLAY_NAME, ValueNormalizationService.class )
                                                  .normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) )
                                );
                    this.displayName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_DISPLAY_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.displayName.equals( oldValue ) )
                        {
                            this.displayName = oldValue;
                        }
                        
                        // Listeners are told when the Value was replaced or enablement changed;
                        // one call covers both, carrying the enablement result.
                        if( this.displayName != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EIS_TYPE )
            {
                // EIS type branch, identical in shape to the description branch.
                if( this.eisType != null || force )
                {
                    final Value<String> oldValue = this.eisType;
                    final String val = this.resource().binding( PROP_EIS_TYPE ).read();
                    
                    this.eisType
                            = new Value
                                (
                                    this, 
                                    PROP_EIS_TYPE, 
                                    (String) this.service( PROP_EIS_TYPE, ValueNormalizationService.class )
                                                  .normalize( PROP_EIS_TYPE.encodeKeywords( val ) )
                                );
                    this.eisType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_EIS_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.eisType.equals( oldValue ) )
                        {
                            this.eisType = oldValue;
                        }
                        
                        if( this.eisType != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_EIS_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ICON )
            {
                // A null icon handle is created only on a forced refresh; its first enablement
                // result is discarded because nothing earlier exists to compare with.
                if( this.icon == null )
                {
                    if( force )
                    {
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
                        this.icon.init();
                        
                        this.refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    // Enablement is refreshed before the handle so its result is ready for the
                    // decision below.
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_ICON );
                    
                    // refresh reports whether the handle already fired an event; the extra
                    // notification is sent only when it did not and enablement changed, so the two
                    // changes are not reported twice.
                    final boolean notified = this.icon.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id branch; like the other string properties it never notifies on the loading
                // pass.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = this.resource().binding( PROP_ID ).read();
                    
                    this.id
                            = new Value
                                (
                                    this, 
                                    PROP_ID, 
                                    (String) this.service( PROP_ID, ValueNormalizationService.class )
                                                  .normalize( PROP_ID.encodeKeywords( val ) )
                                );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LICENSE )
            {
                // License uses the same handle logic as icon: create on a forced first refresh,
                // otherwise refresh the existing handle.
                if( this.license == null )
                {
                    if( force )
                    {
                        this.license = new ModelElementHandle<ILicense>( this, PROP_LICENSE );
                        this.license.init();
                        
                        this.refreshPropertyEnablement( PROP_LICENSE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_LICENSE );
                    
                    // Enablement is checked first, as in the icon branch; the handle's own refresh
                    // decides whether a separate event is needed.
                    final boolean notified = this.license.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_LICENSE, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ADAPTER )
            {
                // Resource adapter handle branch; the handle made here is the one
                // ConnectorValidator later reads and may ask to create its element.
                if( this.resourceAdapter == null )
                {
                    if( force )
                    {
                        this.resourceAdapter = new ModelElementHandle<IResourceAdapter>( this, PROP_RESOURCE_ADAPTER );
                        this.resourceAdapter.init();
                        
                        this.refreshPropertyEnablement( PROP_RESOURCE_ADAPTER );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_RESOURCE_ADAPTER );
                    
                    // If the handle's refresh already notified, an enablement change is folded
                    // into that and no second event is sent.
                    final boolean notified = this.resourceAdapter.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_RESOURCE_ADAPTER, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ADAPTER_VERSION )
            {
                // Resource adapter version branch, identical in shape to the other string
                // properties.
                if( this.resourceAdapterVersion != null || force )
                {
                    final Value<String> oldValue = this.resourceAdapterVersion;
                    final String val = this.resource().binding( PROP_RESOURCE_ADAPTER_VERSION ).read();
                    
                    this.resourceAdapterVersion
                            = new Value
                                (
                                    this, 
                                    PROP_RESOURCE_ADAPTER_VERSION, 
                                    (String) this.service( PROP_RESOURCE_ADAPTER_VERSION, ValueNormalizationService.class )
                                                  .normalize( PROP_RESOURCE_ADAPTER_VERSION.encodeKeywords( val ) )
                                );
                    this.resourceAdapterVersion.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_RESOURCE_ADAPTER_VERSION );
                    
                    if( oldValue != null )
                    {
                        if( this.resourceAdapterVersion.equals( oldValue ) )
                        {
                            this.resourceAdapterVersion = oldValue;
                        }
                        
                        // An event fires if the cached Value was replaced or enablement changed.
                        if( this.resourceAdapterVersion != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_RESOURCE_ADAPTER_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SPEC_VERSION )
            {
                // Spec version branch; an unread spec version is not loaded by a non-forced
                // refresh.
                if( this.specVersion != null || force )
                {
                    final Value<String> oldValue = this.specVersion;
                    final String val = this.resource().binding( PROP_SPEC_VERSION ).read();
                    
                    this.specVersion
                            = new Value
                                (
                                    this, 
                                    PROP_SPEC_VERSION, 
                                    (String) this.service( PROP_SPEC_VERSION, ValueNormalizationService.class )
                                                  .normalize( PROP_SPEC_VERSION.encodeKeywords( val ) )
                                );
                    this.specVersion.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_SPEC_VERSION );
                    
                    if( oldValue != null )
                    {
                        if( this.specVersion.equals( oldValue ) )
                        {
                            this.specVersion = oldValue;
                        }
                        
                        if( this.specVersion != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_SPEC_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VENDOR_NAME )
            {
                // Vendor name branch, last of the string properties.
                if( this.vendorName != null || force )
                {
                    final Value<String> oldValue = this.vendorName;
                    final String val = this.resource().binding( PROP_VENDOR_NAME ).read();
                    
                    this.vendorName
                            = new Value
                                (
                                    this, 
                                    PROP_VENDOR_NAME, 
                                    (String) this.service( PROP_VENDOR_NAME, ValueNormalizationService.class )
                                                  .normalize( PROP_VENDOR_NAME.encodeKeywords( val ) )
                                );
                    this.vendorName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = this.refreshPropertyEnablement( PROP_VENDOR_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.vendorName.equals( oldValue ) )
                        {
                            this.vendorName = oldValue;
                        }
                        
                        if( this.vendorName != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_VENDOR_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Serves generic reads through the typed getters, so they get the same lazy loading and
     * locking; string properties yield Value objects, icon yields the element, license and
     * resource adapter yield handles, and anything else goes to ModelElement.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return this.getDescription();
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            return this.getDisplayName();
        }
        else if( property == PROP_EIS_TYPE )
        {
            return this.getEisType();
        }
        else if( property == PROP_ICON )
        {
            return this.getIcon();
        }
        else if( property == PROP_ID )
        {
            return this.getId();
        }
        else if( property == PROP_LICENSE )
        {
            return this.getLicense();
        }
        else if( property == PROP_RESOURCE_ADAPTER )
        {
            return this.getResourceAdapter();
        }
        else if( property == PROP_RESOURCE_ADAPTER_VERSION )
        {
            return this.getResourceAdapterVersion();
        }
        else if( property == PROP_SPEC_VERSION )
        {
            return this.getSpecVersion();
        }
        else if( property == PROP_VENDOR_NAME )
        {
            return this.getVendorName();
        }
        
        // Properties this class does not define are left to ModelElement.
        return super.read( property );
    }
    
    /**
     * Handles only the seven string properties; value is cast to String, so a non-String argument
     * throws ClassCastException before any write, while null reaches the setter and is treated
     * like an empty string.
     */
    public void write( final ValueProperty property,final Object value )
    {
        // The refined property is cast back to ValueProperty so it can be passed to super.write
        // unchanged.
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_DESCRIPTION )
        {
            this.setDescription( (String) value );
        }
        else if( p == PROP_DISPLAY_NAME )
        {
            this.setDisplayName( (String) value );
        }
        else if( p == PROP_EIS_TYPE )
        {
            this.setEisType( (String) value );
        }
        else if( p == PROP_ID )
        {
            this.setId( (String) value );
        }
        else if( p == PROP_RESOURCE_ADAPTER_VERSION )
        {
            this.setResourceAdapterVersion( (String) value );
        }
        else if( p == PROP_SPEC_VERSION )
        {
            this.setSpecVersion( (String) value );
        }
        else if( p == PROP_VENDOR_NAME )
        {
            this.setVendorName( (String) value );
        }
        else
        {
            // Element properties such as icon, license and resource adapter have no setter here
            // and go to ModelElement.
            super.write( p, value );
        }
    }
}

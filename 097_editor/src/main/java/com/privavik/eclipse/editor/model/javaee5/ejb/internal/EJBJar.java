/*
 * Backs the root element of an EJB jar descriptor, caching one wrapper per property and keeping it
 * in step with the underlying resource. Getters create the wrapper on first use by calling refresh
 * with force set, and refreshProperty is the only place the fields are assigned: value properties
 * get a fresh Value read through the resource binding, while child elements get a
 * ModelElementHandle that is created once and refreshed afterwards. Setters normalize their input,
 * refresh, compare with the current text and write through the binding only on a real change, then
 * refresh again so listeners are notified. Every getter, setter and refresh locks on root(), and
 * read and write route generic property access to these typed methods.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee5.ejb.IAssemblyDescriptor;
import com.privavik.eclipse.editor.model.javaee5.ejb.IEJBJar;
import com.privavik.eclipse.editor.model.javaee5.ejb.IEnterpriseBeans;
import com.privavik.eclipse.editor.model.javaee5.ejb.IInterceptors;
import com.privavik.eclipse.editor.model.javaee5.ejb.IRelationships;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class EJBJar extends ModelElement implements IEJBJar {

	/**
	 * Each cached field stays null until its property is first read or forced by a refresh. The
	 * Value fields may be replaced on later refreshes, but the handle fields are never replaced
	 * once created.
	 */
	private ModelElementHandle<IAssemblyDescriptor> assemblyDescriptor;
	private Value<String> description;
	private Value<String> displayName;
	private Value<String> ejbClientJar;
	private ModelElementHandle<IEnterpriseBeans> enterpriseBeans;
	private ModelElementHandle<IIcon> icon;
	private Value<String> id;
	private ModelElementHandle<IInterceptors> interceptors;
	private Value<TrueFalse> metadataComplete;
	private ModelElementHandle<IRelationships> relationships;
	private Value<String> version;
	
	
	/**
	 * Used for an EJB jar that sits under a parent element through the given parent property.
	 */
	public EJBJar( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource ) 
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Used when the EJB jar is the root of the resource, so it has no parent and no parent
	 * property.
	 */
	public EJBJar( final Resource resource ) 
	{
		super( TYPE, null, null, resource );
	}
	/**
	 * The null check plus forced refresh makes refreshProperty create and init the handle on first
	 * call. The element is then taken from the handle and cast.
	 */
	public IAssemblyDescriptor getAssemblyDescriptor() 
	{
	    synchronized( root() )
	    {
	        if( this.assemblyDescriptor == null )
	        {
	            refresh( PROP_ASSEMBLY_DESCRIPTOR, true );
	        }
	        
	        return (IAssemblyDescriptor) this.assemblyDescriptor.element();
	    }
	}

	public Value<String> getDescription() 
	{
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
	 * Stores a new description through the resource binding. An empty string is treated the same
	 * as null. For example, setDescription("") becomes null, and if the stored text is already
	 * null, nothing is written and no listener fires.
	 */
	public void setDescription( final String value ) 
	{
	    synchronized( root() )
	    {
	        String realValue;
	        
	        if( value == null || value.equals( "" ) )               //$NON-NLS-1$
	        {
	            realValue = null;
	        }
	        else
	        {
	            realValue = value;
	        }
	        
	        // Keywords are decoded before normalizing, which mirrors refreshProperty, where the
	        // text read back is keyword-encoded and then normalized. The value compared below is
	        // therefore in the same form as the cached Value's text.
	        realValue = PROP_DESCRIPTION.decodeKeywords( realValue );
	        realValue = ((ValueNormalizationService)this.service( PROP_DESCRIPTION, ValueNormalizationService.class )).normalize( realValue );
	        
	        // Forces the cache to exist and match the resource before the comparison. Without it,
	        // this.description could still be null on a first write, or hold stale text.
	        refresh( PROP_DESCRIPTION, true );
	        
	        // Writing only on a difference keeps repeated identical sets from touching the
	        // resource.
	        if( ! equal( this.description.getText( false ), realValue ) )
	        {
	            resource().binding( PROP_DESCRIPTION ).write( realValue );
	            // A non-forced refresh rebuilds the cached Value from what was just written.
	            // Because a cache now exists, refreshProperty compares old and new and notifies
	            // listeners of the change.
	            refresh( PROP_DESCRIPTION, false );
	        }
	    }
	}
	
	public Value<String> getDisplayName() 
	{
	    synchronized( root() )
	    {
	        if( this.displayName == null )
	        {
	            refresh( PROP_DISPLAY_NAME, true );
	        }
	        
	        return this.displayName;
	    }
	}
	
	/**
	 * Follows the same decode, normalize, compare and write sequence as setDescription, applied to
	 * the display name property.
	 */
	public void setDisplayName( final String value ) 
	{
	    synchronized( root() )
	    {
	        String realValue;
	        
	        if( value == null || value.equals( "" ) )               //$NON-NLS-1$
	        {
	            realValue = null;
	        }
	        else
	        {
	            realValue = value;
	        }
	        
	        realValue = PROP_DISPLAY_NAME.decodeKeywords( realValue );
	        realValue = ((ValueNormalizationService)this.service( PROP_DISPLAY_NAME, ValueNormalizationService.class )).normalize( realValue );
	        
	        refresh( PROP_DISPLAY_NAME, true );
	        
	        if( ! equal( this.displayName.getText( false ), realValue ) )
	        {
	            resource().binding( PROP_DISPLAY_NAME ).write( realValue );
	            refresh( PROP_DISPLAY_NAME, false );
	        }
	    }
	}
	
	public Value<String> getEjbClientJar() 
	{
	    synchronized( root() )
	    {
	        if( this.ejbClientJar == null )
	        {
	            refresh( PROP_EJB_CLIENT_JAR, true );
	        }
	        
	        return this.ejbClientJar;
	    }
	}
	
	/**
	 * Follows the same decode, normalize, compare and write sequence as setDescription, applied to
	 * the EJB client jar property.
	 */
	public void setEjbClientJar( final String value ) 
	{
	    synchronized( root() )
	    {
	        String realValue;
	        
	        if( value == null || value.equals( "" ) )               //$NON-NLS-1$
	        {
	            realValue = null;
	        }
	        else
	        {
	            realValue = value;
	        }
	        
	        realValue = PROP_EJB_CLIENT_JAR.decodeKeywords( realValue );
	        realValue = ((ValueNormalizationService)this.service( PROP_EJB_CLIENT_JAR, ValueNormalizationService.class )).normalize( realValue );
	        
	        refresh( PROP_EJB_CLIENT_JAR, true );
	        
	        if( ! equal( this.ejbClientJar.getText( false ), realValue ) )
	        {
	            resource().binding( PROP_EJB_CLIENT_JAR ).write( realValue );
	            refresh( PROP_EJB_CLIENT_JAR, false );
	        }
	    }
	}
	
	public IEnterpriseBeans getEnterpriseBeans() 
	{
	    synchronized( root() )
	    {
	        if( this.enterpriseBeans == null )
	        {
	            refresh( PROP_ENTERPRISE_BEANS, true );
	        }
	        
	        return (IEnterpriseBeans) this.enterpriseBeans.element();
	    }
	}
	
	public IIcon getIcon() 
	{
	    synchronized( root() )
	    {
	        if( this.icon == null )
	        {
	            refresh( PROP_ICON, true );
	        }
	        
	        return (IIcon) this.icon.element();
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
	
	/**
	 * Follows the same decode, normalize, compare and write sequence as setDescription, applied to
	 * the id property.
	 */
	public void setId( final String value ) 
	{
	    synchronized( root() )
	    {
	        String realValue;
	        
	        if( value == null || value.equals( "" ) )               //$NON-NLS-1$
	        {
	            realValue = null;
	        }
	        else
	        {
	            realValue = value;
	        }
	        
	        realValue = PROP_ID.decodeKeywords( realValue );
	        realValue = ((ValueNormalizationService)this.service( PROP_ID, ValueNormalizationService.class )).normalize( realValue );
	        
	        refresh( PROP_ID, true );
	        
	        if( ! equal( this.id.getText( false ), realValue ) )
	        {
	            resource().binding( PROP_ID ).write( realValue );
	            refresh( PROP_ID, false );
	        }
	    }
	}
	
	public IInterceptors getInterceptors() 
	{
	    synchronized( root() )
	    {
	        if( this.interceptors == null )
	        {
	            refresh( PROP_INTERCEPTORS, true );
	        }
	        
	        return (IInterceptors) this.interceptors.element();
	    }
	}
	
	public Value<TrueFalse> getMetadataComplete() 
	{
	    synchronized( root() )
	    {
	        if( this.metadataComplete == null )
	        {
	            refresh( PROP_METADATA_COMPLETE, true );
	        }
	        
	        return this.metadataComplete;
	    }
	}
	
	/**
	 * Takes the already serialized text form of the flag. The TrueFalse overload and write both
	 * funnel into this method, so the comparison and write happen in one place.
	 */
	public void setMetadataComplete( final String value ) 
	{
	    synchronized( root() )
	    {
	        String realValue;
	        
	        if( value == null || value.equals( "" ) )               //$NON-NLS-1$
	        {
	            realValue = null;
	        }
	        else
	        {
	            realValue = value;
	        }
	        
	        realValue = PROP_METADATA_COMPLETE.decodeKeywords( realValue );
	        realValue = ((ValueNormalizationService)this.service( PROP_METADATA_COMPLETE, ValueNormalizationService.class )).normalize( realValue );
	        
	        refresh( PROP_METADATA_COMPLETE, true );
	        
	        if( ! equal( this.metadataComplete.getText( false ), realValue ) )
	        {
	            resource().binding( PROP_METADATA_COMPLETE ).write( realValue );
	            refresh( PROP_METADATA_COMPLETE, false );
	        }
	    }
	}
	
	/**
	 * Converts the enum to text with the property's serialization service, then delegates. A null
	 * value stays null, which the string setter treats as clearing the attribute. This method
	 * takes no lock itself; the string setter locks on root().
	 */
	public void setMetadataComplete( final TrueFalse value ) 
	{
	    String encoded = ( value == null ? null : ((ValueSerializationService) this.service(PROP_METADATA_COMPLETE, ValueSerializationService.class)).encode( value ) );
	    setMetadataComplete(encoded);
	}
	
	public IRelationships getRelationships() 
	{
	    synchronized( root() )
	    {
	        if( this.relationships == null )
	        {
	            refresh( PROP_RELATIONSHIPS, true );
	        }
	        
	        return (IRelationships) this.relationships.element();
	    }
	}
	
	/**
	 * Version has no setter in this class. A write to it falls through to the superclass in write.
	 */
	public Value<String> getVersion() 
	{
	    synchronized( root() )
	    {
	        if( this.version == null )
	        {
	            refresh( PROP_VERSION, true );
	        }
	        
	        return this.version;
	    }
	}

	/**
	 * Rebuilds or creates the cached wrapper for one property. With force false, a property that
	 * was never read is left alone, because there is no cache to update and nobody has seen a
	 * value to change from.
	 */
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
	    synchronized( this.root() ) 
	    {
	        // Refining first yields the property variant for this element, so the identity checks
	        // below match the PROP_ constants.
	        property = property.refine( this );
	        
	        if( property == PROP_ASSEMBLY_DESCRIPTOR )
	        {
	            // First forced access creates and inits the handle, then computes enablement. No
	            // listener is notified, since no earlier state existed.
	            if( this.assemblyDescriptor == null )
	            {
	                if( force )
	                {
	                    this.assemblyDescriptor = new ModelElementHandle<IAssemblyDescriptor>( this, PROP_ASSEMBLY_DESCRIPTOR );
	                    this.assemblyDescriptor.init();
	                    this.refreshPropertyEnablement( PROP_ASSEMBLY_DESCRIPTOR );
	                }
	            }
	            else
	            {
	                // Enablement is refreshed before the handle. If handle.refresh() already
	                // notified listeners, notifying again here is skipped; listeners are told
	                // separately only when enablement alone changed.
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ASSEMBLY_DESCRIPTOR );
	            
	                final boolean notified;
	                notified = this.assemblyDescriptor.refresh();
	                
	                if( ! notified && enablementRefreshResult.changed() )
	                {
	                    this.notifyPropertyChangeListeners( PROP_ASSEMBLY_DESCRIPTOR, enablementRefreshResult );
	                }
	            }
	        }
	        else if( property == PROP_DESCRIPTION )
	        {
	            // A value property is rebuilt when it is already cached, or when the caller forces
	            // it into existence.
	            if( this.description != null || force )
	            {
	                final Value<String> oldValue = this.description;
	                
	                final String val = resource().binding(PROP_DESCRIPTION).read();
	                // The raw text read from the binding is keyword-encoded and then normalized,
	                // so the cached Value holds text in the same form the setters compare against.
	                this.description = new Value<String>( this, PROP_DESCRIPTION, ((ValueNormalizationService)this.service( PROP_DESCRIPTION, ValueNormalizationService.class )).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
	                this.description.init();		
	        
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DESCRIPTION );
	                
	                // A null oldValue means this is the first load, so there is nothing to compare
	                // and no event is fired.
	                if( oldValue != null )
	                {
	                    // Putting the old instance back when the contents are equal lets identity
	                    // signal change. For example, if the cache held "abc" and the resource
	                    // still reads "abc", the old Value is restored and listeners fire only if
	                    // enablement changed. If it now reads "xyz", the new Value stays and
	                    // listeners fire.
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
	            // Same rebuild-and-compare sequence as the description branch, for the display
	            // name.
	            if( this.displayName != null || force )
	            {
	                final Value<String> oldValue = this.displayName;
	                
	                final String val = resource().binding(PROP_DISPLAY_NAME).read();
	                this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, ((ValueNormalizationService)this.service( PROP_DISPLAY_NAME, ValueNormalizationService.class )).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
	                this.displayName.init();		
	        
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DISPLAY_NAME );
	                
	                if( oldValue != null )
	                {
	                    if( this.displayName.equals( oldValue ) )
	                    {
	                        this.displayName = oldValue;
	                    }
	                    
	                    if( this.displayName != oldValue || enablementRefreshResult.changed() )
	                    {
	                        this.notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
	                    }
	                }
	            }
	        }
	        else if( property == PROP_EJB_CLIENT_JAR )
	        {
	            // Same rebuild-and-compare sequence as the description branch, for the EJB client
	            // jar.
	            if( this.ejbClientJar != null || force )
	            {
	                final Value<String> oldValue = this.ejbClientJar;
	                
	                final String val = resource().binding(PROP_EJB_CLIENT_JAR).read();
	                this.ejbClientJar = new Value<String>( this, PROP_EJB_CLIENT_JAR, ((ValueNormalizationService)this.service( PROP_EJB_CLIENT_JAR, ValueNormalizationService.class )).normalize( PROP_EJB_CLIENT_JAR.encodeKeywords( val ) ) );
	                this.ejbClientJar.init();		
	        
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EJB_CLIENT_JAR );
	                
	                if( oldValue != null )
	                {
	                    if( this.ejbClientJar.equals( oldValue ) )
	                    {
	                        this.ejbClientJar = oldValue;
	                    }
	                    
	                    if( this.ejbClientJar != oldValue || enablementRefreshResult.changed() )
	                    {
	                        this.notifyPropertyChangeListeners( PROP_EJB_CLIENT_JAR, enablementRefreshResult );
	                    }
	                }
	            }
	        }
	        else if( property == PROP_ENTERPRISE_BEANS )
	        {
	            // Enterprise beans follow the handle pattern: create once when forced, afterwards
	            // refresh the handle and report enablement-only changes.
	            if( this.enterpriseBeans == null )
	            {
	                if( force )
	                {
	                    this.enterpriseBeans = new ModelElementHandle<IEnterpriseBeans>( this, PROP_ENTERPRISE_BEANS );
	                    this.enterpriseBeans.init();
	                    this.refreshPropertyEnablement( PROP_ENTERPRISE_BEANS );
	                }
	            }
	            else
	            {
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ENTERPRISE_BEANS );
	            
	                final boolean notified;
	                notified = this.enterpriseBeans.refresh();
	                
	                if( ! notified && enablementRefreshResult.changed() )
	                {
	                    this.notifyPropertyChangeListeners( PROP_ENTERPRISE_BEANS, enablementRefreshResult );
	                }
	            }
	        }
	        else if( property == PROP_ICON )
	        {
	            // Icon follows the same handle pattern as the assembly descriptor.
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
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ICON );
	            
	                final boolean notified;
	                notified = this.icon.refresh();
	                
	                if( ! notified && enablementRefreshResult.changed() )
	                {
	                    this.notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
	                }
	            }
	        }
	        else if( property == PROP_ID )
	        {
	            // Same rebuild-and-compare sequence as the description branch, for the id.
	            if( this.id != null || force )
	            {
	                final Value<String> oldValue = this.id;
	                
	                final String val = resource().binding(PROP_ID).read();
	                this.id = new Value<String>( this, PROP_ID, ((ValueNormalizationService)this.service( PROP_ID, ValueNormalizationService.class )).normalize( PROP_ID.encodeKeywords( val ) ) );
	                this.id.init();		
	        
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ID );
	                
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
	        else if( property == PROP_INTERCEPTORS )
	        {
	            // Interceptors follow the same handle pattern as the assembly descriptor.
	            if( this.interceptors == null )
	            {
	                if( force )
	                {
	                    this.interceptors = new ModelElementHandle<IInterceptors>( this, PROP_INTERCEPTORS );
	                    this.interceptors.init();
	                    this.refreshPropertyEnablement( PROP_INTERCEPTORS );
	                }
	            }
	            else
	            {
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_INTERCEPTORS );
	            
	                final boolean notified;
	                notified = this.interceptors.refresh();
	                
	                if( ! notified && enablementRefreshResult.changed() )
	                {
	                    this.notifyPropertyChangeListeners( PROP_INTERCEPTORS, enablementRefreshResult );
	                }
	            }
	        }
	        else if( property == PROP_METADATA_COMPLETE )
	        {
	            // Same sequence as the other value branches, but the Value is typed TrueFalse
	            // while the binding still supplies text.
	            if( this.metadataComplete != null || force )
	            {
	                final Value<TrueFalse> oldValue = this.metadataComplete;
	                
	                final String val = resource().binding(PROP_METADATA_COMPLETE).read();
	                this.metadataComplete = new Value<TrueFalse>( this, PROP_METADATA_COMPLETE, ((ValueNormalizationService)this.service( PROP_METADATA_COMPLETE, ValueNormalizationService.class )).normalize( PROP_METADATA_COMPLETE.encodeKeywords( val ) ) );
	                this.metadataComplete.init();		
	        
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_METADATA_COMPLETE );
	                
	                if( oldValue != null )
	                {
	                    if( this.metadataComplete.equals( oldValue ) )
	                    {
	                        this.metadataComplete = oldValue;
	                    }
	                    
	                    if( this.metadataComplete != oldValue || enablementRefreshResult.changed() )
	                    {
	                        this.notifyPropertyChangeListeners( PROP_METADATA_COMPLETE, enablementRefreshResult );
	                    }
	                }
	            }
	        }
	        else if( property == PROP_RELATIONSHIPS )
	        {
	            // Relationships follow the same handle pattern as the assembly descriptor.
	            if( this.relationships == null )
	            {
	                if( force )
	                {
	                    this.relationships = new ModelElementHandle<IRelationships>( this, PROP_RELATIONSHIPS );
	                    this.relationships.init();
	                    this.refreshPropertyEnablement( PROP_RELATIONSHIPS );
	                }
	            }
	            else
	            {
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_RELATIONSHIPS );
	            
	                final boolean notified;
	                notified = this.relationships.refresh();
	                
	                if( ! notified && enablementRefreshResult.changed() )
	                {
	                    this.notifyPropertyChangeListeners( PROP_RELATIONSHIPS, enablementRefreshResult );
	                }
	            }
	        }
	        else if( property == PROP_VERSION )
	        {
	            // Same rebuild-and-compare sequence as the description branch, for the version.
	            if( this.version != null || force )
	            {
	                final Value<String> oldValue = this.version;
	                
	                final String val = resource().binding(PROP_VERSION).read();
	                this.version = new Value<String>( this, PROP_VERSION, ((ValueNormalizationService)this.service( PROP_VERSION, ValueNormalizationService.class )).normalize( PROP_VERSION.encodeKeywords( val ) ) );
	                this.version.init();		
	        
	                final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_VERSION );
	                
	                if( oldValue != null )
	                {
	                    if( this.version.equals( oldValue ) )
	                    {
	                        this.version = oldValue;
	                    }
	                    
	                    if( this.version != oldValue || enablementRefreshResult.changed() )
	                    {
	                        this.notifyPropertyChangeListeners( PROP_VERSION, enablementRefreshResult );
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * Generic read entry point. The property is refined and matched by identity against each known
	 * property, then the typed getter is returned so the lazy creation and locking apply. Any
	 * other property goes to the superclass.
	 */
	public Object read( ModelProperty property ) 
	{
	    property = property.refine( this );
	    
	    if( property == PROP_ASSEMBLY_DESCRIPTOR )
	    {
	        return getAssemblyDescriptor();
	    }
	    
	    if( property == PROP_DESCRIPTION )
	    {
	        return getDescription();
	    }
	    
	    if( property == PROP_DISPLAY_NAME )
	    {
	        return getDisplayName();
	    }
	    
	    if( property == PROP_EJB_CLIENT_JAR )
	    {
	        return getEjbClientJar();
	    }
	    
	    if( property == PROP_ENTERPRISE_BEANS )
	    {
	        return getEnterpriseBeans();
	    }
	    
	    if( property == PROP_ICON )
	    {
	        return getIcon();
	    }
	    
	    if( property == PROP_ID )
	    {
	        return getId();
	    }
	    
	    if( property == PROP_INTERCEPTORS )
	    {
	        return getInterceptors();
	    }
	    
	    if( property == PROP_METADATA_COMPLETE )
	    {
	        return getMetadataComplete();
	    }
	    
	    if( property == PROP_RELATIONSHIPS )
	    {
	        return getRelationships();
	    }
	    
	    if( property == PROP_VERSION )
	    {
	        return getVersion();
	    }
	    
	    return super.read( property );
	}
	
	/**
	 * Generic write entry point for value properties only. Assembly descriptor, enterprise beans,
	 * icon, interceptors, relationships and version have no branch here and go to super.write.
	 */
	public void write( ValueProperty property, Object value ) 
	{
	    property = (ValueProperty) property.refine( this );
	    
	    if( property == PROP_DESCRIPTION )
	    {
	        setDescription( (String) value );
	        return;
	    }
	    
	    if( property == PROP_DISPLAY_NAME )
	    {
	        setDisplayName( (String) value );
	        return;
	    }
	    
	    if( property == PROP_EJB_CLIENT_JAR )
	    {
	        setEjbClientJar( (String) value );
	        return;
	    }
	    
	    if( property == PROP_ID )
	    {
	        setId( (String) value );
	        return;
	    }
	    
	    if( property == PROP_METADATA_COMPLETE )
	    {
	        // The metadata flag accepts either form. A String goes to the text setter, and
	        // anything else is cast to TrueFalse. A null value fails the instanceof test, so it
	        // takes the TrueFalse branch and ends up clearing the attribute.
	        if( ! (value instanceof String) )
	        {
	            setMetadataComplete( (TrueFalse) value );
	        }
	        else
	        {
	            setMetadataComplete( (String) value );
	        }
	        
	        return;
	    }
	    
	    super.write( property, value );
	}

	
}

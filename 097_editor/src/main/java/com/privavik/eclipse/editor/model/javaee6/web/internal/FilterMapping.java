/*
 * Backs a filter-mapping model element with two string values (filter name and id) and three child
 * lists (dispatchers, servlet names and URL patterns), all read from and written to the Resource's
 * per-property bindings. Each getter fills its field on first use by calling refresh with force
 * true; within this class the fields are assigned only in refreshProperty. Setters clean up their
 * input, compare it with the current text, write to the binding only on a change, and then refresh
 * again so listeners can be notified. The generic read and write methods dispatch by property to
 * these accessors, and every accessor synchronizes on root().
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.web.IServletName;
import com.privavik.eclipse.editor.model.javaee6.web.IDispatcher;
import com.privavik.eclipse.editor.model.javaee6.web.IFilterMapping;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class FilterMapping  

	extends ModelElement
	
	implements IFilterMapping

{
	/**
	 * Cached per-property state, null until first loaded; while a field is null, refreshProperty
	 * leaves it alone unless force is true.
	 */
	private ModelElementList<IDispatcher> dispatchers;	
	private Value<String> filterName;	
	private Value<String> id;
	private ModelElementList<IServletName> servletNames;	
	private ModelElementList<IUrlPattern> urlPatterns;

	public FilterMapping( final IModelParticle parent,
	                      final ModelProperty property,
	                      final Resource resource )
	{
		super( TYPE, parent, property, resource );
	}

	/**
	 * Builds an element with no parent and no owning property, tied only to the given resource.
	 */
	public FilterMapping( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Loads the list on first access; later calls return the same list instance, because
	 * refreshProperty refreshes an existing list in place instead of replacing it.
	 */
	public ModelElementList<IDispatcher> getDispatchers()
	{
		synchronized( root() )
		{
			if( this.dispatchers == null )
			{
				refresh( PROP_DISPATCHERS, true );
			}
		 
			return this.dispatchers;
		}
	}

	/**
	 * The returned Value may be replaced by a new instance after the stored text changes, so read
	 * it again rather than holding on to it.
	 */
	public Value<String> getFilterName()
	{
		synchronized( root() )
		{
			if( this.filterName == null )
			{
				refresh( PROP_FILTER_NAME, true );
			}
		 
			return this.filterName;
		}
	}

	public void setFilterName( String value )
	{
		synchronized( root() )
		{
			// An empty string is turned into null, so setFilterName("") and setFilterName(null)
			// follow exactly the same path.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			// Keywords are decoded and the text normalized before the comparison, the reverse of
			// the encode-then-normalize step refreshProperty applies when reading.
			value = PROP_FILTER_NAME.decodeKeywords( value );
			final ValueNormalizationService svc = service( PROP_FILTER_NAME, ValueNormalizationService.class );
			value = svc.normalize( value );

			// The forced refresh makes sure filterName is loaded and current before getText is
			// called below; without it, the first set on a fresh element would dereference a null
			// field.
			this.refresh( PROP_FILTER_NAME, true );

			// If the current text already equals the normalized input, nothing is written and no
			// event fires; for example, stored "f1" and input "f1" stop here.
			if( ! equal( this.filterName.getText( false ), value ) )
			{
				resource().binding( PROP_FILTER_NAME ).write( value );
				// Non-forced refresh: the field is already loaded, so this rereads the binding and
				// notifies listeners if the value changed.
				this.refresh( PROP_FILTER_NAME, false );
			}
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
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_ID.decodeKeywords( value );
			final ValueNormalizationService svc = service( PROP_ID, ValueNormalizationService.class );
			value = svc.normalize( value );

			this.refresh( PROP_ID, true );

			if( ! equal( this.id.getText( false ), value ) )
			{
				resource().binding( PROP_ID ).write( value );
				this.refresh( PROP_ID, false );
			}
		}
	}

	public ModelElementList<IServletName> getServletNames()
	{
		synchronized( root() )
		{
			if( this.servletNames == null )
			{
				refresh( PROP_SERVLET_NAMES, true );
			}
		 
			return this.servletNames;
		}
	}

	public ModelElementList<IUrlPattern> getUrlPatterns()
	{
		synchronized( root() )
		{
			if( this.urlPatterns == null )
			{
				refresh( PROP_URL_PATTERNS, true );
			}
		 
			return this.urlPatterns;
		}
	}

	/**
	 * Rebuilds one property's cached state from the resource, comparing the property against the
	 * PROP_ constants by identity after refine(this); force true loads a property that is not yet
	 * loaded, and force false only updates properties that are already loaded.
	 */
	@Override
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			if( property == PROP_DISPATCHERS )
			{
				if( this.dispatchers == null )
				{
					// The first load of a list neither compares nor notifies; enablement is
					// computed but its result is discarded.
					if( force )
					{
						this.dispatchers = new ModelElementList<IDispatcher>( this, PROP_DISPATCHERS );
						final ListBindingImpl binding = resource().binding( PROP_DISPATCHERS );
						this.dispatchers.init( binding );
						this.refreshPropertyEnablement( PROP_DISPATCHERS );
					}
				}
				else
				{
					// Enablement is refreshed first so its change flag is known; the list's
					// refresh reports whether it already notified, and the enablement event is
					// sent only if it did not, so listeners get one event, not two.
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DISPATCHERS );
					final boolean notified = this.dispatchers.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_DISPATCHERS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_FILTER_NAME )
			{
				// A value that is not loaded and not forced is skipped, which keeps loading lazy.
				if( this.filterName != null || force )
				{
					final Value<String> oldValue = this.filterName;
	
					String val = resource().binding( PROP_FILTER_NAME ).read();
	
					// Raw binding text has its keywords encoded and is then normalized, matching
					// what the setter compares against.
					this.filterName = new Value<String>( this, PROP_FILTER_NAME, 
						service( PROP_FILTER_NAME, ValueNormalizationService.class ).normalize
						( 
							PROP_FILTER_NAME.encodeKeywords( val )
						) 
					);
	
					this.filterName.init();
		
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_FILTER_NAME );
					
					// A null oldValue marks a first load, which sends no notification.
					if( oldValue != null )
					{
						// An equal rebuilt value is dropped in favour of the old instance, so the
						// identity test below fires only for a real content change or an
						// enablement change.
						if( this.filterName.equals( oldValue ) )
						{
							this.filterName = oldValue;
						}
			
						if( this.filterName != oldValue || enablementRefreshResult.changed() )
						{
							this.notifyPropertyChangeListeners( PROP_FILTER_NAME, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_ID )
			{
				// Same lazy load, instance reuse and notification rules as the filter-name branch
				// above.
				if( this.id != null || force )
				{
					final Value<String> oldValue = this.id;
	
					String val = resource().binding( PROP_ID ).read();
	
					this.id = new Value<String>( this, PROP_ID, 
						service( PROP_ID, ValueNormalizationService.class ).normalize
						( 
							PROP_ID.encodeKeywords( val )
						) 
					);
	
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
			else if( property == PROP_SERVLET_NAMES )
			{
				// Same first-load and single-notification rules as the dispatchers branch.
				if( this.servletNames == null )
				{
					if( force )
					{
						this.servletNames = new ModelElementList<IServletName>( this, PROP_SERVLET_NAMES );
						final ListBindingImpl binding = resource().binding( PROP_SERVLET_NAMES );
						this.servletNames.init( binding );
						this.refreshPropertyEnablement( PROP_SERVLET_NAMES );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SERVLET_NAMES );
					final boolean notified = this.servletNames.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_SERVLET_NAMES, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_URL_PATTERNS )
			{
				if( this.urlPatterns == null )
				{
					if( force )
					{
						this.urlPatterns = new ModelElementList<IUrlPattern>( this, PROP_URL_PATTERNS );
						final ListBindingImpl binding = resource().binding( PROP_URL_PATTERNS );
						this.urlPatterns.init( binding );
						this.refreshPropertyEnablement( PROP_URL_PATTERNS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_URL_PATTERNS );
					final boolean notified = this.urlPatterns.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_URL_PATTERNS, enablementRefreshResult );
					}
				}
			}
		}
	}

	/**
	 * Dispatches by refined property to the lazy getters and passes any other property to the
	 * superclass; this method takes no lock itself, so locking comes from the getters.
	 */
	@Override
	public Object read( ModelProperty property )
	{
		property = property.refine( this );
		
		if( property == PROP_DISPATCHERS )
		{
			return this.getDispatchers();
		}
		else if( property == PROP_FILTER_NAME )
		{
			return this.getFilterName();
		}
		else if( property == PROP_ID )
		{
			return this.getId();
		}
		else if( property == PROP_SERVLET_NAMES )
		{
			return this.getServletNames();
		}
		else if( property == PROP_URL_PATTERNS )
		{
			return this.getUrlPatterns();
		}
		else
		{
			return super.read( property );
		}
	}
	
	/**
	 * Only the two value properties have setters here; a non-String value throws
	 * ClassCastException, and every other property goes to super.write.
	 */
	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_FILTER_NAME )
		{
			this.setFilterName( (String) value );
		}
		else if( property == PROP_ID )
		{
			this.setId( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}

}

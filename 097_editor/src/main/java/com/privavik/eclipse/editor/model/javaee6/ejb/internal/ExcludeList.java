/*
 * Backs an exclude-list element that holds a description, an id and a list of methods, all loaded
 * lazily from a resource binding. Getters call refresh on first use, and refreshProperty builds
 * the field: text values are read, keyword-encoded, normalized and wrapped, while the methods list
 * is bound to the resource's list binding. Setters turn empty strings into null, normalize, reload
 * the current value, and write to the binding only when the text differs, then refresh so
 * listeners hear of the change. read and write route generic property access to these members, and
 * all of it runs under the model root's lock.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.javaee6.ejb.IExcludeList;
import com.privavik.eclipse.editor.model.javaee6.ejb.IMethod;

import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Element with two text values and one child list; every field stays null until first requested.
 */
@SuppressWarnings("all")
public final class ExcludeList extends org.eclipse.sapphire.modeling.ModelElement
    implements IExcludeList {

    private org.eclipse.sapphire.modeling.Value<java.lang.String> description;
    private org.eclipse.sapphire.modeling.Value<java.lang.String> id;
    private org.eclipse.sapphire.modeling.ModelElementList<IMethod> methods;

    /**
     * Used for an element nested under a parent through the given parent property.
     */
    public ExcludeList( final org.eclipse.sapphire.modeling.IModelParticle parent,
                        final org.eclipse.sapphire.modeling.ModelProperty parentProperty,
                        final org.eclipse.sapphire.modeling.Resource resource ) {
        super( TYPE, parent, parentProperty, resource );
    }

    public ExcludeList( final org.eclipse.sapphire.modeling.Resource resource ) {
        // Used for a root element, with no parent and no parent property.
        super( TYPE, null, null, resource );
    }

    /**
     * Gets the Description property value for this element.
     */
    public org.eclipse.sapphire.modeling.Value<java.lang.String> getDescription() {
        // Locking on the root serializes lazy loading with writes and refreshes elsewhere in the
        // model.
        synchronized( root() ) {
            if( this.description == null ) {
                refresh( PROP_DESCRIPTION, true );
            }
            return this.description;
        }
    }

    /**
     * Sets the Description property value for this element.
     */
    public void setDescription( java.lang.String value ) {
        synchronized( root() ) {
            // "" counts as unset, so the description is cleared rather than given empty text.
            if( value != null && value.equals( "" ) ) {
                value = null;
            }
            // Decoding and normalizing puts the new text in the same form that refreshProperty
            // produces from the binding.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( value );
            // Loads the current value first, so even the first set compares against what the
            // resource holds.
            refresh( PROP_DESCRIPTION, true );
            // Equal text means no write and no event; with stored "x", setting "x" does nothing.
            if( ! equal( this.description.getText( false ), value ) ) {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // The field is set by now, so this refresh re-reads the binding and notifies
                // through the description branch.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Gets the Id property value for this element.
     */
    public org.eclipse.sapphire.modeling.Value<java.lang.String> getId() {
        synchronized( root() ) {
            if( this.id == null ) {
                refresh( PROP_ID, true );
            }
            return this.id;
        }
    }

    /**
     * Sets the Id property value for this element.
     */
    public void setId( java.lang.String value ) {
        // Same clean, compare, write and refresh steps as setDescription.
        synchronized( root() ) {
            if( value != null && value.equals( "" ) ) {
                value = null;
            }
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( value );
            refresh( PROP_ID, true );
            if( ! equal( this.id.getText( false ), value ) ) {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Gets the Methods property content for this element.
     */
    public org.eclipse.sapphire.modeling.ModelElementList<IMethod> getMethods() {
        synchronized( root() ) {
            if( this.methods == null ) {
                // Creates and binds the methods list on first access.
                refresh( PROP_METHODS, true );
            }
            return this.methods;
        }
    }

    /**
     * @see org.eclipse.sapphire.modeling.ModelElement#refreshProperty(org.eclipse.sapphire.modeling.ModelProperty, boolean)
     */
    @SuppressWarnings("unused")
    protected void refreshProperty( ModelProperty property, boolean broadcastChangeEvents ) {
        // Each property case runs under the root lock, whether it is reached from a getter, a
        // setter or the framework.
        synchronized( root() ) {
            // Refining yields the instance that the identity checks below compare with the PROP_
            // constants.
            property = property.refine( this );

            if( property == PROP_DESCRIPTION ) {
                // Proceeds when the value is already loaded or the refresh broadcasts; otherwise
                // nothing has been read yet.
                if( this.description != null || broadcastChangeEvents ) {
                    final org.eclipse.sapphire.modeling.Value<java.lang.String> oldValue = this.description;
                    final java.lang.String val = resource().binding( PROP_DESCRIPTION ).read();
                    // Binding text is keyword-encoded and then normalized, the reverse of the
                    // decode step in setDescription.
                    this.description = new org.eclipse.sapphire.modeling.Value<java.lang.String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    // First load sends no event.
                    if( oldValue != null ) {
                        // Keeping the old instance when equal means the reference test flags only
                        // real content changes; an enablement change alone still notifies.
                        if( this.description.equals( oldValue ) ) this.description = oldValue;
                        if( this.description != oldValue || enablementRefreshResult.changed() ) {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID ) {
                // Same load, reuse-if-equal and notify rules as the description branch.
                if( this.id != null || broadcastChangeEvents ) {
                    final org.eclipse.sapphire.modeling.Value<java.lang.String> oldValue = this.id;
                    final java.lang.String val = resource().binding( PROP_ID ).read();
                    this.id = new org.eclipse.sapphire.modeling.Value<java.lang.String>( this, PROP_ID, service( PROP_ID, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    if( oldValue != null ) {
                        if( this.id.equals( oldValue ) ) this.id = oldValue;
                        if( this.id != oldValue || enablementRefreshResult.changed() ) {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_METHODS ) {
                // The list is created once, on a broadcasting refresh, and bound to the resource's
                // binding for PROP_METHODS.
                if( this.methods == null ) {
                    if( broadcastChangeEvents ) {
                        this.methods = new org.eclipse.sapphire.modeling.ModelElementList<IMethod>( this, PROP_METHODS );
                        org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_METHODS );
                        this.methods.init( binding );
                        refreshPropertyEnablement( PROP_METHODS );
                    }
                }
                else {
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHODS );
                    // A separate event goes out only for an enablement change the list did not
                    // already report.
                    boolean notified = this.methods.refresh();
                    if( ! notified && enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_METHODS, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Performs a read operation on the given property.
     */
    @Override
    public Object read( org.eclipse.sapphire.modeling.ModelProperty property ) {
        // Refine first so the identity checks match; unmatched properties fall through to the
        // superclass.
        property = property.refine( this );
        if( property == PROP_DESCRIPTION ) return getDescription();
        if( property == PROP_ID ) return getId();
        if( property == PROP_METHODS ) return getMethods();
        return super.read( property );
    }

    /**
     * Performs a write operation on the given property.
     */
    @Override
    public void write( ValueProperty property, final Object value ) {
        // Only description and id are written here; any other property goes to super.write.
        property = (ValueProperty) property.refine( this );
        if( property == PROP_DESCRIPTION ) {
            setDescription( (String) value );
        }
        else if( property == PROP_ID ) {
            setId( (String) value );
        }
        else {
            super.write( property, value );
        }
    }

}

/*
 * Exposes one enum-typed tracking-mode value of a model element, backed by a resource binding that
 * holds the text. Reading is lazy: the getter triggers refresh, and refreshProperty builds a Value
 * from the binding's text after keyword encoding and normalization. The setters go the other way,
 * decoding and normalizing a string, then writing it to the binding only when it differs from the
 * current text. All access to the cached Value is synchronized on root(), so it is shared safely
 * with other elements under the same root.
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.javaee6.web.ITrackingMode;
import com.privavik.eclipse.editor.model.javaee6.web.TrackingModeType;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class TrackingMode extends ModelElement implements ITrackingMode {
    
    /**
     * Cached wrapper around the binding text; it stays null until first read, and only
     * refreshProperty assigns it.
     */
    private Value<TrackingModeType> trackingMode;
    
    public TrackingMode( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource ) {
        super( TYPE, parent, parentProperty, resource );
    }

    public TrackingMode( final Resource resource ) {
        super( TYPE, null, null, resource );
    }
    
    /**
     * A null field means nothing has been loaded yet, so refresh is called with
     * afterResourceChangeEvent true, which lets refreshProperty build the Value even though no old
     * one exists.
     */
    public Value<TrackingModeType> getTrackingMode() {
        synchronized( root() ) {
            if( this.trackingMode == null ) {
                refresh( PROP_TRACKING_MODE, true );
            }
            
            return this.trackingMode;
        }
    }
    
    public void setTrackingMode( final String value ) {
        synchronized( root() ) {
            String newValue = value;
            
            // An empty string is treated like null, so clearing a field in the editor removes the
            // value rather than storing empty text.
            if( newValue != null && newValue.equals( "" ) ) {
                newValue = null;
            }
            
            newValue = PROP_TRACKING_MODE.decodeKeywords( newValue );
            newValue = service( PROP_TRACKING_MODE, ValueNormalizationService.class ).normalize( newValue );
            
            // Loading the current value first guarantees that trackingMode is non-null for the
            // comparison below, even if the getter was never called.
            refresh( PROP_TRACKING_MODE, true );
            
            // Writing only on a real change avoids needless resource writes. The refresh with
            // false afterwards rebuilds the Value from the binding and notifies listeners, because
            // the field is now non-null.
            if( ! equal( this.trackingMode.getText( false ), newValue ) ) {
                resource().binding( PROP_TRACKING_MODE ).write( newValue );
                refresh( PROP_TRACKING_MODE, false );
            }
        }
    }
    
    public void setTrackingMode( final TrackingModeType value ) {
        // The enum is turned into text by the property's serialization service. A null enum stays
        // null, which the string setter writes out whenever the stored text is not already null.
        setTrackingMode( value != null ? ( (ValueSerializationService) service( PROP_TRACKING_MODE, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    protected void refreshProperty( ModelProperty property, final boolean afterResourceChangeEvent ) {
        synchronized( root() ) {
            property = property.refine( this );
            
            if( property == PROP_TRACKING_MODE ) {
                // When nothing has been read yet and this is not a resource change, the refresh is
                // skipped, so a value that no one has ever read is never loaded.
                if( this.trackingMode != null || afterResourceChangeEvent ) {
                    final Value<TrackingModeType> oldValue = this.trackingMode;
                    final String val = resource().binding( PROP_TRACKING_MODE ).read();
                    this.trackingMode = new Value<TrackingModeType>( this, PROP_TRACKING_MODE, service( PROP_TRACKING_MODE, ValueNormalizationService.class ).normalize( PROP_TRACKING_MODE.encodeKeywords( val ) ) );
                    this.trackingMode.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRACKING_MODE );
                    
                    // On the first load there is no old value, so no listeners are notified. Only
                    // later refreshes can report a change.
                    if( oldValue != null ) {
                        // If the new Value equals the old one, the old instance is kept. The
                        // identity check below then fires only for real content changes, or when
                        // enablement changed.
                        if( this.trackingMode.equals( oldValue ) ) {
                            this.trackingMode = oldValue;
                        }
                        
                        if( this.trackingMode != oldValue || enablementRefreshResult.changed() ) {
                            notifyPropertyChangeListeners( PROP_TRACKING_MODE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    public Object read( final ModelProperty property ) {
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_TRACKING_MODE ) {
            return getTrackingMode();
        }
        
        return super.read( p );
    }
    
    public void write( final ValueProperty property, final Object value ) {
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_TRACKING_MODE ) {
            // A null value is not a String, so it goes to the enum setter and becomes null. A
            // value of any other non-enum type fails the cast with a ClassCastException.
            if( ! ( value instanceof String ) ) {
                setTrackingMode( (TrackingModeType) value );
            } else {
                setTrackingMode( (String) value );
            }
        }
        else {
            super.write( p, value );
        }
    }
    
}

/*
 * Declares a model element holding one session tracking mode, with the value stored as the
 * element's own text and typed by TrackingModeType. The getter returns the typed Value, and the
 * two setters accept either raw text or an enum constant.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface ITrackingMode extends IModelElement {
    
    /**
     * Every property constant below is registered against TYPE, so TYPE must be initialised first,
     * which the declaration order ensures.
     */
    ModelElementType TYPE = new ModelElementType( ITrackingMode.class );

    // *** TrackingMode ***
    
    @Type(base = TrackingModeType.class)
    @XmlBinding(path = "")
    @Label(standard = "tracking mode")
    @NoDuplicates
    ValueProperty PROP_TRACKING_MODE = new ValueProperty(TYPE, "TrackingMode");
    
    Value<TrackingModeType> getTrackingMode();
    void setTrackingMode(String value);
    void setTrackingMode(TrackingModeType value);

}

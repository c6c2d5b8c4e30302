package com.privavik.eclipse.editor.model.stub;

import com.privavik.eclipse.editor.model.common.application.IApplicationPart;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Enterprise application descriptor (application.xml) of any version: display name, description, modules and version.
 */
@XmlRootBinding( elementName = "application" )
public interface IApplication extends IApplicationPart
{
    ModelElementType TYPE = new ModelElementType( IApplication.class );

    // *** Version ***

    @XmlBinding( path = "@version" )
    @Label( standard = "version" )
    @ReadOnly
    ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

    Value<String> getVersion();
}

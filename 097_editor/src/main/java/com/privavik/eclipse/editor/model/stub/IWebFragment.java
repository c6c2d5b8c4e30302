package com.privavik.eclipse.editor.model.stub;

import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Web fragment descriptor of any version: its description group and version.
 */
@XmlRootBinding( elementName = "web-fragment" )
public interface IWebFragment extends IDescriptionGroup
{
    ModelElementType TYPE = new ModelElementType( IWebFragment.class );

    // *** Version ***

    @XmlBinding( path = "@version" )
    @Label( standard = "version" )
    @ReadOnly
    ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

    Value<String> getVersion();
}

package com.privavik.eclipse.editor.model.common.application;

import com.privavik.eclipse.editor.model.javaee6.application.IModule;
import com.privavik.eclipse.editor.model.javaee6.application.internal.ApplicationModulesBinding;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * What the enterprise application descriptors of every version share, and what the application
 * editor works with: display name, description and the modules (web, EJB, application client and
 * connector modules, as in every version's application.xml).
 */
public interface IApplicationPart extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IApplicationPart.class );

    // *** DisplayName ***

    @XmlBinding( path = "display-name" )
    @Label( standard = "&display name" )
    ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );

    Value<String> getDisplayName();
    void setDisplayName( String value );

    // *** Description ***

    @XmlBinding( path = "description" )
    @Label( standard = "&description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    Value<String> getDescription();
    void setDescription( String value );

    // *** Modules ***

    @Type( base = IModule.class )
    @Label( standard = "modules" )
    @CustomXmlListBinding( impl = ApplicationModulesBinding.class )
    ListProperty PROP_MODULES = new ListProperty( TYPE, "Modules" );

    ModelElementList<? extends IModelElement> getModules();
}

package com.privavik.eclipse.editor.model.common.application.integrated;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * A module of an enterprise application together with the workspace project that makes it: the
 * module's URI and context root come from application.xml, the project from the deployment
 * assembly entry (.settings/org.eclipse.wst.common.component) whose archive name is the URI.
 * Stored by com.privavik.eclipse.editor.model.integrated.RootIntegratedResource.
 */
public interface IIntegratedModule extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IIntegratedModule.class );

    // *** Uri ***

    @Label( standard = "URI" )
    ValueProperty PROP_URI = new ValueProperty( TYPE, "Uri" );

    Value<String> getUri();
    void setUri( String value );

    // *** ContextRoot ***

    @Label( standard = "context root" )
    ValueProperty PROP_CONTEXT_ROOT = new ValueProperty( TYPE, "ContextRoot" );

    Value<String> getContextRoot();
    void setContextRoot( String value );

    // *** Project ***

    @Label( standard = "project" )
    ValueProperty PROP_PROJECT = new ValueProperty( TYPE, "Project" );

    Value<String> getProject();
    void setProject( String value );

    // *** Kind ***

    /** The kind of module: web, ejb, java (application client) or connector. */
    @Label( standard = "kind" )
    @ReadOnly
    ValueProperty PROP_KIND = new ValueProperty( TYPE, "Kind" );

    Value<String> getKind();

    /** The facet that a project making a module of this kind has (jst.web, jst.ejb, jst.appclient, jst.connector), or null. */
    default IProjectFacet getModuleFacet()
    {
        final String kind = getKind().getText();
        final String id = "web".equals( kind ) ? "jst.web" : "ejb".equals( kind ) ? "jst.ejb"
            : "java".equals( kind ) ? "jst.appclient" : "connector".equals( kind ) ? "jst.connector" : null;
        return id != null && ProjectFacetsManager.isProjectFacetDefined( id ) ? ProjectFacetsManager.getProjectFacet( id ) : null;
    }
}

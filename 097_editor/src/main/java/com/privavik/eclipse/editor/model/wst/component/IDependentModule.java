package com.privavik.eclipse.editor.model.wst.component;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A module of another project that goes into the assembly: its archive name, where it is placed,
 * and its handle, "module:/resource/PROJECT/PROJECT" for a workspace project.
 */
public interface IDependentModule extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDependentModule.class );

    String PROJECT_HANDLE_PREFIX = "module:/resource/";

    @XmlBinding( path = "@archiveName" )
    ValueProperty PROP_ARCHIVE_NAME = new ValueProperty( TYPE, "ArchiveName" );

    Value<String> getArchiveName();
    void setArchiveName( String value );

    @XmlBinding( path = "@deploy-path" )
    ValueProperty PROP_DEPLOY_PATH = new ValueProperty( TYPE, "DeployPath" );

    Value<String> getDeployPath();
    void setDeployPath( String value );

    @XmlBinding( path = "@handle" )
    ValueProperty PROP_HANDLE = new ValueProperty( TYPE, "Handle" );

    Value<String> getHandle();
    void setHandle( String value );

    /** The workspace project that the handle names, or null for another kind of handle. */
    default String getProjectName()
    {
        final String handle = getHandle().getText();
        if( handle == null || ! handle.startsWith( PROJECT_HANDLE_PREFIX ) )
        {
            return null;
        }
        final String rest = handle.substring( PROJECT_HANDLE_PREFIX.length() );
        final int slash = rest.indexOf( '/' );
        return slash < 0 ? rest : rest.substring( 0, slash );
    }

    /** Points the handle at a workspace project. */
    default void setProjectName( final String project )
    {
        setHandle( project == null ? null : PROJECT_HANDLE_PREFIX + project + "/" + project );
    }
}

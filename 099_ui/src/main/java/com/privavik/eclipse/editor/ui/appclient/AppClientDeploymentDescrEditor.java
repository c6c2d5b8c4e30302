/*
 * Chooses the model element type and editor definition for an application client deployment
 * descriptor, based on the version that ModelUtils detects in the edited file. Each EditorSettings
 * constant pairs one versioned element type with one definition path. The overrides below pass
 * these, together with a license level and a default element type, to the inherited XML editor.
 */
package com.privavik.eclipse.editor.ui.appclient;

import com.privavik.eclipse.editor.model.ModelUtils;
import com.privavik.eclipse.editor.model.stub.IApplicationClient;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML;

import org.eclipse.sapphire.ElementType;

public final class AppClientDeploymentDescrEditor 

    extends MyEclipseEditorForXML
    
{
    /**
     * Fallback for versions the switch does not list. It shares the stub element type with
     * APP_CLIENT_12 but points at a different definition.
     */
    private static final EditorSettings APP_CLIENT
        = new EditorSettings( IApplicationClient.TYPE, "com.privavik.eclipse.editor.ui.appclient.AppClient" );
    
    private static final EditorSettings APP_CLIENT_12
        = new EditorSettings( IApplicationClient.TYPE, "com.privavik.eclipse.editor.ui.appclient.AppClient12" );
    
    private static final EditorSettings APP_CLIENT_13
        = new EditorSettings
        ( com.privavik.eclipse.editor.model.j2ee13.appclient.IApplicationClient.TYPE,
          "com.privavik.eclipse.editor.ui.appclient.AppClient13" );
    
    private static final EditorSettings APP_CLIENT_14
        = new EditorSettings
        ( com.privavik.eclipse.editor.model.j2ee14.appclient.IApplicationClient.TYPE,
          "com.privavik.eclipse.editor.ui.appclient.AppClient14" );
    
    private static final EditorSettings APP_CLIENT_50
        = new EditorSettings
        ( com.privavik.eclipse.editor.model.javaee5.appclient.IApplicationClient.TYPE,
          "com.privavik.eclipse.editor.ui.appclient.AppClient50" );
    
    private static final EditorSettings APP_CLIENT_60
        = new EditorSettings
        ( com.privavik.eclipse.editor.model.javaee6.appclient.IApplicationClient.TYPE,
          "com.privavik.eclipse.editor.ui.appclient.AppClient60" );
    
    private static final EditorSettings APP_CLIENT_70
        = new EditorSettings
        ( com.privavik.eclipse.editor.model.javaee7.appclient.IApplicationClient.TYPE,
          "com.privavik.eclipse.editor.ui.appclient.AppClient70" );
    
    @Override
    protected LicenseLevel getLicenseLevel()
    {
        return LicenseLevel.BLUE;
    }
    
    @Override
    protected ElementType getDefaultEditorElementType()
    {
        return IApplicationClient.TYPE;
    }
    
    @Override
    protected EditorSettings determineEditorSettings()
    {
        // The version is read from the file on each call. For example, VER_1_4 yields the j2ee14
        // element type with the AppClient14 definition, and any value without a case falls through
        // to APP_CLIENT.
        switch( ModelUtils.determineAppClientVersion( getFile() ) )
        {
            case VER_1_2:  return APP_CLIENT_12;
            case VER_1_3:  return APP_CLIENT_13;
            case VER_1_4:  return APP_CLIENT_14;
            case VER_5_0:  return APP_CLIENT_50;
            case VER_6_0:  return APP_CLIENT_60;
            case VER_7_0:  return APP_CLIENT_70;
            default:       return APP_CLIENT;
        }
    }
    
}

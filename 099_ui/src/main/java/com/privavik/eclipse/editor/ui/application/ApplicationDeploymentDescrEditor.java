/*
 * Builds a multi-page editor for an enterprise application descriptor with three pages: a source
 * editor for the descriptor, a second source editor for the project's component settings file with
 * its tab hidden, and a form page placed first. The descriptor's version is read once and fixes
 * which element types and form definition are used. createModel wraps each source editor's
 * document in its own XML resource, then combines the application and deployment assembly models
 * into one integrated model that the form page edits. createSourcePages must run before
 * createModel, which reads both source editor fields, and both model and page creation call
 * initializeModelVersion first.
 */
package com.privavik.eclipse.editor.ui.application;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.editor.model.ModelUtils;
import com.privavik.eclipse.editor.model.common.application.IApplicationPart;
import com.privavik.eclipse.editor.model.integrated.RootIntegratedResource;
import com.privavik.eclipse.editor.model.stub.IApplication;
import com.privavik.eclipse.editor.model.stub.IIntegratedApplication;
import com.privavik.eclipse.editor.model.wst.component.IDeploymentAssembly;
import com.privavik.eclipse.editor.ui.EditorCore;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.modeling.CorruptedResourceExceptionInterceptor;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.ui.CorruptedResourceExceptionInterceptorImpl;
import org.eclipse.sapphire.ui.SapphireEditor;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.def.EditorPageDef;
import org.eclipse.sapphire.ui.forms.swt.MasterDetailsEditorPage;
import org.eclipse.sapphire.ui.swt.xml.editor.XmlEditorResourceStore;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public final class ApplicationDeploymentDescrEditor 
        extends 

    SapphireEditor
    
{
    /**
     * Stays false until the first initializeModelVersion call, whose finally block sets it whether
     * or not the license call throws.
     */
    private boolean licenseChecked = false;
    /**
     * Guards initializeModelVersion so the license call and the version lookup run only once, even
     * though both createModel and createFormPages invoke it.
     */
    private boolean initialized;
    private ElementType applicationElementType;
    private ElementType integratedAppElementType;
    /**
     * Holds a short name after the version switch and the fully qualified definition path once
     * initialization finishes. The no-license branch stores a full path directly.
     */
    private String editorDefPath;
    
    private StructuredTextEditor applicationSourceEditor;
    private StructuredTextEditor deploymentAssemblySourceEditor;
    
    private IApplicationPart modelApplication;
    private IApplicationPart modelApplicationIntegrated;
    private IDeploymentAssembly modelDeploymentAssembly;
    
    private MasterDetailsEditorPage applicationDesignPage;
    
    /**
     * Adds the descriptor source page first, then the component settings page, whose returned
     * index is needed to hide its tab below.
     */
    protected void createSourcePages() throws PartInitException 
    {
    	applicationSourceEditor = new StructuredTextEditor();
    	applicationSourceEditor.setEditorPart( this );
    	
    	final FileEditorInput rootEditorInput = (FileEditorInput) getEditorInput();
    	final int index = addPage( applicationSourceEditor, rootEditorInput );
    	setPageText( index, "Source" );
    	
    	deploymentAssemblySourceEditor = new StructuredTextEditor();
    	deploymentAssemblySourceEditor.setEditorPart( this );
    	
    	// The path is resolved relative to the project of the edited descriptor, so each project's
    	// own component settings file is the one loaded here.
    	final IFile deploymentAssemblyFile
            = rootEditorInput.getFile().getProject().getFile
                  ( new Path( ".settings/org.eclipse.wst.common.component" ) );
    	
    	final int index2
    	    = addPage( deploymentAssemblySourceEditor, new FileEditorInput( deploymentAssemblyFile ) );
    	
    	setPageText( index2, "org.eclipse.wst.common.component" );
    	
        // Hide the tab of the deployment assembly page; getItem is not public, so reflection is used.

        try
        {
            final Method getItem = MultiPageEditorPart.class.getDeclaredMethod( "getItem", int.class );
            getItem.setAccessible( true );
            final CTabItem tabItem = (CTabItem) getItem.invoke( this, index2 );
            // Only the tab item is disposed; the page and its editor stay registered, so
            // createModel can still bind a resource store to deploymentAssemblySourceEditor. If
            // reflection fails, the error is logged and the tab stays visible.
            tabItem.dispose();
        }
        catch( final Exception e )
        {
            EditorCore.getDefault().log( e );
        }
    }
    
    /**
     * Every initializeModelVersion branch overwrites this field, so a value set here lasts only if
     * initialization has already happened. In that case, later createModel calls use it.
     */
    public void setApplicationElementType( final ElementType applicationElementType )
    {
        this.applicationElementType = applicationElementType;
    }

    private void initializeModelVersion()
    {
        if( this.initialized )
        {
            return;
        }
        
        this.initialized = true;
        
        try
        {
            // Check the license; on failure fall back to the no-license editor definition.
            
            vU.A__111164asdfae2342fa( ! this.licenseChecked );
        }
        catch( final Exception e )
        {
            // When the license call throws, the stub types and the no-license definition are used,
            // and the method returns before the version switch. Because of that early return, the
            // package prefix is not added to this already qualified path.
            this.applicationElementType = IApplication.TYPE;
            this.integratedAppElementType = IIntegratedApplication.TYPE;
            this.editorDefPath = "com.privavik.eclipse.editor.ui.NoStdLicense";
            return;
        }
        finally
        {
            this.licenseChecked = true;
        }
        
        // Each listed version selects a matching pair of application and integrated element types
        // plus a definition name. VER_1_2 and the default both use the stub types and differ only
        // in the name: Application12 versus Application.
        switch( ModelUtils.determineEARVersion( getFile() ) )
        {
            case VER_1_2:
                this.applicationElementType = IApplication.TYPE;
                this.integratedAppElementType = IIntegratedApplication.TYPE;
                this.editorDefPath = "Application12";
                break;

            case VER_1_3:
                this.applicationElementType
                    = com.privavik.eclipse.editor.model.j2ee13.application.IApplication.TYPE;
                this.integratedAppElementType
                    = com.privavik.eclipse.editor.model.j2ee13.application.IIntegratedApplication.TYPE;
                this.editorDefPath = "Application13";
                break;

            case VER_1_4:
                this.applicationElementType
                    = com.privavik.eclipse.editor.model.j2ee14.application.IApplication.TYPE;
                this.integratedAppElementType
                    = com.privavik.eclipse.editor.model.j2ee14.application.IIntegratedApplication.TYPE;
                this.editorDefPath = "Application14";
                break;

            case VER_5_0:
                this.applicationElementType
                    = com.privavik.eclipse.editor.model.javaee5.application.IApplication.TYPE;
                this.integratedAppElementType
                    = com.privavik.eclipse.editor.model.javaee5.application.IIntegratedApplication.TYPE;
                this.editorDefPath = "Application50";
                break;

            case VER_6_0:
                this.applicationElementType
                    = com.privavik.eclipse.editor.model.javaee6.application.IApplication.TYPE;
                this.integratedAppElementType
                    = com.privavik.eclipse.editor.model.javaee6.application.IIntegratedApplication.TYPE;
                this.editorDefPath = "Application60";
                break;

            case VER_7_0:
                this.applicationElementType
                    = com.privavik.eclipse.editor.model.javaee7.application.IApplication.TYPE;
                this.integratedAppElementType
                    = com.privavik.eclipse.editor.model.javaee7.application.IIntegratedApplication.TYPE;
                this.editorDefPath = "Application70";
                break;
            
            default:
                this.applicationElementType = IApplication.TYPE;
                this.integratedAppElementType = IIntegratedApplication.TYPE;
                this.editorDefPath = "Application";
                break;
        }
        
        // For example, VER_5_0 gives "com.privavik.eclipse.editor.ui.application.Application50".
        this.editorDefPath
            = new StringBuilder()
                    .append( "com.privavik.eclipse.editor.ui.application." )
                    .append( this.editorDefPath )
                    .toString();
    }
    
    protected Element createModel()
    {
        // Sets the two element types, unless createFormPages has already done so.
        initializeModelVersion();
        
        // The application and deployment assembly models are each backed by the document of their
        // own source editor, created in createSourcePages.
        this.modelApplication
            = (IApplicationPart) this.applicationElementType.instantiate
                  ( new RootXmlResource
                        ( new XmlEditorResourceStore( this, this.applicationSourceEditor ) ) );
        this.modelDeploymentAssembly
            = (IDeploymentAssembly) IDeploymentAssembly.TYPE.instantiate
                  ( new RootXmlResource
                        ( new XmlEditorResourceStore( this, this.deploymentAssemblySourceEditor ) ) );
        // The integrated model is layered over the two models built just above, so they must exist
        // first. It is also given the application element type.
        this.modelApplicationIntegrated
            = (IApplicationPart) this.integratedAppElementType.instantiate
                  ( new RootIntegratedResource( this.modelApplication,
                                                this.applicationElementType,                                            
                                                this.modelDeploymentAssembly ) );
        // getModules is called only to load the modules list before the model is returned; its
        // result is discarded.
        this.modelApplicationIntegrated.getModules(); // Force load.
        
        return this.modelApplicationIntegrated;
    }
    
    protected void adaptModel( final Element model )
    {
        // A single interceptor, tied to the editor's shell, is shared by both XML resources; the
        // integrated resource is not given one here.
        final CorruptedResourceExceptionInterceptor interceptor
            = new CorruptedResourceExceptionInterceptorImpl( getEditorSite().getShell() );
        
        this.modelApplication.resource()
            .setCorruptedResourceExceptionInterceptor( interceptor );
        this.modelDeploymentAssembly.resource()
            .setCorruptedResourceExceptionInterceptor( interceptor );            
    }
    
    protected final void createFormPages() throws PartInitException 
    {
        initializeModelVersion();
        
        // Called before the page is built, because the page is constructed from
        // modelApplicationIntegrated, which createModel sets.
        getModelElement();
        
        DefinitionLoader.Reference<EditorPageDef> ref;
        
        // Loads the page named editor.page from the definition chosen during initialization, using
        // this class's class loader.
        ref = DefinitionLoader.context( getClass().getClassLoader() ).sdef( this.editorDefPath ).page( "editor.page" );
        
        this.applicationDesignPage
            = new MasterDetailsEditorPage( this, this.modelApplicationIntegrated, ref );
        
        // Inserting at index 0 puts the form page ahead of the source pages.
        this.addPage( 0, this.applicationDesignPage );
    }
    
    @Override
    public IContentOutlinePage getContentOutline( final Object page ) 
    {
        // Only the descriptor's source page gets its own editor's outline; the form page and the
        // hidden deployment assembly page fall back to the inherited outline.
        if( page == this.applicationSourceEditor )
        {
            return this.applicationSourceEditor.getAdapter( IContentOutlinePage.class );
        }
            
        return super.getContentOutline( page );
    }
    
    /**
     * This getter and the two below return null until createModel has run.
     */
    public IApplicationPart getApplication()
    {
        return this.modelApplication;
    }
    
    public IApplicationPart getApplicationIntegrated()
    {
        return this.modelApplicationIntegrated;
    }
    
    public IDeploymentAssembly getDeploymentAssembly()
    {
        return this.modelDeploymentAssembly;
    }
    
}

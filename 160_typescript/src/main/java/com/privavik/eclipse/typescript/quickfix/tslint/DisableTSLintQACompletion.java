/*
 * Turns TSLint off, as a quick assist, for the project that owns the file in the editor. apply
 * writes false under "tslint.enabled" in that project's preference node and flushes it. Only after
 * that are the editor and builder TSLint endpoints told to update their preferences for the
 * project. It then starts an asynchronous rebuild of the project.
 */
package com.privavik.eclipse.typescript.quickfix.tslint;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.quickfix.AbstractTypeScriptQuickAssistCompletion;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.tslint.TSLintEndpoint;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.text.source.ISourceViewer;
import org.osgi.service.prefs.BackingStoreException;

public class DisableTSLintQACompletion extends AbstractTypeScriptQuickAssistCompletion {

    /**
     * The provider matches this type whole, while the other two completions are matched by prefix.
     */
    public static final String TYPE = "tslint-ide:disable";

    public DisableTSLintQACompletion( TypeScriptEditorAnnotation annotation, ISourceViewer viewer, JsonObject quickFix ) {
        super( annotation, viewer, quickFix );
    }

    @Override
    protected void apply() {
        IFile file = QuickFixUtils.getFile( this.viewer.getDocument() );
        // When the document has no file behind it, nothing is changed.
        if ( file != null ) {
            IEclipsePreferences prefs = new ProjectScope( file.getProject() ).getNode( "com.privavik.eclipse.typescript" );
            prefs.putBoolean( "tslint.enabled", false );
            try {
                // A failed flush is only logged; the endpoints are still updated and the rebuild
                // still runs.
                prefs.flush();
            }
            catch ( BackingStoreException e ) {
                TypeScriptPlugin.getDefault().log( e );
            }
            ITypeScriptProject project = TypeScriptProjectManager.getManager().getProject( file );
            TSLintEndpoint.get( BridgeType.EDITOR ).updatePreferences( project );
            TSLintEndpoint.get( BridgeType.BUILDER ).updatePreferences( project );
            QuickFixUtils.rebuildProjectAsync( project.getProject() );
        }
    }

}

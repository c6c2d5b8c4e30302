/*
 * Navigates from the caret in a TypeScript editor to the definition that the editor's language
 * service reports for that offset, and records a go-to-definition metric when something opens.
 * When the service finds no definition, selected text ending in .css or .html is treated as a path
 * relative to the edited file's folder and opened in its default editor.
 */
package com.privavik.eclipse.typescript.text.actions;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.metrics.TypeScriptMetricsProvider;
import com.privavik.eclipse.typescript.services.language.DefinitionInfo;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public final class OpenDefinitionAction extends TypeScriptEditorAction {
    public OpenDefinitionAction( TypeScriptEditor editor ) {
        super(editor);
    }

    @Override
    public void run(){
        // Does nothing at all when the plugin reports itself unavailable.
        if(!TypeScriptPlugin.isAvailable(true))
            return;
        TypeScriptEditor editor = getTextEditor();
        ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
        // Only the selection's start offset drives the definition lookup; its length is ignored
        // here.
        int position = selection.getOffset();
        List<DefinitionInfo> definitions = editor.getLanguageService().getDefinitionAtPosition(position);
        if( definitions != null && !definitions.isEmpty() ) {
            //currently support one definition only
            DefinitionInfo definition = definitions.get( 0 );
            // Definitions in lib files are skipped silently, so nothing opens and no metric is
            // recorded.
            if( !LanguageEndpoint.isLibFileName( definition.getFileName() ) ) {
                TypeScriptEditor.openDefinition( definition );
                TypeScriptMetricsProvider.record(TypeScriptMetricsProvider.TypeScriptAction.GO_TO_DEF$INVOKE );
            }
        } else {
        	//let's try to look for css/html resources
        	String text = selection.getText();
        	// For example, selecting "app.css" inside src/main.ts resolves to src/app.css.
        	if (text.endsWith(".css") || text.endsWith(".html")) { //$NON-NLS-1$ //$NON-NLS-2$
        		if (editor.getEditorInput() instanceof IFileEditorInput) {
        			IFile tsFile = ((IFileEditorInput) editor.getEditorInput()).getFile();
        			IResource file = ResourcesPlugin.getWorkspace().getRoot().findMember(
        					tsFile.getParent().getFullPath().append(text));
        			// A missing member or a folder falls through and does nothing.
        			if (file instanceof IFile) { //open file
        				try {
							IDE.openEditor(editor.getSite().getPage(), (IFile) file);
	        				TypeScriptMetricsProvider.record(TypeScriptMetricsProvider.TypeScriptAction.GO_TO_DEF$INVOKE );
						} catch (PartInitException e) {
							TypeScriptPlugin.getDefault().log(e);
						}
        			}
        		}
        	}
        }
    }
}

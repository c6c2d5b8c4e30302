/*
 * Quick assist that deletes one rule from the nearest tslint.json above the edited file. The rule
 * name follows "tslint-ide:remove:" in the quick-fix type, and the model is taken for edit.
 * calculateSelectionForRemoval gives the span to delete, neighbouring comma included. That span is
 * selected in the opened file before the user is asked to confirm.
 */
package com.privavik.eclipse.typescript.quickfix.tslint;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.quickfix.AbstractTypeScriptQuickAssistCompletion;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.json.core.document.IJSONModel;
import org.eclipse.wst.json.core.document.IJSONPair;

public class RemoveRuleQACompletion extends AbstractTypeScriptQuickAssistCompletion {

    public static final String TYPE_PREFIX = "tslint-ide:remove:";

    public RemoveRuleQACompletion( TypeScriptEditorAnnotation annotation, ISourceViewer viewer, JsonObject quickFix ) {
        super( annotation, viewer, quickFix );
    }

    @Override
    protected void apply() {
        String ruleName = type.substring( TYPE_PREFIX.length() );
        final IFile tsLintJsonFile = TSLintQuickFixUtils.locateTSLintJsonFile( QuickFixUtils.getFile( viewer.getDocument() ) );
        IJSONModel model = TSLintQuickFixUtils.getJSONModel( tsLintJsonFile, false );
        if ( model == null ) {
            return;
        }
        try {
            IJSONPair ruleDef = TSLintQuickFixUtils.locateRuleDefinition( model, ruleName );
            if ( ruleDef != null ) {
                try {
                    Position pos = TSLintQuickFixUtils.calculateSelectionForRemoval( model.getStructuredDocument(), ruleDef );
                    // Selecting first shows the user exactly the text that the dialog asks about.
                    QuickFixUtils.selectAndReveal( tsLintJsonFile, pos.getOffset(), pos.getLength() );
                    if ( MessageDialog.openQuestion( PlatformUIUtil.getActiveShell(), "Confirm rule removal",
                        MessageFormat.format( "Do you really want to remove rule \"{0}\" from tslint.json configuration file?", ruleName ) ) ) {
                        // Only a confirmed removal edits and saves the file; on "No" the document
                        // stays as it was.
                        model.getStructuredDocument().replace( pos.getOffset(), pos.getLength(), "" );
                        model.save();
                    }
                }
                catch ( Exception e ) {
                    TypeScriptPlugin.getDefault().log( e );
                }
            }
        }
        finally {
            // This matches the edit-mode model from getJSONModel(..., false) and runs on every
            // path, including when no rule definition is found.
            model.releaseFromEdit();
        }
    }

}

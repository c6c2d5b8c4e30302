/*
 * Quick assist that opens the nearest tslint.json above the edited file and selects the definition
 * of one rule. The rule name is the part of the quick-fix type after "tslint-ide:jump-to:", so
 * "tslint-ide:jump-to:quotemark" targets "quotemark". The JSON model is taken for read only and is
 * released afterward.
 */
package com.privavik.eclipse.typescript.quickfix.tslint;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.typescript.quickfix.AbstractTypeScriptQuickAssistCompletion;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.json.core.document.IJSONModel;
import org.eclipse.wst.json.core.document.IJSONPair;

public class JumpToRuleDefinitionQACompletion extends AbstractTypeScriptQuickAssistCompletion {

    public static final String TYPE_PREFIX = "tslint-ide:jump-to:";

    public JumpToRuleDefinitionQACompletion( TypeScriptEditorAnnotation annotation, ISourceViewer viewer, JsonObject quickFix ) {
        super( annotation, viewer, quickFix );
    }

    @Override
    protected void apply() {
        String ruleName = type.substring( TYPE_PREFIX.length() );
        final IFile tsLintJsonFile = TSLintQuickFixUtils.locateTSLintJsonFile( QuickFixUtils.getFile( viewer.getDocument() ) );
        IJSONModel model = TSLintQuickFixUtils.getJSONModel( tsLintJsonFile, true );
        // A missing tslint.json, or a model that failed to load, ends the action without any
        // message.
        if ( model == null ) {
            return;
        }
        try {
            IJSONPair ruleDef = TSLintQuickFixUtils.locateRuleDefinition( model, ruleName );
            if ( ruleDef != null ) {
                QuickFixUtils.selectAndReveal( tsLintJsonFile, ruleDef.getStartOffset(), ruleDef.getEndOffset() - ruleDef.getStartOffset() );
            }
        }
        finally {
            // This matches the read-mode model from getJSONModel(..., true), and the finally keeps
            // it balanced even if selecting throws.
            model.releaseFromRead();
        }
    }

}

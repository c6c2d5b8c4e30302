/*
 * Builds editor quick-assist proposals for quick fixes whose "tp" type starts with "tslint-ide:".
 * createQuickAssistCompletion picks the completion class from the rest of the type. A "jump-to:"
 * or "remove:" prefix carries a rule name, and the exact type "tslint-ide:disable" turns TSLint
 * off. Any other type gives null, and no marker resolutions are offered for these types.
 */
package com.privavik.eclipse.typescript.quickfix.tslint;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.typescript.quickfix.IIDEMarkerResolutionProvider;
import com.privavik.eclipse.typescript.quickfix.IIDEQuickAssistCompletionsProvider;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IMarkerResolution;

public class TSLintIDEQuickFixProvider implements IIDEQuickAssistCompletionsProvider, IIDEMarkerResolutionProvider {

    static final String TSLINT_IDE_TYPE_PREFIX = "tslint-ide:";

    @Override
    public ICompletionProposal createQuickAssistCompletion( TypeScriptEditorAnnotation annotation, ISourceViewer viewer, JsonObject quickFix ) {
        String type = quickFix.getString( "tp", null );
        // A missing "tp" makes getString return its null default, which falls through to the null
        // result.
        if ( type != null && type.startsWith( TSLINT_IDE_TYPE_PREFIX ) ) {
            if ( type.startsWith( JumpToRuleDefinitionQACompletion.TYPE_PREFIX ) ) {
                return new JumpToRuleDefinitionQACompletion( annotation, viewer, quickFix );
            }
            if ( type.startsWith( RemoveRuleQACompletion.TYPE_PREFIX ) ) {
                return new RemoveRuleQACompletion( annotation, viewer, quickFix );
            }
            if ( type.equals( DisableTSLintQACompletion.TYPE ) ) {
                return new DisableTSLintQACompletion( annotation, viewer, quickFix );
            }
        }
        return null;
    }

    @Override
    public String[] getSupportedTypePrefixes() {
        // This is given without the trailing colon that the constants carry.
        return new String[] { "tslint-ide" };
    }

    @Override
    public IMarkerResolution createResolution( JsonObject jsonFix ) {
        return null;
    }

    @Override
    public boolean hasResolution( String type ) {
        // Always false, in line with createResolution always returning null.
        return false;
    }

}

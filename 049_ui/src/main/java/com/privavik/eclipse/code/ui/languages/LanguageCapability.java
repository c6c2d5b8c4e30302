/*
 * Maps capability ids to checks on a language's LanguageIntelligence, so an open editor can be
 * asked whether a feature is available. Each constant pairs an id string with a predicate. getById
 * finds the constant for an id, and isSupported looks up the editor's language through CodeService
 * before applying the predicate. Only a CodeEditor whose language id has registered info can
 * report support; every other editor yields false.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.engine.model.LanguageIntelligence;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.ui.IEditorPart;

public enum LanguageCapability {

    /**
     * The id strings are the property names that LanguageServicePropertyTester passes to getById;
     * GOTO_DEFINITION tests isDeclaration.
     */
    DOCUMENT_FORMAT("documentFormattingProvider", info -> info.isDocumentFormattingEdit()),
    SELECTION_FORMAT("documentRangeFormattingProvider", info -> info.isDocumentRangeFormattingEdit()),
    GOTO_DEFINITION("definitionProvider", info -> info.isDeclaration()),
    GOTO_TYPE_DEFINITION("typeDefinitionProvider", info -> info.isTypeDefinition()),
    OUTLINE("documentSymbolProvider", info -> info.isDocumentSymbol()),
    REFERENCES("referencesProvider", info -> info.isReference()),
    RENAME("renameProvider", info -> info.isRename()),
    CODELENS("codeLensProvider", info -> info.isCodeLens());
    ;

    private String id;
    private IFeatureSupportPredicate supportPredicate;

    private interface IFeatureSupportPredicate {
        public boolean isFeatureSupported(LanguageIntelligence languageIntelligence);
    }

    private LanguageCapability(String id, IFeatureSupportPredicate supportPredicate) {
        this.id = id;
        this.supportPredicate = supportPredicate;
    }

    /**
     * A missing LanguageIntelligence counts as unsupported rather than as an error.
     */
    public boolean isSupported(IEditorPart editorPart) {

        LanguageIntelligence languageIntelligence = getLanguageIntelligence(editorPart);

        if (languageIntelligence != null) {
            return supportPredicate.isFeatureSupported(languageIntelligence);
        }
        return false;
    }

    /**
     * Linear search over the eight constants; an unknown or null id returns null, because equals
     * on a stored id is false for null.
     */
    public static LanguageCapability getById(String id) {
        LanguageCapability[] capabilities = values();
        for (LanguageCapability support : capabilities) {
            if (support.id.equals(id)) {
                return support;
            }
        }
        return null;

    }

    /**
     * Returns null for a part that is not a CodeEditor, or when the service has no info for the
     * editor's language id.
     */
    private LanguageIntelligence getLanguageIntelligence(IEditorPart editor) {
        if (editor instanceof CodeEditor) {
            final SupportedLanguage info = CodeService.getService()
                    .getSupportedLanguageInfo(((CodeEditor) editor).getLanguageId());
            if (info != null) {
                return info.getLanguageIntelligence();
            }
        }
        return null;
    }

}

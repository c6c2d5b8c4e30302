/*
 * After a TypeScript editor saves, gathers the TSLint quick fixes attached to the editor's
 * annotations, has the file's language service turn them into text changes, and applies the
 * changes to the document. Two flags from the TSLint participant's configuration, read in the
 * file's project scope, decide which fixes qualify. Formatting fixes qualify by the annotation's
 * problem type, and unused-import fixes qualify by the fix's own type. Positions are grouped by
 * fix type so that prepareQuickFixes runs once per type. A metrics event is recorded only when at
 * least one change is applied.
 */
package com.privavik.eclipse.typescript.saveparticipant.internal;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.metrics.TypeScriptMetricsProvider;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.quickfix.tslint.TSLintUtils;
import com.privavik.eclipse.typescript.saveparticipant.ISaveListener;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantDescriptor;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

public class TSLintSaveListener implements ISaveListener {

    /**
     * Either of these two fix types marks an unused-import fix.
     */
    private static final String UNUSED_IMPORT_TYPE_V1 = "tslint:Unused import";

    private static final String UNUSED_IMPORT_TYPE_V2 = "tslint:All imports are unused.";

    @Override
    public void saved(TypeScriptEditor editor, IDocument document, IProgressMonitor monitor)
            throws CoreException {
        
        // Looked up before the null checks below, so a missing registry entry fails even when
        // nothing would be fixed.
        TSLintParticipantPreferenceConfiguration config = getConfiguration();

        FileLanguageService service = editor.getLanguageService();
        // Without a language service or a document there is nothing to fix, so the save is left
        // unchanged.
        if (service == null || document == null) {
            return;
        }
        
        IAnnotationModel model = editor.getViewer().getAnnotationModel();
        Iterator<Annotation> it = model.getAnnotationIterator();
        
        Map<String, List<Position>> typesWithPostions = new HashMap<>();
        // Flags come from the saved file's project scope, so each project can set them
        // differently.
        IScopeContext context = new ProjectScope(service.getFile().getProject());
        
        boolean formattingRulesEnabled = config.isFormattingRulesEnabled(context);
        boolean unusedImportsEnabled = config.isUnusedImportsEnabled(context);

        while (it.hasNext()) {
            Annotation annotation = it.next();
            
            JsonArray quickFixInfo = QuickFixUtils.getQuickFixInfo(annotation);
            if (quickFixInfo == null) {
                continue;
            }

            // Each entry is one candidate fix for this annotation; all entries share the
            // annotation's position.
            for (JsonValue val : quickFixInfo) {
                Position position = model.getPosition(annotation);
                // Positions that the model no longer tracks, or that were deleted by edits, are
                // skipped.
                if (position == null || position.isDeleted) {
                    continue;
                }
                
                // Example: an annotation whose problem type is a formatting rule, carrying two
                // fixes with types A and B, adds its position to both the A list and the B list.
                String type = val.asObject().getString("tp", null);
                if ((formattingRulesEnabled && isFormattingRule(annotation)) || 
                    (unusedImportsEnabled && isUnusedImport(type))) {
                    List<Position> positions = typesWithPostions.get(type);
                    if (positions == null) {
                        positions = new ArrayList<>();
                        typesWithPostions.put(type, positions);
                    }
                    positions.add(position);
                }
            }
        }

        // One prepareQuickFixes call per fix type; null results are skipped and all changes are
        // applied together in one batch.
        List<TextChange> changes = new ArrayList<>();
        Set<String> types = typesWithPostions.keySet();
        for (String type : types) {
            List<TextChange> typeChanges = service.prepareQuickFixes(type, typesWithPostions.get(type));
            if (typeChanges != null) {
                changes.addAll(typeChanges);
            }
        }
        
        if (!changes.isEmpty()) {
            QuickFixUtils.applyChanges(document, changes);
            TypeScriptMetricsProvider.record(TypeScriptMetricsProvider.TypeScriptAction.QUICKFIX$ACTION_INVOKE);
        }

    }

    @Override
    public String getName() {
        return "TSLint";
    }

    @Override
    public String getId() {
        return "tslint";
    }

    /**
     * The descriptor registered under this listener's id must hold a
     * TSLintParticipantPreferenceConfiguration, otherwise the cast throws ClassCastException.
     */
    private TSLintParticipantPreferenceConfiguration getConfiguration() {
        ISaveParticipantDescriptor desc = TypeScriptPlugin.getDefault().getSaveParticipantRegistry()
                .getSaveParticipantDescriptor(TSLintSaveListener.this.getId());
        
        return (TSLintParticipantPreferenceConfiguration) desc.getPreferenceConfiguration();
    }

    /**
     * The formatting test uses the annotation's problem type, not the fix type.
     */
    private boolean isFormattingRule(Annotation annotation) {
        return TSLintUtils.TSLINT_FORMATTING_RULES.contains(QuickFixUtils.getQuickFixProblemType(annotation));
    }
    
    /**
     * Exact, case-sensitive comparison; a null type returns false.
     */
    private boolean isUnusedImport(String type) {
        if (UNUSED_IMPORT_TYPE_V1.equals(type) || UNUSED_IMPORT_TYPE_V2.equals(type)) {
            return true;
        }
        return false;
    }

}

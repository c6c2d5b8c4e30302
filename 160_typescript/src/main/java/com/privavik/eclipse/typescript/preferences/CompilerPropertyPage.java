/*
 * Compiler settings page that, when the project has the TypeScript facet, fills a two-column grid
 * with combos and checkboxes bound to the compiler options of the working copy's config. The
 * project's TypeScript version decides which target and module choices each combo offers, and
 * whether two newer checkboxes appear at all. Each control also registers a working-copy listener
 * that re-reads its value whenever the working copy reports a change, so the controls follow edits
 * made elsewhere. Without the facet an empty container is returned, which the base page hides, and
 * OK schedules no write.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.config.CompilerOptions;
import com.privavik.eclipse.typescript.config.JsonObject;
import com.privavik.eclipse.typescript.config.JsxEmit;
import com.privavik.eclipse.typescript.config.ModuleKind;
import com.privavik.eclipse.typescript.config.ModuleResolutionKind;
import com.privavik.eclipse.typescript.config.ScriptTarget;
import com.privavik.eclipse.typescript.facet.TypeScriptFacetHelper;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectWorkingCopy;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CompilerPropertyPage extends CommonTypeScriptPropertyPage {

    /**
     * Schedules the asynchronous update job only when the facet is present, then returns the
     * inherited result without waiting for the job.
     */
    @Override
    public boolean performOk() {
        if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
            runUpdateJob();
        }
        return super.performOk();
    }

    @Override
    protected Control createContents(Composite parent) {
        // The container is nested in the composite the base page returns and is registered so the
        // base can hide it or dispose it on rebuild.
        Composite container = new Composite(
                (Composite) super.createContents(parent), SWT.NONE);
        setPageContainer(container);
        container.setLayout(new GridLayout(2, false));
        // Without the facet there is no working copy, so the page stops before reading any
        // compiler options.
        if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
            return container;
        }
        // Every control built below is initially bound to this one compiler options object.
        CompilerOptions compilerOptions = projectWorkingCopy.getConfig()
                .getCompilerOptions();
        TypeScriptVersion version = getTypeScriptVersion();

        createCompilerOptionsCombo(container, "ECMAScript Target Version:",
                ScriptTarget.getNames(version), ScriptTarget.getValues(version),
                "target", compilerOptions);
        createCompilerOptionsCombo(container, "JSX Code Generation:",
                JsxEmit.getNames(), JsxEmit.getValues(), "jsx",
                compilerOptions);
        createCompilerOptionsCombo(container, "Module Code Generation:",
                ModuleKind.getNames(version), ModuleKind.getValues(version),
                "module", compilerOptions);
        createCompilerOptionsCombo(container, "Module Resolution:",
                ModuleResolutionKind.getNames(),
                ModuleResolutionKind.getValues(), "moduleResolution",
                compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Do not emit outputs if any type checking errors were reported",
                "noEmitOnError", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Report errors for fallthrough cases in switch statement",
                "noFallthroughCasesInSwitch", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Report an error on expressions and declarations with an implied 'any' type",
                "noImplicitAny", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Report an error when not all code paths in a function return a value",
                "noImplicitReturns", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Suppress excess property errors",
                "suppressExcessPropertyErrors", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Suppress noImplicitAny errors for indexing objects lacking index signatures",
                "suppressImplicitAnyIndexErrors", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Do not include the default library (lib.d.ts) when compiling",
                "noLib", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Enable experimental support for ES7 decorators",
                "experimentalDecorators", compilerOptions);

        // output options
        createCompilerOptionsCheckbox(container,
                "Generate corresponding .d.ts files", "declaration",
                compilerOptions);
        createCompilerOptionsCheckbox(container, "Inline source map",
                "inlineSourceMap", compilerOptions);
        createCompilerOptionsCheckbox(container, "Inline sources in source map",
                "inlineSources", compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Generate corresponding .map files", "sourceMap",
                compilerOptions);
        createCompilerOptionsCheckbox(container,
                "Do not emit comments to output", "removeComments",
                compilerOptions);

        // The comparison relies on TypeScriptVersion constants being ordered by release, so any
        // version at or after V2_1_0 also shows importHelpers and alwaysStrict.
        if (getTypeScriptVersion().ordinal() >= TypeScriptVersion.V2_1_0
                .ordinal()) {
            createCompilerOptionsCheckbox(container,
                    "Import emit helpers (e.g. '__extends', '__rest', etc..) from tslib",
                    "importHelpers", compilerOptions);
            createCompilerOptionsCheckbox(container,
                    "Parse in strict mode and emit 'use strict' for each source file",
                    "alwaysStrict", compilerOptions);
        }

        return container;
    }

    /**
     * The listener re-reads the compiler options from the working copy's current config instead of
     * reusing the node captured here, and reinitializes the checkbox from them.
     */
    private void createCompilerOptionsCheckbox(Composite container,
            String label, final String optionName, final JsonObject node) {
        final Button button = createCheckbox(container, label, optionName,
                node);
        projectWorkingCopy.addWorkingCopyListener(
                new ITypeScriptProjectWorkingCopy.IWorkingCopyChangedListener() {

                    @Override
                    public void workingCopyChanged(IFile file) {
                        initializeCheckbox(button, optionName,
                                projectWorkingCopy.getConfig()
                                        .getCompilerOptions());
                    }
                });
    }

    /**
     * Works like createCompilerOptionsCheckbox: on each working-copy change the combo is
     * re-selected from the current compiler options, and each of these calls adds another
     * selection listener to it.
     */
    private void createCompilerOptionsCombo(Composite container, String label,
            String[] names, int[] values, final String optionName,
            final JsonObject node) {
        final Combo combo = createCombo(container, label, names, values,
                optionName, node);
        projectWorkingCopy.addWorkingCopyListener(
                new ITypeScriptProjectWorkingCopy.IWorkingCopyChangedListener() {

                    @Override
                    public void workingCopyChanged(IFile file) {
                        initializeCombo(combo, optionName,
                                projectWorkingCopy.getConfig()
                                        .getCompilerOptions());
                    }
                });
    }
}

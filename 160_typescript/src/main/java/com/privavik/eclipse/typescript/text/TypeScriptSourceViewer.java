package com.privavik.eclipse.typescript.text;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The TypeScript editor's viewer; it knows the language service of the file it shows.
 */
public final class TypeScriptSourceViewer extends ProjectionViewer {

    private final TypeScriptEditor editor;

    public TypeScriptSourceViewer(TypeScriptEditor editor, Composite parent, IVerticalRuler verticalRuler,
            IOverviewRuler overviewRuler, boolean showsAnnotationOverview, int styles) {
        super(parent, verticalRuler, overviewRuler, showsAnnotationOverview, styles);
        this.editor = editor;
    }

    public FileLanguageService getLanguageService() {
        return this.editor.getLanguageService();
    }
}

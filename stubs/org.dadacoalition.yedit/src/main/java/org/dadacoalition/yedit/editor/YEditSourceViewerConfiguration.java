/* Stand-in for the YEdit YAML editor plug-in (org.dadacoalition.yedit), which no registry serves: only the members this suite calls. */
package org.dadacoalition.yedit.editor;

import org.dadacoalition.yedit.editor.scanner.YAMLScanner;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/** Highlights the whole document with the scanner that getScanner() gives. */
public class YEditSourceViewerConfiguration extends TextSourceViewerConfiguration {

    protected YAMLScanner yamlScanner;

    protected ColorManager colorManager = new ColorManager();

    protected YAMLScanner getScanner() {
        if (yamlScanner == null) {
            yamlScanner = new YAMLScanner(colorManager);
        }
        return yamlScanner;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getScanner());
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }
}

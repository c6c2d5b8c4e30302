package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.hover.CodePreviewHyperlinkPresenter;
import com.privavik.eclipse.code.ui.editor.hover.CodeTextHover;
import com.privavik.eclipse.code.ui.preferences.ColorHelper;
import com.privavik.eclipse.code.ui.quickassist.CodeQuickAssistProcessor;
import com.privavik.eclipse.code.ui.themes.ThemeMappings;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * Viewer configuration that takes the events queue and syntax highlighter from its constructor and
 * shares them with the undo manager, quick assist processor and presentation reconciler it
 * creates.
 */
public final class CodeSourceViewerConfiguration extends
	TextSourceViewerConfiguration {
    private IncomingEventsQueue eventsQueue;
    private SyntaxHighlighter syntaxHighlighter;

    /**
     * Wires the source viewer to the editor's own services. Highlighting uses one damager/repairer
     * from the SyntaxHighlighter for the default content type, undo and quick assist both go
     * through the shared events queue, and hovers, hyperlink detection and a theme-colored
     * hyperlink presenter come from the code UI. No auto-edit strategies and no reconciler are
     * supplied.
     */
    public CodeSourceViewerConfiguration(IncomingEventsQueue eventsQueue,
	    SyntaxHighlighter syntaxHighlighter, IPreferenceStore preferenceStore) {
	super(preferenceStore);
	this.eventsQueue = eventsQueue;
	this.syntaxHighlighter = syntaxHighlighter;
    }

    @Override
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
	return new DefaultAnnotationHover();
    }

    @Override
    public IAutoEditStrategy[] getAutoEditStrategies(
	    ISourceViewer sourceViewer, String contentType) {
	// An empty array means that typing applies no automatic edits in this viewer.
	return new IAutoEditStrategy[0];
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(
	    ISourceViewer sourceViewer) {
	PresentationReconciler reconciler = new PresentationReconciler();

	// The same object serves as both damager and repairer, and it is registered only for the
	// default content type, so other partition types get no coloring from it.
	reconciler.setDamager(syntaxHighlighter.getDamagerRepairer(),
		IDocument.DEFAULT_CONTENT_TYPE);
	reconciler.setRepairer(syntaxHighlighter.getDamagerRepairer(),
		IDocument.DEFAULT_CONTENT_TYPE);

	return reconciler;
    }

    @Override
    public IReconciler getReconciler(ISourceViewer sourceViewer) {
	// Returning null installs no background reconciler.
	return null;
    }

    @Override
    public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
	// Each call creates a new undo manager, and all of them share the configuration's events
	// queue.
	return new CodeSourceViewerUndoManager(eventsQueue);
    }

    @Override
    public IHyperlinkDetector[] getHyperlinkDetectors(
	    ISourceViewer sourceViewer) {
	return new IHyperlinkDetector[] { new CodeHyperlinkDetector() };
    }

    @Override
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
	return new CodeTextHover(sourceViewer);
    }

    @Override
    public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
	// The returned store is not used.
	CodeUI.getDefault().getPreferenceStore();
	// The link color comes from the theme's LINK entry; after unpacking, the first element is the
	// color string that is turned into an RGB.
	String value = ThemeMappings.getInstance().getColorFor(
		"com.privavik.eclipse.code.ui", "LINK");

	String[] styleprefs = ColorHelper.unpackStylePreferences(value);
	RGB linkColor = ColorHelper.toRGB(styleprefs[0]);
	final IHyperlinkPresenter presenter = new CodePreviewHyperlinkPresenter(
		linkColor);
	return presenter;
    }

    @Override
    public IQuickAssistAssistant getQuickAssistAssistant(
	    ISourceViewer sourceViewer) {
	QuickAssistAssistant assistant = new QuickAssistAssistant();
	assistant.setQuickAssistProcessor(new CodeQuickAssistProcessor(
		eventsQueue));
	// The size of the proposal popup is restored from, and kept in, the editors plugin's dialog
	// settings section.
	assistant.setRestoreCompletionProposalSize(EditorsPlugin.getDefault()
		.getDialogSettingsSection("quick_assist_proposal_size"));
	assistant.setInformationControlCreator(getQuickAssistAssistantInformationControlCreator());
	return assistant;
    }

    private IInformationControlCreator getQuickAssistAssistantInformationControlCreator() {
	return new IInformationControlCreator() {
	    @Override
	    public IInformationControl createInformationControl(Shell parent) {
		// The hover control shows the editors plugin's standard affordance text in its status
		// area.
		return new DefaultInformationControl(parent, EditorsPlugin
			.getAdditionalInfoAffordanceString());
	    }
	};
    }
}

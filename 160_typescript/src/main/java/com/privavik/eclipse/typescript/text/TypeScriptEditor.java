package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.quickfix.TypeScriptQuickAssistProcessor;
import com.privavik.eclipse.typescript.services.language.DefinitionInfo;
import com.privavik.eclipse.typescript.services.language.ISymbolLocation;
import com.privavik.eclipse.typescript.services.language.TextSpan;
import com.privavik.eclipse.typescript.text.reconciler.ValidationReconcilingStrategy;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The TypeScript editor: a text editor whose viewer knows the file's language service. It shows the
 * problems the service reports, offers the TypeScript quick assists (Ctrl+1) and hovers, and closes
 * brackets as the Typing preferences say.
 */
public class TypeScriptEditor extends TextEditor {

    public static final String ID = "com.palantir.typescript.text.typeScriptEditor";

    private FileLanguageService languageService;

    public TypeScriptEditor() {
        setSourceViewerConfiguration(new TextSourceViewerConfiguration(EditorsUI.getPreferenceStore()) {
            @Override
            public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer sourceViewer) {
                QuickAssistAssistant assistant = new QuickAssistAssistant();
                assistant.setQuickAssistProcessor(new TypeScriptQuickAssistProcessor());
                return assistant;
            }

            @Override
            public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
                return new TextHover(TypeScriptEditor.this);
            }

            @Override
            public IReconciler getReconciler(final ISourceViewer sourceViewer) {
                // shows the problems the language service reports as annotations, with their quick fixes
                return new MonoReconciler(new IReconcilingStrategy() {
                    private ValidationReconcilingStrategy validation;

                    @Override
                    public void setDocument(IDocument document) {
                        this.validation = null;
                    }

                    @Override
                    public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
                        reconcile(subRegion);
                    }

                    @Override
                    public void reconcile(IRegion partition) {
                        FileLanguageService service = getLanguageService();
                        if (service == null || sourceViewer.getAnnotationModel() == null) {
                            return;
                        }
                        if (this.validation == null) {
                            this.validation = new ValidationReconcilingStrategy(sourceViewer.getDocument(),
                                    sourceViewer.getAnnotationModel());
                        }
                        this.validation.reconcile(service);
                    }
                }, false);
            }
        });
    }

    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        TypeScriptSourceViewer viewer = new TypeScriptSourceViewer(this, parent, ruler, getOverviewRuler(),
                isOverviewRulerVisible(), styles);
        getSourceViewerDecorationSupport(viewer);
        // closes brackets and quotes as the Typing preferences say
        TypeScriptBracketInserter bracketInserter = new TypeScriptBracketInserter(
                TypeScriptPlugin.getDefault().getPreferenceStore());
        bracketInserter.setViewer(viewer);
        viewer.prependVerifyKeyListener(bracketInserter);
        return viewer;
    }

    /** The language service of the edited file; null when it belongs to no TypeScript project. */
    public synchronized FileLanguageService getLanguageService() {
        if (this.languageService == null && getEditorInput() instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) getEditorInput()).getFile();
            this.languageService = FileLanguageService.create(
                    TypeScriptProjectManager.getManager().getProject(file), file, getDocument());
        }
        return this.languageService;
    }

    public String getFileName() {
        return getEditorInput() instanceof IFileEditorInput
                ? EclipseResources.getFileName(((IFileEditorInput) getEditorInput()).getFile()) : null;
    }

    public IDocument getDocument() {
        return getDocumentProvider().getDocument(getEditorInput());
    }

    public ISourceViewer getViewer() {
        return getSourceViewer();
    }

    @Override
    public synchronized void dispose() {
        if (this.languageService != null) {
            this.languageService.dispose();
            this.languageService = null;
        }
        super.dispose();
    }

    public static void openSymbol(ISymbolLocation symbol) {
        open(symbol.getFileName(), symbol.getTextSpan());
    }

    public static void openDefinition(DefinitionInfo definition) {
        open(definition.getFileName(), definition.getTextSpan());
    }

    /** Opens the workspace file in its editor and selects the span; other files are not opened. */
    private static void open(String fileName, TextSpan span) {
        if (!EclipseResources.isEclipseFile(fileName)) {
            return;
        }
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            IEditorPart editor = IDE.openEditor(page, EclipseResources.getFile(fileName));
            if (editor instanceof ITextEditor && span != null) {
                ((ITextEditor) editor).selectAndReveal(span.getStart(), span.getLength());
            }
        } catch (PartInitException e) {
            TypeScriptPlugin.getDefault().log(e);
        }
    }
}

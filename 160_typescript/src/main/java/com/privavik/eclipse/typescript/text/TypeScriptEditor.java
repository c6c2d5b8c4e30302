package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.contentassist.TypeScriptContentAssistProcessor;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.quickfix.TypeScriptQuickAssistProcessor;
import com.privavik.eclipse.typescript.services.language.DefinitionInfo;
import com.privavik.eclipse.typescript.services.language.ISymbolLocation;
import com.privavik.eclipse.typescript.services.language.TextSpan;
import com.privavik.eclipse.typescript.refactor.rename.RenameAction;
import com.privavik.eclipse.typescript.text.actions.FindReferencesAction;
import com.privavik.eclipse.typescript.text.actions.OpenDefinitionAction;
import com.privavik.eclipse.typescript.text.reconciler.OutlineViewReconcilingStrategy;
import com.privavik.eclipse.typescript.text.reconciler.TypeScriptSpellingStrategy;
import com.privavik.eclipse.typescript.text.reconciler.ValidationReconcilingStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.spelling.SpellingService;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The TypeScript editor: a text editor whose viewer knows the file's language service. It shows the
 * problems the service reports, offers the TypeScript quick assists (Ctrl+1) and hovers, closes
 * brackets as the Typing preferences say, shows the file's outline with code folding, renames
 * the symbol at the caret (File > Rename..., context menu), opens its definition (context menu, Ctrl+click),
 * finds its references (context menu, Search view), spell-checks the comments and offers the service's completions
 * (Ctrl+Space).
 */
public class TypeScriptEditor extends TextEditor {

    public static final String ID = "com.palantir.typescript.text.typeScriptEditor";

    private static final String RENAME_ACTION = "Rename";
    private static final String FIND_REFERENCES_ACTION = "FindReferences";
    private static final String OPEN_DEFINITION_ACTION = "OpenDefinition";

    private FileLanguageService languageService;
    private OutlinePage outlinePage;

    public TypeScriptEditor() {
        setSourceViewerConfiguration(new TextSourceViewerConfiguration(EditorsUI.getPreferenceStore()) {
            @Override
            public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer sourceViewer) {
                QuickAssistAssistant assistant = new QuickAssistAssistant();
                assistant.setQuickAssistProcessor(new TypeScriptQuickAssistProcessor());
                return assistant;
            }

            @Override
            public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
                // Ctrl+Space, and after the trigger characters of the TypeScript content-assist preferences
                IPreferenceStore store = TypeScriptPlugin.getDefault().getPreferenceStore();
                TypeScriptContentAssistProcessor processor = new TypeScriptContentAssistProcessor(TypeScriptEditor.this);
                ContentAssistant assistant = new ContentAssistant();
                assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
                assistant.setDocumentPartitioning("___ts_partitioning");
                assistant.addCompletionListener(processor);
                assistant.enableAutoActivation(store.getBoolean("contentAssist.autoActivationEnabled"));
                assistant.setAutoActivationDelay(store.getInt("contentAssist.autoActivationDelay"));
                assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
                return assistant;
            }

            @Override
            public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
                return new TextHover(TypeScriptEditor.this);
            }

            @Override
            public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
                // Ctrl+click on a name opens its definition, besides the registered detectors (URLs)
                IHyperlinkDetector[] registered = super.getHyperlinkDetectors(sourceViewer);
                List<IHyperlinkDetector> detectors = new ArrayList<IHyperlinkDetector>();
                if (registered != null) {
                    detectors.addAll(Arrays.asList(registered));
                }
                detectors.add(new TypeScriptHyperlinkDetector(TypeScriptEditor.this));
                return detectors.toArray(new IHyperlinkDetector[detectors.size()]);
            }

            @Override
            public IReconciler getReconciler(final ISourceViewer sourceViewer) {
                // spell-checks the comments, shows the problems the language service reports as annotations
                // (with their quick fixes), and keeps the outline and the folding up to date
                final class Strategy implements IReconcilingStrategy, IReconcilingStrategyExtension {
                    private ValidationReconcilingStrategy validation;
                    private OutlineViewReconcilingStrategy outline;
                    private final TypeScriptSpellingStrategy spelling = new TypeScriptSpellingStrategy(sourceViewer,
                            EditorsUI.getSpellingService());
                    private boolean partitioned;

                    @Override
                    public void setDocument(IDocument document) {
                        this.validation = null;
                        this.spelling.setDocument(document);
                        this.partitioned = document instanceof IDocumentExtension3 && ((IDocumentExtension3) document)
                                .getDocumentPartitioner("___ts_partitioning") != null;
                    }

                    @Override
                    public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
                        reconcile(subRegion);
                    }

                    @Override
                    public void reconcile(IRegion partition) {
                        // spell-checks the comments, as General > Editors > Text Editors > Spelling says
                        if (this.partitioned && EditorsUI.getPreferenceStore()
                                .getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED)) {
                            this.spelling.reconcile(partition);
                        }
                        FileLanguageService service = getLanguageService();
                        if (service == null || sourceViewer.getAnnotationModel() == null) {
                            return;
                        }
                        if (this.validation == null) {
                            this.validation = new ValidationReconcilingStrategy(sourceViewer.getDocument(),
                                    sourceViewer.getAnnotationModel());
                        }
                        this.validation.reconcile(service);
                        if (this.outline == null) {
                            this.outline = new OutlineViewReconcilingStrategy(TypeScriptEditor.this, sourceViewer);
                        }
                        this.outline.reconcile(service);
                    }

                    @Override
                    public void setProgressMonitor(IProgressMonitor monitor) {
                    }

                    @Override
                    public void initialReconcile() {
                        // the opened file is reconciled at once, not first after an edit
                        reconcile(new Region(0, sourceViewer.getDocument().getLength()));
                    }
                }
                return new MonoReconciler(new Strategy(), false);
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

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        // code folding: OutlineViewReconcilingStrategy keeps the projection annotations
        ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
        new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors()).install();
        viewer.doOperation(ProjectionViewer.TOGGLE);
    }

    @Override
    protected void createActions() {
        super.createActions();
        // File > Rename... and the editor's context menu
        RenameAction rename = new RenameAction(this);
        rename.setText("Rename...");
        rename.setActionDefinitionId(IWorkbenchCommandConstants.FILE_RENAME);
        setAction(RENAME_ACTION, rename);
        FindReferencesAction references = new FindReferencesAction(this);
        references.setText("Find References");
        setAction(FIND_REFERENCES_ACTION, references);
        OpenDefinitionAction definition = new OpenDefinitionAction(this);
        definition.setText("Open Definition");
        setAction(OPEN_DEFINITION_ACTION, definition);
    }

    @Override
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);
        addAction(menu, ITextEditorActionConstants.GROUP_EDIT, RENAME_ACTION);
        addAction(menu, ITextEditorActionConstants.GROUP_FIND, OPEN_DEFINITION_ACTION);
        addAction(menu, ITextEditorActionConstants.GROUP_FIND, FIND_REFERENCES_ACTION);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IContentOutlinePage.class) {
            synchronized (this) {
                if (this.outlinePage == null) {
                    this.outlinePage = new OutlinePage(this);
                }
            }
            return adapter.cast(this.outlinePage);
        }
        return super.getAdapter(adapter);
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
    protected void doSetInput(IEditorInput input) throws CoreException {
        super.doSetInput(input);
        synchronized (this) {
            if (this.languageService != null) {
                this.languageService.dispose();
                this.languageService = null;
            }
        }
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

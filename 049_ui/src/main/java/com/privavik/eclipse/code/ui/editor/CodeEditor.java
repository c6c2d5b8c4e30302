/*
 * Text editor whose document lives in an external engine: typing, caret moves and selections go
 * out to the service, and engine results come back through public methods such as applyChanges,
 * applySyntaxHighlighting, onFoldingChanged, updateMarkers, updateTaskMarkers and the highlight
 * callbacks. createSourceViewer builds the widget tree: a top stack holding the breadcrumb bar or
 * a transient message, then the top panels, then the source viewer with an optional preview column
 * beside it. createPartControl then opens the file with the service and registers the editor, and
 * dispose and doSetInput close it again. Readiness set by notifyEditorReady gates the batched
 * syntax-token requests, and the flag emitCursorAndSelectionChanges is cleared around programmatic
 * edits so they are not echoed back. Instance and configuration preferences drive the breadcrumb,
 * contextual actions, one-time tips and surveys.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.controls.ExpirationProviderService;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.ICodeSaveManager;
import com.privavik.eclipse.code.core.IPreviewEnabled;
import com.privavik.eclipse.code.core.coupon.OfferCouponService;
import com.privavik.eclipse.code.core.engine.ChangeHandlerManager;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.LineColumnPosition;
import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SignatureHelp;
import com.privavik.eclipse.code.core.engine.model.SuggestionResult;
import com.privavik.eclipse.code.core.languages.CoexistenceSettingsService;
import com.privavik.eclipse.code.core.languages.DetectedCoexistence;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor;
import com.privavik.eclipse.code.core.survey.SurveyActivityController;
import com.privavik.eclipse.code.core.survey.SurveyType;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.ExpirationCompositeContainer;
import com.privavik.eclipse.code.ui.LeavingSurveyResult;
import com.privavik.eclipse.code.ui.WatchProjectService;
import com.privavik.eclipse.code.ui.actions.CodeQuickFixAnnotationRulerAction;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.contentassist.ContentAssist;
import com.privavik.eclipse.code.ui.editor.actions.ContextualActionPanel;
import com.privavik.eclipse.code.ui.editor.actions.ControlPanelFactory;
import com.privavik.eclipse.code.ui.editor.actions.IContextualEditorAction;
import com.privavik.eclipse.code.ui.editor.actions.IPanelElement;
import com.privavik.eclipse.code.ui.editor.breadcrumb.IBreadcrumb;
import com.privavik.eclipse.code.ui.editor.panel.CoexistenceConfirmationPanel;
import com.privavik.eclipse.code.ui.editor.panel.IndentationWarningPanel;
import com.privavik.eclipse.code.ui.editor.panel.PackRecommendationPanel;
import com.privavik.eclipse.code.ui.editor.panel.SyntaxColorInfoPanel;
import com.privavik.eclipse.code.ui.editor.preview.IPreviewController;
import com.privavik.eclipse.code.ui.editor.survey.SurveyPanel;
import com.privavik.eclipse.code.ui.editor.tune.CoexistenceTunePanel;
import com.privavik.eclipse.code.ui.editor.tune.TunePanel;
import com.privavik.eclipse.code.ui.format.FormatConfigureHelper;
import com.privavik.eclipse.code.ui.outline.EditorSelectionListener;
import com.privavik.eclipse.code.ui.outline.IOutlineListener;
import com.privavik.eclipse.code.ui.outline.OutlinePage;
import com.privavik.eclipse.code.ui.outline.OutlineReconciler;
import com.privavik.eclipse.code.ui.outline.QuickOutline;
import com.privavik.eclipse.code.ui.outline.QuickOutlineInformationProvider;
import com.privavik.eclipse.code.ui.preferences.CodePreferencePages;
import com.privavik.eclipse.code.ui.preferences.ColorHelper;
import com.privavik.eclipse.code.ui.preferences.LivePreviewSettingsManager;
import com.privavik.eclipse.code.ui.problem.CodeMarkerUtil;
import com.privavik.eclipse.code.ui.problem.MarkersResolver;
import com.privavik.eclipse.code.ui.problem.ValidationService;
import com.privavik.eclipse.code.ui.survey.SurveyResult;
import com.privavik.eclipse.code.ui.survey.SurveyService;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.ui.themes.ThemeMappings;
import com.privavik.eclipse.code.ui.util.CodeFileService;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.intro.popups.service.ControlPopupTarget;
import com.privavik.eclipse.intro.popups.service.DownAndLeftPopupLayout;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.RangeSet;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeRangeMap;
import com.google.common.collect.TreeRangeSet;
import com.google.common.primitives.Ints;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

public class CodeEditor extends TextEditor implements VerifyKeyListener,
		IResourceChangeListener, IEclipsePreferences.IPreferenceChangeListener {

	/**
	 * Read once at class load through Boolean.getBoolean, so starting the JVM with this property
	 * set to true skips the time check in shouldRequestEditorUsageSurvey; the survey controller's
	 * canShowSurvey must still agree before requestSurvey runs.
	 */
	private static boolean ALWAYS_REQUEST_EDITOR_USAGE_SURVEY = Boolean.getBoolean("always.request.editor.usage.survey");
	/**
	 * Optional delay in milliseconds read through Long.getLong; when it is null,
	 * shouldRequestEditorUsageSurvey uses four hours (14,400,000 ms) before the usage survey
	 * becomes eligible.
	 */
	private static final Long OVERRIDE_EDITOR_USAGE_SURVEY_TIME = Long.getLong("override.editor.usage.survey.time");

	public static final String ACTIVE_TAB_BG_END = "org.eclipse.ui.workbench.ACTIVE_TAB_BG_END";
	
	/** preference key for enabling word wrap for different file extensions */
	public static final String PREF_WORD_WRAP_EXTENSIONS = "enable.word.wrap.extensions";
	/** preference key for the time after which the editor usage survey is displayed */
	public static final String PREF_DISPLAY_EDITOR_USAGE_SURVEY_AFTER = "survey.display.editor.usage.time";

	/**
	 * Both coupon keys are written to instance and configuration scope together in
	 * createPartControl, and only after a coupon has actually been returned and its popup shown.
	 */
	public static final String PREF_LICENSE_COUPON_OFFERED = "codemix.license.coupon.offered";
	public static final String PREF_CANDIDATE_INSTALL_COUPON = "candidate.for.install.coupon";
	
	private SyntaxHighlighter syntaxHighlighter;
	private IncomingEventsQueue eventsQueue;
	private ContentAssist contentAssist;
	private String languageId;
	private boolean dirtyNow = false;
	/**
	 * True only while selectAndReveal runs, which makes cursorAndSelectionChanged use the
	 * reporting variant of the service call for the selection it triggers.
	 */
	private boolean reportCursorAndSelectionChange;
	/**
	 * False until a selection has been exchanged with the service; until then doGetSelection
	 * answers an empty selection at offset 0 instead of reading the widget.
	 */
	private boolean engineSelectionInitialized;
	/**
	 * Line ranges whose coloring still has to be requested; every access is synchronized on this
	 * set, because it is changed both by applySyntaxHighlighting and by the completion callbacks
	 * of token requests.
	 */
	private RangeSet<Integer> invalidColoringLines = TreeRangeSet.create();
	/**
	 * Failure count per requested line range, raised in the exceptionally branch of
	 * processInvalidatedSyntaxTokenImmediately and cleared for a range when its request succeeds.
	 */
	private RangeMap<Integer, Integer> coloringLinesErrorCount = TreeRangeMap.create();
	/**
	 * Non-null while one token request is outstanding; processInvalidatedSyntaxTokenImmediately
	 * returns at once in that state, so requests run one at a time and each completion starts the
	 * next.
	 */
	private Range<Integer> requestedColoring = null;
	/**
	 * Cleared around programmatic changes (setCursorPosition, applyChanges, doSetInput,
	 * replace-all mode) so that cursorAndSelectionChanged does not send those caret moves back to
	 * the service.
	 */
	private boolean emitCursorAndSelectionChanges = true;
	private IGotoMarker goToMarkerAdapter;
	private IFindReplaceTarget findReplaceTargetAdapter;
	private DelayedDisposalComposite statusComposite;
	private HighlightPainter matchingBracketPainter;
	private HighlightPainter snippetPlaceholderPainter;
	private IndentGuidePainter indentGuidePainter;
	private WordHighligher wordHighligher;
	private OutlinePage outlinePage;
	private OutlineReconciler outlineReconciler;
	private CodeSourceViewerConfiguration configuration;
	private IInformationPresenter quickOutline;
	private ParametersHintControl parametersHint;
	private ExpirationCompositeContainer statusController;
	private TunePanel tunePanel;
	private CodePartMonitor focusListener;
	private boolean engineReady = false;
	/**
	 * Coordinates where a problem marker displaced a task marker; updateMarkers adds to it and
	 * updateTaskMarkers replaces it, so a task marker is not recreated on top of a problem marker
	 * at the same place.
	 */
	private Set<CollisionRegion> coincidingTaskMarkers = new HashSet<CodeEditor.CollisionRegion>();
	private ProjectionSupport projectionSupport;
	private ProjectionAnnotationModel annotationModel;
	private Composite fBreadcrumbComposite;
	private IBreadcrumb fBreadcrumb;
	private boolean fIsBreadcrumbVisible;
	private EditorSelectionListener selectionListener;
	private List<ICloseWithoutSaveListener> closeWithoutSaveListener = new ArrayList<ICloseWithoutSaveListener>(2);
	private IPreviewController previewController;
	private boolean isShowBreadcrumOn;
	private Point sideBySideSize;
	private boolean sideBySideValue;
	private Composite codeEditorParentComposite;
	private Composite actionsComposite;
	private IndentationWarningPanel indentationWarningPanel;
	private Composite topStackComposite;
	private SyntaxColorInfoPanel syntaxColorInfoPanel;
	private ControlPanel controlPanel;
	/**
	 * Set by the job from notifyEditorReady and cleared by notifyEditorNotReady; it gates token
	 * requests in applySyntaxHighlighting, the engine touch in CodePartMonitor.partActivated and
	 * willCloseResource.
	 */
	private boolean editorReady;
	/**
	 * Only the first notifyEditorReady schedules its job without delay; later ones wait 500 ms.
	 */
	private boolean firstReady = true;
	private EditorStatusBarHandler engineStatusHandler;
	private IEclipsePreferences instancePrefs;
	private IEclipsePreferences configPrefs;
	/**
	 * Time of the last edit or engine touch; CodePartMonitor compares it with the service's last
	 * save time to decide whether the engine must re-check this file on activation.
	 */
	long lastValidateAt = System.currentTimeMillis();
	private UIJob updateContextActionsJob;
	private Map<String, IContextualEditorAction> contextActions = new HashMap<String, IContextualEditorAction>();
	/**
	 * Reflective handle on AbstractTextEditor's private activation flag, shared by all instances
	 * and looked up on the first save; it stays null if the lookup fails, and performSave then
	 * saves without toggling it.
	 */
	private static Field fieldHandleActivation; 
	
	/**
	 * Static one-shot flag: the first editor that builds its part control while it is true clears
	 * it and requests the coupon, so later editors never ask.
	 */
	public static boolean OFFER_COUPON; 
	
	private CoexistenceConfirmationPanel coexConfirmationPanel;

	private ReloadEnginePanel reloadEnginePanel;
	
	/**
	 * Registers for PRE_DELETE resource events (handled in resourceChanged) and for changes in the
	 * plugin's instance preferences; dispose removes both. The breadcrumb starts shown unless its
	 * preference is false.
	 */
	public CodeEditor() {
		setDocumentProvider(new CodeDocumentProvider());
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.PRE_DELETE);

		instancePrefs = InstanceScope.INSTANCE
			.getNode("com.privavik.eclipse.code.ui");
		configPrefs = ConfigurationScope.INSTANCE
			.getNode("com.privavik.eclipse.code.ui");
		instancePrefs.addPreferenceChangeListener(this);
		isShowBreadcrumOn = instancePrefs.getBoolean("codemix.show.breadcrum", true);
	}
	
	/**
	 * Besides passing the mode to a CodeDocument, cursor reporting is switched off for the whole
	 * replace-all and back on when it ends.
	 */
	public void setReplaceAllMode( boolean replaceAll ) {
		IDocument openedDocument = getOpenedDocument();
		emitCursorAndSelectionChanges = !replaceAll;
		if( openedDocument != null && openedDocument instanceof CodeDocument ) {
			((CodeDocument) openedDocument).setReplaceAllMode(replaceAll);
		}
	}

	public IDocument getOpenedDocument() {
		if( getDocumentProvider() == null )
			return null;
		return getDocumentProvider().getDocument(getEditorInput());
	}

	public IncomingEventsQueue getEventsQueue() {
		return eventsQueue;
	}

	public void onFoldingCollapseChanged(int[][] collapsed) {
		// nothing to do on collapse state changes
	}

	/**
	 * Only indexes 2 and 3 of each folding entry are read, as start and end line; for example {a,
	 * b, 5, 12} becomes the half-open range [5, 12), which updateCodeFolding turns into a
	 * projection position.
	 */
	public void onFoldingChanged(int[][] foldings) {
		updateCodeFolding(Lists.transform(Arrays.asList(foldings),
				(int[] region) -> {
					int startLineNumber = region[2];
					int endLineNumber = region[3];
					return Range.closedOpen(startLineNumber, endLineNumber);
				}));
	}

	@Override
	public void createPartControl(Composite parent) {
		codeEditorParentComposite = parent;
		
		// The base part control is built inside the status-bar handler's contents rather than
		// directly in parent, so the handler wraps the whole editor area.
		engineStatusHandler = new EditorStatusBarHandler(this, parent);
		
		super.createPartControl(engineStatusHandler.getContents());
		// Projection support is installed and switched on right after the viewer exists, so
		// annotationModel is set before updateCodeFolding can be called.
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		projectionSupport = new ProjectionSupport(viewer,
			getAnnotationAccess(), getSharedColors());
		projectionSupport.install();
		viewer.doOperation(ProjectionViewer.TOGGLE);
		annotationModel = viewer.getProjectionAnnotationModel();
		
		if( getStyledText() != null )
			engineStatusHandler.setBackground(getStyledText().getBackground());

		// Read-only inputs are opened with the service by URI; every other input is opened by
		// local file, and the early returns below skip registerEditor, the caret listeners and the
		// breadcrumb for that editor.
		if (getEditorInput() instanceof ReadOnlyEditorInput) {
			URI uri = ((IURIEditorInput) getEditorInput()).getURI();
			CodeService.getService().openURI(uri, null);
		} else {
			IFile file = getAdapter(IFile.class);
			// A workspace file in a closed project cannot be opened, so the editor closes itself
			// on a later UI cycle instead of during part creation.
			if( file != null && !file.getProject().isOpen() ) {
				Display.getDefault().asyncExec(() -> close(false));
				return;
			}
			// A workspace file with no local location is first synced to a local copy; the change
			// handler and the open request are attached to that copy once it exists.
			if (file != null && file.getLocation() == null) {
				CodeFileService.getInstance()
						.getOrSyncFileFor(file, true)
						.thenAccept(
								(File localFile) -> {
									ChangeHandlerManager.addHandler(
											localFile, eventsQueue);
									CodeService.getService().openFile(
											localFile, null);
								});
			} else {
				File newFile = getAdapter(File.class);
				// With no readable local file the editor stays without an engine session.
				if (newFile == null || !newFile.exists()) {
					return;
				}
				ChangeHandlerManager.addHandler(newFile, eventsQueue);
				if (file != null) {
					if (file.getProject() != null) {
						WatchProjectService.watchProject(file.getProject());
					}

					try {
						// Marker ranges are captured before the non-task markers are deleted, so
						// GotoMarkerAdapter can still jump to the marker the editor was opened
						// for.
						goToMarkerAdapter = new GotoMarkerAdapter(
								CodeMarkerUtil.getAllMarkerRanges(file,
										getOpenedDocument()));
						CodeMarkerUtil.deleteNonTaskMarkers(file);
					} catch (CoreException e) {
						CodeUI.getDefault().log(e);
					}
					// The project is registered with the service before the file is opened, and
					// the workspace charset is passed when it can be read.
					CodeService.getService()
							.registerProject(file.getProject())
							.thenAccept(
									(ignored) -> CodeService
											.getService()
											.openFile(
													newFile,
													getCharset(file).orElse(null)));
				} else {
					CodeService.getService().openFile(newFile, null);
				}
			}
		}
		CodeService.getService().registerEditor(getOpenedDocument(), this);
		CodeMetricsProvider.recordUsageDay();
		StyledText styledText = getSourceViewer().getTextWidget();
		// Caret moves and widget selection events both end in cursorAndSelectionChanged, which
		// itself drops them while emitCursorAndSelectionChanges is false; the debug text is built
		// only if debugging is on, through the supplier.
		styledText.addCaretListener(new CaretListener() {

			@Override
			public void caretMoved(CaretEvent event) {
				CodeUI.debug(() -> {
					int caretOffset = styledText.getCaretOffset();
					LineColumnPosition start = CodeDocumentUtil.fromOffset(
							getOpenedDocument(), caretOffset);
					return "CARET: " + caretOffset + " (" + start + ") : ["
							+ Joiner.on(",").join(
									Ints.asList(styledText.getSelectionRanges()))
							+ "]";
				});
				cursorAndSelectionChanged();
			}
		});
		styledText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				CodeUI.debug("SELECTION: "
						+ styledText.getCaretOffset()
						+ " : ["
						+ Joiner.on(",").join(
								Ints.asList(styledText.getSelectionRanges()))
						+ "]");
				cursorAndSelectionChanged();
			}
		});
		fBreadcrumb = createBreadcrumb();
		fIsBreadcrumbVisible = isBreadcrumbShown();
		showBreadcrumb();
		
		
		// These run on a later UI cycle, after createPartControl has returned and the panels
		// created in createSourceViewer are in place.
		Display.getCurrent().asyncExec(() -> displayTunePanelIfNeeded());
		Display.getCurrent().asyncExec(() -> displaySyntaxColorInfoIfNeeded());
		handleEditorTrackingIfNeeded();

		if( (ALWAYS_REQUEST_EDITOR_USAGE_SURVEY || shouldRequestEditorUsageSurvey()) && SurveyActivityController.getInstance().canShowSurvey(SurveyType.EDITOR_USAGE) ) {
			requestSurvey();
		}
		
		// A single monitor serves as the page's part listener and as focus listener on the text
		// widget, so panel visibility follows both activation and keyboard focus.
		focusListener = new CodePartMonitor();
		getSite().getPage().addPartListener(focusListener);
		getStyledText().addFocusListener(focusListener);
		
		// The static flag is cleared before the asynchronous request so only this editor asks;
		// preferences change only when a coupon arrives, and then in both scopes with a flush.
		if (OFFER_COUPON) {
			OFFER_COUPON = false;
			OfferCouponService.getInstance().getCoupon("newInstall").thenAccept(coupon-> {
				if (coupon != null) {
					Display.getDefault().asyncExec(()-> {
						PopupService.getInstance().showPopup("offer.license.coupon", "codemix.statusbar", true);
						
						instancePrefs.putBoolean(PREF_LICENSE_COUPON_OFFERED, true);
						configPrefs.putBoolean(PREF_LICENSE_COUPON_OFFERED, true);
						instancePrefs.putBoolean(PREF_CANDIDATE_INSTALL_COUPON, false);
						configPrefs.putBoolean(PREF_CANDIDATE_INSTALL_COUPON, false);
						try {
							instancePrefs.flush();
							configPrefs.flush();
						} catch (BackingStoreException e) {
						}
					});
				}
			});
		}
	}
	
	/**
	 * Hides the reload panel at once, then a background system job marks the editor ready, informs
	 * the status handler and drains pending token requests; the first call schedules it with no
	 * delay, later calls after 500 ms.
	 */
	void notifyEditorReady(){
		if (reloadEnginePanel != null) {
			reloadEnginePanel.hide();
		}
		Job job = new Job("Connect Editor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				editorReady = true;

				if (engineStatusHandler != null)
					engineStatusHandler.editorReadyChanged();
				processInvalidatedSyntaxTokenImmediately();

				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(firstReady ? 0 : 500);
		firstReady = false;
	}
	
	/**
	 * Informs the status handler before clearing the flag.
	 */
	void notifyEditorNotReady(){
		if(engineStatusHandler!=null)
			engineStatusHandler.editorReadyChanged();
		editorReady = false;
	}
	
	boolean isEditorReady() {
		return editorReady;
	}

	/**
	 * Returns true only once a stored deadline has passed. The first call without a deadline
	 * stores now plus the delay and returns false: an editor opened at time T with the default
	 * delay makes the survey eligible after T + 14,400,000 ms. The enabling key is read from
	 * instance scope with the configuration value, default true, as fallback.
	 */
	private boolean shouldRequestEditorUsageSurvey() {
		if( !SurveyActivityController.getInstance().isShowSurveyEnabled() )
			return false;
		
		IEclipsePreferences instancePrefs = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui");
		IEclipsePreferences confPrefs =
				ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");

		if( ! instancePrefs.getBoolean("request.editor.usage.survey", confPrefs.getBoolean("request.editor.usage.survey", true))) {
			return false;
		}
		
		long displaySurveyAfter = instancePrefs.getLong(PREF_DISPLAY_EDITOR_USAGE_SURVEY_AFTER, -1);
		if( displaySurveyAfter == -1 ) {
			final long additionalTime;
			if( OVERRIDE_EDITOR_USAGE_SURVEY_TIME != null ) {
				additionalTime = OVERRIDE_EDITOR_USAGE_SURVEY_TIME;
			} else {
				additionalTime = TimeUnit.MILLISECONDS.convert(4, TimeUnit.HOURS);
			}
			instancePrefs.putLong(PREF_DISPLAY_EDITOR_USAGE_SURVEY_AFTER, System.currentTimeMillis() + additionalTime);
			try {
				instancePrefs.flush();
			} catch (BackingStoreException e) {
			}
		} else {
			if( System.currentTimeMillis() > displaySurveyAfter )
				return true;
		}
		
		return false;
	}

	/**
	 * Waits until the service is ready, records that the survey was offered, and shows the popup
	 * on the UI thread.
	 */
	private void requestSurvey() {
		CodeService.getService().runWhenReady(()-> {
			SurveyActivityController.getInstance().markSurveyOffered();
			Display.getDefault().asyncExec(() -> {
				PopupService.getInstance().showPopup("codemix.survey", "codemix.statusbar", true);
			});
		});
	}

	/**
	 * One-shot: the preference is cleared in both scopes before the panel is shown, so the info
	 * appears in only the first editor that sees it.
	 */
	private void displaySyntaxColorInfoIfNeeded() {
		IEclipsePreferences instancePrefs = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui");
		IEclipsePreferences confPrefs =
				ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		if( instancePrefs.getBoolean("displaySyntaxColorInfo", false) ) {
			instancePrefs.putBoolean("displaySyntaxColorInfo", false);
			confPrefs.putBoolean("displaySyntaxColorInfo", false);
			try {
				instancePrefs.flush();
				confPrefs.flush();
			} catch(Exception e ) {}
			syntaxColorInfoPanel.show();
		}
	}

	/**
	 * A stored start timestamp makes the first editor report the elapsed time for a workspace file
	 * with an extension; the key is removed even when no file qualifies, so it is reported at most
	 * once. The second key schedules an anomaly report one hour (3,600,000 ms) later.
	 */
	private void handleEditorTrackingIfNeeded() {
		IEclipsePreferences instancePrefs = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui");
		boolean flush  =false;
		long trackFirstOpen = instancePrefs.getLong("reportFirstEditorOpened", 0);
		if( trackFirstOpen > 0 ) {
			long timeSinceStart = System.currentTimeMillis() - trackFirstOpen;
			IFile file = getAdapter(IFile.class);
			if( file != null && file.getProject() != null && file.getFileExtension() != null )
				CodeEditorFirstUse.track(timeSinceStart, file.getProject(), file.getFileExtension());
			instancePrefs.remove("reportFirstEditorOpened");
			flush = true;
		}
		if( instancePrefs.getBoolean("reportMetricsAfterFirstEditor", false) ) {
			instancePrefs.putBoolean("reportMetricsAfterFirstEditor", false);
			flush = true;
			Job job = new Job("Verify 1 hour performance" ) {
				@SuppressWarnings("restriction")
				protected IStatus run( IProgressMonitor monitor ) {
					PerformanceMonitor.getInstance().reportAnomolies("posteditor");
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule(1000*60*60);
		}
		
		if( flush ) {
			try {
				instancePrefs.flush();
			} catch(Exception e ) {}
		}
	}

	public final ISourceViewer getViewer() {
		return getSourceViewer();
	}
	
	/**
	 * Calls AbstractTextEditor's private setActionActivation through reflection; if the method
	 * cannot be found the lookup failure is logged and Assert.isNotNull then throws, so a missing
	 * method fails loudly.
	 */
	protected void setActionsActivated(boolean state) {
		Method method = null;
		try {
			method = AbstractTextEditor.class.getDeclaredMethod("setActionActivation", boolean.class);
		} catch (Exception ex) {
			CodeUI.getDefault().log(ex);
		}
		
		Assert.isNotNull(method);
		method.setAccessible(true);

		try {
			method.invoke(this, state);
		} catch (Exception ex) {
			CodeUI.getDefault().log(ex);
		}
	}

	/**
	 * Return the projection annotation model used to manage folding regions.
	 *
	 * @return the current projection annotation model
	 */
	public ProjectionAnnotationModel getProjectionAnnotationModel() {
		return annotationModel;
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {
		// These base fields are set here because the viewer below is built directly with
		// getOverviewRuler(); the events queue is created first, as the configuration, typing
		// handler and change handlers all share it.
		fAnnotationAccess = getAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());
		eventsQueue = new IncomingEventsQueue(this);
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Two-column grid: first the top stack spanning both columns, then the top panels, then
		// the editor cell, which takes one column when a preview sits beside it and both
		// otherwise.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		
		topStackComposite = new Composite(composite, SWT.NONE);
		StackLayout stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;
		topStackComposite.setLayout(stackLayout);
		
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		layoutData.grabExcessHorizontalSpace = true;
		topStackComposite.setLayoutData(layoutData);
		// The top stack starts excluded from layout; updateContextPreviewBar, refreshActions and
		// showTopEditorContent clear the flag when something should appear.
		layoutData.exclude = true;
		
		fBreadcrumbComposite = new Composite(topStackComposite, SWT.NONE);
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			fBreadcrumbComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		} else {
			if (PlatformUIUtil.isDevStyleInUse()) {
				fBreadcrumbComposite.setData("skip.css.background", "true");
			}
			fBreadcrumbComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		fBreadcrumbComposite.setLayout(layout);
		
		// The breadcrumb bar is the default top control; transient messages cover it and hand it
		// back when they are disposed.
		stackLayout.topControl = fBreadcrumbComposite;
		
		createTopPanels(composite);
		
		Composite editorComposite = new Composite(composite, SWT.NONE);
		GridData editorGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		editorComposite.setLayoutData(editorGridData);
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		fillLayout.spacing = 0;
		editorComposite.setLayout(fillLayout);
		
		// A preview column is wanted for workspace files the live-preview settings allow, or for
		// external files whose URI ends in .htm, .html or .md; if the preview class cannot be
		// loaded the editor cell spans both columns.
		boolean createPreviewController = false;
		IFile file = getAdapter(IFile.class);
		if( file != null && LivePreviewSettingsManager.getInstance().shouldShowLivePreviewPanel(file)) {
			createPreviewController = true;
		}
		if( !createPreviewController && file == null && getEditorInput() instanceof FileStoreEditorInput ) {
			URI uri = ((FileStoreEditorInput) getEditorInput()).getURI();
			if( uri != null && LivePreviewSettingsManager.getInstance().shouldShowLivePreviewPanel(uri)) {
				String lc = uri.toString().toLowerCase();
				createPreviewController = lc.endsWith(".htm") || lc.endsWith(".html") || lc.endsWith(".md");
			}
		}
		if(createPreviewController){
			createPreviewController();
			if( previewController != null ) {
				previewController.init(this, editorGridData);
				previewController.createContainer(composite);
				if( isSideBySide() ) {
					previewController.layoutPreview();
				}
			} else {
				editorGridData.horizontalSpan = 2;
			}
		} else {
			editorGridData.horizontalSpan = 2;
		}
		
		CodeSourceViewer viewer = new CodeSourceViewer(editorComposite, ruler,
				getOverviewRuler(), isOverviewRulerVisible(), styles, this);
		syntaxHighlighter = new SyntaxHighlighter(viewer);

		outlineReconciler = new OutlineReconciler(this, viewer);

		selectionListener = new EditorSelectionListener(this, viewer);
		viewer.addPostSelectionChangedListener(selectionListener);
		if (previewController != null) {
			ISelectionChangedListener previewSelectionListener = previewController.getSelectionListener();
			if (previewSelectionListener != null)
				viewer.addPostSelectionChangedListener(previewSelectionListener);
		}

		// The outline reconciler feeds both the breadcrumb selection listener and, once created,
		// the outline page.
		outlineReconciler.addListener(new IOutlineListener() {

			@Override
			public void refreshEnded(OutlineItem[] items) {
				updateInput(items);
			}

			@Override
			public void initializationStarted() {
			}

			@Override
			public void initalizationEnded(OutlineItem[] items) {
				updateInput(items);
			}

			// Each outline update refreshes the root items; when the breadcrumb is shown it is
			// re-selected later on the UI thread with the current selection and relaid, and
			// skipped if its composite was disposed in the meantime.
			private void updateInput(OutlineItem[] items) {
				CodeEditor.this.fIsBreadcrumbVisible = CodeEditor.this.isBreadcrumbShown();
				CodeEditor.this.selectionListener.setRootItems(items);
				if (!CodeEditor.this.fIsBreadcrumbVisible)
					return;

				Display.getDefault().asyncExec(() -> {
					if (CodeEditor.this.fBreadcrumbComposite == null
							|| CodeEditor.this.fBreadcrumbComposite.isDisposed())
						return;
					SelectionChangedEvent event = new SelectionChangedEvent(
							new SimpleSelectionProvider(), doGetSelection());
					CodeEditor.this.selectionListener.selectionChanged(event);
					CodeEditor.this.fBreadcrumbComposite.layout(true, true);
				});
			}

		});

		configuration = new CodeSourceViewerConfiguration(eventsQueue,
				syntaxHighlighter, getPreferenceStore());
		setSourceViewerConfiguration(configuration);
		
		contentAssist = new ContentAssist();

		// Typed text goes through TypingHandler into the document's own edit operations, and this
		// editor's verifyKey handles the key shortcuts.
		viewer.getTextWidget().addVerifyListener(new TypingHandler());
		viewer.getTextWidget().setTabs(configuration.getTabWidth(viewer));
		((ITextViewerExtension) viewer).appendVerifyKeyListener(this);
		// Decoration support is set up only for workspace file inputs.
		if( getEditorInput() instanceof IFileEditorInput ) {
			getSourceViewerDecorationSupport(viewer);
		}

		return viewer;
	}

	/**
	 * Panels are created as children of the editor grid between the top stack and the editor cell,
	 * in this order; the pack and coexistence panels exist only for workspace files.
	 */
	private void createTopPanels(Composite parent) {
		if( SurveyActivityController.getInstance().isShowSurveyEnabled() ) {
			new SurveyPanel(parent);
		}
		reloadEnginePanel = new ReloadEnginePanel(parent,this);
		indentationWarningPanel = new IndentationWarningPanel(parent,
				getAdapter(IFile.class));
		syntaxColorInfoPanel = new SyntaxColorInfoPanel(parent);

		IFile file = getAdapter(IFile.class);
		
		if( file != null ) {
			new PackRecommendationPanel(parent, file);
			new CoexistenceConfirmationPanel(parent, file, this);
		}
		
	}
	
	/**
	 * The returned future completes with the option chosen on the message; TopEditorMessageContent
	 * receives the future and the timeout.
	 */
	public CompletableFuture<String> showTopEditorMessage( String message, int timeoutMs, String... options ) {
		CompletableFuture<String> future = new CompletableFuture<String>();
		final TopEditorMessageContent messageContent = new TopEditorMessageContent(message, options, future, timeoutMs);
		showTopEditorContent(messageContent);
		return future;
	}

	/**
	 * Puts the content on top of the stack and makes the stack visible. A system UI job fires
	 * after the content's timeout and disposes it unless the mouse pointer is inside its bounds,
	 * in which case it checks again every 250 ms. Disposal by any route cancels the job and gives
	 * the top back to the breadcrumb if this content still held it.
	 */
	public synchronized void showTopEditorContent( AbstractTopEditorContent content ) {
		content.createControl(topStackComposite);

		// make sure this content will display on top
		StackLayout layout = (StackLayout) topStackComposite.getLayout();
		layout.topControl = content.getControl();
		
		// An excluded stack needs its parent relaid to get space again; otherwise relaying the
		// stack alone is enough.
		if( ((GridData) topStackComposite.getLayoutData()).exclude ) {
			((GridData) topStackComposite.getLayoutData()).exclude = false;
			topStackComposite.setVisible(true);
			topStackComposite.getParent().layout(true, true);
		} else {
			topStackComposite.layout(true, true);
		}
		
		// create dispose job and dispose listener across the content
		final UIJob disposeJob = new UIJob("Dispose content" ) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if( ! content.getControl().isDisposed()) {
					Point start = content.getControl().toDisplay(0, 0);
					Point size = content.getControl().getSize();
					Point mouse = Display.getCurrent().getCursorLocation();
					if( new Rectangle(start.x, start.y, size.x, size.y).contains(mouse)) {
						schedule(250);
					} else {
						content.dispose();
					}
				}
				return Status.OK_STATUS;
			}
		};
		disposeJob.setSystem(true);
		disposeJob.schedule(content.getTimeOut());
		content.getControl().addDisposeListener(e-> {
			disposeJob.cancel();
			if(layout.topControl == content.getControl()) {
				layout.topControl = fBreadcrumbComposite;
				topStackComposite.layout(true, true);
			}
		});
	}
	
	public void showFormatterInfoPanel() {
		File file = getAdapter(File.class);
		IFile resource = getAdapter(IFile.class);
		// Asks the engine for the formatters of the local file; with none, nothing is shown.
		EngineService.getEngine().getFormattersForFile(file).thenAccept(dataList -> {
			if(dataList != null && !dataList.isEmpty()) {
				EngineFormatterData data = FormatConfigureHelper.getCurrentFormatter(dataList);
				
				try {
					// Extra setting keys come from a bundled JSON object mapping extension ids to
					// arrays of keys, appended to the formatter with that id; ids without a
					// matching formatter are skipped and a read failure is only logged.
					File injectExtensionSettingsFile = CodeUI
							.getResource("resources/formatter-extensions-settings.json");
					JsonObject injectObject = JsonUtil.readJsonFromFile(injectExtensionSettingsFile );
					for( Map.Entry<String, JsonElement> nextEntry : injectObject.entrySet() ) {
						EngineFormatterData foundData = dataList.stream().filter(next -> next.getExtensionId().equals(nextEntry.getKey())).findFirst().orElse(null);
						if( foundData != null ) {
							JsonArray settingsArray = nextEntry.getValue().getAsJsonArray();
							for( int i = 0; i < settingsArray.size(); i++ ) {
								foundData.getExtensionSettingKeys().add(settingsArray.get(i).getAsString());
							}
						}
					}
				} catch( Exception e ) {
					CodeUI.getDefault().log(e);
				}
				EngineFormatterData formatData = data;
				Display.getDefault().asyncExec( () -> {
					// The message names the current formatter and stays five seconds; choosing
					// Configure opens the configuration with the file, the resource and all
					// formatters.
					final CompletableFuture<String> future1 = showTopEditorMessage("Formatting with \"" + formatData.getExtensionDisplayName() + "\"...", 5000, "Configure");
					future1.thenAccept(selectedOption-> {
						if( "Configure".equals(selectedOption)) {
							FormatConfigureHelper.configureFormat(this, file, resource, dataList);
						}
					});
				});
			}
		});
	}

	/**
	 * Loads the preview controller by class name from an optional bundle; when the bundle is
	 * absent or loading fails, previewController stays null and the editor uses its full width.
	 */
	private void createPreviewController() {
		try {
			Bundle b = Platform.getBundle("com.privavik.eclipse.code.server.ui");
			if( b != null ) {
				@SuppressWarnings("unchecked")
				Class<IPreviewController> c = (Class<IPreviewController>) b.loadClass("com.privavik.eclipse.server.ui.editor.preview.PreviewController");
				previewController = c.newInstance();
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
	}

	/**
	 * Copies the style and maps the half-open model range to widget offsets; for example model
	 * [10, 25) becomes a region at offset 10 with length 15 before mapping.
	 */
	private StyleRange makeRange(CodeSourceViewer viewer,
			StyleRange styleRange, Range<Integer> subrange) {
		StyleRange styleRange2 = (StyleRange) styleRange.clone();
		IRegion mr = viewer.modelRange2WidgetRange(new Region(
				subrange.lowerEndpoint(), subrange.upperEndpoint()
						- subrange.lowerEndpoint()));
		styleRange2.start = mr.getOffset();
		styleRange2.length = mr.getLength();
		return styleRange2;
	}

	protected void initializeKeyBindingScopes() {
		setKeyBindingScopes(new String[] {
				"com.privavik.eclipse.code.codeMixEditorScope",
				"org.eclipse.ui.textEditorScope" });
	}

	public void doRevertToSaved() {
		CodeService.getService().revertFile(this);
	}

	/**
	 * Empty on purpose, so the base editor installs no text drag-and-drop.
	 */
	@Override
	protected void installTextDragAndDrop(ISourceViewer viewer) {
	}

	@Override
	protected void createActions() {
		super.createActions();

		// Shift left and right go through the events queue so indentation is applied in order with
		// pending typing.
		setAction("ShiftLeft", new Action("Shift Left") {
			public void run() {
				eventsQueue
						.executeInOrder(
								"com.privavik.eclipse.code.ui.editor.CodeEditor.createActions.SHIFT_LEFT",
								() -> {
									((CodeDocument) getOpenedDocument())
											.outdent();
								});
			}
		});
		setAction("ShiftRight", new Action("Shift Right") {
			public void run() {
				eventsQueue
						.executeInOrder(
								"com.privavik.eclipse.code.ui.editor.CodeEditor.createActions.SHIFT_RIGHT",
								() -> {
									((CodeDocument) getOpenedDocument())
											.indent();
								});
			}
		});

		// Registered contributors add their actions here and are asked to dispose them in dispose.
		for (ICodeEditorContributor actionsContributor : CodeEditorContributorRegistry
				.getContributors()) {
			actionsContributor.createActions(this);
		}

		IVerticalRulerInfo verticalRulerInfo = getAdapter(IVerticalRulerInfo.class);
		// Ruler clicks open quick fixes for the annotation under the pointer.
		setAction(
				"RulerClick",
				new CodeQuickFixAnnotationRulerAction(this, verticalRulerInfo));
	}

	/**
	 * Registered for PRE_DELETE only: when the project of this editor's workspace file is about to
	 * be deleted, the file is closed with the service, waiting at most 2 seconds; timeouts and
	 * failures are ignored.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		IFile file = getAdapter(IFile.class);
		if (file != null && event.getResource() instanceof IProject) {
			if (event.getResource().equals(file.getProject())) {
				try {
					closeFile(getAdapter(File.class)).get(2000,
							TimeUnit.MILLISECONDS);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * For a file already deleted from disk, the engine close and other cleanup are skipped and
	 * only listener removal and the base dispose run.
	 */
	public void dispose() {
		// For a local file that no longer exists, only listener removal and the base dispose run.
		if (focusListener != null)
			getSite().getPage().removePartListener(focusListener);
		File closedFile = getAdapter(File.class);
		if( closedFile != null && ! closedFile.exists() )
		{
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
			InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui")
					.removePreferenceChangeListener(this);
			super.dispose();
			return;
		}

		IFile workspaceFile = getAdapter(IFile.class);
		// Read-only inputs are closed by URI, other non-workspace inputs by file; workspace files
		// without a local location are not closed here.
		if (workspaceFile == null) {
			if (getEditorInput() instanceof ReadOnlyEditorInput ) {
				URI uri = ((IURIEditorInput) getEditorInput()).getURI();
				closeFile(uri);
			} else {
				closeFile(closedFile);
			}
		} else if (workspaceFile.getLocation() != null) {
			closeFile(closedFile);
		}
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui")
				.removePreferenceChangeListener(this);
		
		ITextViewerExtension sourceViewer = (ITextViewerExtension) getSourceViewer();
		if (sourceViewer != null) {
			sourceViewer.removeVerifyKeyListener(this);
		}
		syntaxHighlighter.dispose();
		for (ICodeEditorContributor actionsContributor : CodeEditorContributorRegistry
				.getContributors()) {
			actionsContributor.dispose(this);
		}
		// Non-task markers are removed unless validation is still enabled for the file.
		cleanupMarkersIfNeeded(workspaceFile);
		
		if (sourceViewer != null && !sourceViewer.getControl().isDisposed())
			((TextViewer) getSourceViewer()).removePostSelectionChangedListener(selectionListener);
		
		// The outline page is disposed here and unhooked from the selection listener so it does
		// not outlive the editor.
		if (outlinePage != null && !outlinePage.getControl().isDisposed()) {
			outlinePage.dispose();
			selectionListener.setOutlinePage(null);
			outlinePage = null;
		}
		if( outlineReconciler != null ) {
			outlineReconciler.uninstall();
		}
		super.dispose();
	}

	/**
	 * Nothing happens for missing files or when validation stays enabled for the file; otherwise
	 * its non-task markers are deleted.
	 */
	protected void cleanupMarkersIfNeeded(IFile workspaceFile) {
		if (workspaceFile == null || ! workspaceFile.exists())
			return;
		IProject project = workspaceFile.getProject();
		if (ValidationService.getService().isEnabled(project, workspaceFile, false))
			return;
		try {
			CodeMarkerUtil.deleteNonTaskMarkers(workspaceFile);
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
	}
	
	/**
	 * Saves through the engine instead of the provider's normal save; editorSaved follows only a
	 * successful call. The private activation flag is turned off for the save and restored in
	 * finally, where provider.changed also runs so the aboutToChange/changed pair is closed. A
	 * CoreException with CANCEL severity is dropped; others go to handleExceptionOnSave.
	 */
	protected void performSave(boolean overwrite,IProgressMonitor progressMonitor) {
	
		IDocumentProvider provider = getDocumentProvider();
		if (provider == null)
			return;
		
		if( fieldHandleActivation == null ) {
			try {
				fieldHandleActivation = AbstractTextEditor.class.getDeclaredField("fHandleActivation");
				fieldHandleActivation.setAccessible(true);
			} catch( Exception e2 ) {
				CodeCore.debug("Did not find fHandleActivation on AbstractTextEditor as used by performSave: " + e2);
			}
		}

		// suspend activation handling while saving
		if (fieldHandleActivation != null) {
			try {
				fieldHandleActivation.set(this, false);
			} catch (Exception e) {
			}
		}
		
		try {
			try {
				provider.aboutToChange(getEditorInput());
				IEditorInput input = getEditorInput();
				((CodeDocumentProvider) provider).delegateSaveToEngine(input, getDocumentProvider().getDocument(input));
				editorSaved();
			} catch (CoreException x) {
				IStatus status= x.getStatus();
				if (status == null || status.getSeverity() != IStatus.CANCEL)
					handleExceptionOnSave(x, progressMonitor);
			}
		} finally {
			provider.changed(getEditorInput());
			// restore activation handling
			if (fieldHandleActivation != null) {
				try {
					fieldHandleActivation.set(this, true);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * For a replacement input the old file is closed and its markers cleaned, the dirty flag is
	 * reset with a PROP_DIRTY event, and cursor reporting is paused while the base class swaps the
	 * input. The new file is then opened as in createPartControl and the editor registered again.
	 * The very first input only goes through the base class; createPartControl opens it.
	 */
	protected void doSetInput(IEditorInput input) throws CoreException {
		IEditorInput oldInput = getEditorInput();
		if (oldInput != null) {
			if (getEditorInput() instanceof ReadOnlyEditorInput ) {
				URI uri = ((IURIEditorInput) getEditorInput()).getURI();
				closeFile(uri);
			} else {
				File oldFile = getAdapter(File.class);
				closeFile(oldFile);
				cleanupMarkersIfNeeded(getAdapter(IFile.class));
				coincidingTaskMarkers.clear();
			}
			if (dirtyNow != false) {
				dirtyNow = false;
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
			emitCursorAndSelectionChanges = false;
			super.doSetInput(input);
			emitCursorAndSelectionChanges = true;
			if (getEditorInput() instanceof ReadOnlyEditorInput ) {
				URI uri = ((IURIEditorInput) getEditorInput()).getURI();
				CodeService.getService().openURI(uri, null);
			} else {
				File newFile = getAdapter(File.class);
				ChangeHandlerManager.addHandler(newFile, eventsQueue);
				IFile workspaceFile = getAdapter(IFile.class);
				if (workspaceFile != null) {
					try {
						goToMarkerAdapter = new GotoMarkerAdapter(
								CodeMarkerUtil.getAllMarkerRanges(
										workspaceFile, getOpenedDocument()));
						CodeMarkerUtil.deleteNonTaskMarkers(workspaceFile);
					} catch (CoreException e) {
						CodeUI.getDefault().log(e);
					}
				}
				IFile newWorkspaceFile = getAdapter(IFile.class);
				if (newWorkspaceFile != null) {
					CodeService
							.getService()
							.registerProject(newWorkspaceFile.getProject())
							.thenAccept(
									ignored -> CodeService
											.getService()
											.openFile(
													newFile,
													getCharset(
															newWorkspaceFile)
															.orElse(null)));
				} else {
					CodeService
							.getService()
							.openFile(newFile, getCharset(workspaceFile).orElse(null));
				}
			}
			CodeService.getService().registerEditor(getOpenedDocument(), this);
		} else {
			super.doSetInput(input);
		}
	}
	
	/**
	 * The status composite stays as long as its current provider wants to show even when the
	 * status is OK; otherwise the first OK status removes it through actualDispose, since its
	 * ordinary dispose does nothing.
	 */
	protected boolean isErrorStatus(IStatus status) {
		if ((statusComposite != null) && !statusComposite.isDisposed() && statusController.getCurrentProvider().isShowEvenIfOK()) {
			return true;
		}
		boolean error = super.isErrorStatus(status);
		if (!error && statusComposite != null) {
			// status went ok, dispose status composite
			statusComposite.actualDispose();
			statusComposite = null;
			statusController = null;
		}
		return error;
	}
	
	protected boolean isTabsToSpacesConversionEnabled() {
		return false;
	}
	
	/**
	 * A non-OK StatusInfo gets one DelayedDisposalComposite per editor, reused on later calls.
	 * Other statuses keep the composite only while its provider wants to stay; otherwise it is
	 * dropped and the base status control is returned.
	 */
	protected Control createStatusControl(Composite parent, IStatus status) {

		// check if we are getting license error
		if (!status.isOK() && status instanceof StatusInfo) {
			// we have 1 status composite per editor
			if (statusComposite != null) {
				return statusComposite;
			}
			
			// Recorded once per composite, because a reused composite returns before this line.
			CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.LICENSE$BLOCKEDEDITOR);

			if( tunePanel != null )
				tunePanel.hide();
			
			statusComposite = new DelayedDisposalComposite(parent, SWT.NONE);
			if( PlatformUIUtil.isDevStyleInUse() ) {
				statusComposite.setData("skip.css.background", "true");
			}
			// The two callbacks passed here are a no-op and close(false); the overrides below
			// report unlock actions and relayout the composite.
			statusController = new ExpirationCompositeContainer(statusComposite,
					() -> {},
					() -> close(false) ) {

				private IControlContainer.UnlockAction firstUnlockAction;

				// When the status checked at the top is OK and an unlock action was recorded, that
				// action is reported once and forgotten. An OK status with a provider that need
				// not stay removes the composite and rebuilds the normal editor through
				// updatePartControl; otherwise the provider's content is shown and relaid unless
				// the composite was disposed meanwhile.
				@Override
				public void showContent(IControlProvider controlProvider) {
					IStatus licenseStatus = vU.AS__111164asdfae2342fa();
					if( licenseStatus.isOK() && firstUnlockAction != null ) {
						reportConversionEvent(firstUnlockAction);
						firstUnlockAction = null;
					}
					if( licenseStatus.isOK() && ! controlProvider.isShowEvenIfOK() ) {
						if (statusComposite != null) {
							statusComposite.actualDispose();
							statusComposite = null;
						}
						statusController = null;
						updatePartControl(getEditorInput());
					} else {
						super.showContent(controlProvider);
						if( statusComposite.isDisposed() )
							return;
						statusComposite.layout(true, true);
					}
				}
				
				public void relayout() {
					if( statusComposite != null ) {
						statusComposite.layout(true, true);
					}	
				}

				// The disabling action is reported at once; any other action is only remembered
				// when it is the first, and reported later when showContent sees an OK status.
				public void trackAction(IControlContainer.UnlockAction action) {
					if( action == IControlContainer.UnlockAction.DisabledCodeMix ) {
						reportConversionEvent(action);
					} else {
						if( firstUnlockAction == null )
							firstUnlockAction = action;
					}
				}
				
				@Override
				public void trackLeaving(LeavingSurveyResult surveyResult) {
					super.trackLeaving(surveyResult);
					// The reason name and both notes are forwarded as a survey result after the
					// base handling.
					SurveyResult result = new SurveyResult("codemix.disable", surveyResult.getReason().name(), surveyResult.getNotesPositive(), surveyResult.getNotesImprovements(), surveyResult.getEmail());
			 		SurveyService.getInstance().sendSurveyResult(result);
				}
				
			};
			statusComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
			statusController.showContent(ExpirationProviderService.getInitialContentProvider());
			// The container is centered, hinted to its preferred width and indented 20 pixels from
			// the top.
			statusController.getControl().setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.CENTER, SWT.BEGINNING)
				.hint(statusController.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.DEFAULT)
				.indent(0, 20)
				.grab(true, true).create());
			
			statusComposite.setBackground(statusController.getControl().getBackground());
			return statusComposite;
		}
		
		if(statusComposite != null && statusController.getCurrentProvider().isShowEvenIfOK()) {
			return statusComposite;
		}
		
		if (statusComposite != null) {
			statusComposite.dispose();
			statusController = null;
			statusComposite = null;
		}

		return super.createStatusControl(parent, status);
	}

	protected IBreadcrumb createBreadcrumb() {
		return new CodeEditorBreadcrumb(this);
	}

	protected boolean isBreadcrumbShown() {
		return isShowBreadcrumOn;
	}

	protected String[] collectContextMenuPreferencePages() {
		return new String[] { CodePreferencePages.EDITORS.getPageId(),
							  CodePreferencePages.CODE_LENS.getPageId(),
							  CodePreferencePages.FILE_EXTENSIONS.getPageId(),
							  CodePreferencePages.INDENT_GUIDES.getPageId(),
							  CodePreferencePages.LAYOUT.getPageId(),
							  CodePreferencePages.SAVE_ACTIONS.getPageId(),
							  CodePreferencePages.SYNTAX_COLORING.getPageId(),
							  CodePreferencePages.CONTENT_ASSIST.getPageId(),
				
            "org.eclipse.ui.preferencePages.GeneralTextEditor",
            "org.eclipse.ui.editors.preferencePages.Annotations",
            "org.eclipse.ui.editors.preferencePages.Spelling",
            "org.eclipse.ui.preferencePages.ColorsAndFonts", };
	}
	
	/**
	 * On first use the breadcrumb content is created on a theme background together with the
	 * contextual-actions row; later calls just show it. Its input is the workspace file, or else
	 * the local file. A disposed composite raises an SWTException whose message includes the
	 * editor input.
	 */
	private void showBreadcrumb() {
		if (fBreadcrumb == null)
			return;

		if (fBreadcrumbComposite.isDisposed()) {
			SWT.error(SWT.ERROR_WIDGET_DISPOSED, null,
					". Editor not properly disposed. Editor input: "
							+ getEditorInput());
			return;
		}

		if (!fBreadcrumb.hasContent()) {
			if (PlatformUIUtil.isEclipseDarkTheme() )
			{
				fBreadcrumbComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			}
			else
			{
				if (PlatformUIUtil.isDevStyleInUse()) {
					fBreadcrumbComposite.setData("skip.css.background", "true");
				} 
				fBreadcrumbComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			}
			fBreadcrumb.createContent(fBreadcrumbComposite);
			if (actionsComposite == null) {
				actionsComposite = createContextActions();
			}
		} else {
			fBreadcrumb.show();
		}
		
		try {
			Object file = getAdapter(IFile.class);
			if (file == null)
				file = getAdapter(File.class);
			setBreadcrumbInput(file);
		} catch (Exception e) {
			// ignore
		}
		
		// Refreshes the whole bar, which may also create the control panel.
		updateContextPreviewBar();
	}

	/**
	 * The control panel shows only for workspace files while contextual actions are not all
	 * hidden; excluded layout data keeps a hidden panel from taking space.
	 */
	private void createControlPanel() {
		IFile file = getAdapter(IFile.class);
		controlPanel = new ControlPanel(actionsComposite, this, file);
		
		boolean shouldShowControlPanel = getAdapter(IFile.class) != null && ! ControlPanelFactory.getInstance().isHideAllContextActions();
		controlPanel.getControl().setLayoutData(RowDataFactory.swtDefaults().exclude(!shouldShowControlPanel).create());
		controlPanel.getControl().setVisible(shouldShowControlPanel);
		
		// When both tips are pending they are both marked shown without any popup; otherwise the
		// control panel tip popup appears below and left of the panel, for workspace files only.
		if( shouldShowControlPanelTip() ) {
			if( shouldShowValidationTip() ) {
				Display.getDefault().asyncExec(()-> {
					markControlPanelTipDisplayed();
					markValidationPanelTipDisplayed();
				});
			} else if( file != null ) {
				Display.getDefault().asyncExec(()-> {
					PopupService.getInstance().showPopup("popup.controlpanel", new ControlPopupTarget(controlPanel.getControl(), new DownAndLeftPopupLayout()), true );
					markControlPanelTipDisplayed();
				});
			}
		}
		IWorkbenchWindow window = getSite().getWorkbenchWindow();

		// refresh the control panel command elements
		ICommandService commandService = window.getService(ICommandService.class);
		if( commandService != null )
			commandService.refreshElements("codemix.control.panel.command", null);
	}

	/**
	 * A set system property forces the tip. Otherwise it needs an intro tip and neither scope may
	 * hold "shown"; a missing key reads as "newuser".
	 */
	private boolean shouldShowControlPanelTip() {
		if( System.getProperty("override.show.control.panel.tip") != null )
			return true;

		if( ControlPanelFactory.getInstance().getIntroTip(this) == null ) {
			return false;
		}
		
		if( "shown".equals(instancePrefs.get("codemix.show.control.panel.tip", "newuser")))
			return false;
		
		if( "shown".equals(configPrefs.get("codemix.show.control.panel.tip", "newuser")))
			return false;
		
		return true;
	}
	
	/**
	 * Same rule as shouldShowControlPanelTip without the intro tip check; a missing key reads as
	 * "upgrade".
	 */
	private boolean shouldShowValidationTip() {
		if( System.getProperty("override.show.validation.tip") != null )
			return true;

		if( "shown".equals(instancePrefs.get("codemix.show.validation.tip", "upgrade")))
			return false;
		
		if( "shown".equals(configPrefs.get("codemix.show.validation.tip", "upgrade")))
			return false;
		
		return true;
	}
	
	/**
	 * Written to both scopes, each of which can suppress the tip on its own.
	 */
	private void markControlPanelTipDisplayed() {
		instancePrefs.put("codemix.show.control.panel.tip", "shown");
		configPrefs.put("codemix.show.control.panel.tip", "shown");
		try {
			instancePrefs.flush();
			configPrefs.flush();
		} catch (BackingStoreException e) {
			CodeUI.getDefault().log(e);
		}
	}

	private void markValidationPanelTipDisplayed() {
		instancePrefs.put("codemix.show.validation.tip", "shown");
		configPrefs.put("codemix.show.validation.tip", "shown");
		try {
			instancePrefs.flush();
			configPrefs.flush();
		} catch (BackingStoreException e) {
			CodeUI.getDefault().log(e);
		}
	}

	/**
	 * Creates one control per available contextual action, shown only when the action is visible
	 * and checkContextActionVisibility agrees; excluded controls take no room in the row. The
	 * refresh job is created once and reruns refreshActions whenever preferenceChange sees an
	 * action-visibility key.
	 */
	private Composite createContextActions() {
		actionsComposite = new Composite(fBreadcrumbComposite, SWT.NONE);
		
		if( PlatformUIUtil.isDevStyleInUse())
			actionsComposite.setData("skip.css.background", "true");
		
		GridDataFactory.fillDefaults().applyTo(actionsComposite);
		RowLayout previewLayout = RowLayoutFactory.fillDefaults().spacing(4).fill(false).wrap(false).create();
		previewLayout.center = true;
		previewLayout.marginRight = 10;
		actionsComposite.setLayout(previewLayout);
		 
		List<IContextualEditorAction> availableContextualActions = getAvailableContextualActions();
		for( IContextualEditorAction nextAction : availableContextualActions) {
			nextAction.createControl(actionsComposite);
			
			final Control nextActionControl = nextAction.getControl();
			boolean shouldShow = nextAction.isVisible() && checkContextActionVisibility(nextAction.getId());
			nextActionControl.setVisible(shouldShow);
			RowDataFactory.swtDefaults().exclude(!shouldShow).applyTo(nextActionControl);				
			contextActions.put(nextAction.getId(), nextAction);
		}
		
		if( updateContextActionsJob == null ) {
			updateContextActionsJob = new UIJob("update context actions") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if( actionsComposite == null || actionsComposite.isDisposed())
						return Status.OK_STATUS;
					
					refreshActions();

					return Status.OK_STATUS;
				}
			};
			updateContextActionsJob.setSystem(true);
		}
		
		return actionsComposite;
	}

	/**
	 * False while a transient message covers the breadcrumb.
	 */
	protected boolean isBreadcrumbTopControl() {
		if( topStackComposite != null && fBreadcrumbComposite != null  && ((StackLayout) topStackComposite.getLayout()).topControl.equals(fBreadcrumbComposite) ) {
			return true;
		}
		return false;
	}

	/**
	 * Only starred actions show, and none while all contextual actions are hidden; a registered
	 * panel for the id receives this editor and file as input and can still veto.
	 */
	private boolean checkContextActionVisibility(String actionId) {
		boolean shouldShow = ControlPanelFactory.getInstance().isStarredAction(actionId) && !ControlPanelFactory.getInstance().isHideAllContextActions();
		if( shouldShow ) {
			// check for availability if is starred
			IPanelElement panel = ControlPanelFactory.getInstance().getPanel(actionId);
			if( panel != null ) {
				panel.setInput(this, getAdapter(IFile.class));
				if( ! panel.isVisible() ) {
					shouldShow = false;
				}
			}
		}
		
		return shouldShow;
	}
	
	public void setContextActionVisible(IContextualEditorAction contextAction, boolean visible) {
	}

	/**
	 * Empty for non-workspace inputs. For each panel that supports the editor, the action class is
	 * created from its extension element, the panel receives this editor and file, and
	 * ContextualActionPanel instances are linked to their panel; creation failures are logged and
	 * the panel skipped.
	 */
	private List<IContextualEditorAction> getAvailableContextualActions() {
		IFile file = getAdapter(IFile.class);
		if( file == null )
			return Collections.emptyList();
		
		List<IContextualEditorAction> actions = new ArrayList<IContextualEditorAction>();
		for( IPanelElement panel : ControlPanelFactory.getInstance().getAvailablePanels().values() ) {
			if( panel.supportsEditorPanel() ) {
				IConfigurationElement configElement = ControlPanelFactory.getInstance().getContextualAction(panel.getID());
				try {
					IContextualEditorAction contextualAction = (IContextualEditorAction) configElement.createExecutableExtension("class");
					if (contextualAction != null) {
						panel.setInput(this, file);
						if (contextualAction instanceof ContextualActionPanel) {
							((ContextualActionPanel)contextualAction).setInput(panel, this);
						}
						actions.add(contextualAction);
					}
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
			}
		}

		return actions;
	}

	private void hideBreadcrumb() {
		if (fBreadcrumb == null)
			return;
		fBreadcrumb.hide();
		updateContextPreviewBar();
	}

	/**
	 * Open tip popups are dismissed first. The stack is hidden only when all contextual actions
	 * are hidden, the breadcrumb preference is off, the stack is visible and the breadcrumb is on
	 * top. Otherwise breadcrumb content, actions row and control panel are created lazily, the
	 * validation tip is marked shown when a preview exists and no control panel tip is pending,
	 * and an excluded stack is brought back.
	 */
	private void updateContextPreviewBar() {
		dismissPopupsIfVisible();
		
		GridData breadcrumbBarData = (GridData) topStackComposite.getLayoutData();
		
		if (ControlPanelFactory.getInstance().isHideAllContextActions() && !isShowBreadcrumOn && ! breadcrumbBarData.exclude && isBreadcrumbTopControl() ) {
			breadcrumbBarData.exclude = true;
			topStackComposite.setVisible(false);
			topStackComposite.getParent().layout(true, true);
		} else {
			if( ! fBreadcrumb.hasContent() ) {
				if (PlatformUIUtil.isEclipseDarkTheme() )
				{
					fBreadcrumbComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
				else
				{
					if (PlatformUIUtil.isDevStyleInUse()) {
						fBreadcrumbComposite.setData("skip.css.background", "true");
					} 
					fBreadcrumbComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				}
				fBreadcrumb.createContent(fBreadcrumbComposite);
			}
			if (actionsComposite == null) {
				actionsComposite = createContextActions();
			}
			if( previewController != null && shouldShowValidationTip() && ! shouldShowControlPanelTip() ) {
				Display.getDefault().asyncExec(() -> {
					markValidationPanelTipDisplayed();
				});
			}
			if (controlPanel == null) {
				createControlPanel();
			}
			if( breadcrumbBarData.exclude && isBreadcrumbTopControl() ) {
				breadcrumbBarData.exclude = false;
				topStackComposite.setVisible(true);
				topStackComposite.getParent().layout(true, true);
			}
		}
	}

	private void dismissPopupsIfVisible() {
		PopupService.getInstance().dismissPopup("popup.controlpanel.validation", false );
		PopupService.getInstance().dismissPopup("popup.controlpanel", false );
		PopupService.getInstance().dismissPopup("popup.validation", false );
	}
	
	/**
	 * Ignored while the breadcrumb is switched off.
	 */
	public void setBreadcrumbInput(Object input) {
		if (fBreadcrumb == null || input == null)
			return;
		if( isBreadcrumbShown())
			fBreadcrumb.setInput(input);
	}

	/**
	 * Only for workspace file inputs with an OK document status and no live tune panel; a panel is
	 * created when the coexistence settings ask for a notice.
	 */
	protected void displayTunePanelIfNeeded() {
		IEditorInput editorInput = getEditorInput();
		if( ! (editorInput instanceof IFileEditorInput) ) 
			return;
		
		if( tunePanel != null && ! tunePanel.isDisposed() )
			return;
		
		if( ! isStatusOK() )
			return;
		
		IFile file = ((IFileEditorInput) editorInput).getFile();

		DetectedCoexistence coexistence = CoexistenceSettingsService.getCoexistenceFor(file); 
		if( coexistence != null && coexistence.shouldShowCoexistingNotice() )
			tunePanel = new CoexistenceTunePanel(this, file, coexistence.getLabel());
			
		// It is shown here only with no part monitor and an active shell; otherwise
		// CodePartMonitor shows it on activation or focus.
		if( tunePanel != null && this.focusListener == null && getStyledText().getShell().equals(Display.getCurrent().getActiveShell()) ) {
			tunePanel.show();
		}
	}

	/**
	 * Without a document provider the status counts as OK.
	 */
	private boolean isStatusOK() {
		IDocumentProviderExtension extension = (IDocumentProviderExtension) getDocumentProvider();
		if( extension == null )
			return true;
		IStatus status = extension.getStatus(getEditorInput());
		return status.isOK();
	}

	/**
	 * Actions outside the four listed cases record nothing.
	 */
	protected void reportConversionEvent(IControlContainer.UnlockAction action) {
		CodeMetricsProvider.CodeMetricAction metric = null;
		switch( action ) {
		case LoggedIn:
			metric = CodeMetricsProvider.CodeMetricAction.LICENSE$CONVERSION$LOGGEDIN;
			break;
		case PersonalAccess:
			metric = CodeMetricsProvider.CodeMetricAction.LICENSE$CONVERSION$PERSONALACCESS;
			break;
		case EnteredKey:
			metric = CodeMetricsProvider.CodeMetricAction.LICENSE$CONVERSION$ENTEREDKEY;
			break;
		case DisabledCodeMix:
			metric = CodeMetricsProvider.CodeMetricAction.LICENSE$CONVERSION$DISABLEDCODEMIX;
			break;
		default:
			break;
		}
		if( metric != null )
			CodeMetricsProvider.record(metric);
	}

	/**
	 * Content assist opens or triggers only while this editor is the page's active editor.
	 */
	public void openContentAssist(SuggestionResult result, int suggId) {
		if( isActive() ) {
			contentAssist.open(this, getSourceViewer(), result, suggId);
		}
	}

	public void onTriggerSuggestion() {
		if( isActive() )
			contentAssist.onTriggerSuggestion(this, getSourceViewer());
	}

	public void closeContentAssist() {
		contentAssist.close();
	}

	public IAnnotationModel getAnnotationModel() {
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer != null)
			return sourceViewer.getAnnotationModel();
		return null;
	}

	/**
	 * Requests tokens for a line span shifted by one, e.g. 0..9 becomes 1..10, and applies them
	 * through the events queue; unlike applySyntaxHighlighting it neither waits for readiness nor
	 * joins the one-at-a-time chain.
	 */
	public void updateSyntaxHighlighting(int startLine, int endLine) {
		CodeService
				.getService()
				.requestLineTokens(getOpenedDocument(), startLine + 1,
						endLine + 1)
				.thenAccept(
						tokens -> {
							eventsQueue
									.applyEvent(
											"com.privavik.eclipse.code.ui.editor.CodeEditor.updateSyntaxHighlighting",
											() -> {
												syntaxHighlighter
														.tokensChanged(
																startLine + 1,
																endLine + 1,
																tokens);
											});
						});
	}

	/**
	 * Marks the closed range invalid; before the editor is ready the ranges only accumulate and
	 * the ready job drains them.
	 */
	public void applySyntaxHighlighting(int startLine, int endLine) {
		synchronized (invalidColoringLines) {
			invalidColoringLines.add(Range.closed(startLine, endLine));
		}
		if (editorReady) {
			processInvalidatedSyntaxTokenImmediately();
		}
	}

	private void processInvalidatedSyntaxTokenImmediately() {
		if (requestedColoring != null)
			return;
		synchronized (invalidColoringLines) {
			Set<Range<Integer>> asRanges = invalidColoringLines.asRanges();
			if (invalidColoringLines.isEmpty())
				return;
			// request at most 40 lines at a time
			Range<Integer> first = Iterables.getFirst(asRanges, null);
			// Example: with invalid lines [100, 250] this requests [100, 140] and leaves (140,
			// 250] in the set, which the completion then requests next.
			Range<Integer> intersection = first.intersection(Range.closed(
					first.lowerEndpoint(), first.lowerEndpoint() + 40));
			invalidColoringLines.remove(intersection);
			requestedColoring = intersection;
			CodeService
					.getService()
					.requestLineTokens(getOpenedDocument(),
							intersection.lowerEndpoint(),
							intersection.upperEndpoint())
					.thenAccept(
							tokens -> {
								// Success clears the outstanding marker and the error count for
								// the range, applies the tokens in queue order, then asks for the
								// next batch.
								requestedColoring = null;
								coloringLinesErrorCount.remove(intersection);
								eventsQueue
										.applyEvent(
												"com.privavik.eclipse.code.ui.editor.CodeEditor.processInvalidatedSyntaxTokenImmediately",
												() -> {
													syntaxHighlighter
															.tokensChanged(
																	intersection
																			.lowerEndpoint(),
																	intersection
																			.upperEndpoint(),
																	tokens);
												});
								processInvalidatedSyntaxTokenImmediately();
							})
					.exceptionally(
							ex -> {
								// On failure the range goes back into the set with count 1, and
								// counts already stored inside it are raised by one. An entry
								// whose previous count was 5 or more is logged and removed from
								// the set, which ends retries for those lines; everything else is
								// retried by the recursive call.
								synchronized (invalidColoringLines) {
								invalidColoringLines.add(requestedColoring);

								Map<Range<Integer>, Integer> asMapOfRanges = Maps
										.newHashMap(coloringLinesErrorCount
												.subRangeMap(requestedColoring)
												.asMapOfRanges());
								coloringLinesErrorCount.put(requestedColoring,
										1);

								for (Map.Entry<Range<Integer>, Integer> e : asMapOfRanges
										.entrySet()) {
									coloringLinesErrorCount.put(e.getKey(),
											e.getValue() + 1);
									if (e.getValue() >= 5) {
										CodeUI.debug(e.getValue(),
												" errors while trying to get coloring for lines",
												e.getKey().lowerEndpoint(),
												":", e.getKey().upperEndpoint());
										invalidColoringLines.remove(e.getKey());
									}
								}

								}
								requestedColoring = null;
								processInvalidatedSyntaxTokenImmediately();
								return null;
							});
		}
	}

	/**
	 * Skipped for non-workspace inputs or without a document. The engine markers are resolved
	 * against the open document, then queued work deletes each task marker that a problem marker
	 * matches and records its region; all marker changes run as one workspace operation under the
	 * file's marker rule with AVOID_UPDATE.
	 */
	public void updateMarkers(Map<String, List<ProblemMarker>> markers) {
		IFile file = getAdapter(IFile.class);
		if (file == null || getDocumentProvider() == null)
			return;
		
		IDocument doc = getOpenedDocument();
		if( doc == null )
			return;
		
		MarkersResolver.resolve(markers, file, doc);

		MarkersResolver.addMarkerWork((IProgressMonitor monitor) -> {
			try {
				file.getWorkspace().run((runnableMonitor) -> {

					IMarker[] taskMarkers = file.findMarkers(
							"com.privavik.eclipse.code.ui.codeTaskProblem", true,
							IFile.DEPTH_ZERO);
					for (List<ProblemMarker> collectorMarkers : markers
								.values()) {
							for( ProblemMarker next : collectorMarkers ) {
								IMarker matched = CodeMarkerUtil.findMatch(
										next,
										taskMarkers);
								if (matched != null) {
									coincidingTaskMarkers
											.add(new CollisionRegion(next));
									matched.delete();
								}
							}
					}
				}, file.getWorkspace().getRuleFactory().markerRule(file),
						IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
			} catch (CoreException ce) {
				CodeUI.getDefault().log(ce);
			}
		});
		
		// The indentation panel reads the same markers to decide whether to warn.
		indentationWarningPanel.updateState(markers);
	}

	/**
	 * Without an open document the task markers are created directly. Otherwise queued work
	 * deletes all task markers and recreates each one unless a problem marker matches it or its
	 * region was recorded as coinciding; the regions skipped in this round replace
	 * coincidingTaskMarkers. New markers carry the project's task type and the current dirty
	 * state.
	 */
	public void updateTaskMarkers(List<ProblemMarker> markers) {
		IFile file = getAdapter(IFile.class);
		IDocument doc = getOpenedDocument(); 
		if( file == null || doc == null ) {
			if( file != null )
				MarkersResolver.createTaskMarkers(file, markers);
			return;
		}

		BuildTaskParticipant btp = TasksService.getInstance()
				.getBuildTaskParticipantFor(file.getProject());

		MarkersResolver.addMarkerWork(
				(IProgressMonitor monitor) -> {
					try {
						final Set<CollisionRegion> matchingMarkers = new HashSet<CollisionRegion>();
						file.getWorkspace().run(
										(runnableMonitor) -> {
											CodeMarkerUtil
													.deleteTaskMarkers(file);
											IMarker[] existingMarkers = file
													.findMarkers(
															"com.privavik.eclipse.code.ui.codeProblem",
															true,
															IFile.DEPTH_ZERO);
											for (ProblemMarker next : markers) {
												IMarker matched = CodeMarkerUtil
														.findMatch(
																next,
																existingMarkers);

												final CollisionRegion region = new CollisionRegion(
														next);
												if (matched != null
														|| coincidingTaskMarkers
																.contains(region)) {
													matchingMarkers
															.add(region);
													continue;
												}
												CodeMarkerUtil
														.createTaskMarker(
																file,
																next,
																btp.getTaskTypeForTaskID(next
																		.getTaskId()),
																isDirty());
											}
										},
										file.getWorkspace().getRuleFactory()
												.markerRule(file),
										IWorkspace.AVOID_UPDATE,
										new NullProgressMonitor());
						coincidingTaskMarkers = matchingMarkers;
					} catch (CoreException ce) {
						CodeUI.getDefault().log(ce);
					}
				});
	}

	public void setCursorPosition(Selection selection) {
		CodeSourceViewer viewer = (CodeSourceViewer) getSourceViewer();
		if (viewer == null)
			return;
		StyledText styledText = viewer.getTextWidget();
		if (styledText == null)
			return;
		IDocument document = getOpenedDocument();
		if (document == null)
			return;
		try {

			emitCursorAndSelectionChanges = false;
			final int offset = document
					.getLineOffset(selection.positionLineNumber - 1)
					+ (selection.positionColumn - 1);
			final int end = document
					.getLineOffset(selection.selectionStartLineNumber - 1)
					+ (selection.selectionStartColumn - 1);
			// end - offset is negative when the selection start lies before the position; the sign
			// is passed on unchanged.
			selectAndReveal(offset, end - offset);
		} catch (BadLocationException e) {
			CodeUI.getDefault().log(e);
		} finally {
			emitCursorAndSelectionChanges = true;
			getSourceViewer().getTextWidget().getCaret().setVisible(true);
		}
	}

	/**
	 * Every programmatic reveal counts as a selection exchanged with the service and is reported
	 * through the reporting variant.
	 */
	@Override
	protected void selectAndReveal(int selectionStart, int selectionLength,
			int revealStart, int revealLength) {
		reportCursorAndSelectionChange = true;
		try {
			engineSelectionInitialized = true;
			super.selectAndReveal(selectionStart, selectionLength,
					revealStart, revealLength);
		} finally {
			reportCursorAndSelectionChange = false;
		}
	}

	@Override
	protected ISelection doGetSelection() {
		return engineSelectionInitialized ? super.doGetSelection()
				: new TextSelection(getOpenedDocument(), 0, 0);
	}

	/**
	 * Acts only on a real change. Becoming dirty marks task markers stale; becoming clean copies a
	 * synced local file back into the workspace file, finishes the provider's save, stores the
	 * task marker positions from the annotation model and tells the preview about the save.
	 */
	public void dirtyFlagChanged(boolean dirtyNow) {
		if (this.dirtyNow != dirtyNow) {
			this.dirtyNow = dirtyNow;
			lastValidateAt = System.currentTimeMillis();
			firePropertyChange(IEditorPart.PROP_DIRTY);
			if (dirtyNow) {
				IFile file = getAdapter(IFile.class);
				if (file != null) {
					CodeMarkerUtil.makeTaskMarkersStale(file);
				}
			} else {
				IFile file = getAdapter(IFile.class);
				if (file != null && CodeFileService.getInstance().isSyncedFile(file)) {
					try {
						try (InputStream in = new FileInputStream(getAdapter(File.class))) {
							file.setContents(in, 0, new NullProgressMonitor());
						}
					} catch (Exception e) {
						CodeUI.getDefault().log(e);
					}
				}
				
				IDocumentProvider documentProvider = getDocumentProvider();
				if (documentProvider instanceof CodeDocumentProvider) {
					IDocument doc = documentProvider
							.getDocument(getEditorInput());
					if( doc != null ) {
						((CodeDocumentProvider) documentProvider)
								.finishSaveDocument(new NullProgressMonitor(),getEditorInput(), doc,
										true);
						IAnnotationModel annotationModel = getAnnotationModel();
						if(annotationModel != null && doc != null) {
							// save current annotations location
							CodeMarkerUtil.persistTaskMarkerLocationChanges(
									getAdapter(IFile.class), annotationModel,
									doc );
						}
					}
				}
				if( previewController != null ){
					previewController.editorSaved();
				}
			}
		}
	}

	public void applyChanges(List<Change> changes) {
		CodeDocument document = (CodeDocument) getOpenedDocument();
		if (document == null)
			return;
		if( ! changes.isEmpty() )
			lastValidateAt  = System.currentTimeMillis();
		// The selection is captured as line/column data before the changes so it can be put back
		// after offsets shift.
		SelectionData selectionRanges = null;
		StyledText styledText = getSourceViewer().getTextWidget();
		selectionRanges = SelectionData.get(document,
				styledText);
		int length = styledText.getSelectionCount();
		try {
			emitCursorAndSelectionChanges = false;
			int topIndex = styledText.getTopIndex();
			boolean brokenFormatting = false;
			// A single change whose length equals the whole document is treated as a full
			// replacement, such as a whole-document reformat.
			if( changes.size() == 1 ) {
				try {
					EclipseChange eclipseChange = CodeDocumentUtil.transformChange(changes.get(0), document);
					if( document.getLength() == eclipseChange.getLength() ) {
						brokenFormatting = true;
					}
				} catch( Exception e ) { // ignore any exception
				}
			}
			document.apply(changes);
			// A non-empty selection that moved is restored from its line/column form. After a full
			// replacement the selection is restored and the top line kept if the document is still
			// long enough; otherwise the selection is revealed.
			if (selectionRanges != null) {
				if (length > 0
						&& !(SelectionData.get(document, styledText)
								.equals(selectionRanges))) {
					CodeUI.debug("Let's restore selection");
					try {
						selectionRanges.restore(document, styledText);
					} catch (Exception e) { // ignore any exception
						CodeUI.debug(e.getMessage());
					}
				} else if( brokenFormatting ) {
					CodeUI.debug("Restore selection after invalid formatting on save");
					try {
						selectionRanges.restore(document, styledText);
						if( document.getNumberOfLines() > topIndex ) {
							styledText.setTopIndex(topIndex);
						} else {
							Point currentSelection = styledText.getSelection();
							selectAndReveal(currentSelection.x, currentSelection.y - currentSelection.x);
						}
					} catch (Exception e) { // ignore any exception
						CodeUI.debug(e.getMessage());
					}
				}
			}
		} finally {
			emitCursorAndSelectionChanges = true;
			getSourceViewer().getTextWidget().getCaret().setVisible(false);
		}
	}

	/**
	 * The service may ask for this activation to be ignored. Otherwise the page activates this
	 * editor only when it is not already active and the engine allows activation for its URI.
	 */
	public void activated() {
		File file  = getAdapter(File.class);
		if( CodeService.getService().shouldIgnoreActivation(file) ) {
			CodeService.getService().activationIgnored(file);
			return;
		}
		IEditorSite site = getEditorSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				IEditorPart activeEditor = page.getActiveEditor();
				if (activeEditor != null) {
					if (activeEditor.equals(this))
						return;
				}
				if( EngineService.getEngine().canActivate(getAdapter(URI.class)))
					page.activate(this);
			}
		}
	}

	/**
	 * The answer is cached per size of the parent composite and recomputed only when that size
	 * changes.
	 */
	public boolean isSideBySide() {
		Point size = codeEditorParentComposite.getSize();
		if( this.sideBySideSize != null && this.sideBySideSize.equals(size)) {
			return sideBySideValue;
		}
		sideBySideSize = size;
		sideBySideValue = calculateSideBySide();
		return sideBySideValue;
	}
	
	/**
	 * True when another visible editor part sits in a different container on the same shell as the
	 * active part's container, i.e. two editor stacks are shown together.
	 */
	private boolean calculateSideBySide() {
		IEditorSite site = getEditorSite();
		if( site != null ) {
			IWorkbenchPage page = site.getPage();
			if( page != null && page.getWorkbenchWindow() != null ) {
				IWorkbenchWindow workbenchWindow = page.getWorkbenchWindow();
				EPartService service = workbenchWindow.getService(EPartService.class);
				if( service != null && service.getActivePart() != null ) {
					MElementContainer<MUIElement> parent = service.getActivePart().getParent();
					Collection<MPart> parts = service.getParts();
					if( parts != null && parent != null ) {
						for( MPart next : parts ) {
							if( isEditor(next) && next.isVisible() && next.getParent() != null && ! parent.equals(next.getParent()) ) {
								Control control = (Control) parent.getWidget();
								Control control2 = (Control) next.getParent().getWidget();
								if( control != null && control2 != null && control.getShell() != null && control2.getShell() != null && control.getShell().equals(control2.getShell()) ) 
									return true;
							}
						}
						return false;
					} 
				}
			}
		} 
		return false;
	}

	/**
	 * A part counts as an editor when any of its tags equals "editor", ignoring case.
	 */
	private boolean isEditor(MPart activeEditor) {
		for( String tag : activeEditor.getTags() ) {
			if( tag.equalsIgnoreCase("editor") )
				return true;
		}
		return false;
	}

	/**
	 * The outline is parsed only when something consumes it: an undisposed outline page or a shown
	 * breadcrumb. The insertSpace argument is not read here.
	 */
	public void loaded(boolean insertSpace, int tabSize) {
		if ((outlinePage != null && !outlinePage.getControl().isDisposed()) || isBreadcrumbShown()) {
			outlineReconciler.initialize();
		}
		engineReady = true;

		EngineService.getEngine().markAsOpened(getAdapter(URI.class));

		IFile file = getAdapter(IFile.class);
		if (file != null) {
			FileOpenService.getInstance().fileOpened(file);
		}

		updateTabSize(tabSize);
	}

	/**
	 * Runs on the UI thread; the first call installs the indent guide painter on the viewer, later
	 * calls make the existing painter repaint.
	 */
	public void updateTabSize(final int tabSize) {
		Display.getDefault().asyncExec(() -> {
			StyledText widget = getStyledText();
			if (widget != null && !widget.isDisposed()) {
				widget.setTabs(tabSize);

				if ((getSourceViewer() instanceof ITextViewerExtension2)) {
					ITextViewer viewer = (ITextViewer) getSourceViewer();
					if (indentGuidePainter == null) {
						indentGuidePainter = new IndentGuidePainter(viewer);
						((ITextViewerExtension2) viewer)
								.addPainter(indentGuidePainter);
					} else {
						indentGuidePainter.paint(16);
					}
				}
			}
		});
	}

	public boolean isEngineReady() {
		return engineReady;
	}

	@Override
	public boolean isDirty() {
		return dirtyNow;
	}

	/**
	 * Active editor only. Ctrl+Space opens content assist. Enter with assist open applies the
	 * suggestion, or closes the empty list. While assist is open every key goes to it; otherwise
	 * up and down arrows page a visible parameter hint and stop the key only when the hint moved,
	 * and Escape hides the hint.
	 */
	@Override
	public void verifyKey(VerifyEvent e) {
		if (isActive()) {
			CodeDocument document = (CodeDocument) getOpenedDocument();
			if (((e.stateMask & SWT.CTRL) == SWT.CTRL) && (e.keyCode == SWT.SPACE)) {
				e.doit = false;
				showContentAssist(document);
			}
			
			if( e.keyCode == SWT.CR && contentAssist.isOpened()) {
				if( contentAssist.hasSuggestions()) {
				e.doit = false;
				eventsQueue
						.executeInOrder(
								"com.privavik.eclipse.code.ui.editor.CodeEditor.verifyKey.CR",
								() -> {
									contentAssist.apply();
								});
				} else {
					contentAssist.close();
				}
			}

			if( contentAssist != null &&
				contentAssist.isOpened() ) {
				contentAssist.verifyKey(e);
			} else {
				if( e.keyCode == SWT.ARROW_UP && parametersHint != null && parametersHint.isVisible() ) {
					e.doit = ! parametersHint.showPrevious();
				}
				if( e.keyCode == SWT.ARROW_DOWN && parametersHint != null && parametersHint.isVisible() ) {
					e.doit = ! parametersHint.showNext();
				}
				if( e.keyCode == SWT.ESC && parametersHint != null && parametersHint.isVisible() ) {
					parametersHint.setVisible(false);
				}
			}
		}
	}

	/**
	 * Opening assist counts as a selection exchange, so doGetSelection reads the widget from now
	 * on.
	 */
	protected void showContentAssist(final CodeDocument document) {
		if (!engineSelectionInitialized)
			engineSelectionInitialized = true;
		eventsQueue
				.executeInOrder(
						"com.privavik.eclipse.code.ui.editor.CodeEditor.showContentAssist",
						() -> {
							contentAssist.show(document);
						});
	}

	/**
	 * True only when the page's active editor is this instance.
	 */
	private boolean isActive() {
		if (getSite().getPage().getActiveEditor() == this)
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// The outline page is created lazily and wired into the selection listener and reconciler;
		// read-only inputs get none from here.
		if (IContentOutlinePage.class.equals(adapter)
				&& !(getEditorInput() instanceof ReadOnlyEditorInput)) {
			if (outlinePage == null) {
				outlinePage = new OutlinePage(this, (TextViewer) getSourceViewer());
				selectionListener.setOutlinePage(outlinePage);
				outlineReconciler.addListener(outlinePage);
			}
			return (T) outlinePage;
		} else if (adapter == IPreviewController.class) {
			return (T) previewController;
		} else if (adapter == IPreviewEnabled.class) {
			return (T) previewController;
		} else if (adapter == IGotoMarker.class) {
			return (T) goToMarkerAdapter;
		} else if( adapter == ICodeSaveManager.class ) {
			IDocumentProvider documentProvider = getDocumentProvider();
			if( documentProvider instanceof ICodeSaveManager ) 
				return (T) documentProvider;
		} else if (adapter == CodeDocument.class || adapter == IDocument.class) {
			IDocumentProvider documentProvider = getDocumentProvider();
			if( documentProvider != null )
				return (T) documentProvider.getDocument(getEditorInput());
		} else if (adapter == IFile.class) {
			final IEditorInput input = getEditorInput();
			if (input instanceof IFileEditorInput) {
				return (T) ((IFileEditorInput) input).getFile();
			}
		} else if (adapter == FileStoreEditorInput.class) {
			final IEditorInput input = getEditorInput();
			if (input instanceof FileStoreEditorInput) {
				return (T) input;
			}
		} else if (adapter == ITextViewer.class) {
			return (T) getSourceViewer();
		} else if (adapter == File.class) {
			final IEditorInput input = getEditorInput();
			if (input instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) input).getFile();
				Optional<File> match = CodeFileService.getInstance().getFileFor(file);
				if (match.isPresent())
					return (T) match.get();
			} else if (input instanceof FileStoreEditorInput) {
				return (T) new File(((FileStoreEditorInput)input).getURI());
			} else if ( input instanceof IPathEditorInput ) {
				IPath location = ((IPathEditorInput) input).getPath();
				if (location != null) {
					File file = location.toFile();
					if (file != null && file.isFile())
						return (T) file;
				}
			} else if (input instanceof IStorageEditorInput) {
				try {
					IPath fullPath = ((IStorageEditorInput) input).getStorage().getFullPath();
					return (T) fullPath.toFile();
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
			}
		} else if (adapter == URI.class) {
			final IEditorInput input = getEditorInput();
			if (input instanceof IURIEditorInput) {
				return (T) ((IURIEditorInput) input).getURI();
			}
			File file = getAdapter(File.class);
			if (file != null)
				return (T) file.toURI();
		} else if (adapter == IFindReplaceTarget.class) {
			// The wrapper around the viewer's find/replace target is created once and reused.
			if( findReplaceTargetAdapter == null ) {
				IFindReplaceTarget target = getSourceViewer() == null ? null : getSourceViewer().getFindReplaceTarget();
				if( target != null ) 
					findReplaceTargetAdapter = new FindReplaceTargetAdapter(this, target);
			}
			return (T) findReplaceTargetAdapter;
		}
		return super.getAdapter(adapter);
	}

	public void setLanguageId(String id) {
		this.languageId = id;
	}

	public String getLanguageId() {
		return languageId;
	}

	/**
	 * Does nothing while emitCursorAndSelectionChanges is false, and always returns an already
	 * completed future.
	 */
	public CompletableFuture<Void> cursorAndSelectionChanged() {
		if (emitCursorAndSelectionChanges) {
			boolean handleTextChangingFound= false;
			// The stack is walked from the innermost frame outward; when a
			// StyledText.handleTextChanging frame is found and a removeMasterDocumentRange frame
			// appears further out, the change is not reported.
			for (StackTraceElement st : new Throwable().getStackTrace()) {
				if (st.getClassName().equals("org.eclipse.swt.custom.StyledText") && st.getMethodName().equals("handleTextChanging")) {
					handleTextChangingFound= true;
				}
				if (handleTextChangingFound && st.getMethodName().equals("removeMasterDocumentRange")) {
					return CompletableFuture.completedFuture(null);
				}
			}
			
			final CodeSourceViewer viewer = (CodeSourceViewer) getSourceViewer();
			final StyledText styledText = viewer.getTextWidget();
			final int[] selectionRanges = styledText.getSelectionRanges();
			IDocument document = getOpenedDocument();
			Selection sel = null;
			List<Selection> additionalSels = new ArrayList<Selection>();
			// Selection ranges are offset/length pairs in widget coordinates; each pair is mapped
			// with one extra character so an empty selection still maps to a model region, then
			// that character is taken off.
			for (int i = 0; i < selectionRanges.length; i += 2) {
				int start = selectionRanges[i];
				int size = selectionRanges[i + 1];

				IRegion widgetRange2ModelRange = viewer
						.widgetRange2ModelRange(new Region(start, size + 1));

				if (widgetRange2ModelRange != null) {
					start = widgetRange2ModelRange.getOffset();
					size = widgetRange2ModelRange.getLength() - 1;
					int position = start + size;
					// in case of forward selection current position is
					// the end of selection not the caret point
					int caretOffset = viewer.widgetOffset2ModelOffset(styledText.getCaretOffset());
					// An empty range becomes the caret offset. For the primary range of a normal
					// selection whose caret sits at its low end, start and position are swapped so
					// position is the caret: range 10..15 with the caret at 10 gives start 15 and
					// position 10.
					if (size == 0) {
						position = caretOffset;
						start = caretOffset;
					} else if (i == 0 && !styledText.getBlockSelection()
							&& position != caretOffset) {
						int tmp = start;
						start = position;
						position = tmp;
					}

					boolean valid = true;
					try {
						// Offsets become 1-based line and column: offset 15 on a line starting at
						// offset 10 gives column 6.
						int startLineNumber = document.getLineOfOffset(start) + 1;
						int startColumn = start
								- document.getLineOffset(startLineNumber - 1)
								+ 1;
						int positionLineNumber = document.getLineOfOffset(position) + 1;
						int positionColumn = position
								- document.getLineOffset(positionLineNumber - 1)
								+ 1;
						if( i == 0 ) {
							sel = new Selection( startLineNumber, startColumn, positionLineNumber, positionColumn);
						} else {
							additionalSels.add(new Selection( startLineNumber, startColumn, positionLineNumber, positionColumn));
						}
					} catch (BadLocationException e) {
						valid = false;
						CodeUI.getDefault().log(e);
					}

					// Reported once per valid pair, each time with the primary selection and the
					// extra selections gathered so far.
					if (valid) {
						if (reportCursorAndSelectionChange)
							CodeService.getService().setCursorAndSelectionAndReport(this, sel, additionalSels);
						else
							CodeService.getService().setCursorAndSelection(this, sel, additionalSels);
						engineSelectionInitialized = true;
					}
				}
			}
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * The jump adapter gets an empty range map, so later jumps go through the base adapter.
	 */
	public void removeMarkers() {
		IFile file = getAdapter(IFile.class);
		if (file == null)
			return;
		
		try {
			goToMarkerAdapter = new GotoMarkerAdapter(Collections.emptyMap());
			CodeMarkerUtil.deleteNonTaskMarkers(file);
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
	}

	public OutlineReconciler getOutlineReconciler() {
		return outlineReconciler;
	}

	public void openQuickOutline() {
		if (quickOutline == null) {
			quickOutline = createQuickOutline();
		}
		quickOutline.showInformation();
	}

	/**
	 * The popup is anchored globally with a requested size of 50 characters by 20 lines, enforced
	 * as a minimum but not a maximum.
	 */
	private IInformationPresenter createQuickOutline() {
		final InformationPresenter quickOutline = new InformationPresenter(
				new IInformationControlCreator() {

					@Override
					public IInformationControl createInformationControl(
							Shell parent) {
						return new QuickOutline(parent, CodeEditor.this);
					}
				});

		quickOutline
				.setAnchor(AbstractInformationControlManager.ANCHOR_GLOBAL);
		quickOutline.setInformationProvider(
				new QuickOutlineInformationProvider(),
				IDocument.DEFAULT_CONTENT_TYPE);

		quickOutline.setSizeConstraints(50, 20, true, false);
		quickOutline.install(getSourceViewer());
		return quickOutline;
	}

	/**
	 * Jumps only when the region lies inside the current document.
	 */
	private void goToMarker(Region region) {
		if (getSourceViewer() == null)
			return;

		int start = region.getOffset();
		int end = start + region.getLength();
		IDocument document = getOpenedDocument();
		int length = document.getLength();
		if (end <= length && start <= length) {
			selectAndReveal(region.getOffset(), region.getLength());
		}
	}

	/**
	 * Uses the base class adapter, not goToMarkerAdapter, so GotoMarkerAdapter can fall back to it
	 * without calling itself.
	 */
	private void goToMarker(IMarker marker) {
		IGotoMarker gotoMarker = super.getAdapter(IGotoMarker.class);
		if (gotoMarker != null) {
			gotoMarker.gotoMarker(marker);
		}
	}

	/**
	 * Unregisters the editor and the file's change handler. A dirty workspace file is reverted in
	 * the engine first, after which the close-without-save listeners run. The close check reads
	 * the current stack, so it is computed here on the closing call rather than in the
	 * asynchronous callback.
	 */
	private CompletableFuture<Void> closeFile(File file) {
		IFile workspaceFile = getAdapter(IFile.class);
		CodeService.getService().unregisterEditor(getOpenedDocument(), this);
		ChangeHandlerManager.removeHandler(file);
		boolean wasDirty = dirtyNow;
		boolean shouldSkip = shouldSkipNextFileActivate();
		if (wasDirty && workspaceFile != null && workspaceFile.exists()) {
			MarkersResolver.fileBeingReverted(workspaceFile);

			EngineService.getEngine().revertFile(getAdapter(File.class))
					.thenRun(() -> {
						if (shouldSkip)
							skipNextFileActivate();
						closeWithoutSaveListener.forEach(l -> l.closedWithoutSave(workspaceFile));
					});
		} else {
			if( shouldSkip )
				skipNextFileActivate();
		}
		return CodeService.getService().closeFile(file);
	}

	/**
	 * Only read-only editors are closed by URI here; editable ones do nothing.
	 */
	private void closeFile(URI uri) {
		if( ! isEditable() ) {
			CodeService.getService().unregisterEditor(getOpenedDocument(), this);
			if (shouldSkipNextFileActivate())
				skipNextFileActivate();
			CodeService.getService().closeFile(uri);
		}
	}

	/**
	 * Existing annotations and new folding ranges are both keyed by position under the same
	 * ordering, so only their differences are removed or added and unchanged folds keep their
	 * collapse state. Ranges that fail to convert are skipped, and the widget is redrawn only when
	 * something changed.
	 */
	private void updateCodeFolding(List<Range<Integer>> positions) {
		if (annotationModel == null)
			return;

		CodeDocument document = (CodeDocument) getOpenedDocument();

		Map<Position, Annotation> codeFoldingAnnotations = new TreeMap<Position, Annotation>(
				CodeDocumentUtil.POSITION_ORDERING);

		Iterator<Annotation> it = annotationModel.getAnnotationIterator();
		while (it.hasNext()) {
			Annotation annotation = it.next();
			Position p = annotationModel.getPosition(annotation);
			codeFoldingAnnotations.put(p, annotation);
		}

		Set<Position> oldCodeFoldings = codeFoldingAnnotations.keySet();
		Set<Position> newCodeFoldings = positions
				.stream()
				.map((Range<Integer> x) -> {
					try {
						return CodeDocumentUtil.startEndLinesToPosition(
								document, x);
					} catch (RuntimeException e) {
						return null;
					}
				})
				.filter(x -> x != null)
				.collect(
						Collectors
								.toCollection(() -> new TreeSet<Position>(
										CodeDocumentUtil.POSITION_ORDERING)));
		Set<Position> removed = Sets.difference(oldCodeFoldings,
				newCodeFoldings);
		Set<Position> added = Sets.difference(newCodeFoldings,
				oldCodeFoldings);
		Set<Position> updated = Collections.<Position> emptySet();

		Annotation[] removedAnn = removed.stream().map(r -> codeFoldingAnnotations.get(r)).toArray(sz -> new Annotation[sz]); 
		Annotation[] updatedAnn = updated.stream().map(r -> codeFoldingAnnotations.get(r)).toArray(sz -> new Annotation[sz]);
		Map<Annotation, Position> addedAnn =
				added.stream().collect(Collectors.toMap(r -> {
						ProjectionAnnotation ann = new ProjectionAnnotation();
						return ann;
					}, r -> r));
		annotationModel.modifyAnnotations(removedAnn, addedAnn,
				updatedAnn);
		
		if( removedAnn.length > 0 || addedAnn.size() > 0 || updatedAnn.length > 0 ) { // need to trigger expand/collapse
			getStyledText().redraw();
		}
	}

	/**
	 * Walks the current stack from the innermost frame: a StackRenderer close or
	 * CloseEditorHandler execute frame returns true at once, and a Coexistence runInUIThread frame
	 * counts only after a WorkbenchPage closeEditor frame was seen below it.
	 */
	private boolean shouldSkipNextFileActivate() {
		boolean isCloseEditorMethod= false;
		for (StackTraceElement next : Thread.currentThread().getStackTrace()) {
			if (next.getClassName().contains("StackRenderer") //$NON-NLS-1$
					&& next.getMethodName().equals("close")) { //$NON-NLS-1$
				return true;
			}
			if (next.getClassName().contains("CloseEditorHandler") //$NON-NLS-1$
					&& next.getMethodName().equals("execute")) { //$NON-NLS-1$
				return true;
			}
			if (next.getClassName().contains("Coexistence") //$NON-NLS-1$
					&& next.getMethodName().equals("runInUIThread") //$NON-NLS-1$
					&& isCloseEditorMethod) { 
				return true;
			}
			if (next.getClassName().contains("WorkbenchPage") //$NON-NLS-1$
					&& next.getMethodName().equals("closeEditor")) { //$NON-NLS-1$
				isCloseEditorMethod= true;
			}
		}
		return false;
	}

	/**
	 * Only meaningful while other editors of this kind stay open; otherwise the engine is not
	 * told.
	 */
	private void skipNextFileActivate() {
		if( CodeService.getService().hasOpenCodeMixEditors() )
			EngineService.getEngine().ignoreSubsequentFileActivateDueToClose();
	}

	/**
	 * The painter is created once per editor; its border color is the first value unpacked from
	 * the theme's bracket-matching style.
	 */
	public void bracketsHighlightChanged(List<com.privavik.eclipse.code.core.engine.model.Range> ranges) {
		ISourceViewer viewer = getSourceViewer();
		if (viewer == null)
			return;
		if (matchingBracketPainter == null) {
			matchingBracketPainter = new HighlightPainter(viewer, this) {

				@Override
				protected Color createBorderColor() {
					String val = ThemeMappings.getInstance().getColorFor(
							"com.privavik.eclipse.code.ui", "BRACKET_MATCHING");
					String[] stylePrefs = ColorHelper
							.unpackStylePreferences(val);
					RGB foreground = ColorHelper.toRGB(stylePrefs[0]);
					Color result = new Color(Display.getCurrent(), foreground);
					return result;
				}

			};
			((ITextViewerExtension2) viewer).addPainter(matchingBracketPainter);
		}
		matchingBracketPainter.setHighlights(rangesListToRegionsList(ranges));
	}

	/**
	 * Uses the same theme color key as bracket matching.
	 */
	public void snippetPlaceholdersChanged(List<com.privavik.eclipse.code.core.engine.model.Range> ranges) {
		ISourceViewer viewer = getSourceViewer();
		if (viewer == null)
			return;
		if (snippetPlaceholderPainter == null) {
			snippetPlaceholderPainter = new HighlightPainter(viewer, this) {

				@Override
				protected Color createBorderColor() {
					String val = ThemeMappings.getInstance().getColorFor(
							"com.privavik.eclipse.code.ui", "BRACKET_MATCHING");
					String[] stylePrefs = ColorHelper
							.unpackStylePreferences(val);
					RGB foreground = ColorHelper.toRGB(stylePrefs[0]);
					Color result = new Color(Display.getCurrent(), foreground);
					return result;
				}

			};
			((ITextViewerExtension2) viewer).addPainter(snippetPlaceholderPainter);
		}
		snippetPlaceholderPainter.setHighlights(rangesListToRegionsList(ranges));
	}

	public void wordHighlightChanged(List<com.privavik.eclipse.code.core.engine.model.Range> ranges) {
		ISourceViewer viewer = getSourceViewer();
		if (viewer == null)
			return;
		if (wordHighligher == null) {
			wordHighligher = new WordHighligher(viewer);
		}
		wordHighligher.update(ranges);
	}

	/**
	 * Ranges that do not map to valid document offsets are dropped.
	 */
	private List<Region> rangesListToRegionsList(List<com.privavik.eclipse.code.core.engine.model.Range> ranges) {
		return Lists
				.newArrayList(Iterables
						.filter(Lists
								.transform(
										ranges,
										range -> {
											try {
												return CodeDocumentUtil
														.rangeToRegion(
																getOpenedDocument(),
																range);
											} catch (BadLocationException e) {
											}
											return null;
										}), region -> region != null));
	}

	/**
	 * Block selection toggling is refused; the request is only logged.
	 */
	@Override
	public void setBlockSelectionMode(boolean enable) {
		// ignore
		CodeUI.debug("TOGGLE_BLOCKSELECTION was ignored");
	}

	public void parametersHintsCancelled() {
		if( parametersHint != null && ! parametersHint.isDisposed() ) 
			parametersHint.dispose();
	}

	/**
	 * The hint control is recreated after disposal, and loadDetails is told whether it was already
	 * visible.
	 */
	public void parametersHintsShowed(SignatureHelp hints) {
		ISourceViewer viewer = getSourceViewer();
		if (viewer == null)
			return;
		
		StyledText styledText = viewer.getTextWidget();
		
		if (parametersHint == null || parametersHint.isDisposed()) {
			parametersHint = new ParametersHintControl(this, viewer, styledText);
		}
		
		parametersHint.loadDetails(hints, parametersHint.isVisible());
		parametersHint.setVisible(true);
		parametersHint.updateLocation();
	}

	public StyledText getStyledText() {
		if( getSourceViewer() == null )
			return null;
		return getSourceViewer().getTextWidget();
	}
	
	/**
	 * Paste, copy, cut and select-all are wrapped so they act on a text field in the status
	 * composite when one has focus.
	 */
	@Override
	public void setAction(String actionID, IAction action) {
		if (ITextEditorActionConstants.PASTE.equals(actionID)) {
			action = wrapPaste(action);
		}
		if (ITextEditorActionConstants.COPY.equals(actionID)) {
			action = wrapCopy(action);
		}
		if (ITextEditorActionConstants.CUT.equals(actionID)) {
			action = wrapCut(action);
		}
		if (ITextEditorActionConstants.SELECT_ALL.equals(actionID)) {
			action = wrapSelectAll(action);
		}
		super.setAction(actionID, action);
	}

	/**
	 * Enabled with a focused status text only when that text has a selection; otherwise the
	 * wrapped action decides.
	 */
	public IAction wrapCopy(IAction action) {
		return new DelegatingAction(action) {
			@Override
			public boolean isEnabled() {
				Text text = getActiveText();
				if (text != null) {
					if (text.getSelectionText().length() > 0) {
						return true;
					} else {
						return false;
					}
				} else {
					return super.isEnabled();
				}
			}

			@Override
			public void runWithEvent(Event event) {
				Text text = getActiveText();
				if (text != null) {
					text.copy();
				} else {
					super.runWithEvent(event);
				}
			}

			@Override
			public void run() {
				Text text = getActiveText();
				if (text != null) {
					text.copy();
				} else {
					super.run();
				}
			}
		};
	}

	/**
	 * Enabled whenever a status text field has focus, whatever the clipboard holds.
	 */
	public IAction wrapPaste(IAction action) {
		return new DelegatingAction(action) {
			@Override
			public boolean isEnabled() {
				Text text = getActiveText();
				if (text != null) {
					return true;
				} else {
					return super.isEnabled();
				}
			}

			@Override
			public void runWithEvent(Event event) {
				Text text = getActiveText();
				if (text != null) {
					text.paste();
				} else {
					super.runWithEvent(event);
				}
			}

			@Override
			public void run() {
				Text text = getActiveText();
				if (text != null) {
					text.paste();
				} else {
					super.run();
				}
			}
		};
	}

	/**
	 * Same enablement rule as copy: a focused status text needs a selection.
	 */
	public IAction wrapCut(IAction action) {
		return new DelegatingAction(action) {
			@Override
			public boolean isEnabled() {
				Text text = getActiveText();
				if (text != null) {
					if (text.getSelectionText().length() > 0) {
						return true;
					} else {
						return false;
					}
				} else {
					return super.isEnabled();
				}
			}

			@Override
			public void runWithEvent(Event event) {
				Text text = getActiveText();
				if (text != null) {
					text.cut();
				} else {
					super.runWithEvent(event);
				}
			}

			@Override
			public void run() {
				Text text = getActiveText();
				if (text != null) {
					text.cut();
				} else {
					super.run();
				}
			}
		};
	}

	/**
	 * Always enabled while a status text field has focus.
	 */
	public IAction wrapSelectAll(IAction action) {
		return new DelegatingAction(action) {
			@Override
			public boolean isEnabled() {
				Text text = getActiveText();
				if (text != null) {
					return true;
				} else {
					return super.isEnabled();
				}
			}

			@Override
			public void runWithEvent(Event event) {
				Text text = getActiveText();
				if (text != null) {
					text.selectAll();
				} else {
					super.runWithEvent(event);
				}
			}

			@Override
			public void run() {
				Text text = getActiveText();
				if (text != null) {
					text.selectAll();
				} else {
					super.run();
				}
			}
		};
	}

	/**
	 * Returns the focused Text only when one of its ancestors is the status composite; any other
	 * focus returns null.
	 */
	protected Text getActiveText() {
		if( statusComposite != null && ! statusComposite.isDisposed() ) {
	        Control control = statusComposite.getDisplay().getFocusControl();
	        if (control instanceof Text  ) {
	            Text text = (Text) control;
	            while( control != null ) {
	                control = control.getParent();
	                if (control == statusComposite) {
	                    return text;
	                }
	            }
	        }
		}
		return null;
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The engine is started before the base init runs.
		CodeUIUtil.startCodeMixEngineIfNecessary();
		super.init(site, input);
	}

	/**
	 * Empty when the charset cannot be read; the failure is logged.
	 */
	public static Optional<String> getCharset(IFile file) {
		try {
			return Optional.of(file.getCharset());
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
		return Optional.empty();
	}

	/**
	 * Survives any caller of dispose(); it goes away only through actualDispose or when its parent
	 * is disposed, in which case the listener disposes it through the base method unless already
	 * done.
	 */
	public class DelayedDisposalComposite extends Composite {
		public DelayedDisposalComposite(Composite parent, int style) {
			super(parent, style);
			parent.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (!isDisposed()) {
						DelayedDisposalComposite.super.dispose();
					}
				}
			});
		}

		@Override
		public void dispose() {
			// disposal happens only through actualDispose() or with the parent
		}

		public void actualDispose() {
			super.dispose();
		}
	}

	/**
	 * Holds the marker ranges captured when the editor opened, keyed by marker id. The first jump
	 * to a known marker uses its stored range and then clears the whole map; unknown markers, and
	 * every jump after that, go through the base adapter.
	 */
	private class GotoMarkerAdapter implements IGotoMarker {
		private Map<Long, com.privavik.eclipse.code.core.engine.model.Range> obsoleteRanges;

		public GotoMarkerAdapter(Map<Long, com.privavik.eclipse.code.core.engine.model.Range> ranges) {
			obsoleteRanges = ranges;
		}

		@Override
		public void gotoMarker(IMarker marker) {
			com.privavik.eclipse.code.core.engine.model.Range range = obsoleteRanges.get(marker.getId());
			if (range != null) {
				try {
					Region region = CodeDocumentUtil.rangeToRegion(getOpenedDocument(), range);
					goToMarker(region);
				} catch (BadLocationException e) {
				}
				obsoleteRanges.clear();
			} else {
				goToMarker(marker);
			}
		}
	}
	
	/**
	 * Activation of this editor shows the tune panel, touches the engine when a save happened
	 * after lastValidateAt while the editor is ready, and refreshes contextual actions;
	 * deactivation hides the panel.
	 */
	private final class CodePartMonitor implements IPartListener,FocusListener {
		public void partOpened(IWorkbenchPart part) {
		}
		
		public void partDeactivated(IWorkbenchPart part) {
			if( tunePanel != null && ! tunePanel.isDisposed() )
				tunePanel.hide();
		}
		
		public void partClosed(IWorkbenchPart part) {
		}
		
		public void partBroughtToTop(IWorkbenchPart part) {
		}
		
		public void partActivated(IWorkbenchPart part) {
			if( part.equals(CodeEditor.this) ) {
				if( tunePanel != null && ! tunePanel.isDisposed() )
					tunePanel.show();
				IDocumentProvider documentProvider = getDocumentProvider();
				if( documentProvider instanceof CodeDocumentProvider ) {
					if( lastValidateAt < CodeService.getLastSaveAt() && editorReady ) {
						lastValidateAt = System.currentTimeMillis();
						EngineService.getEngine().touchEditor(getAdapter(File.class));
					}
				}
				
				refreshActions();
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			if( tunePanel != null && ! tunePanel.isDisposed() )
				tunePanel.show();
		}

		/**
		 * On Linux the panel is collapsed; elsewhere it stays while active and is hidden
		 * otherwise.
		 */
		@Override
		public void focusLost(FocusEvent e) {
			if( tunePanel != null && ! tunePanel.isDisposed() ) {
				if (PlatformUtil.isLinuxPlatform()){
					// on Linux the tune panel is collapsed when focus is lost
					tunePanel.setExpanded(false);
				}else{
					if( tunePanel.isActive() ) {
						return;
					}
					tunePanel.hide();
				}
			}
		}
	}
	
	/**
	 * The breadcrumb key shows or hides the breadcrumb according to the new value, compared as
	 * text; the action-visibility keys reschedule the refresh job once it exists.
	 */
	@Override
	public void preferenceChange( IEclipsePreferences.PreferenceChangeEvent event ) {
		if( "codemix.show.breadcrum".equals(event.getKey()) ) {
			isShowBreadcrumOn = "true".equalsIgnoreCase((String) event.getNewValue());
			if( isShowBreadcrumOn ) {
				showBreadcrumb();
			} else {
				hideBreadcrumb();
			}
		} else if( "hidden.contextual.actions".equals(event.getKey()) || "visible.contextual.actions".equals(event.getKey()) || "hide.controlpanel_and_actions".equals(event.getKey())) {
			if( updateContextActionsJob != null ) {
				updateContextActionsJob.schedule();
			}
		}
	}
	
	/**
	 * Marker coordinates compared by value, so a region built from a task marker and one built
	 * from a problem marker at the same place are equal.
	 */
	private static class CollisionRegion {
		private final int startLine;
		private final int startCol;
		private final int endLine;
		private final int endCol;

		public CollisionRegion(IMarker marker) {
			// Missing attributes default to 1.
			startLine = marker.getAttribute("startLineNumber", 1);
			startCol = marker.getAttribute("startColumn", 1);
			endLine = marker.getAttribute("endLineNumber", 1);
			endCol = marker.getAttribute("endColumn", 1);
		}

		public CollisionRegion(ProblemMarker marker) {
			startLine = marker.getStartLineNumber();
			startCol = marker.getStartColumn();
			endLine = marker.getEndLineNumber();
			endCol = marker.getEndColumn();
		}

		public int hashCode() {
			return startLine * 0x111 + startCol * 0x03 + endLine * 0x0AB + endCol * 0x0B;
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof CollisionRegion)) {
				return false;
			}
			
			CollisionRegion o = (CollisionRegion) obj;
			if (o.startLine == startLine 
					&& o.startCol == startCol 
					&& o.endLine == endLine
					&& o.endCol == endCol) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public void addCloseWithoutSaveListener(ICloseWithoutSaveListener listener) {
		closeWithoutSaveListener.add(listener);
	}
	
	/**
	 * The extension is everything after the first dot and is lowercased before the lookup:
	 * "notes.backup.md" yields "backup.md" and does not match "md". Unmatched names use the base
	 * setting.
	 */
	@Override
	protected boolean getInitialWordWrapStatus() {
		String fileName = null;
		IFile file = getAdapter(IFile.class);
		if( file != null ) {
			fileName = file.getName();
		} else {
			File newFile = getAdapter(File.class);
			if( newFile != null ) {
				fileName = newFile.getName();
			}
		}
		if( fileName == null ) {
			return false;
		}
		int loc = fileName.indexOf(".");
		if( loc < 0 ) {
			return false;
		}
		String extension = fileName.substring(loc+1);
		List<String> extensions = getWordWrapExtensions();
		if( extensions.contains(extension.toLowerCase()) ) {
			return true;
		} else {
			return super.getInitialWordWrapStatus();
		}
	}

	/**
	 * Comma-separated list with each entry trimmed, defaulting to "md,txt"; an empty string means
	 * no extensions.
	 */
	private List<String> getWordWrapExtensions() {
		List<String> extensions = new ArrayList<String>();
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		String wordWrapExtensions = prefs.get(PREF_WORD_WRAP_EXTENSIONS, CodeEditor.getDefaultWordWrapExtensions());
		if( wordWrapExtensions.isEmpty()) {
			return extensions;
		}
		StringTokenizer st = new StringTokenizer(wordWrapExtensions,",");
		while( st.hasMoreTokens() ) {
			extensions.add(st.nextToken().trim());
		}
		return extensions;
	}
	
	public static String getDefaultWordWrapExtensions() {
		return "md,txt";
	}

	/**
	 * Closes without saving only while the editor is ready; any failure is ignored.
	 */
	public void willCloseResource() {
		try {
			if( editorReady ) {				
				close(false);
			}
		} catch( Exception e ) {
			// ignore exception
		}
	}

	public void triggerValidation() {
		EngineService.getEngine().touchEditor(getAdapter(File.class));
	}
	
	/**
	 * Every text change is run through the events queue and applied by CodeDocument itself.
	 */
	private class TypingHandler implements VerifyListener {

		private static final String DELIMITER = "\n";

		@Override
		public void verifyText(final VerifyEvent e) {
			eventsQueue.executeInOrder(
					"com.privavik.eclipse.code.ui.editor.CodeEditor.TypingHandler.verifyText", () -> {
					e.doit = false;
					final CodeDocument document = (CodeDocument) getOpenedDocument();
					
					// In overwrite mode the selection is grown by one character from the edit
					// point, when the document is long enough, so the typed text replaces it.
					if( ! isInInsertMode() ) {
						ITextSelection selection = (ITextSelection) getSelectionProvider().getSelection();
						if( e.start >= selection.getOffset() ) {
							int newLength = selection.getLength() + 1;
							if( selection.getOffset() + newLength <= getOpenedDocument().getLength() ) {
								doSetSelection(new TextSelection(selection.getOffset(), newLength));
							}
						}
					}

					// customize delimiters
					if(Stream.of(TextUtilities.DELIMITERS).anyMatch(x -> x.equals(e.text))) {
						e.text = DELIMITER;
					}
					
					if(DELIMITER.equals(e.text) && contentAssist.isOpened()) {
						contentAssist.apply();
						return;
					}
					
					if( String.valueOf('\t').equals(e.text) ) {
						if( contentAssist.isOpened() ) {
							contentAssist.apply();
						} else {
							CodeService.getService().performKeystroke(e.text);
						}
					} else if( e.text.isEmpty() && e.end - e.start > 0 ) {
						document.deleteLeft();
					} else {
						document.edit(e.text);
					}
					contentAssist.updateLocation();
					});
		}
	}
	
	/**
	 * Captures either the block selection bounds or the normal selection as line/column positions,
	 * so a selection can be compared and put back after document offsets change.
	 */
	private static class SelectionData {
		private boolean isBlockSelection;
		private com.privavik.eclipse.code.core.engine.model.Range normalSelection;
		private Rectangle blockSelData;
		
		public static SelectionData get(IDocument document, StyledText styledText) {
			SelectionData res = new SelectionData();
			res.isBlockSelection = styledText.getBlockSelection();
			if (res.isBlockSelection)
				res.blockSelData = styledText.getBlockSelectionBounds();
			else {
				Point selectionRange = styledText.getSelectionRange();
				res.normalSelection = new com.privavik.eclipse.code.core.engine.model.Range(
						CodeDocumentUtil.fromOffset(document, selectionRange.x),
						CodeDocumentUtil.fromOffset(document, selectionRange.x + selectionRange.y));
			}
			return res;
		}
		
		public void restore(IDocument document, StyledText styledText) {
			if (isBlockSelection)  {
				styledText.setBlockSelection(isBlockSelection);
				styledText.setBlockSelectionBounds(blockSelData);
			}
			else {
				try {
					int offset = CodeDocumentUtil.toOffset(document, normalSelection.start());
					int end = CodeDocumentUtil.toOffset(document, normalSelection.end());
					styledText.setSelectionRange(offset, end - offset);
				} catch (BadLocationException e) {}
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((blockSelData == null) ? 0 : blockSelData.hashCode());
			result = prime * result + (isBlockSelection ? 1231 : 1237);
			result = prime
					* result
					+ ((normalSelection == null) ? 0 : normalSelection
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SelectionData other = (SelectionData) obj;
			if (blockSelData == null) {
				if (other.blockSelData != null)
					return false;
			} else if (!blockSelData.equals(other.blockSelData))
				return false;
			if (isBlockSelection != other.isBlockSelection)
				return false;
			if (normalSelection == null) {
				if (other.normalSelection != null)
					return false;
			} else if (!normalSelection.equals(other.normalSelection))
				return false;
			return true;
		}
	}
	
	/**
	 * Debug helper that logs the widget's style ranges and the styles built from the document's
	 * line tokens, then redraws.
	 */
	public void dumpColouredDocument() {
		final CodeSourceViewer viewer = (CodeSourceViewer) getSourceViewer();
		StyledText textWidget = viewer.getTextWidget();
		Optional<String> editor = viewer
				.saveStylesToText(textWidget.getText(),
						Lists.newArrayList(textWidget.getStyleRanges()),
						"editor");
		Optional<String> tokens = viewer
				.saveStylesToText(
						viewer.getDocument().get(),
						Lists.newArrayList(Iterables.filter(Iterables.transform(
								Iterables.concat(viewer.getDocument().lineTokens.values()),
								token -> {
								    return getSyntaxHighlighter().createStyleRange(viewer.getDocument(), token.getLineNumber() - 1, token);
								}), 
								style -> style != null)),
						"tokens");
		CodeUI.debug("=== Saved coloring to ===\n", tokens.orElse("Saving error") + "\n", editor.orElse("Saving error") + "\n");

		textWidget.redraw();
		
	}

	public SyntaxHighlighter getSyntaxHighlighter() {
		return syntaxHighlighter;
	}
	
	@Override
	public IWorkbenchPartSite getSite() {
		return super.getSite();
	}

	/**
	 * Shows or hides each contextual action and the control panel from current state, then relays
	 * once: the whole parent when the top stack appears or disappears, else only the actions row's
	 * parent when anything changed.
	 */
	private void refreshActions(){
		boolean forceUpdate = false;
		
		for (Map.Entry<String, IContextualEditorAction> next : contextActions.entrySet()) {
			String actionId = next.getKey();
			Control actionControl = next.getValue().getControl();
			if( actionControl.isDisposed() )
				continue;
			RowData rowData = (RowData) actionControl.getLayoutData();
			boolean shouldShowAction = next.getValue().isVisible() && checkContextActionVisibility(actionId);
			
			if (shouldShowAction) {
				if( rowData.exclude) {
					rowData.exclude = false;
					actionControl.setVisible(true);
					forceUpdate = true;
				}
			}else{
				if( ! rowData.exclude) {
					rowData.exclude = true;
					actionControl.setVisible(false);
					forceUpdate = true;
				}
			}
		} 
		
		// update control panel action
		boolean shouldShowControlPanelAndStarredActions = getAdapter(IFile.class) != null && !ControlPanelFactory.getInstance().isHideAllContextActions();
		RowData controlPanelData = (RowData)controlPanel.getControl().getLayoutData();
		
		if (shouldShowControlPanelAndStarredActions) {
			if( controlPanelData.exclude) {
				controlPanelData.exclude = false;
				controlPanel.getControl().setVisible(true);
				forceUpdate = true;
			}
		} else {
			if( ! controlPanelData.exclude) {
				controlPanelData.exclude = true;
				controlPanel.getControl().setVisible(false);
				forceUpdate = true;
			}
		}
		
		boolean doBreadcrumbLayout = false;
		GridData breadcrumbData = (GridData) topStackComposite.getLayoutData();
		
		// The top stack stays visible while either the control panel or the breadcrumb wants it,
		// but is toggled only while the breadcrumb is on top.
		if ( shouldShowControlPanelAndStarredActions || isShowBreadcrumOn ) {
			if (breadcrumbData.exclude && isBreadcrumbTopControl()) {
				breadcrumbData.exclude = false;
				topStackComposite.setVisible(true);
				doBreadcrumbLayout = true;
			}
		} else {
			if (!breadcrumbData.exclude && isBreadcrumbTopControl()) {
				breadcrumbData.exclude = true;
				topStackComposite.setVisible(false);
				doBreadcrumbLayout = true;
			}
		}

		if( doBreadcrumbLayout )
			topStackComposite.getParent().layout(true, true);
		else {
			if (forceUpdate)
				actionsComposite.getParent().layout(true, true);
		}
	}
}

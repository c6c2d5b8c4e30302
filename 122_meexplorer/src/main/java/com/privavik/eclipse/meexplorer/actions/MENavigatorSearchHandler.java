/*
 * Drives the search box of an explorer tree in two modes: filtering the tree by file name, and
 * searching file contents across the workspace. In filename mode, each keystroke restarts a
 * one-second delayed UI job. That job adds wildcards to the text, shows the "Filtering for" status
 * bar and schedules the background FilenameFilterJob. When that job completes without being
 * cancelled, its listener runs the shared refresh job on the UI thread, which hands the result set
 * to the MEFileNameFilter and then refreshes and expands the tree. In content mode, only an
 * explicit search request runs, as a FileSearchQuery over the selected resources or the whole
 * workspace. The case, regex, mode and folder-exclude flags mirror workbench toggle command
 * states, and each pattern's flags are kept in a bounded history that also feeds the Ctrl+Space
 * proposals.
 */
package com.privavik.eclipse.meexplorer.actions;

import com.privavik.eclipse.core.ui.util.SearchTextControl;
import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.MEExplorerSearchConstants;
import com.privavik.eclipse.meexplorer.SearchPatternData;
import com.privavik.eclipse.meexplorer.filter.MEFileNameFilter;
import com.privavik.eclipse.meexplorer.navigator.FilenameFilterJob;
import com.privavik.eclipse.meexplorer.navigator.FilteringStatusComposite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.text.FindReplaceDocumentAdapterContentProposalProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.search.internal.core.text.PatternConstructor;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.navigator.NavigatorFilterService;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorFilterService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.swt.IFocusService;

/**
 * Each instance is bound to one viewer, its filter status bar and one search text control. The
 * boolean flags below are copies of workbench toggle command states, reread from the command
 * service where the code needs them.
 */
public class MENavigatorSearchHandler implements MEExplorerSearchConstants {
    private static final String DEFAULT_FILTERSTATUSLABEL_TEXT = "Filtering for ";
    private static final String SINGLEQUOTE_STR = "'";
    /**
     * This name and CLEARFILTER_REFRESHJOB also serve as the refresh job's name: runRefreshJob
     * sets one of them, and the job compares its own name to choose between applying and clearing
     * the filter.
     */
    private static final String APPLYFILTER_REFRESHJOB = "ApplyFilterRefreshJob";
    private static final String CLEARFILTER_REFRESHJOB = "ClearFilterRefreshJob";

    private boolean regExpressionEnableState = false;
    private boolean caseSensitiveEnableState = false;
    private CommonViewer commonViewer;
    private boolean isFileContentSearchMode = false;

    /**
     * One WorkbenchJob instance is reused for both apply and clear refreshes, so at most one tree
     * refresh is pending at a time.
     */
    private Job refreshJob; // filter refresh job UI thread Job
    private Composite parentComposite;
    private FilteringStatusComposite filterControl;
    private SearchTextControl searchControl;
    /**
     * When the history map reaches this size, the oldest entry is evicted before a new pattern is
     * added.
     */
    private final static int HISTORY_SIZE = 7; // History size - will decide how many entries to store in history
    /**
     * Time budget in milliseconds for auto-expanding the tree after a filter is applied, measured
     * from treeExpandStartTime.
     */
    private final static long TREEEXPAND_TIMEOUT = 200;
    /**
     * A LinkedHashMap in insertion order, so the first key is the oldest pattern and the last key
     * is the newest; moving a key to the end requires removing it before putting it again.
     */
    private Map<String, SearchPatternData> filterSearchPatternDataHistory = new LinkedHashMap<String, SearchPatternData>(
            HISTORY_SIZE);
    private ControlDecoration controlDecoration;
    private ContentAssistCommandAdapter fPatterFieldContentAssist;
    /**
     * Holds the trimmed search text with any added wildcards; it is used for the status label and
     * the performance log.
     */
    private String filterText = null;
    /**
     * Millisecond timestamp used only for the performance log message; the refresh job resets it
     * to 0 after every refresh.
     */
    private long filterJobStartTime = 0;
    private FilenameFilterJob filenameFilterJob; // Background job that computes the filename filter result
    private JobChangeAdapter filterJobListener;
    private UIJob executeSearchJob;
    private boolean isFolderExcludeFilter = false;
    private long treeExpandStartTime = 0L;
    private CustomContentProposalProvider contentProposalProvider;
    /**
     * Debounce delay in milliseconds. Each keystroke cancels the job and reschedules it, so only a
     * pause after typing triggers a filename filter run.
     */
    private final static int EXECUTEFILTERJOB_DELAY = 1000;
    /**
     * Both flags are read once, when the class loads, from the platform debug options.
     */
    public static boolean DEBUG = Platform.inDebugMode()
            && "true".equals(Platform.getDebugOption("com.privavik.eclipse.meexplorer/debug"));
    public static boolean DEBUG_SEARCH_PERFORMANCE = DEBUG
            && "true".equals(Platform.getDebugOption("com.privavik.eclipse.meexplorer/debug/searchperformance"));

    /**
     * While the search control carries this key with the value MODIFYTYPE_CODE, the modify
     * listener ignores text changes, so programmatic setFilterText calls do not schedule a search.
     */
    private static final String MODIFYTYPE_STR = "MODIFYTYPE";
    private static final String MODIFYTYPE_CODE = "CODE";

    public MENavigatorSearchHandler(Composite parentComposite, CommonViewer commonViewer,
            FilteringStatusComposite filterControl, SearchTextControl searchControl) {
        this.parentComposite = parentComposite;
        this.commonViewer = commonViewer;
        this.filterControl = filterControl;
        this.searchControl = searchControl;

        // The listeners registered next read executeSearchJob only when an event fires, and the
        // following call assigns it.
        createErrorDecorator();
        addSearchControlListeners();
        createFilterJobAndListener();
    }

    private void createFilterJobAndListener() {
        // This single instance is cancelled, re-initialized and rescheduled for every filename
        // search in executeSearch.
        filenameFilterJob = new FilenameFilterJob("Filename filter job");
        createRefreshJob();
        filterJobListener = new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                super.done(event);
                // A superseded run ends cancelled, so only completed results refresh the tree and
                // get recorded in the history.
                if (event.getResult() != Status.CANCEL_STATUS) {
                    // done is called on a job worker thread, but the refresh scheduling and the
                    // history update read and write SWT widgets, so the work is moved onto the UI
                    // thread.
                    Display.getDefault().syncExec(new Runnable() { // force synchronous execution

                                @Override
                                public void run() {
                                    runRefreshJob(APPLYFILTER_REFRESHJOB);
                                    updateFilterComboHistory();
                                }
                            });
                }
            }

        };
        filenameFilterJob.addJobChangeListener(filterJobListener);

        // Start delay job for search
        executeSearchJob = new UIJob("executeSearchJob") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                if (!isFileContentSearchMode) {
                    executeSearch();
                }
                return Status.OK_STATUS;
            }
        };
    }

    private void createErrorDecorator() {
    	TextContentAdapter contentAdapter = new TextContentAdapter();
    	// Supplies regex construct proposals for the search field, for use when content mode and
    	// regular expressions are both on.
    	FindReplaceDocumentAdapterContentProposalProvider findProposer = new FindReplaceDocumentAdapterContentProposalProvider(
    			true);
    	fPatterFieldContentAssist = new ContentAssistCommandAdapter(searchControl.getSearchTextControl(), contentAdapter,
    			findProposer, "org.eclipse.ui.edit.text.contentAssist.proposals", new char[0], true);

    	// Starts disabled; updateSearchTextContentAssistSupport enables it only in content mode
    	// with regex on.
    	fPatterFieldContentAssist.setEnabled(false);
    	// An error marker at the top-left of the search control, hidden until validateRegex
    	// rejects a pattern. While it is visible, executeSearch refuses to run.
    	controlDecoration = new ControlDecoration(searchControl, SWT.TOP | SWT.LEFT);
    	controlDecoration.setDescriptionText("");
    	FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(
    			FieldDecorationRegistry.DEC_ERROR);
    	controlDecoration.setImage(fieldDecoration.getImage());
    	controlDecoration.hide();
    }

    /**
     * Initialize search control components.
     */
    public void initializeFilterControls() {
    	/*
    	 * Registering content proposal adapter on Filter Textbox control will help in directly specify search text on the
    	 * Filter text box.
    	 */
    	final List<String> patternStringList = new ArrayList<String>(HISTORY_SIZE);
    	// History keys come in insertion order, so the last element of this list is the most
    	// recently used pattern.
    	patternStringList.addAll(filterSearchPatternDataHistory.keySet());
    	try {
            // The provider holds a reference to this list; updateFilterComboHistory later replaces
            // it with a fresh list through setProposals.
            contentProposalProvider = new CustomContentProposalProvider(patternStringList);
            // use a keyboard trigger.
            ContentProposalAdapter contentProposalAdapter = new ContentProposalAdapter(searchControl
                    .getSearchTextControl(), new TextContentAdapter(), contentProposalProvider, KeyStroke
                    .getInstance("Ctrl+Space"), null);
            // Accepting a proposal replaces the whole field text with the chosen pattern.
            contentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    	} catch (ParseException ex) {
    		MEExplorerPlugin.getDefault().log("Content proposal for Search field failed", ex);
    	}
        if (patternStringList.size() > 0) {
        	// Restores the most recent pattern under the marker so that the modify listener does
        	// not start a filter run. Clearing the marker afterwards lets later user edits trigger
        	// searches again.
        	searchControl.setData(MODIFYTYPE_STR, MODIFYTYPE_CODE);
        	searchControl.setFilterText(patternStringList.get(patternStringList.size() - 1));
        	searchControl.setData(MODIFYTYPE_STR, null);
        }
    	// Loads the current toggle states from their workbench commands into the fields.
    	updateToggleParamStatus();
    }

    /**
     * Reads the toggleState of four commands into the matching fields, unboxing each value as a
     * Boolean. refreshElements updates the menu and toolbar items bound to the two mode commands.
     */
    private void updateToggleParamStatus() {
        ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
        final Command searchCaseSensitiveCommand = commandService
                .getCommand("com.privavik.myeclipse.perspective.meexplorer.search.casesensitivecommand"); //$NON-NLS-1$
        caseSensitiveEnableState = (Boolean) searchCaseSensitiveCommand.getState("org.eclipse.ui.commands.toggleState")
                .getValue();

        final Command searchRegularExpressionCommand = commandService
                .getCommand("com.privavik.myeclipse.perspective.meexplorer.search.regexcommand"); //$NON-NLS-1$
        regExpressionEnableState = (Boolean) searchRegularExpressionCommand.getState("org.eclipse.ui.commands.toggleState") //$NON-NLS-1$
                .getValue();

        final Command searchFilterModeCommand = commandService
                .getCommand("com.privavik.myeclipse.perspective.meexplorer.search.searchmodecommand"); //$NON-NLS-1$
        isFileContentSearchMode = (Boolean) searchFilterModeCommand.getState("org.eclipse.ui.commands.toggleState") //$NON-NLS-1$
                .getValue();
        commandService.refreshElements(searchFilterModeCommand.getId(), null);

        final Command folderFilterModeCommand = commandService
                .getCommand("com.privavik.myeclipse.perspective.meexplorer.search.folderfiltertogglecommand"); //$NON-NLS-1$
        isFolderExcludeFilter = (Boolean) folderFilterModeCommand.getState("org.eclipse.ui.commands.toggleState") //$NON-NLS-1$
                .getValue();
        commandService.refreshElements(folderFilterModeCommand.getId(), null);

    }

    private void addSearchControlListeners() {
        // Explicit search request runs immediately
        searchControl.setSearchRunnable(new SearchTextControl.ISearchRunnable() {

            // An explicit search runs at once in either mode; cancelling the pending delayed run
            // keeps the same text from being filtered twice.
            public void performSearch(String phrase) {
                executeSearchJob.cancel();
                executeSearch();
            }
        });

        filterControl.getCompositeCloseButtonLabel().addMouseListener(new MouseAdapter() {

            // Closing the status bar hides it and clears the tree filter, but leaves the search
            // text unchanged.
            public void mouseUp(MouseEvent e) {
                doLayoutTreeFilterStatusComposite(false);
                filterJobStartTime = System.currentTimeMillis();
                runRefreshJob(CLEARFILTER_REFRESHJOB);
            }
        });

        searchControl.getSearchTextControl().addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Regex errors are flagged on every keystroke. In content mode this check is the
                // only work done per keystroke.
                validateRegex();
                if (isFileContentSearchMode) {
                	return;
                }
                Object modifyType = searchControl.getData(MODIFYTYPE_STR);
                // A null marker means the user edited the text. For example, typing "abc" quickly
                // reschedules the job three times, so the filter runs once, 1000 ms after the "c".
                if (modifyType == null) {
                	executeSearchJob.cancel();
                	executeSearchJob.schedule(EXECUTEFILTERJOB_DELAY);
                }
            }

        });
        // Registers the text control with the focus service under the id SearchTextControl, so
        // command handlers tied to focused controls can become active for it.
        IFocusService fs = PlatformUI.getWorkbench().getService(IFocusService.class);
        fs.addFocusTracker(searchControl.getSearchTextControl(), "SearchTextControl"); //$NON-NLS-1$		
    }

    /**
     * Returns false and shows the error marker only in content mode, with regex on, when the
     * trimmed text fails to compile; for example "a(b" throws PatternSyntaxException. In every
     * other case the marker and tooltip are cleared and true is returned.
     */
    private boolean validateRegex() {
        if (isFileContentSearchMode && regExpressionEnableState) {
            try {
                PatternConstructor.createPattern(searchControl.getText().trim(), caseSensitiveEnableState, true);
            } catch (PatternSyntaxException e) {
            	String locMessage = e.getLocalizedMessage();
            	// The exception message spans several lines, so the scan stops at the first CR or
            	// LF and only that first line becomes the tooltip; if there is no line break, the
            	// whole message is used.
            	int i = 0;
            	while (i < locMessage.length() && "\n\r".indexOf(locMessage.charAt(i)) == -1) {
            		i++;
            	}
            	searchControl.setToolTipText(locMessage.substring(0, i));
                controlDecoration.show();
                return false;
            }
            hideControlDecoration();
        } else { // No Regular expression
            hideControlDecoration();
        }
        return true;
    }
    
    private void hideControlDecoration() {
        controlDecoration.hide();
        searchControl.setToolTipText(""); //$NON-NLS-1$
    }

    /**
     * Applies saved toggle settings only when the exact pattern string is a key in the history.
     */
    private void findSearchPatternDataFromHistory(String patternString) {
        if (filterSearchPatternDataHistory.containsKey(patternString)) {
            updateSearchSettingCommandStatus(patternString);
        }
    }

    /**
     * For each toggle, reads the command's current state and changes it when it differs from the
     * saved value. The case and regex commands have their state flipped directly, while the two
     * mode commands run their handlers, and their state is reread afterwards.
     */
    private void updateSearchSettingCommandStatus(String patternString) {
    	SearchPatternData searchPatternData = filterSearchPatternDataHistory.get(patternString);
    	try {
    		ICommandService commandService = PlatformUI.getWorkbench().getService(
    				ICommandService.class);

    		final Command searchCaseSensitiveCommand = commandService
    				.getCommand("com.privavik.myeclipse.perspective.meexplorer.search.casesensitivecommand"); //$NON-NLS-1$
    		caseSensitiveEnableState = (Boolean) searchCaseSensitiveCommand.getState(
    				"org.eclipse.ui.commands.toggleState").getValue(); //$NON-NLS-1$
    		if (caseSensitiveEnableState != searchPatternData.isCaseSensitiveEnabled()) {
    			HandlerUtil.toggleCommandState(searchCaseSensitiveCommand);
    		}

    		final Command searchRegularExpressionCommand = commandService
    				.getCommand("com.privavik.myeclipse.perspective.meexplorer.search.regexcommand"); //$NON-NLS-1$
    		regExpressionEnableState = (Boolean) searchRegularExpressionCommand.getState(
    				"org.eclipse.ui.commands.toggleState").getValue(); //$NON-NLS-1$
    		if (regExpressionEnableState != searchPatternData.isRegExpressionEnabled()) {
    			HandlerUtil.toggleCommandState(searchRegularExpressionCommand);
    		}

    		final Command searchFilterModeCommand = commandService
    				.getCommand("com.privavik.myeclipse.perspective.meexplorer.search.searchmodecommand"); //$NON-NLS-1$
    		isFileContentSearchMode = (Boolean) searchFilterModeCommand.getState("org.eclipse.ui.commands.toggleState") //$NON-NLS-1$
    				.getValue();
    		if (isFileContentSearchMode != searchPatternData.isFileContentSearchMode()) {
    			// Runs the mode command's handler with an empty event, so the handler switches the
    			// mode; the state is read again on the next statement.
    			searchFilterModeCommand.getHandler().execute(new ExecutionEvent());
    		}
    		isFileContentSearchMode = (Boolean) searchFilterModeCommand.getState("org.eclipse.ui.commands.toggleState") //$NON-NLS-1$
    				.getValue();
    		// Stores the saved regex flag and updates content assist and the error marker to
    		// match.
    		setRegExpressionEnableState(searchPatternData.isRegExpressionEnabled());

    		final Command folderFilterModeCommand = commandService
    				.getCommand("com.privavik.myeclipse.perspective.meexplorer.search.folderfiltertogglecommand"); //$NON-NLS-1$
    		isFolderExcludeFilter = (Boolean) folderFilterModeCommand.getState("org.eclipse.ui.commands.toggleState") //$NON-NLS-1$
    				.getValue();
    		if (isFolderExcludeFilter != searchPatternData.isFolderExcludeFilter()) {
    			folderFilterModeCommand.getHandler().execute(new ExecutionEvent());
    		}
    		isFolderExcludeFilter = (Boolean) folderFilterModeCommand.getState("org.eclipse.ui.commands.toggleState") //$NON-NLS-1$
    				.getValue();
    	} catch (ExecutionException ex) {
    		MEExplorerPlugin.getDefault().log(
    				"Error occured while trying to set search settings command handler status", ex); //$NON-NLS-1$
    	}
    }

    /**
     * Content assist is enabled only in content mode with regex on. In every other case the marker
     * is hidden, so a stale regex error cannot keep executeSearch blocked.
     */
    private void updateSearchTextContentAssistSupport() {
        if (isFileContentSearchMode) {
        	fPatterFieldContentAssist.setEnabled(regExpressionEnableState);
        	if (regExpressionEnableState) {
        		validateRegex();
        	} else {
                hideControlDecoration();
        	}
        } else {
            fPatterFieldContentAssist.setEnabled(false);
            hideControlDecoration();
        }
    }

    private void executeSearch() {
        // A visible error marker, meaning an invalid regex in content mode, blocks every search.
        if (controlDecoration.isVisible())
            return;
        if (isFileContentSearchMode) {
            // createQuery returns null for blank text, in which case nothing runs, but the history
            // is still updated.
            ISearchQuery searchQuery = createQuery();
            if (searchQuery != null) {
                NewSearchUI.runQueryInBackground(searchQuery);
            }
            updateFilterComboHistory();

        } else { // File name filter
            boolean filterCompositeVisibleState = true;
            // For example, "foo" becomes "*foo*" and is shown as Filtering for '*foo*', while
            // "*.java" is used unchanged.
            filterText = searchControl.getText().trim();
            if (filterText.isEmpty()) {
                filterCompositeVisibleState = false;
            } else {
                appendWildCardsToFilterText();
            }
            doLayoutTreeFilterStatusComposite(filterCompositeVisibleState);

            filterJobStartTime = System.currentTimeMillis();

            // A cleared field resets the tree directly, without a background job. This method
            // already runs on the UI thread, and syncExec called from the UI thread runs the
            // runnable immediately.
            if (filterText == null || filterText.isEmpty()) { // search field is cleared
                Display.getDefault().syncExec(new Runnable() { // force synchronous execution

                    @Override
                    public void run() {
                        runRefreshJob(CLEARFILTER_REFRESHJOB);
                        updateFilterComboHistory();
                    }
                });
            } else {
	            // Cancels any previous run, whose done listener then sees the cancel result and
	            // ignores it. The job is re-initialized with the current text and flags before it
	            // is scheduled again.
	            filenameFilterJob.cancel();
	            filenameFilterJob.initialize(filterText, isCaseSensitiveEnabled(), isFolderExcludeFilter());
	            filenameFilterJob.schedule();
            }
        }

    }

    /**
     * Records the current trimmed text together with its flags. For example, with seven entries A
     * to G, adding H evicts A and appends H; an existing key is instead moved to the newest
     * position with the current flags.
     */
    private void updateFilterComboHistory() {
        if (!filterSearchPatternDataHistory.containsKey(searchControl.getText().trim())) {
            if (filterSearchPatternDataHistory.size() == HISTORY_SIZE) {
                // removing the oldest search pattern data
                filterSearchPatternDataHistory.remove(filterSearchPatternDataHistory.keySet().iterator().next());
            }
            SearchPatternData searchPatternData = new SearchPatternData(searchControl.getText().trim(),
                    isFileContentSearchMode, regExpressionEnableState, caseSensitiveEnableState, isFolderExcludeFilter);
            filterSearchPatternDataHistory.put(searchControl.getText().trim(), searchPatternData);
        } else {
            // To make the existing search pattern element on top
            findExistingElementAndGetonTop();
        }
        // Rebuilds the proposal list from the history, then sets the text again under the marker
        // so that the modify listener does not start another search.
        String currentText = searchControl.getText();
    	List<String> patternStringList = new ArrayList<String>(HISTORY_SIZE);
    	patternStringList.addAll(filterSearchPatternDataHistory.keySet());
    	contentProposalProvider.setProposals(patternStringList);
    	searchControl.setData(MODIFYTYPE_STR, MODIFYTYPE_CODE);
    	searchControl.setFilterText(currentText);
    	searchControl.setData(MODIFYTYPE_STR, null);
    }

    /**
     * Removing the key before putting it moves it to the end of the insertion order, so it counts
     * as the newest entry, and its flags are replaced with the current ones.
     */
    private void findExistingElementAndGetonTop() {
        String key = searchControl.getText().trim();
        if (filterSearchPatternDataHistory.containsKey(key)) {
            SearchPatternData searchPatternData = new SearchPatternData(key, isFileContentSearchMode,
                    regExpressionEnableState, caseSensitiveEnableState, isFolderExcludeFilter);
            filterSearchPatternDataHistory.remove(key);
            filterSearchPatternDataHistory.put(key, searchPatternData);
        }
    }

    /**
     * The label text is updated whenever the bar is shown. Visibility and layout change only when
     * the visible state actually flips; the exclude flag takes the hidden bar out of the grid
     * layout so the tree takes back its space.
     */
    private void doLayoutTreeFilterStatusComposite(boolean compositeVisibleState) {
        Composite treeFilterStatusComposite = filterControl.getTreeFilterStatusComposite();
        if (compositeVisibleState) {
            String finalString = SINGLEQUOTE_STR + filterText + SINGLEQUOTE_STR;
            filterControl.getFilterStatusLabel().setText(DEFAULT_FILTERSTATUSLABEL_TEXT + finalString);
        }
        if (treeFilterStatusComposite.isVisible() != compositeVisibleState) {
            treeFilterStatusComposite.setVisible(compositeVisibleState);
            GridData data = (GridData) treeFilterStatusComposite.getLayoutData();
            data.exclude = !compositeVisibleState;
            treeFilterStatusComposite.setLayoutData(data);
            parentComposite.layout(new Control[] { treeFilterStatusComposite });
        }
    }

    /**
     * Text without * or ? is turned into a substring match; text that already contains wildcards
     * is left as the user typed it.
     */
    private void appendWildCardsToFilterText() {
        if (!filterText.contains("*") && !filterText.contains("?")) {
            filterText = "*" + filterText + "*";
        }
    }

    /**
     * Runs on the UI thread under one of two names. The apply name passes the finished job's
     * result set to the filter, and the clear name passes null. setSystem(true) keeps the job out
     * of the progress views.
     */
    private void createRefreshJob() {
        refreshJob = new WorkbenchJob("Refresh Filter") { //$NON-NLS-1$

            public IStatus runInUIThread(IProgressMonitor monitor) {
                // If the viewer was disposed before the job ran, the job cancels itself instead of
                // touching the dead control.
                if (commonViewer.getControl().isDisposed()) {
                    return Status.CANCEL_STATUS;
                }
                MEFileNameFilter filter = getMEFileNameFilter();
                if (filter == null) {
                    doLayoutTreeFilterStatusComposite(false);
                    return Status.OK_STATUS;
                }
                // Besides the result set, the filter receives the folder-exclude state that the
                // filter job ran with, not the current field value.
                if (refreshJob.getName().equals(APPLYFILTER_REFRESHJOB) && filenameFilterJob != null) {
                    filter.setResultSet(filenameFilterJob.getResultSet());
                    filter.setFolderExcludeFilterState(filenameFilterJob.isFolderExcludeFilter());
                } else {
                    filter.setResultSet(null);
                }
                try {
                    // Redraw stays off through the refresh and the expansion, so the tree repaints
                    // once; the finally block turns it back on even if the refresh throws.
                    commonViewer.getControl().setRedraw(false);
                    commonViewer.refresh(true);
                    if (refreshJob.getName().equals(CLEARFILTER_REFRESHJOB)) {
                        // A clear refresh collapses the tree, then restores the prior selection
                        // with reveal on, so the selected element stays visible.
                        IStructuredSelection selection = (IStructuredSelection) commonViewer.getSelection();
                        commonViewer.collapseAll();
                        commonViewer.setSelection(selection, true);
                    } else {
                        TreeItem[] itemsToShow = commonViewer.getTree().getItems();
                        if (itemsToShow.length > 0) {
                            // An apply refresh expands from the top-level items within the 200 ms
                            // budget, then scrolls to the first item.
                            treeExpandStartTime = System.currentTimeMillis();
                            expandTree(itemsToShow);
                            commonViewer.getTree().showItem(itemsToShow[0]);
                        }
                    }
                } finally {
                    commonViewer.getControl().setRedraw(true);
                    if (DEBUG_SEARCH_PERFORMANCE) {
                        MEExplorerPlugin.getDefault().log(
                                "MyEclipse Explorer filename filtering for filterText = \"" + filterText
                                        + "\" done in " + (System.currentTimeMillis() - filterJobStartTime)
                                        + " milliseconds");
                    }
                    filterJobStartTime = 0;
                }
                return Status.OK_STATUS;
            }

        };
        refreshJob.setSystem(true);
    }

    /**
     * Depth-first expansion. Items without data are skipped, and the elapsed time is checked
     * before each item that has data. Expanding an item creates its child items, which are then
     * visited in turn. Once the budget is exceeded, the call returns false, but callers ignore
     * that value, so each remaining sibling's call stops at its first item with data. Example: the
     * budget runs out in a deep child, so that call returns false; its parent's loop moves on, and
     * every later call returns almost at once.
     */
    protected boolean expandTree(TreeItem[] itemsToShow) {
        for (int i = 0; i < itemsToShow.length; i++) {
            TreeItem item = itemsToShow[i];
            Object itemData = item.getData();
            if (itemData != null) {
                if ((System.currentTimeMillis() - treeExpandStartTime) > TREEEXPAND_TIMEOUT) {
                    return false;
                }
                if (!item.getExpanded()) {
                    commonViewer.setExpandedState(itemData, true);
                }
                TreeItem[] children = item.getItems();
                if (children.length > 0) {
                    expandTree(children);
                }
            }
        }
        return true;
    }

    /**
     * Returns the instance of the installed {@link MEFileNameFilter}. If it is not installed and active then this method
     * will install and activate the filter and will return the instance.
     * 
     * @return the filename filter, or null if it could not be found
     */
    private MEFileNameFilter getMEFileNameFilter() {
        // Looks through the viewer's installed filters first. If none is found and the filter id
        // is inactive, it activates the id through the NavigatorFilterService implementation
        // class, updates the viewer and looks again; the result can still be null.
        MEFileNameFilter meFileNameFilter = searchinActiveFilterList();
        if (meFileNameFilter == null) {
            INavigatorFilterService filterService = commonViewer.getNavigatorContentService().getFilterService();
            boolean activeState = commonViewer.getNavigatorContentService().getFilterService().isActive(
                    "com.privavik.eclipse.meexplorer.mefilenamefilter");
            if (!activeState) {
                // activate the filter
                ((NavigatorFilterService) filterService).addActiveFilterIds(new String[] { "com.privavik.eclipse.meexplorer.mefilenamefilter" });
                ((NavigatorFilterService) filterService).updateViewer();
            }
            meFileNameFilter = searchinActiveFilterList();
        }
        return meFileNameFilter;
    }

    private MEFileNameFilter searchinActiveFilterList() {
        ViewerFilter[] filters = commonViewer.getFilters();
        for (ViewerFilter filter : filters) {
            if (filter instanceof MEFileNameFilter) {
                return (MEFileNameFilter) filter;
            }
        }
        return null;
    }

    /*
     * Creates the file content search query for the current filter text, or null if the text is empty.
     */
    private ISearchQuery createQuery() {
        // Returns null for blank text, so executeSearch skips running a query.
        if (searchControl.getText().trim().equals("")) {
            return null;
        }
        ISelection selection = commonViewer.getSelection();
        // An empty selection searches the whole workspace. Otherwise only the selected resources
        // are searched. In both cases "*" matches every file name and derived resources are
        // excluded.
        IResource[] resources = extractAllSelection(selection);
        if (resources.length == 0) {
            return new FileSearchQuery(searchControl.getText().trim(), regExpressionEnableState,
                    caseSensitiveEnableState, FileTextSearchScope.newWorkspaceScope(new String[] { "*" }, false));
        } else {
            return new FileSearchQuery(searchControl.getText().trim(), regExpressionEnableState,
                    caseSensitiveEnableState, FileTextSearchScope.newSearchScope(resources, new String[] { "*" }, false));
        }
    }

    /**
     * Collects resources that are selected directly or reachable through the IResource adapter.
     * The set removes duplicates when an element is both. The method returns null when the
     * selection is not structured.
     */
    private IResource[] extractAllSelection(ISelection sel) {
        Set<IResource> validSelectedResources = new HashSet<IResource>();
        IStructuredSelection ss = null;

        if (sel != null && sel instanceof IStructuredSelection) {
            ss = (IStructuredSelection) sel;
            Object[] selections = ss.toArray();
            for (Object element : selections) {
                if (element instanceof IResource) {
                    validSelectedResources.add((IResource) element);
                }
                if (element instanceof IAdaptable) {
                    IAdaptable adaptable = (IAdaptable) element;
                    Object adapter = adaptable.getAdapter(IResource.class);
                    if (adapter != null) {
                        validSelectedResources.add((IResource) adapter);
                    }
                }
            }
            return validSelectedResources.toArray(new IResource[validSelectedResources.size()]);
        }
        return null;
    }

    private void runRefreshJob(String refreshJobKind) {
        // Cancelling before the rename means a pending run takes the new name, so when it runs it
        // applies or clears according to the latest request.
        refreshJob.cancel();
        if (refreshJobKind.equals(CLEARFILTER_REFRESHJOB)) {
            refreshJob.setName(CLEARFILTER_REFRESHJOB);
        } else {
            refreshJob.setName(APPLYFILTER_REFRESHJOB);
        }
        refreshJob.schedule();
    }

    /**
     * Returns the state of Regular Expression Enabled toggle command.
     * 
     * @return true if regular expressions are enabled
     */
    public boolean isRegExpressionEnabled() {
        // Returns the cached flag; it is refreshed from the command state only by
        // updateToggleParamStatus and updateSearchSettingCommandStatus.
        return regExpressionEnableState;
    }

    /**
     * Sets the state of Regular Expression Enabled toggle command and updates the search text content assist.
     */
    public void setRegExpressionEnableState(boolean regExpressionEnableState) {
        this.regExpressionEnableState = regExpressionEnableState;
        updateSearchTextContentAssistSupport();
    }

    /**
     * Returns the state of Case sensitive enabled toggle command.
     * 
     * @return true if case sensitive search is enabled
     */
    public boolean isCaseSensitiveEnabled() {
        return caseSensitiveEnableState;
    }

    /**
     * Sets the state of Case sensitive enabled toggle command and reruns the filename filter search.
     */
    public void setCaseSensitiveEnableState(boolean caseSensitiveEnableState) {
        // In filename mode, runSearch reruns the filter at once with the new case setting; in
        // content mode, the change waits for the next explicit search.
        this.caseSensitiveEnableState = caseSensitiveEnableState;
        runSearch();
    }

    public boolean isFileContentSearchMode() {
        return isFileContentSearchMode;
    }

    public void setFileContentSearchFilterMode(boolean toggleState) {
        // Updates content assist and the error marker for the new mode first, then reruns the
        // filter if the new mode is filename mode.
        isFileContentSearchMode = toggleState;
        updateSearchTextContentAssistSupport();
        runSearch();
    }

    /**
     * Returns the live map, so any changes made by callers alter the history directly.
     */
    public Map<String, SearchPatternData> getFilterSearchPatternDataHistory() {
        return filterSearchPatternDataHistory;
    }

    public boolean isFolderExcludeFilter() {
        return isFolderExcludeFilter;
    }

    public void setFolderExcludeFilterState(boolean isFolderExcludeFilter) {
        // As with the case flag, the filter reruns immediately only in filename mode.
        this.isFolderExcludeFilter = isFolderExcludeFilter;
        runSearch();
    }

    /**
     * Schedules the delayed search job with no delay, after cancelling any pending run; in content
     * mode it does nothing.
     */
    private void runSearch() {
    	if (!isFileContentSearchMode) {
    		executeSearchJob.cancel();
    		executeSearchJob.schedule();
    	}
    }

    /**
     * Offers every history pattern that contains the field text, ignoring case, oldest first. For
     * example, with "Foo" and "bar" in the history, typing "o" offers only "Foo". The whole field
     * contents are matched and the cursor position is ignored.
     */
    private final class CustomContentProposalProvider implements IContentProposalProvider {
        List<String> items;

        public CustomContentProposalProvider(List<String> items) {
            this.items = items;
        }

        @Override
        public IContentProposal[] getProposals(String contents, int position) {
            List<IContentProposal> validProposals = new ArrayList<IContentProposal>();
            for (String prop : items) {
                if (prop.toLowerCase().contains(contents.toLowerCase())) {
                    validProposals.add(new ContentProposal(prop));
                }
            }
            return validProposals.toArray(new IContentProposal[validProposals.size()]);
        }

        /**
         * Replaces the list reference, so the next Ctrl+Space shows the updated history.
         */
        public void setProposals(List<String> proposals) {
            this.items = proposals;
        }
    }
}

/*
 * Hosts the search combo and Search/Stop button of a help view and runs federated searches through
 * the Eclipse help search manager. A typed phrase or an IDevSearchContext goes through doSearch,
 * which picks engine descriptors and builds one FederatedSearchEntry per usable engine, with a
 * collector that feeds the results part registered as fsearch-result. doSearch also records the
 * phrase as a history scope set listed in the combo. The nested JobListener watches the help
 * search-engine job family and switches the controls between Search and Stop on the UI thread.
 * init must supply the parent before any search, and saveState and restorePart persist the active
 * set and the phrase.
 */
package com.privavik.eclipse.webclipse.devsearch.ui;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchSearchScope;
import com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp.IHelpPart;
import com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp.ReusableHelpPart;
import com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp.SearchResultsPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.help.internal.search.federated.FederatedSearchEntry;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.search.ISearchScope;
import org.eclipse.help.ui.internal.views.ComboPart;
import org.eclipse.help.ui.internal.views.EngineDescriptor;
import org.eclipse.help.ui.internal.views.HistoryScopeSet;
import org.eclipse.help.ui.internal.views.ScopeSet;
import org.eclipse.help.ui.internal.views.ScopeSetManager;
import org.eclipse.help.ui.internal.views.ScopeState;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Search part driving the Eclipse federated help search.
 */
public class DevSearchPart extends AbstractFormPart implements IHelpPart {

	// listen to job completion
	private class JobListener implements IJobChangeListener, Runnable {
		
		/**
		 * True from the first scheduled search-engine job until no job of that family remains;
		 * run() reads it to set the controls.
		 */
		private boolean searchInProgress = false;

		public void aboutToRun(IJobChangeEvent event) {
		}

		public void awake(IJobChangeEvent event) {
		}
		
		/**
		 * Called once for each finished job; the search counts as over only when find reports no
		 * job of the family left, so with three jobs the first two completions change nothing.
		 */
		public void done(IJobChangeEvent event) {
			if (event.getJob().belongsTo("org.eclipse.help.base.searchEngine")){
				Job[] searchJobs = Job.getJobManager().find("org.eclipse.help.base.searchEngine");
				if (searchJobs.length == 0) {
					searchInProgress = false;
					if (container.isDisposed())
						return;
					// Job events arrive off the UI thread, so the widget update is posted with
					// asyncExec; the disposed check above stops posting once the view is gone.
					container.getDisplay().asyncExec(this);
					SearchResultsPart results = (SearchResultsPart) parent.findPart("fsearch-result");
					results.completed();
				}
			}
			
		}

		public void running(IJobChangeEvent event) {
		}

		/**
		 * Only the first scheduled job sets the flag and posts an update; later jobs are ignored
		 * while the flag is true.
		 */
		public void scheduled(IJobChangeEvent event) {
			if (!searchInProgress
					&& event.getJob().belongsTo("org.eclipse.help.base.searchEngine")){
				searchInProgress = true;
				container.getDisplay().asyncExec(this);
			}
			
		}

		public void sleeping(IJobChangeEvent event) {
		}

		/**
		 * Runs on the UI thread: during a search the combo is disabled and the button reads Stop;
		 * afterwards the combo is enabled again and the button is re-enabled as Search. The layout
		 * is redone because the label width changes.
		 */
		public void run() {
			searchWordCombo.getControl().setEnabled(!searchInProgress);
			// the button stays enabled during a search so it can stop it
			if (!searchInProgress) {
				searchButton.setEnabled(true);
			}
			if (searchInProgress) {
				searchButton.setText(STOP_BUTTON_LABEL);
			} else {
				searchButton.setText(SEARCH_BUTTON_LABEL);
			}
			searchButton.getParent().layout();
		}
	}
	
	private ReusableHelpPart parent;
	private String id;
	private Composite container;
	private FormText searchWordText;
	private ComboPart searchWordCombo;
	private Button searchButton;
	/**
	 * The shell's default button that was displaced while the combo has focus, put back on focus
	 * loss; null when none was displaced.
	 */
	private Button shellDefaultButton;

	private Observer engineObserver;
	private ScopeSetManager scopeSetManager;
	private static final int COMBO_HISTORY_SIZE = 10;
	
	private static final String SEARCH_BUTTON_LABEL = "Search"; //$NON-NLS-1$
	private static final String STOP_BUTTON_LABEL = "Stop"; //$NON-NLS-1$
	
	private JobListener jobListener;
	/**
	 * Set by restorePart so that the restored search waits for the next refresh.
	 */
	private boolean searchPending;

	// last search context, to detect when has changed
	private IDevSearchContext lastMEContext;


	public DevSearchPart(Composite parent, FormToolkit toolkit) {
		container = toolkit.createComposite(parent);
		scopeSetManager = ScopeState.getInstance().getScopeSetManager();
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 3;
		layout.marginHeight = 2;
		layout.horizontalSpacing = 5;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		searchWordCombo = new ComboPart(container, toolkit, toolkit
				.getBorderStyle());
		// Loads the saved history into the combo before any search; null excludes no set.
		updateSearchCombo(null);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		searchWordCombo.getControl().setLayoutData(gd);

		searchButton = toolkit.createButton(container, SEARCH_BUTTON_LABEL, SWT.PUSH);
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonPressed();
			}
		});
		// Starts disabled because the combo is empty; the modify listener keeps it enabled only
		// while the text is not blank.
		searchButton.setEnabled(false);
		searchWordCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				searchButton.setEnabled(!searchWordCombo.getText().trim().isEmpty());
			}
		});
		searchWordCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Choosing a history entry runs the search at once.
				doSearch(searchWordCombo.getText());
			}
		});
		searchWordCombo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					if (searchButton.isEnabled()) {
						// Enter searches only while the button is enabled, and that state already
						// rules out blank text, so the context is built directly without going
						// through doSearch(String).
						doSearch(new TextSearchContext(searchWordCombo.getText()));
					}
				}
			}
		});
		// While the combo has focus, the search button becomes the shell's default, so Enter
		// triggers the search; this happens only if the shell already had a default button, which
		// is saved and restored on FocusOut.
		searchWordCombo.getControl().addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				shellDefaultButton = null;
				Shell shell = searchWordCombo.getControl().getShell();
				Button button = shell.getDefaultButton();
				if (button != null) {
					shellDefaultButton = button;
					shell.setDefaultButton(searchButton);
				}
			}
		});
		searchWordCombo.getControl().addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				if (shellDefaultButton != null) {
					Shell shell = searchWordCombo.getControl().getShell();
					shell.setDefaultButton(shellDefaultButton);
					shellDefaultButton = null;
				}

			}
		});

		toolkit.paintBordersFor(container);

		jobListener = new JobListener();
		Job.getJobManager().addJobChangeListener(jobListener);
	}
	
	public void startSearch(String phrase){
		searchWordCombo.setText(phrase);
		doSearch(phrase);
	}
	
	/**
	 * The phrase is taken from the context, and doSearch skips the search if this context is
	 * unchanged from the last one.
	 */
	public void startSearch(IDevSearchContext context){
		searchWordCombo.setText(context.getSearchPhrase());
		doSearch(context);
	}
	
	/**
	 * Reuses the history set already saved for this expression or adds a new one, copies the
	 * active set's scope settings into it and saves it. It then rebuilds the combo without that
	 * set and puts the expression back as the combo text.
	 */
	private void storeSearchHistory(String expression) {
		HistoryScopeSet sset = scopeSetManager.findSearchSet(expression);
		if (sset == null) {
			sset = new HistoryScopeSet(expression);
			scopeSetManager.add(sset);
		}
		ScopeSet activeSet = scopeSetManager.getActiveSet();
		sset.copyFrom(activeSet);
		sset.save();
		updateSearchCombo(sset);
		searchWordCombo.setText(expression);
	}

	private void updateSearchCombo(HistoryScopeSet current) {
		ScopeSet sets[] = scopeSetManager.getScopeSets(true);
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<HistoryScopeSet> toDelete = new ArrayList<HistoryScopeSet>();
		
		// Walks the sets from last to first; a set more than COMBO_HISTORY_SIZE from the end is
		// still listed this time but is removed from the manager after the loop. With 12 sets,
		// indexes 1 and 0 give 11 and 12, so both are deleted. The cast requires each returned set
		// to be a HistoryScopeSet.
		for (int i=sets.length-1; i>=0; i--) {
			HistoryScopeSet sset = (HistoryScopeSet)sets[i];
			if (current!=null && sset == current)
				continue;
			if (sets.length-i>COMBO_HISTORY_SIZE) {
				toDelete.add(sset);
			}
			items.add(sset.getExpression());
		}
		// Delete the sets for old expressions
		for (int i=0; i<toDelete.size(); i++) {
			HistoryScopeSet sset = toDelete.get(i);
			scopeSetManager.remove(sset);
		}
		// With no history, the combo keeps its current items.
		if (items.size() > 0) {
			searchWordCombo.setItems(items.toArray(new String[items.size()]));
		}
	}

	private void handleButtonPressed() {
		// The combo is disabled only while a search runs, so the button then acts as Stop;
		// disabling it blocks repeated stops until run() re-enables it when the jobs finish.
		if (searchWordCombo.getControl().isEnabled()) {
			doSearch(searchWordCombo.getText());
		} else {
			searchButton.setEnabled(false);
			stop();
		}
	}

	/**
	 * Search for the given phrase
	 */
	private void doSearch(String phrase) {
		// A blank phrase is ignored, so no empty search or history entry is made.
		if (phrase.trim().isEmpty()) {
			return;
		}
		doSearch(new TextSearchContext(phrase));
	}
	
	
	/**
	 * Search based on a generic search context
	 */
	private void doSearch(IDevSearchContext context) {
		// don't redo the search if the context hasn't changed
		if (lastMEContext!=null && !lastMEContext.contextChanged(context))
			return;
		
		// Stored before the engines are resolved, so a repeat of this context is skipped even if
		// this search finds no usable engine.
		lastMEContext = context;
		boolean fromHistory = false;
		List<EngineDescriptor> engineDescriptors = null;
		Set<String> engineDescriptorIds = context.getSearchEngineIds();
		// A context that names no engines falls back to local help plus two default web engines.
		if (engineDescriptorIds == null) {
			engineDescriptors = getDefaultEngineDescriptors(parent);
		} else {
			engineDescriptors = getEngineDescriptors(parent, engineDescriptorIds);
		}
		final ScopeSet set = scopeSetManager.getActiveSet();
		// History is written only for a non-empty phrase, and only when the active set is not
		// already the history set for that same phrase, so re-running a history entry adds no
		// duplicate.
		if (!context.getSearchPhrase().isEmpty()) {
			if (!fromHistory) {
				if (set instanceof HistoryScopeSet) {
					String setExpression = ((HistoryScopeSet) set).getExpression();
					if (setExpression.equals(context.getSearchPhrase()))
						fromHistory = true;
				}
			}
			if (!fromHistory)
				storeSearchHistory(context.getSearchPhrase());
		}
		
		List<FederatedSearchEntry> entries = new ArrayList<FederatedSearchEntry>();

		final SearchResultsPart results = (SearchResultsPart) parent	.findPart("fsearch-result");
		ArrayList<EngineDescriptor> eds = new ArrayList<EngineDescriptor>();
		for (int i = 0; i < engineDescriptors.size(); i++) {
			final EngineDescriptor ed = engineDescriptors.get(i);
			// Null descriptors and descriptors without an engine are skipped, so only usable
			// engines get an entry.
			if (ed != null && ed.getEngine() != null) {
				// Each engine gets its own scope from the active set's preferences; an
				// IDevSearchSearchScope also receives the whole context, not just the phrase.
				ISearchScope scope = ed.createSearchScope(set.getPreferenceStore());
				//if scope is our own, then define search query
				if (scope instanceof IDevSearchSearchScope){
					((IDevSearchSearchScope)scope).setContext(context);
				}

				FederatedSearchEntry entry = new FederatedSearchEntry(ed.getId(), ed
						.getLabel(), scope, ed.getEngine(), new ISearchEngineResultCollector() {
					// Results and errors from each engine go to the results part, tagged with that
					// engine's descriptor.
					public void accept(ISearchEngineResult searchResult) {
						results.add(ed, searchResult);
					}
					public void accept(ISearchEngineResult[] searchResults) {
						results.add(ed, searchResults);
					}
					public void error(IStatus status) {
						results.error(ed, status);
					}
				});
				entries.add(entry);
				eds.add(ed);
			}
		}
		// Cleared before the empty check, so old results disappear even when no engine can run.
		results.clearResults();
		if (entries.size() == 0) {
			return;
		}
		FederatedSearchEntry[] array = entries
				.toArray(new FederatedSearchEntry[entries.size()]);
		// The results part learns the phrase and the engines before the search manager starts the
		// jobs that feed it.
		results.startNewSearch(context.getSearchPhrase(), eds);
		BaseHelpSystem.getSearchManager().search(context.getSearchPhrase(), array);
	}

	private List<EngineDescriptor> getDefaultEngineDescriptors(ReusableHelpPart parent){
		ArrayList<String> defaultDescriptorsName = new ArrayList<String>();
		defaultDescriptorsName.add("org.eclipse.help.ui.localSearch");
		defaultDescriptorsName.add("com.privavik.stackoverflowSearch");
		defaultDescriptorsName.add("com.privavik.githubSearch");
		return getEngineDescriptors(parent, defaultDescriptorsName);
	}

	private List<EngineDescriptor> getEngineDescriptors(ReusableHelpPart parent, Collection<String> descriptorNames){
		List<EngineDescriptor> descriptors = new ArrayList<EngineDescriptor>();
		for (String engine : descriptorNames) {
			// Each id is looked up in order and the result is added as is; doSearch filters out
			// the unusable ones.
			descriptors.add(parent.getEngineManager().findEngine(engine));
		}
		
		return descriptors;
	}
	
	
	
	/**
	 * Saves the active set and detaches the observer and the job listener, then cancels running
	 * searches; because the listener is removed before stop, the cancellation posts no UI updates
	 * from it.
	 */
	public void dispose() {
		ScopeSet activeSet = scopeSetManager.getActiveSet();
		if (activeSet != null) {
			activeSet.save();
		}

		if (engineObserver != null) {
			parent.getEngineManager().deleteObserver(engineObserver);
			engineObserver = null;
		}
		
		Job.getJobManager().removeJobChangeListener(jobListener);

		stop();
		super.dispose();
	}

	public Control getControl() {
		return container;
	}

	public void init(ReusableHelpPart parent, String id, IMemento memento) {
		// Must run before any search or stop, since both look up the results part through parent.
		this.parent = parent;
		this.id = id;
	}

	/**
	 * Reads the keys written by saveState. A restored non-empty expression is not searched at
	 * once: it is marked pending and the part is marked stale, so that refresh runs it.
	 */
	public void restorePart(IMemento memento) {
		String setName = memento.getString("activeSet"); //$NON-NLS-1$
		if (setName != null) {
			ScopeSet sset = scopeSetManager.findSet(setName);
			if (sset != null) {
				scopeSetManager.setActiveSet(sset);
			}
		}
		String expression = memento.getString("expression"); //$NON-NLS-1$
		if (expression != null && expression.length() > 0) {
			searchWordCombo.setText(expression);
			// Do search later
			searchPending = true;
			markStale();
		}
	}
	
	public void refresh() {
		super.refresh();
		// Runs the deferred search once and clears the flag, so later refreshes do not repeat it.
		if (searchPending) {
			searchPending = false;
			doSearch(searchWordCombo.getText());
		}
	}

	public String getId() {
		return id;
	}

	public void setVisible(boolean visible){
		this.getControl().setVisible(visible);
	}
	
	public boolean fillContextMenu(IMenuManager manager) {
		return parent.fillFormContextMenu(searchWordText, manager);
	}
	
	public boolean hasFocusControl(Control control) {
		if (control == searchWordText
				|| control == searchWordCombo.getControl())
			return true;
		return false;
	}
	
	public void setFocus() {
		searchWordCombo.getControl().setFocus();
	}
	
	public IAction getGlobalAction(String id) {
		// Only the copy action is supplied, taken from the parent; any other id gets null.
		if (id.equals(ActionFactory.COPY.getId()))
			return parent.getCopyAction();
		return null;
	}
	
	
	/**
	 * Tells the results part, if it exists, that the search is canceling, then cancels every job
	 * in the help search-engine family; the listener's done callback then brings back the Search
	 * state.
	 */
	public void stop() {
		SearchResultsPart results = (SearchResultsPart)parent.findPart("fsearch-result");
		if (results!=null)
			results.canceling();
		Job.getJobManager().cancel("org.eclipse.help.base.searchEngine");
	}

	/**
	 * Stores the active set name, if there is one, and the current combo text under the keys that
	 * restorePart reads.
	 */
	public void saveState(IMemento memento) {
		ScopeSet sset = scopeSetManager.getActiveSet();
		if (sset != null)
			memento.putString("activeSet", sset.getName()); //$NON-NLS-1$
		memento.putString("expression", searchWordCombo.getText()); //$NON-NLS-1$
	}

	@Override
	public void toggleRoleFilter() {
	}
	
	@Override
	public void refilter() {
	}
}

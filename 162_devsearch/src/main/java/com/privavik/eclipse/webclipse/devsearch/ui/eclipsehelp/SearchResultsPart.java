/*
 * Shows the results of a help search from several engines as one merged, sorted list inside a
 * single FormText in a vertically scrolling composite. Engines deliver hits through the add
 * methods into resultHitsMap, which schedules UpdateResultsJob after a 500 ms delay. That job runs
 * resetResults on the UI thread, which rebuilds resultsSet from the map through getResultsList and
 * writes the form markup. Scrolling to the bottom starts searchMore, which runs SearchMoreJob to
 * append further GitHub and Stack Overflow hits to resultsSet, then redraws through updateResults
 * without rebuilding. The searching flag and resultsGroupNumber are shared by the scroll listener,
 * the jobs and the render paths.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp;

import com.privavik.eclipse.webclipse.devsearch.code.github.GitHubSearcher;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowException;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowSearcher;
import com.privavik.eclipse.webclipse.devsearch.metrics.DevSearchMetricsProvider;
import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;
import com.privavik.eclipse.webclipse.devsearch.ui.internal.ErrorSearchResult;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IHelpResource;
import org.eclipse.help.IToc;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResult2;
import org.eclipse.help.ui.internal.HelpUIResources;
import org.eclipse.help.ui.internal.Messages;
import org.eclipse.help.ui.internal.util.EscapeUtils;
import org.eclipse.help.ui.internal.views.AllTopicsPart;
import org.eclipse.help.ui.internal.views.EngineDescriptor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class SearchResultsPart extends AbstractFormPart implements IHelpPart {

	/**
	 * Non-greedy match of each "<...>" span, so "a <b>x</b> y" becomes "a x y" in removeTags; "."
	 * does not cross line breaks.
	 */
	private static final Pattern REMOVE_TAGS = Pattern.compile("<.+?>");

	/**
	 * The link that is clicked to open a view showing the progress of a
	 * long-running operation in the UI.
	 */
	private static final String HREF_PROGRESS = "__progress__"; //$NON-NLS-1$

	/**
	 * The string denoting which view to open when the progress indicator is clicked in the UI.
	 */
	private static final String PROGRESS_VIEW = "org.eclipse.ui.views.ProgressView"; //$NON-NLS-1$

	/**
	 * FormText list item shown above the results; {0} is filled by MessageFormat with the
	 * XML-escaped search phrase, and "googleIcon" is the image key registered in resetResults.
	 */
	private final static String GOOGLE_SEARCH_LI = "<li indent=\"21\" bindent=\"0\" style=\"image\" value=\"googleIcon\"><a href=\"http://www.google.com/search?q={0}\">Google this!</a><br/>Click to search for this in your browser.</li>"; //$NON-NLS-1$

	/**
	 * Appended after the results only when neither searcher reports more results, so it marks the
	 * end of paging.
	 */
	private final static String NO_MORE_RESULTS = "<li indent=\"21\" bindent=\"0\" style=\"image\" value=\"googleIcon\"> There are no more results to be displayed, <a href=\"http://www.google.com/search?q={0}\">Google this!</a></li>"; //$NON-NLS-1$
	/**
	 * Replaces the whole list in resetResults when getResultsList returns an empty set.
	 */
	private final static String NO_RESULTS_FOUND = "<li indent=\"21\" bindent=\"0\" style=\"image\" value=\"googleIcon\"> No results found for this search, <a href=\"http://www.google.com/search?q={0}\">Google this!</a></li>"; //$NON-NLS-1$

	/**
	 * Owning help part, set in init; link handling, reflow, copy action and context menus are
	 * delegated to it.
	 */
	private ReusableHelpPart parent;
	private Composite container;
	private ScrolledComposite resultsScrolledComposite;
	private String id;
	/**
	 * Separate toolkit for the results FormText, disposed in dispose; it copies the outer
	 * toolkit's hyperlink underline mode.
	 */
	private FormToolkit innerToolkit;
	private FormText searchResultsFormText;
	/**
	 * Raw hits per engine as delivered through add; it is the source getResultsList rebuilds from
	 * and is emptied only by clearResultSections.
	 */
	private HashMap<EngineDescriptor, ArrayList<ISearchEngineResult>> resultHitsMap;
	/**
	 * Created lazily by the first add and reused so repeated adds reschedule one job.
	 */
	private UpdateResultsJob updateResultsJob;
	/**
	 * Descriptor ids whose image is already registered on the FormText, so each descriptor image
	 * is created once.
	 */
	private Set<String> imagesDescriptors = new HashSet<String>();
	/**
	 * Images this part made with createImage, so it owns them and disposes them in dispose.
	 */
	private List<Image> descriptorImages = new ArrayList<Image>();
	/**
	 * Search phrase from startNewSearch, escaped into the Google links.
	 */
	private String phrase;
	/**
	 * Paging counter: 0 at a new search, increased by one before each SearchMoreJob, and stored in
	 * every ResultMeta created.
	 */
	private int resultsGroupNumber;
	/**
	 * The sorted set currently rendered; replaced by startNewSearch and by each getResultsList
	 * call, and added to by SearchMoreJob.
	 */
	private TreeSet<ResultMeta> resultsSet;
	/**
	 * True while a search or page load is in progress; the scroll listener checks it so reaching
	 * the bottom does not start a second page load.
	 */
	private boolean searching = false;

	/**
	 * Routes FormText hyperlink events: the progress link opens the Progress view, other links go
	 * to doOpenLink, and hover events go to the owning help part.
	 */
	private class IHiperlinkListener implements IHyperlinkListener {

		private SearchResultsPart part;

		public IHiperlinkListener(SearchResultsPart part) {
			this.part = part;
		}

		@Override
		public void linkActivated(HyperlinkEvent e) {
			Object href = e.getHref();
			if (HREF_PROGRESS.equals(href))
				showProgressView();
			else
				doOpenLink(e.getHref());
		}

		@Override
		public void linkEntered(HyperlinkEvent e) {
			part.parent.handleLinkEntered(e);
		}

		@Override
		public void linkExited(HyperlinkEvent e) {
			part.parent.handleLinkExited(e);
		}
	}

	/**
	 * Background job that fetches the next page from both searcher singletons and adds the hits to
	 * the set given at scheduling time, tagged with the current resultsGroupNumber.
	 */
	private class SearchMoreJob extends Job {

		private SortedSet<ResultMeta> resultsSet;

		public SearchMoreJob(SortedSet<ResultMeta> resultsSet) {
			super("Searching for more results");
			this.resultsSet = resultsSet;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Either lookup may return null; that engine's hits are then skipped.
			EngineDescriptor gitHubEngineDescriptor = parent.getEngineManager().findEngine("com.privavik.githubSearch");
			EngineDescriptor stackOverflowEngineDescriptor = parent.getEngineManager().findEngine("com.privavik.stackoverflowSearch");
			try {
				// Both searchMore calls run before any hit is added, so if the first throws, the
				// second is not called and nothing is added for this page.
				ISearchEngineResult[] moreGithubResults = GitHubSearcher.getInstance().searchMore();
				ISearchEngineResult[] moreStackOverflowResults = StackOverflowSearcher.getInstance().searchMore();
				if (moreGithubResults != null && gitHubEngineDescriptor != null) {
					for (int i = 0; i < moreGithubResults.length; i++) {
						resultsSet.add(new ResultMeta(gitHubEngineDescriptor, moreGithubResults[i], resultsGroupNumber));
					}
				}
				if (moreStackOverflowResults != null && stackOverflowEngineDescriptor != null) {
					for (int i = 0; i < moreStackOverflowResults.length; i++) {
						resultsSet.add(new ResultMeta(stackOverflowEngineDescriptor, moreStackOverflowResults[i], resultsGroupNumber));
					}
				}
			} catch (IOException | StackOverflowException e) {
				DevSearchPlugin.getDefault().log(e);
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Finishes a page load: redraws the enlarged set synchronously on the UI thread, then clears
	 * searching so scrolling can request the next page.
	 */
	private class SearchMoreJobListener extends JobChangeAdapter {
		@Override
		public void done(IJobChangeEvent event) {
			asyncUpdateResults(true, false);
			searching = false;
			super.done(event);
		}
	}

	/**
	 * Debounced refresh: add schedules it 500 ms ahead, so a burst of hits is normally rendered by
	 * one rebuild.
	 */
	private class UpdateResultsJob extends Job {
		public UpdateResultsJob() {
			super("Update Results");
			// A system job is not shown in the progress UI.
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// This rebuilds everything from resultHitsMap. Results that SearchMoreJob added only
			// to the previous resultsSet are carried over.
			asyncResetResults(true, true);
			return Status.OK_STATUS;
		}
	}

	/**
	 * Builds container > ScrolledComposite; the FormText that holds results is created later, on
	 * the first startNewSearch with at least one engine.
	 */
	public SearchResultsPart(Composite parent, FormToolkit toolkit) {
		searching = false;
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;

		// A toolkit on the same display, owned by this part.
		innerToolkit = new FormToolkit(parent.getDisplay());
		innerToolkit.getHyperlinkGroup().setHyperlinkUnderlineMode(toolkit.getHyperlinkGroup().getHyperlinkUnderlineMode());

		container = toolkit.createComposite(parent);
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_FILL));

		// Only a vertical scroll bar; setExpandHorizontal makes content follow the width, and
		// resizeResultsControl sets the height.
		resultsScrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL | toolkit.getOrientation());
		resultsScrolledComposite.setExpandHorizontal(true);
		resultsScrolledComposite.setExpandVertical(true);
		resultsScrolledComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeResultsControl();
			}
		});
		resultsScrolledComposite.setBackground(toolkit.getColors().getBackground());

		resultsScrolledComposite.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		resultsScrolledComposite.setFont(JFaceResources.getHeaderFont());
		
		// load the next page of results once the user scrolls to the bottom
		resultsScrolledComposite.getVerticalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ScrollBar verticalBar = resultsScrolledComposite.getVerticalBar();
				int position = verticalBar.getSelection();
				// The bar is at its end when selection equals maximum minus thumb; for example
				// maximum 1000 and thumb 200 trigger at selection 800.
				if (position == verticalBar.getMaximum() - verticalBar.getThumb() && !searching) {
					searchMore();
				}
			}
		});

		resultsScrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

		// A fresh layout with no top or bottom margin for the scrolled composite itself.
		layout = new GridLayout();
		layout.marginTop = 0;
		layout.marginBottom = 0;
		resultsScrolledComposite.setLayout(layout);

		resultHitsMap = new HashMap<EngineDescriptor, ArrayList<ISearchEngineResult>>();
	}

	/**
	 * Resizes the results control to fit the width of the scrolled composite.
	 */
	private void resizeResultsControl() {
		// Does nothing until the FormText exists. Computes the wrapped height for the current
		// client width and sets it as the minimum size, which is what makes the composite scroll
		// vertically.
		if (searchResultsFormText != null) {
			Point computeSize = searchResultsFormText.computeSize(resultsScrolledComposite.getClientArea().width, SWT.DEFAULT);
			resultsScrolledComposite.setMinSize(computeSize);
		}

	}

	/**
	 * Synchronized so two scroll events cannot start two page loads together. Returns without
	 * changing state when neither searcher has more results.
	 */
	private synchronized void searchMore() {
		if(!moreResults())
			return;
		else {
			searching = true;
			// Incremented before scheduling, so every hit of this page is tagged with the new
			// group number.
			resultsGroupNumber++;
			// The job keeps this set reference and adds to it.
			SearchMoreJob searchMoreJob = new SearchMoreJob(resultsSet);
			searchMoreJob.addJobChangeListener(new SearchMoreJobListener());
			searchMoreJob.schedule();
		}
	}

	/**
	 * True if at least one of the GitHub or Stack Overflow searchers reports more results.
	 */
	private boolean moreResults() {
		if (GitHubSearcher.getInstance().hasMoreResults() || StackOverflowSearcher.getInstance().hasMoreResults()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Renders resultsSet as it stands, without rebuilding from resultHitsMap; used after a page
	 * load. An empty set leaves the current text unchanged.
	 */
	private void updateResults() {
		if (resultsSet.isEmpty())
			return;
		StringBuffer buff = new StringBuffer();
		buff.append("<form>");//$NON-NLS-1$

		buff.append("");

		String googleLi = MessageFormat.format(GOOGLE_SEARCH_LI, EscapeUtils.escapeSpecialChars(phrase));
		buff.append(googleLi);

		addResultsToForm(buff, resultsSet);
		// The end-of-results item appears only once both searchers are exhausted.
		if (!moreResults()) {
			String moreResultsLi = MessageFormat.format(NO_MORE_RESULTS, EscapeUtils.escapeSpecialChars(phrase));
			buff.append(moreResultsLi);
		}

		buff.append("</form>");//$NON-NLS-1$
		// The second argument tells FormText to parse the string as markup; the third leaves URLs
		// unexpanded.
		searchResultsFormText.setText(buff.toString(), true, false);
		reflow();
	}

	@Override
	public void dispose() {
		// The toolkit and the descriptor images are owned here; images obtained from
		// HelpUIResources or the plugin are not in descriptorImages and are not disposed.
		innerToolkit.dispose();
		for (Image image : descriptorImages)
			image.dispose();
		descriptorImages.clear();
		super.dispose();
	}

	/**
	 * Returns whether the result descriptions should be shown in each section.
	 * 
	 * @return always true
	 */
	boolean getShowDescription() {
		return true;
	}

	@Override
	public Control getControl() {
		return container;
	}

	@Override
	public void init(ReusableHelpPart parent, String id, IMemento memento) {
		this.parent = parent;
		this.id = id;
	}

	@Override
	public String getId() {

		return id;

	}

	@Override
	public void setVisible(boolean visible) {
		container.setVisible(visible);
	}

	/**
	 * Empties the per-engine hits but leaves resultsSet and the rendered text as they are until
	 * the next reset.
	 */
	public void clearResults() {
		clearResultSections();
		reflow();
	}

	void clearResultSections() {
		resultHitsMap.clear();
	}

	/**
	 * Starts a search: sets searching, restarts paging at group 0 with an empty result set and
	 * stores the phrase. resultHitsMap is not cleared here; clearResults does that.
	 */
	public void startNewSearch(String phrase, ArrayList<EngineDescriptor> eds) {
		searching = true;
		resultsGroupNumber = 0;
		resultsSet = new TreeSet<ResultMeta>();
		this.phrase = phrase;
		
		// The local help engine, if present, is passed first; each private add call only creates
		// the FormText when it does not exist yet.
		EngineDescriptor localHelp = findLocalHelp(eds);
		if (localHelp != null)
			add(localHelp);
		
		for (int i = 0; i < eds.size(); i++) {
			EngineDescriptor ed = eds.get(i);
			if(ed != localHelp)
				add(ed);
		}
		// Scrolls back to the top for the new search.
		if (resultsScrolledComposite != null)
			resultsScrolledComposite.setOrigin(0, 0);
		reflow();
		// Counts the search through the metrics provider after the view is set up.
		DevSearchMetricsProvider.recordSearch();
	}

	/**
	 * Returns the first descriptor whose engine type is the local help search, or null when none
	 * matches.
	 */
	private EngineDescriptor findLocalHelp(List<EngineDescriptor> eds) {
		for (int i = 0; i < eds.size(); i++) {
			EngineDescriptor ed = eds.get(i);
			if(ed.getEngineTypeId().equals("org.eclipse.help.ui.localSearch")) {
				return ed;
			}
		}
		return null;
	}

	/**
	 * Method called on completion of the search.
	 */
	public void completed() {
	}

	/**
	 * Method called when the search is canceled.
	 */
	public void canceling() {
	}

	/**
	 * Links with the "nw:" prefix written by addResultsToForm are opened as external URLs with the
	 * 3-character prefix removed; all others open in the help view. The href must be a String or
	 * the cast fails.
	 */
	void doOpenLink(Object href) {
		String url = (String) href;
		if (url.startsWith("nw:")) { //$NON-NLS-1$
			parent.showExternalURL(url.substring(3));
		} else {
			parent.showURL(url);
		}
	}
	
	/**
	 * Switches to the all-topics page and, if the topic tree part exists, reveals the table of
	 * contents whose href equals the given one.
	 */
	void doCategoryLink(String href) {
		parent.showPage("all-topics-page");
		AllTopicsPart part = (AllTopicsPart)parent.findPart("topic-tree");
		if (part != null) {
			IToc[] tocs = HelpSystem.getTocs();
			IToc toc = null;
			// The loop does not stop at a match, so if several tocs share the href the last one is
			// revealed.
			for (int i=0; i<tocs.length; i++) {
				if (tocs[i].getHref().equals(href))
					toc = tocs[i];
			}
			if (toc != null)
				part.selectReveal((IHelpResource) toc);
			return;
		}

	}

	@Override
	public boolean fillContextMenu(IMenuManager manager) {
		// Only a focused FormText gets the parent's form context menu; anything else returns false
		// so no menu entries are added.
		Control c = container.getDisplay().getFocusControl();
		if (c == null || (c instanceof FormText) == false)
			return false;
		return parent.fillFormContextMenu((FormText) c, manager);
	}

	@Override
	public boolean hasFocusControl(Control control) {
		return false;
	}

	/**
	 * Adds a result of the given engine and schedules a refresh of the results.
	 * 
	 * @param ed
	 * @param match
	 */
	public synchronized void add(EngineDescriptor ed, ISearchEngineResult match) {
		// Get-or-create of the engine's hit list; the put also stores a newly created list.
		ArrayList<ISearchEngineResult> hits = resultHitsMap.get(ed);
		if (hits == null)
			hits = new ArrayList<ISearchEngineResult>();
		hits.add(match);
		resultHitsMap.put(ed, hits);
		if (updateResultsJob == null) updateResultsJob = new UpdateResultsJob();
		// Each add schedules the shared refresh job 500 ms ahead.
		updateResultsJob.schedule(500);
	}

	/**
	 * Adds results of the given engine and schedules a refresh of the results.
	 * 
	 * @param ed
	 * @param matches
	 */
	public synchronized void add(EngineDescriptor ed, ISearchEngineResult[] matches) {
		// Same as the single-hit add but appends the whole array in order; a null array throws.
		ArrayList<ISearchEngineResult> hits = resultHitsMap.get(ed);
		if (hits == null)
			hits = new ArrayList<ISearchEngineResult>();
		for (int i = 0; i < matches.length; i++)
			hits.add(matches[i]);
		resultHitsMap.put(ed, hits);
		if (updateResultsJob == null) updateResultsJob = new UpdateResultsJob();
		updateResultsJob.schedule(500);
	}

	public synchronized void error(EngineDescriptor ed, IStatus status) {
	}

	/**
	 * Creates the results control on first use.
	 * 
	 * @param ed
	 */
	private void add(EngineDescriptor ed) {
		// Lazily creates the results FormText on first use; later calls do nothing, whatever the
		// descriptor.
		if (searchResultsFormText == null)
			createResultsControl(resultsScrolledComposite, innerToolkit);
	}

	/**
	 * Creates the results textbox control
	 * 
	 * @param parent
	 * @param toolkit
	 */
	private void createResultsControl(Composite parent, FormToolkit toolkit) {
		createFormText(parent, toolkit);
		searchResultsFormText.setColor("summary", parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW)); //$NON-NLS-1$
	}

	/**
	 * Creates the textbox were all the results are displayed
	 *
	 */
	private void createFormText(Composite parent, FormToolkit toolkit) {
		// NO_FOCUS keeps the text from taking keyboard focus; WRAP lets resizeResultsControl
		// compute a height for the given width.
		searchResultsFormText = new FormText(parent, SWT.WRAP | SWT.NO_FOCUS);

		searchResultsFormText.marginWidth = 3;
		searchResultsFormText.marginHeight = 0;
		searchResultsFormText.setHyperlinkSettings(toolkit.getHyperlinkGroup());
		// Adapts colours and tracking from the toolkit; the second argument false skips adding a
		// border.
		toolkit.adapt(searchResultsFormText, false, true);
		searchResultsFormText.setMenu(parent.getMenu());
		// The FormText becomes the scrolled content, so its minimum size drives the scroll bar.
		resultsScrolledComposite.setContent(searchResultsFormText);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		searchResultsFormText.setLayoutData(gd);
		searchResultsFormText.setColor("org.eclipse.ui.forms.TITLE", toolkit.getColors().getColor(IFormColors.TITLE)); //$NON-NLS-1$
		searchResultsFormText.marginHeight = 5;
		// image keys for the guide images
		String topicKey = "obj16/topic_small.gif"; //$NON-NLS-1$
		String searchKey = "etool16/helpsearch_co.gif"; //$NON-NLS-1$
		// Images referenced by key in the markup must be registered with setImage before setText
		// uses them.
		searchResultsFormText.setImage(topicKey, HelpUIResources.getImage(topicKey));
		searchResultsFormText.setImage(searchKey, HelpUIResources.getImage(searchKey));
		searchResultsFormText.setColor("summary", parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW)); //$NON-NLS-1$
		searchResultsFormText.setColor("error", parent.getDisplay().getSystemColor(SWT.COLOR_RED)); //$NON-NLS-1$
		// Makes the shared error task image available to markup under this key.
		searchResultsFormText.setImage("IMG_OBJS_ERROR_TSK", PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK));

		// This listener handles clicks on the progress link and on result links.
		searchResultsFormText.addHyperlinkListener(new IHiperlinkListener(this));

		initializeText();
		// Lets the owning help part attach its own handling to this FormText.
		this.parent.hookFormText(searchResultsFormText);
	}

	/**
	 * Sets the initial text for the textform
	 */
	private void initializeText() {
		// The progress link opens a view from this bundle, so the link is written only when the
		// bundle is present; otherwise a plain message is shown.
		Bundle bundle = Platform.getBundle("org.eclipse.ui.views"); //$NON-NLS-1$
		if (bundle != null) {
			StringBuffer buff = new StringBuffer();
			buff.append("<form>"); //$NON-NLS-1$
			buff.append("<p><a href=\""); //$NON-NLS-1$
			buff.append(HREF_PROGRESS);
			buff.append("\""); //$NON-NLS-1$
			// no alt= tooltip on GTK+
			if (!Platform.getWS().equals(Platform.WS_GTK)) {
				buff.append(" alt=\""); //$NON-NLS-1$
				buff.append(Messages.EngineResultSection_progressTooltip);
				buff.append("\""); //$NON-NLS-1$
			}
			buff.append(">"); //$NON-NLS-1$
			buff.append(Messages.EngineResultSection_searchInProgress);
			buff.append("</a></p></form>"); //$NON-NLS-1$
			searchResultsFormText.setText(buff.toString(), true, false);
		} else {
			searchResultsFormText.setText(Messages.EngineResultSection_progress2, false, false);
		}
	}

	/**
	 * Resets the search results section
	 * 
	 * @param now
	 *            true to synchronously do the reset, false asynchronously
	 * @param scrollToBeginning
	 *            scroll to the beginning of the search after the results
	 */
	public void asyncResetResults(final boolean now, final boolean scrollToBeginning) {
		// Both the outer runnable and the BusyIndicator runnable check disposal, because the
		// widget can be disposed before an asyncExec runs.
		Runnable runnable = new Runnable() {
			public void run() {
				if (resultsScrolledComposite.isDisposed())
					return;
				BusyIndicator.showWhile(resultsScrolledComposite.getDisplay(), new Runnable() {
					public void run() {
						if (resultsScrolledComposite.isDisposed())
							return;
						// Rebuilds from resultHitsMap and reflows on the UI thread.
						resetResults(true);
						if (scrollToBeginning) {
							// Gives focus to the results text and asks FormToolkit to bring the
							// scrolled composite into view.
							SearchResultsPart.this.searchResultsFormText.setFocus();
							FormToolkit.setControlVisible(resultsScrolledComposite, true);
						}
					}
				});
			}
		};
		if (resultsScrolledComposite.isDisposed())
			return;
		// With now true, syncExec blocks the calling thread until the UI thread has run the reset;
		// with false, asyncExec returns at once.
		if (now)
			resultsScrolledComposite.getDisplay().syncExec(runnable);
		else
			resultsScrolledComposite.getDisplay().asyncExec(runnable);
		// Runs after the exec call, so with now false the flag is cleared before the runnable has
		// run.
		searching = false;
	}

	/**
	 * Takes the results and updates the results screen
	 * 
	 * @param now
	 * @param scrollToBeginning
	 */
	public void asyncUpdateResults(final boolean now, final boolean scrollToBeginning) {
		// Same structure as asyncResetResults but calls updateResults, so it redraws resultsSet as
		// it is without rebuilding it.
		Runnable runnable = new Runnable() {
			public void run() {
				if (resultsScrolledComposite.isDisposed())
					return;
				BusyIndicator.showWhile(resultsScrolledComposite.getDisplay(), new Runnable() {
					public void run() {
						if (resultsScrolledComposite.isDisposed())
							return;
						updateResults();

						if (scrollToBeginning) {
							SearchResultsPart.this.searchResultsFormText.setFocus();
							FormToolkit.setControlVisible(resultsScrolledComposite, true);
						}
					}
				});
			}
		};
		if (resultsScrolledComposite.isDisposed())
			return;
		if (now)
			resultsScrolledComposite.getDisplay().syncExec(runnable);
		else
			resultsScrolledComposite.getDisplay().asyncExec(runnable);
		searching = false;
	}

	/**
	 * Recomputes the FormText minimum size first, then lets the parent reflow its layout.
	 */
	void reflow() {
		resizeResultsControl();
		parent.reflow();
	}

	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public IAction getGlobalAction(String id) {
		// Only the workbench Copy action is supported, served by the parent; every other id gets
		// null.
		if (id.equals(ActionFactory.COPY.getId()))
			return parent.getCopyAction();
		return null;
	}

	/**
	 * Returns the form toolkit to be used in the section
	 */
	FormToolkit getToolkit() {
		return innerToolkit;
	}

	@Override
	public void stop() {
	}

	@Override
	public void toggleRoleFilter() {
		// Rebuilds the list and reflows; the FormText must already exist.
		resetResults(true);
	}

	@Override
	public void refilter() {
		resetResults(true);
	}

	@Override
	public void saveState(IMemento memento) {

	}
	
	/**
	 * Shows the progress view
	 */
	private void showProgressView() {
		// Does nothing without an active window or page; a failure to open the view is logged.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				try {
					page.showView(PROGRESS_VIEW);
				} catch (PartInitException e) {
					ILog.of(SearchResultsPart.class).error(Messages.EngineResultSection_progressError, e);
				}
			}
		}

	}

	/**
	 * Synchronized on the part, like add, so the hit map is not changed while it is rebuilt into a
	 * new set.
	 */
	private synchronized void resetResults(boolean reflow) {
		SortedSet<ResultMeta> resultsList = getResultsList();
		StringBuffer buff = new StringBuffer();
		buff.append("<form>");//$NON-NLS-1$
		// Registered on every reset because the Google items in the markup refer to "googleIcon".
		searchResultsFormText.setImage("googleIcon", DevSearchPlugin.getDefault().getImage("icons/google.png"));
		// No results gives only the NO_RESULTS_FOUND item; otherwise the Google item, the results,
		// and the end item once both searchers are exhausted.
		if (resultsList.isEmpty()) {
			String noResultsLi = MessageFormat.format(NO_RESULTS_FOUND, EscapeUtils.escapeSpecialChars(phrase));
			buff.append(noResultsLi);
		} else {
			String googleLi = MessageFormat.format(GOOGLE_SEARCH_LI, EscapeUtils.escapeSpecialChars(phrase));
			buff.append(googleLi);

			addResultsToForm(buff, resultsList);
			if (!moreResults()) {
				String moreResultsLi = MessageFormat.format(NO_MORE_RESULTS, EscapeUtils.escapeSpecialChars(phrase));
				buff.append(moreResultsLi);
			}
		}
		buff.append("</form>");//$NON-NLS-1$
		searchResultsFormText.setText(buff.toString(), true, false);
		if (reflow)
			reflow();
	}

	/**
	 * Writes one FormText list item per ResultMeta, in the set's sort order: an image key, then a
	 * link or an error label, then a shortened description.
	 */
	private void addResultsToForm(StringBuffer buff, SortedSet<ResultMeta> resultsList) {
		Iterator<ResultMeta> iterator = resultsList.iterator();
		// Bounded by both the size and the iterator, so it stops as soon as either runs out.
		for (int i = 0; i < resultsList.size() && iterator.hasNext(); i++) {
			ResultMeta nextMeta = iterator.next();
			EngineDescriptor descriptor = nextMeta.getDescriptor();
			ISearchEngineResult hit = nextMeta.getResult();
			// for every result write the image and text
			int indent = 21;
			int bindent = 0;
			String descId = descriptor.getId();
			// descriptor id will be used as icon image key
			if (!imagesDescriptors.contains(descId)) {
				imagesDescriptors.add(descId);
				Image descImage = descriptor.getImageDescriptor().createImage();
				descriptorImages.add(descImage);
				searchResultsFormText.setImage(descId, descImage);
			}
			buff.append("<li indent=\"" + indent + "\" bindent=\"" + bindent + "\" style=\"image\" value=\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The descriptor image is used by default; a hit's own icon replaces it when it can be
			// loaded.
			String imageId = descId;
			if (hit instanceof ISearchEngineResult2) {
				URL iconURL = ((ISearchEngineResult2) hit).getIconURL();
				if (iconURL != null) {
					String id = registerHitIcon(iconURL);
					if (id != null)
						imageId = id;
				}
			}
			buff.append(imageId);
			buff.append("\">"); //$NON-NLS-1$
			// Error hits are shown as red text without a link, and their description is not
			// appended.
			if (hit instanceof ErrorSearchResult) {
				buff.append("<span color=\"error\">"); //$NON-NLS-1$
				buff.append(EscapeUtils.escapeSpecialChars(hit.getLabel()));
				buff.append("</span>"); //$NON-NLS-1$
			} else {
				buff.append("<a href=\""); //$NON-NLS-1$
				String href = null;
				// Hits that can open themselves get an "open:" href built from the descriptor id
				// and hit id; the rest use their absolute href.
				if (hit instanceof ISearchEngineResult2) {
					ISearchEngineResult2 hit2 = (ISearchEngineResult2) hit;
					if (((ISearchEngineResult2) hit).canOpen())
						href = "open:" + descId + "?id=" + hit2.getId(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (href == null) {
					// the nw: prefix makes doOpenLink open the link externally
					String prefix = ""; //$NON-NLS-1$
					// The "nw:" prefix makes doOpenLink open the link externally.
					if (hit.getForceExternalWindow())
						prefix = "nw:"; //$NON-NLS-1$
					href = prefix + EscapeUtils.escapeSpecialChars(hit.toAbsoluteHref(hit.getHref(), false));
				}
				buff.append(href);
				buff.append("\""); //$NON-NLS-1$
				// no alt= tooltip on GTK+
				if (hit.getCategory() != null && !Platform.WS_GTK.equals(Platform.getWS())) {
					buff.append(" alt=\""); //$NON-NLS-1$
					buff.append(EscapeUtils.escapeSpecialChars(hit.getCategory().getLabel()));
					buff.append("\""); //$NON-NLS-1$
				}
				buff.append(">"); //$NON-NLS-1$
				String elabel = hit.getLabel();
				// escape XML characters
				elabel = EscapeUtils.escapeSpecialChars(elabel);
				buff.append(elabel);
				buff.append("</a>"); //$NON-NLS-1$
			}
			if (getShowDescription()) {
				String edesc = hit.getDescription();
				// A null or empty description gets a fixed placeholder; others are shortened
				// before tags are stripped and the text escaped.
				if (edesc == null || edesc.isEmpty())
					edesc = "No description found for this result...";
				else {
					// More than 150 characters keeps the first 147 plus "...", so a 200-character
					// text becomes exactly 150.
					if (edesc.length() > 150) {
						edesc = edesc.substring(0, 147) + "...";
					}
					// Cut at the first carriage return or line feed with "..." appended, unless it
					// is the first character (index 0); "ab\ncd" becomes "ab...".
					int loc = edesc.indexOf('\r');
					if (loc > 0)
						edesc = edesc.substring(0, loc) + "...";
					loc = edesc.indexOf('\n');
					if (loc > 0)
						edesc = edesc.substring(0, loc) + "...";
					edesc = EscapeUtils.escapeSpecialCharsLeavinggBold(removeTags(edesc));
				}
				buff.append("<br/>"); //$NON-NLS-1$
				// The line break is written for every hit, but the description only for non-error
				// hits.
				if ((hit instanceof ErrorSearchResult) == false)
					buff.append(edesc);
			}
			buff.append("</li>"); //$NON-NLS-1$

		}
	}

	/**
	 * Null or empty input is returned unchanged; otherwise every "<...>" span is removed.
	 */
	public String removeTags(String string) {
		if (string == null || string.length() == 0) {
			return string;
		}

		Matcher m = REMOVE_TAGS.matcher(string);
		return m.replaceAll("");
	}

	/**
	 * @return set containing all results from all search engines
	 */
	private synchronized SortedSet<ResultMeta> getResultsList() {
		// A fresh set is built on every reset; hit map entries are tagged with the current group
		// number and earlier paged entries are carried over. TreeSet without a comparator requires
		// ResultMeta to be Comparable, and entries that compare equal collapse into one.
		SortedSet<ResultMeta> previous = resultsSet;
		// Hits that are in the map now, used to drop their older entries from the previous set so
		// each appears with the current group number.
		Set<ISearchEngineResult> mapHits = new HashSet<ISearchEngineResult>();
		resultsSet = new TreeSet<ResultMeta>();
		for (Map.Entry<EngineDescriptor, ArrayList<ISearchEngineResult>> nextEntry : resultHitsMap.entrySet()) {
			ArrayList<ISearchEngineResult> list = nextEntry.getValue();
			for (ISearchEngineResult nextResult : list) {
				resultsSet.add(new ResultMeta(nextEntry.getKey(), nextResult,resultsGroupNumber));
				mapHits.add(nextResult);
			}
		}
		// Previous entries for hits not in the map, such as pages added by SearchMoreJob, are kept
		// with their original group number.
		if (previous != null)
			for (ResultMeta meta : previous)
				if (!mapHits.contains(meta.getResult()))
					resultsSet.add(meta);
		return resultsSet;
	}

	/**
	 * Attempts to register the icon for the hit that will be used as a section
	 * image in the list of search results.
	 * 
	 * @param iconURL
	 *            existing image URL
	 * @return image id, or <code>null</code> if the icon can't be found
	 */
	private String registerHitIcon(URL iconURL) {
		// The URL string is used as the image key; returns null when HelpUIResources cannot load
		// the image, so the caller keeps the descriptor image.
		Image image = HelpUIResources.getImage(iconURL);
		if (image != null) {
			searchResultsFormText.setImage(iconURL.toString(), image);
			return iconURL.toString();
		}
		return null;
	}

}

/*
 * Connects engine terminal events to the Eclipse terminal views. On construction it registers
 * itself as the terminal provider. When a terminal is initialized it finds or creates a session
 * tab on the project's page and returns the tab's size. Title, idle, end and work notifications
 * are forwarded to the views. Task tracking keeps a map from terminal ID to task ID and a set of
 * finished terminal IDs. taskEnded marks a terminal finished, and a later taskStarted or
 * cleanupIfTerminalTask closes finished sessions on the same page, asynchronously on the UI
 * thread. engineDisconnected clears all tracking state.
 */
package com.privavik.eclipse.code.ui.terminal.plus;

import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;
import com.privavik.eclipse.code.ui.ITerminalDelegate;
import com.privavik.eclipse.code.ui.terminal.ITerminalProvider;
import com.privavik.eclipse.code.ui.terminal.TerminalService;
import com.privavik.eclipse.code.ui.terminal.plus.control.TerminalControl;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalProjectPage;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalView;
import com.privavik.eclipse.code.ui.terminal.plus.ui.TerminalViewsManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;

public class TerminalPlusService
        implements ITerminalDelegate, ITerminalProvider {

    /**
     * Eager singleton, so the first access to the class also registers the provider with
     * TerminalService.
     */
    private static final TerminalPlusService instance = new TerminalPlusService();

    /**
     * Terminal ID to the task ID last run in it. Entries stay after the task ends and are removed
     * only by cleanupIfTerminalTask or engineDisconnected. All access synchronizes on the map.
     */
    private final Map<Integer, String> taskTerminalIds = new HashMap<>();

    /**
     * Terminal IDs whose task ended but whose session is not yet closed. Access synchronizes on
     * the set, and taskEnded takes this lock before the map's lock.
     */
    private final Set<Integer> finishedTaskTerminalIds = new HashSet<>();

    /**
     * Terminal IDs whose next session creation must not take focus; createTerminalSession consumes
     * each entry.
     */
    private Set<Integer> skipFocus = new HashSet<>();

    private TerminalPlusService() {
        TerminalService terminalService = TerminalService.getInstance();
        terminalService.setTerminalProvider(this);
    }

    public static TerminalPlusService getInstance() {
        return instance;
    }

    @Override
    public void onContentReceived(String terminalId, String data) {
        // not needed since the terminal view is updated by the terminal consumer

    }

    /**
     * Sessions whose ID is missing from the given list are marked IDLE, while listed sessions keep
     * their current state. The check runs later on the UI thread against the list object passed
     * in.
     */
    @Override
    public void onTerminalsChanged(List<String> terminalIds) {
        // update session state on async exec
        Display.getDefault().asyncExec(() -> {
            ITerminalView[] terminalViews = TerminalViewsManager.getTerminalViews();
            IProject[] projects = getProjects();
            for (ITerminalView nextView : terminalViews) {
                for (IProject nextProject : projects) {
                    ITerminalProjectPage page = nextView
                            .getPage(nextProject);
                    ITerminalSession[] sessions = page.getSessions();
                    for (ITerminalSession nextSession : sessions) {
                        if (!terminalIds.contains(nextSession.getTerminalID())) {
                            nextSession.setState(ITerminalSession.State.IDLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the title on the first matching session of each project page in each view. It returns
     * early when there are no open projects or no views. It runs on the caller's thread, and
     * TerminalSession.setTitle only schedules a deferred job.
     */
    @Override
    public void onTerminalTitleChanged(String terminalId, String title) {
        IProject[] projects = getProjects();
        if (projects == null || projects.length <= 0) {
            return;
        }
        boolean hasTerminal = hasRunningTerminal();
        if (!hasTerminal) {
            return;
        }
        ITerminalView[] terminalViews = TerminalViewsManager.getTerminalViews();
        for (ITerminalView nextView : terminalViews) {
            for (IProject nextProject : projects) {
                ITerminalProjectPage page = nextView.getPage(nextProject);
                ITerminalSession[] sessions = page.getSessions();
                for (ITerminalSession nextSession : sessions) {
                    if (nextSession.getTerminalID()
                            .equals(terminalId)) {
                        nextSession.setTitle(title);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns only the workspace's open projects as a new array, and a null array from the root
     * becomes an empty one.
     */
    private IProject[] getProjects() {
        IWorkspaceRoot root = getWorkspaceRoot();
        IProject[] projects = root.getProjects();
        if (projects == null) {
            return new IProject[0];
        }
        return IntStream.range(0, projects.length)
                .filter(index -> projects[index].isOpen())
                .mapToObj(index -> projects[index])
                .toArray(IProject[]::new);
    }

    private IWorkspaceRoot getWorkspaceRoot() {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        return root;
    }

    /**
     * Closes, in every view, the sessions of the page holding the given terminal
     * whose terminal IDs are marked as finished. Method may be called from
     * non-UI thread.
     * 
     * @param terminalId the terminal whose page is searched
     */
    private void closeFinishedTasksNearTerminal(final String terminalId) {
        // With no usable display nothing is scheduled, and the finished IDs stay in the set until
        // a later call or engineDisconnected.
        Display display = Display.getDefault();
        if (display == null || display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            for (ITerminalView view : TerminalViewsManager.getTerminalViews()) {
                // The set is locked while a view's page is scanned, so other threads cannot change
                // it mid-scan. Because remove succeeds only once per ID, only the first view found
                // closes a given finished session.
                synchronized (finishedTaskTerminalIds) {
                    ITerminalProjectPage terminalPage = view
                            .getPageForTerminal(terminalId);
                    if (terminalPage != null) {
                        ITerminalSession[] sessions = terminalPage
                                .getSessions();

                        for (ITerminalSession next : sessions) {
                            if (finishedTaskTerminalIds
                                    .remove(Integer.valueOf(next.getTerminalID()))) {
                                terminalPage.close(next);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only checks that at least one terminal view exists.
     */
    public boolean hasRunningTerminal() {
        ITerminalView[] terminalViews = TerminalViewsManager.getTerminalViews();
        if (terminalViews == null || terminalViews.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Called when the engine initializes a terminal. Returns the tab's size, or null when no view,
     * project or TerminalControl is available.
     */
    @Override
    public TerminalSize terminalInitialized(String terminalId, IProject project) {
        TerminalSize terminalSize = createTerminalSession(terminalId, project);
        return terminalSize;
    }

    @Override
    public void skipFocusTerminal(int terminalID) {
        skipFocus.add(terminalID);
    }

    /**
     * Runs three separate syncExec blocks on the UI thread: get the view, optionally bring it to
     * front, then activate the project's page and find or create the session. One-element arrays
     * carry results out of the lambdas. The caller blocks until each block finishes.
     */
    private TerminalSize createTerminalSession(String terminalId,
            IProject project) {
        TerminalSize[] terminalSize = new TerminalSize[1];
        ITerminalView[] terminalView = new ITerminalView[1];
        Display display = Display.getDefault();
        // Removing the ID also reads the skip flag, so skipFocusTerminal affects only the next
        // creation for that ID. Integer.parseInt throws on a non-numeric ID.
        boolean giveTerminalFocus = !skipFocus.remove(Integer.parseInt(terminalId));

        // 1. open the terminal view synchronously in the main thread
        if (display != null && !display.isDisposed()) {
            display.syncExec(() -> {
                terminalView[0] = TerminalViewsManager
                        .getActiveWorkbenchPageTerminalView(true,
                                giveTerminalFocus);
            });
        }

        final ITerminalView view = terminalView[0];
        // 2. bring the view to front if focus is allowed
        if (view != null && giveTerminalFocus) {
            // bring the terminal view to the front
            Display.getDefault().syncExec(() -> {
                view.bringToFront();
            });
        }

        display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            // 3. create the terminal session in the main thread
            display.syncExec(() -> {
                // Without a project or view no session is created, and the method returns null.
                if (project == null || view == null) {
                    return;
                }
                view.setActivePage(project);
                ITerminalProjectPage activePage = view.getActivePage();
                boolean create = true;
                // search for the terminal session for the given terminal id
                ITerminalSession terminalSession = null;
                ITerminalSession[] sessions = activePage.getSessions();
                // An existing session with the same ID is reused, so initializing a terminal again
                // adds no second tab.
                for (ITerminalSession next : sessions) {
                    if (next.getTerminalID().equals(terminalId)) {
                        create = false;
                        terminalSession = next;
                        break;
                    }
                }
                // create the session UI
                if (create) {
                    // New sessions start with a placeholder title and no terminal listener until a
                    // real title arrives.
                    terminalSession = new TerminalSession(project, "- - -", //$NON-NLS-1$
                            terminalId, null);
                    activePage.createSessionUI(
                            (TerminalSession) terminalSession,
                            giveTerminalFocus);
                }

                terminalSize[0] = getTerminalSize(activePage, terminalSession,
                        terminalId);
                // When focus is skipped, the column count is raised to at least 80. For example, a
                // measured 20 columns becomes 80, while 120 stays 120.
                if (!giveTerminalFocus && terminalSize[0] != null
                        && terminalSize[0].getCols() < 80) {
                    terminalSize[0].setCols(80);
                }
            });
        }

        return terminalSize[0];
    }

    /**
     * Reads the TerminalControl stored as data on the session's tab. Its current rows and columns
     * go into a TerminalSize with the parsed terminal ID and 0 as the last argument. Returns null
     * when the tab data is anything else.
     */
    private TerminalSize getTerminalSize(ITerminalProjectPage terminalPage,
            ITerminalSession terminalSession, String terminalId) {
        CTabItem tabItem = terminalPage.findTabItem(terminalSession);
        Object data = tabItem.getData();
        if (data instanceof TerminalControl) {
            TerminalControl terminalControl = (TerminalControl) data;
            TerminalControl.Size size = terminalControl
                    .getCurrentSize(true);
            return new TerminalSize(Integer.valueOf(terminalId), size.rows,
                    size.columns, 0);
        }
        return null;
    }

    /**
     * After the close is scheduled, this terminal's own ID is removed from the finished set. When
     * the scheduled close runs after that removal, only other finished sessions on the same page
     * are closed.
     */
    @Override
    public void taskStarted(String taskId, int terminalId) {
        // 1. First, remove all finished tasks in a view with the same terminalId (asynchronously)
        closeFinishedTasksNearTerminal(String.valueOf(terminalId));
        // 2. Record taskId -> terminalId
        synchronized (taskTerminalIds) {
            taskTerminalIds.put(terminalId, taskId);
        }
        synchronized (finishedTaskTerminalIds) {
            finishedTaskTerminalIds.remove(terminalId);
        }
    }

    /**
     * Marks the terminal finished, keeps the task mapping and tells each view the terminal ended.
     * The session stays open until a later taskStarted or cleanupIfTerminalTask on the same page
     * closes it.
     */
    @Override
    public void taskEnded(String taskId, int terminalId) {
        // 1. Remember
        synchronized (finishedTaskTerminalIds) {
            finishedTaskTerminalIds.add(terminalId);
            synchronized (taskTerminalIds) {
                taskTerminalIds.put(terminalId, taskId);
            }
        }

        // 2. Notify
        for (ITerminalView next : TerminalViewsManager.getTerminalViews()) {
            next.setTerminalEnded(terminalId);
        }
    }

    /**
     * Only terminals that ran a task trigger closing. The mapping is removed first, so
     * findTaskTerminalId stops returning this terminal.
     */
    @Override
    public void cleanupIfTerminalTask(int terminalId) {
        boolean taskTerminal = false;
        synchronized (taskTerminalIds) {
            taskTerminal = taskTerminalIds.remove(terminalId) != null;
        }
        if (taskTerminal) {
            closeFinishedTasksNearTerminal(String.valueOf(terminalId));
        }
    }

    /**
     * Gets the active workbench page's terminal view with the same flags as a focused session
     * creation, then activates the page that holds this terminal.
     */
    @Override
    public void openTerminal(int terminalId) {
        final ITerminalView terminalView = TerminalViewsManager
                .getActiveWorkbenchPageTerminalView(true, true);
        terminalView.setActivePage(terminalId);
    }

    /**
     * The active view is updated first and then every listed view, so the active view may receive
     * the override twice.
     */
    @Override
    public void overrideTerminalTabTitle(int terminalId, String title) {
        final ITerminalView terminalView = TerminalViewsManager
                .getActiveWorkbenchPageTerminalView(true, false);
        terminalView.overrideTerminalTitle(terminalId, title);
        for (ITerminalView next : TerminalViewsManager.getTerminalViews()) {
            next.overrideTerminalTitle(terminalId, title);
        }
    }

    @Override
    public void overrideTerminalIde(int terminalOutput, boolean idle) {
        for (ITerminalView next : TerminalViewsManager.getTerminalViews()) {
            next.overrideTerminalIdle(terminalOutput, idle);
        }
    }

    /**
     * Forwards the initialization work list unchanged to every terminal view.
     */
    @Override
    public void notifyWork(int terminalOutput,
            List<IEnvironmentCustomizer.InitializationWork> initializationWork) {
        for (ITerminalView next : TerminalViewsManager.getTerminalViews()) {
            next.notifyWork(terminalOutput, initializationWork);
        }
    }

    /**
     * Searches the map linearly for the task ID. If several terminals map to the same task,
     * HashMap iteration order decides which one is returned. Returns null when none matches.
     */
    @Override
    public String findTaskTerminalId(String taskId) {
        Integer terminalId;
        synchronized (taskTerminalIds) {
            terminalId = taskTerminalIds.entrySet().stream()
                    .filter(e -> e.getValue().equals(taskId)).map(Map.Entry::getKey)
                    .findFirst().orElse(null);
        }
        return terminalId != null ? String.valueOf(terminalId) : null;
    }

    /**
     * Drops all task and focus tracking; sessions that are already open are left untouched.
     */
    @Override
    public void engineDisconnected() {
        synchronized (taskTerminalIds) {
            taskTerminalIds.clear();
        }
        synchronized (finishedTaskTerminalIds) {
            finishedTaskTerminalIds.clear();
        }
        skipFocus.clear();
    }
}

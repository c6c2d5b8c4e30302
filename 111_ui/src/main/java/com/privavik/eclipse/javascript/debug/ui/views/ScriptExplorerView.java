/*
 * Shows launches and their JavaScript scripts in a Common Navigator tree and keeps that tree
 * current. The launch-manager and debug-event listeners are registered in init and removed in
 * dispose. They never refresh the tree directly. Instead they call sheduleRefresh, which, on the
 * UI thread, either creates one RefreshRunnable and arms a 200 ms timer or tells the pending
 * runnable to wait again. The viewer built in createCommonViewerObject also turns a selection of a
 * single ScriptReference into a tree path, matching it against ScriptGroup and ScriptWrapper nodes
 * in the plain or the tree layout of the content provider.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import com.privavik.eclipse.javascript.debug.ui.views.actions.ExpandAllAction;
import com.privavik.eclipse.javascript.debug.ui.views.actions.PlainLookAction;
import com.privavik.eclipse.javascript.debug.ui.views.actions.SelectFiltersAction;
import com.privavik.eclipse.javascript.debug.ui.views.actions.TreeLookAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.extensions.SafeDelegateTreeContentProvider;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptDebugTarget;

/**
 * Eclipse view for Script Explorer.
 */
public class ScriptExplorerView extends CommonNavigator {

  /**
   * Name appended to a URI that ends in '/', so that a folder-like script URI still has a last
   * segment; isIndex matches it to a wrapper whose source URI ends in '/'.
   */
  public static final String INDEX_SEGMENT = "<index>"; //$NON-NLS-1$
 
  /**
   * Delay in milliseconds given to Display.timerExec for each wait of a pending refresh.
   */
  private static final int TIMEOUT = 200;
  /**
   * Cap on how often a pending refresh may wait again; with a steady flow of requests the refresh
   * still runs after at most 21 waits, about 4.2 seconds.
   */
  private final static int MAX_RESHEDULES = 20;
  /**
   * Guards refreshRunnable and its counter, so that a new request either joins the pending
   * runnable or starts a new one.
   */
  private Object lock = new Object();

  
  public static final String ID = "com.privavik.eclipse.javascript.debug.ui.scriptexplorer.view";//$NON-NLS-1$
  /**
   * The pending debounced refresh, or null when none is waiting; set by sheduleRefresh and cleared
   * by the runnable itself once it has queued the refresh.
   */
  private RefreshRunnable refreshRunnable;
  /**
   * Unwrapped from the navigator's first root content provider in createCommonViewerObject; stays
   * null when that provider is not a SafeDelegateTreeContentProvider.
   */
  private ScriptExplorerContentProvider contentProvider;
  
  /**
   * A runnable responsible for reschedule work in case of updates during the timeout 
   * set by {@link #TIMEOUT}.  
   */
  private class RefreshRunnable implements Runnable {
    /**
     * Set by resetFor when another request arrives during the wait; makes the next run wait again
     * instead of refreshing.
     */
    private boolean reset = false;
    /**
     * Launch to refresh by itself, or null for a refresh of the whole tree.
     */
    private ILaunch launch = null;
    private int reshedules = 0;
    
    public RefreshRunnable(ILaunch launch) {
      this.launch = launch;
    }
    
    public void resetFor(ILaunch launch) {
      reset = true;
      // Requests for different launches, or one for a launch and one for everything, widen the
      // pending work to a full refresh: a pending refresh for A followed by resetFor(B) refreshes
      // the whole tree.
      if (launch != this.launch) {
        this.launch = null;
      }
    }

    public void run() {
      // Each reset buys one more TIMEOUT wait, up to MAX_RESHEDULES; after that the refresh runs
      // even if requests keep coming.
      if (reset && reshedules < MAX_RESHEDULES) {
        reset = false;
        reshedules++;
        Display.getDefault().timerExec(TIMEOUT, this);
      } else {
        // The refresh is queued to the UI thread, and the tree is checked first because the view
        // may have been closed while the timer was pending.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            if (getCommonViewer().getTree().isDisposed()) {
              return;
            }

            if (launch != null) {
              getCommonViewer().refresh(launch, true);
            } else {
              getCommonViewer().refresh(true);
            }
          }
        });
        // Clearing refreshRunnable lets the next sheduleRefresh start a new runnable with its
        // count back at zero.
        synchronized (lock) {
          reshedules = 0;
          refreshRunnable = null;
        }
      }
    }
  }
  
/**
 * Turns launch-manager notifications into scheduled refreshes; each handler moves its tree checks
 * to the UI thread, where SWT widgets must be read and where the tree's disposal can be tested.
 */
private ILaunchesListener2 launchesListener = new ILaunchesListener2() {

    public void launchesTerminated(ILaunch[] launches) {
      checkRemove(launches);
    }

    public void launchesRemoved(ILaunch[] launches) {
      checkRemove(launches);
    }

    public void launchesChanged(final ILaunch[] launches) {
      Display.getDefault().asyncExec(new Runnable() {

        public void run() {
          if (getCommonViewer().getTree().isDisposed()) {
            return;
          }
          
          // Interesting launches are those with a JavaScript debug target. If one of them is not
          // yet a root item, the whole tree is refreshed; otherwise each is refreshed by itself,
          // though two or more within one pending window merge into a full refresh.
          List<ILaunch> displayedLaunches = getDisplayedLaunches();
          List<ILaunch> interestingLaunches = getInterestingLaunches(launches);
          if (!interestingLaunches.isEmpty()) {
            if (!displayedLaunches.containsAll(interestingLaunches)) {
              sheduleRefresh();
              return;
            }
            for (ILaunch launch : interestingLaunches) {
              sheduleRefresh(launch);
            }
          }
          
          // A changed launch that is displayed but has no JavaScript debug target triggers one
          // full refresh; the loop stops at the first such launch.
          for (ILaunch launch : launches) {
            if (displayedLaunches.contains(launch) && !interestingLaunches.contains(launch)) {
              sheduleRefresh();
              break;
            }
          }
        }
      });
    }

    // Added launches cause no refresh by themselves.
    public void launchesAdded(ILaunch[] launches) {
    }
    
    // Shared by terminated and removed launches: a full refresh is scheduled only if at least one
    // of them is a root item, and the first one found is enough.
    private void checkRemove(final ILaunch[] launches) {
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          if (getCommonViewer().getTree().isDisposed()) {
            return;
          }
          List<ILaunch> displayedLaunches = getDisplayedLaunches();
          for (ILaunch launch : launches) {
            if (displayedLaunches.contains(launch)) {
              sheduleRefresh();
              return;
            }
          }
        }
      });
    }

  };
  
  private IDebugEventSetListener debugListener = new IDebugEventSetListener() {
    
    public void handleDebugEvents(DebugEvent[] events) {
      // aggregate events?
      for (DebugEvent debugEvent : events) {
        // model specific event with model specific detail 1
        if(debugEvent.getKind() == DebugEvent.MODEL_SPECIFIC && 
            debugEvent.getDetail() == 1){
            // Every matching event in the set calls sheduleRefresh, but the pending runnable
            // absorbs the repeats, so a burst ends in one refresh.
            sheduleRefresh();
        }
      }
    }
  };

  public void createPartControl(Composite aParent) {
    // CommonNavigator builds the viewer through createCommonViewerObject inside this call, so
    // contentProvider is already set, or known to be null, below.
    super.createPartControl(aParent);
    final CommonViewer viewer = getCommonViewer();
    
    viewer.setSorter(new ViewerSorter() {
      public int compare(Viewer viewer, Object e1, Object e2) {
        // Rules are checked in turn: a wrapper with a name but no file name (its source URI ends
        // in '/') comes before any other wrapper; groups come before non-groups; everything else
        // falls back to the default label sort.
        if (e1 instanceof ScriptWrapper && e2 instanceof ScriptWrapper 
            && ((ScriptWrapper)e1).getName() != null && ((ScriptWrapper)e1).getFileName() == null) {
          return -1;
        } else if (e1 instanceof ScriptWrapper && e2 instanceof ScriptWrapper 
            && ((ScriptWrapper)e2).getName() != null && ((ScriptWrapper)e2).getFileName() == null) {
          return 1;
        } else if (e1 instanceof ScriptGroup && !(e2 instanceof ScriptGroup)) {
          return -1;
        } else if (!(e1 instanceof ScriptGroup) && e2 instanceof ScriptGroup) {
          return 1;
        }
        
        return super.compare(viewer, e1, e2);
      }

    });

    // configure action toolbar
    IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();

    // Items without an id get their action's definition id, so that insertAfter, which looks items
    // up by id, can find the collapse-all entry.
    for (IContributionItem curItem : toolBarManager.getItems()) {
      if (curItem instanceof ActionContributionItem && curItem.getId() == null) {
        IAction action = ((ActionContributionItem) curItem).getAction();
        String actionId = action.getActionDefinitionId();
        ((ContributionItem) curItem).setId(actionId);
      }
    } 
    toolBarManager.insertAfter("org.eclipse.ui.navigate.collapseAll", new ExpandAllAction(viewer)); //$NON-NLS-1$
    // The plain and tree look toggles need the content provider, so they are added only when it
    // was found; plain look starts checked.
    if (contentProvider != null) {
      PlainLookAction plainLookAction = new PlainLookAction(viewer, contentProvider);
      plainLookAction.setChecked(true);
      toolBarManager.add(new Separator());
      toolBarManager.add(plainLookAction);
      toolBarManager.add(new TreeLookAction(viewer, contentProvider));
    }
    toolBarManager.add(new Separator());
    toolBarManager.add(new SelectFiltersAction(viewer));

    // Schedules a first full refresh when the view opens.
    sheduleRefresh();
  }

  private void sheduleRefresh() {
    sheduleRefresh(null);
  }
  
  /**
   * The check-and-create step runs on the UI thread via asyncExec, so callers on any thread can
   * ask for a refresh; the first request arms a TIMEOUT timer and later ones only reset the
   * pending runnable.
   */
  private void sheduleRefresh(final ILaunch launch) {
    Display.getDefault().asyncExec(new Runnable() {

      public void run() {
        synchronized (lock) {
          if (refreshRunnable != null) {
            refreshRunnable.resetFor(launch);
          } else {
            refreshRunnable = new RefreshRunnable(launch);
            Display.getDefault().timerExec(TIMEOUT, refreshRunnable);
          }
        }
      }
    });
  }
  
  protected List<ILaunch> getDisplayedLaunches() {
    List<ILaunch> result = new ArrayList<ILaunch>();
    // Reads only root tree items, which hold the launches; nested items are not visited and root
    // items whose data is not an ILaunch are skipped.
    for (TreeItem treeItem : getCommonViewer().getTree().getItems()) {
      Object data = treeItem.getData();
      if (data instanceof ILaunch) {
        result.add((ILaunch)data);
      }
    }
  
    return result;
  }

  protected List<ILaunch> getInterestingLaunches(ILaunch[] launches) {
    List<ILaunch> resultList = new ArrayList<ILaunch>();
    // Keeps launches, in input order, that own at least one JavaScript debug target; the break
    // adds each launch at most once.
    for (ILaunch launch : launches) {
      for (IDebugTarget debugTarget : launch.getDebugTargets()) {
        if (debugTarget instanceof IJavaScriptDebugTarget) {
          resultList.add(launch);
          break;
        }
      }
    }
    
    return resultList;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
   */
  public void init(IViewSite aSite) throws PartInitException {
    super.init(aSite);
    // Listeners are registered here and removed in dispose, tying their lifetime to the view.
    DebugPlugin.getDefault().getLaunchManager().addLaunchListener(launchesListener);
    DebugPlugin.getDefault().addDebugEventListener(debugListener);
  }

  
  public void dispose() {
    DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(launchesListener);
    DebugPlugin.getDefault().removeDebugEventListener(debugListener);
    super.dispose();
  }

  protected CommonViewer createCommonViewerObject(Composite aParent) {
    // Builds the viewer with multi-selection and scrollbars and overrides setSelection, then finds
    // the content provider that the selection mapping and the look actions use.
    CommonViewer commonViewer = new CommonViewer(getViewSite().getId(),
        aParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {
      public void setSelection(ISelection selection, boolean reveal) {
        if (selection instanceof IStructuredSelection 
            && ((IStructuredSelection)selection).size() == 1
            && ((IStructuredSelection)selection).getFirstElement() instanceof ScriptReference) {
          ScriptReference reference = (ScriptReference)((IStructuredSelection)selection).getFirstElement();
          // A single ScriptReference is mapped to a tree path: its source URI is trimmed, its
          // query and fragment are removed, and it is searched in the layout the content provider
          // currently uses.
          String path = ScriptURIUtil.strip(reference.sourceURI().toString().trim());
          
          if (contentProvider.isTreeLook()) {
            super.setSelection(getPathForTreeLook(path), reveal);
          } else {
            super.setSelection(getPathForPlainLook(path), reveal);
          }
        } else {
          super.setSelection(selection, reveal);
        }
      }

      private TreeSelection getPathForPlainLook(String path) {
        if (path.endsWith("/")) {
          path += INDEX_SEGMENT;
        }
        
        int idx = path.lastIndexOf('/');
        String name = null;
        if (idx >= 0 && idx < path.length()-1) {
          name = path.substring(idx+1);
          path = path.substring(0, idx + 1);
        }

        String groupPath = path;
        if (groupPath.endsWith("/")) {
          groupPath = groupPath.substring(0, groupPath.length()-1);
        }
        
        for (Object launch : contentProvider.getElements(getInput())) {
          for (Object object : contentProvider.getChildren(launch)) {
            if (object instanceof ScriptGroup) {
              ScriptGroup group = (ScriptGroup)object;
              if (groupPath.equals(group.getUrlSegment())) {
                for (Object curObject : contentProvider.getChildren(group)) {
                  // Children of a matching group are cast to ScriptWrapper, so in plain look a
                  // group must hold only scripts; a child matches by label or, for INDEX_SEGMENT,
                  // by a source URI ending in '/'.
                  if (((ScriptWrapper)curObject).toString().equals(name) || isIndex(name, ((ScriptWrapper)curObject))) {
                    TreePath result = new TreePath(new Object[] { launch, group, curObject });
                    return new TreeSelection(result);
                  }
                }
              }
            
            } else if (object instanceof ScriptWrapper &&
                (path.endsWith("//") || path.endsWith(":")) 
                && ((ScriptWrapper)object).toString().equals(name)) {

              TreePath result = new TreePath(new Object[] { launch, object });
              return new TreeSelection(result);

            }
          }
        }
        
        return null;
      }

      private ISelection getPathForTreeLook(String path) {
        if (path.endsWith("/")) {
          path += INDEX_SEGMENT;
        }
        // scriptPath and name serve only the case of a script directly under a launch; groups are
        // searched with the full path.
        String scriptPath = path;
        String name = null;
        int idx = scriptPath.lastIndexOf('/');
        if (idx >= 0 && idx < scriptPath.length()-1) {
          name = scriptPath.substring(idx+1);
          scriptPath = scriptPath.substring(0, idx + 1);
        }

        for (Object launch : contentProvider.getElements(getInput())) {
          for (Object object : contentProvider.getChildren(launch)) {
            if (object instanceof ScriptGroup) {
              ScriptGroup group = (ScriptGroup)object;
              // Every root group whose segment is a prefix of the full path is tried in turn, and
              // the first one that yields a match wins.
              if (path.startsWith(group.getUrlSegment())) {
                List<Object> pathList = searchPath(path, group);
                if (pathList != null) {
                  pathList.add(launch);
                  // searchPath returns the nodes leaf first, so the launch is appended and the
                  // list reversed to give a root-first TreePath.
                  Collections.reverse(pathList);
                  return new TreeSelection(new TreePath(pathList.toArray()));
                }
              }
              
            } else if (object instanceof ScriptWrapper &&
                (scriptPath.endsWith("//") || scriptPath.endsWith(":")) 
                && ((ScriptWrapper)object).toString().equals(name)) {

              TreePath result = new TreePath(new Object[] { launch, object });
              return new TreeSelection(result);

            }
          }
        }
        
        return null;
      }

      private List<Object> searchPath(String path,
	  ScriptGroup group) {
    	  
	    path = path.substring(group.getUrlSegment().length());
        if (path.startsWith("/")) {
          path = path.substring(1);
        }
                
        // A remaining '/' means the script lies deeper; the first child group whose segment
        // prefixes the rest and yields a match wins, and null means no child matched.
        if (path.indexOf('/') > -1) {
          // group
          List<ScriptGroup> childGroups = group.getChildGroups();
          for (ScriptGroup scriptGroup : childGroups) {
            if (path.startsWith(scriptGroup.getUrlSegment())) {
              List<Object> resultList = searchPath(path, scriptGroup);
              if (resultList != null) {
                resultList.add(group);
                return resultList;
              }
            }
          }
          
          return null;
        } else {
          // With no '/' left, the rest is the script's own name, or INDEX_SEGMENT for a URI ending
          // in '/'.
          List<ScriptWrapper> scripts = group.getScripts();
          for (ScriptWrapper scriptWrapper : scripts) {
            if (path.equals(scriptWrapper.getName()) || isIndex(path, scriptWrapper)) {
              List<Object> resultList = new ArrayList<Object>();
              resultList.add(scriptWrapper);
              resultList.add(group);
              return resultList;
            }
          }
        }
        
        return null;
      }

      private boolean isIndex(String path,
          ScriptWrapper scriptWrapper) {
        // handle /index case
        if (path.equals(INDEX_SEGMENT) && scriptWrapper.getSourceURI().endsWith("/")) {
          return true;
        }
        
        return false;
      }

    };
    // Expects the internal NavigatorContentService and at least one root provider for the initial
    // input; the delegate inside the safe wrapper is cast to ScriptExplorerContentProvider.
    NavigatorContentService service = (NavigatorContentService) commonViewer.getNavigatorContentService();
    ITreeContentProvider[] providers = service.findRootContentProviders(getInitialInput());
    if (providers[0] instanceof SafeDelegateTreeContentProvider) {
      contentProvider = (ScriptExplorerContentProvider)((SafeDelegateTreeContentProvider)providers[0]).getDelegateContentProvider();
    } 
    return commonViewer;
  }
}

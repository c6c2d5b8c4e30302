/*
 * Base renderer for the presence view: it holds the view's content manager, action set and tree
 * state, and leaves rendering, navigation, terminal and port operations to subclasses. The shared
 * logic reads session state through presenceTreeResolver, which a subclass has to assign before
 * haveRoomsChanged, followOther or forceFollow run. Whether the session node is expanded is kept
 * in instance-scope preferences, read in setupTreeExpansion and written by the listener it
 * installs. update swaps in a new content manager and re-runs the subclass refresh, and dispose
 * releases the actions.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.comms.ITerminalManager;
import com.privavik.eclipse.codetogether.ports.IPortsChangedListener;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.teams.view.InviteToSessionDialog;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import org.eclipse.lsp4j.Range;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public abstract class AbstractPresenceViewRenderer
{
  /**
   * Immutable pair returned by getUpsellDetails: the page to offer and whether it is presented as
   * a trial.
   */
  public static class UpsellDetails
  {
    public final boolean trial;
    public final String url;

    public UpsellDetails(String url, boolean trial)
    {
      this.url = url;
      this.trial = trial;
    }
  }

  protected int lineIndent = 10;
  protected int lastHistoryHash;
  /**
   * Last value computed by haveRoomsChanged; it starts at 0, so an empty room list reports no
   * change on the first call.
   */
  protected int lastRoomsHash;
  protected String lastConnected;
  protected PresenceViewContentManager contentManager;
  protected boolean urlCopied;
  protected PresenceViewActions actions;
  protected ITerminalManager.ITerminalListener terminalsListener;
  protected IPortsChangedListener portsListener;
  /**
   * Source of rooms, my room and my participant ID for the shared logic below; it is not set in
   * this class, so a subclass must assign it before those methods run.
   */
  protected IPresenceTreeResolver presenceTreeResolver;

  public AbstractPresenceViewRenderer(PresenceViewContentManager contentManager)
  {
    this.contentManager = contentManager;
    // prefs is still null while PresenceViewActions is built from this renderer, because it is
    // assigned only on the next line.
    this.actions = new PresenceViewActions(this);
    prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui"); //$NON-NLS-1$
  }

  public void update(PresenceViewContentManager presenceDelegate)
  {
    // Clearing lastConnected before refreshContents makes the refresh start with no connection
    // remembered from the previous content manager.
    contentManager = presenceDelegate;
    lastConnected = null;
    refreshContents();
  }

  protected abstract void updateUserName(final String userEmail);

  public abstract void codeAlone();

  public abstract void openFileLocation(final Room room);

  /**
   * Returns null outside SaaS; otherwise it returns a fixed start page with trial set to true.
   */
  public UpsellDetails getUpsellDetails()
  {
    if (!isSaaS())
    {
      return null;
    }

    String link = "https://www.collab.example/oZOd/team/start"; //$NON-NLS-1$
    boolean trial = true;
    if (TeamManager.getInstance().isOnline())
    {
      TeamManager.getInstance().getMyTeamsIDs().isEmpty();
    }
    return new UpsellDetails(link, trial);
  }

  protected void copyURLToClipboard()
  {
    // Runs later on the UI thread, where the clipboard is created; the invite URL is read when the
    // task runs, not when the method is called, and the clipboard is disposed right after its
    // contents are set.
    Display.getDefault().asyncExec(() -> {

      final Clipboard clipboard = new Clipboard(Display.getDefault());
      final TextTransfer textTransfer = TextTransfer.getInstance();
      clipboard.setContents(new String[] { getInviteURL() }, new Transfer[] { textTransfer });
      clipboard.dispose();

    });
  }

  protected abstract String getInviteURL();

  public abstract void moveToRoom(final Room room);

  protected String nameOf(String location)
  {
    if (location == null || location.length() == 0)
    {
      return null;
    }

    try
    {
      Path fileName = Paths.get(new URI(location).getPath()).getFileName();
      if (fileName == null)
      {
        return null;
      }
      return fileName.toString();
    }
    catch (URISyntaxException e)
    {
      CodeTogetherCore.log(e);
    }

    return null;
  }

  public abstract void openEditLocation(EditLocation location);

  public abstract void openLocation(String location, Range position);

  public abstract void stopSharingTerminal(TerminalContext context);

  public abstract void focusTerminal(TerminalContext context);

  public abstract boolean canRequestWriteTerminal();

  public abstract void requestWriteTerminal(TerminalContext context);

  public abstract void startPortShare(PortDetail port);

  public abstract void stopPortShare(PortDetail port);

  public abstract void addPort();

  public abstract void removePort(PortDetail port);

  public abstract void refreshPorts();

  /**
   * Returns the action instead of running it, so the caller decides when the browser opens; it
   * uses the invite URL from IDEClientService rather than this renderer's getInviteURL, and any
   * failure, including a malformed URL, is only logged.
   */
  public Runnable handleOpenLocally()
  {
    return () -> {
      IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
      try
      {
        IWebBrowser browser = support.getExternalBrowser();
        browser.openURL(new URL(IDEClientService.getInstance().getInviteURL()));
      }
      catch (Exception t)
      {
        CodeTogetherCore.log(t);
      }
    };
  }

  abstract void resetListeners();

  protected abstract void renderConnected();

  protected void dispose()
  {
    actions.dispose();
  }

  protected abstract void refreshContents();

  public abstract boolean canGoAlone();

  public abstract boolean canEdit();

  public abstract boolean isTeamBased();

  public abstract boolean isSaaS();

  public void disconnect()
  {
  }

  /**
   * Preference keys are node names with this prefix, giving expanded.session for the session node.
   */
  private static final String PREFIX_EXPANDED = "expanded."; //$NON-NLS-1$
  private static final String SESSION_EXPANSION = PREFIX_EXPANDED + "session"; //$NON-NLS-1$
  private ITreeViewerListener treeListener;
  private IEclipsePreferences prefs;

  /**
   * With no stored value isExpanded defaults to true, so the first call expands two levels; if the
   * session node was last collapsed, only the rooms, terminals, ports and modified nodes are
   * expanded. The listener is added once per renderer, guarded by the treeListener field, and
   * records only session node changes.
   */
  public void setupTreeExpansion()
  {
    TreeViewer treeViewer = contentManager.getTreeViewer();

    if (isExpanded(SESSION_EXPANSION))
    {
      treeViewer.expandToLevel(2);
    }
    else
    {
      treeViewer.setExpandedElements(new Object[] { PresenceViewNodes.ROOMS, PresenceViewNodes.TERMINALS,
          PresenceViewNodes.PROCESS_PORTS, PresenceViewNodes.MODIFIED });
    }

    if (treeListener == null)
    {
      treeListener = new ITreeViewerListener()
      {
        public void treeCollapsed(TreeExpansionEvent event)
        {
          if (event.getElement() == PresenceViewNodes.SESSION)
          {
            rememberExpanded(SESSION_EXPANSION, false);
          }
        }

        public void treeExpanded(TreeExpansionEvent event)
        {
          if (event.getElement() == PresenceViewNodes.SESSION)
          {
            rememberExpanded(SESSION_EXPANSION, true);
          }
        }
      };

      treeViewer.addTreeListener(treeListener);
    }
  }

  /**
   * Writes the flag and flushes at once so it persists across restarts; a failed flush is ignored
   * and the value then lives only in memory.
   */
  protected void rememberExpanded(String node, boolean expanded)
  {
    prefs.putBoolean(node, expanded);

    try
    {
      prefs.flush();
    }
    catch (Exception t)
    {
    }
  }

  protected boolean isExpanded(String node)
  {
    return prefs.getBoolean(node, true);
  }

  /**
   * Builds an int hash over every room's participants, edit location and last driver, compares it
   * with lastRoomsHash and stores it when it differs. Example: one room with participants a and b
   * and no location gives 0*3+97 = 97, then 97*3+98 = 389, and roomsHash 0<<1 + 389 = 389.
   * Overflow wraps as normal int arithmetic.
   */
  protected boolean haveRoomsChanged()
  {
    int roomsHash = 0;
    for (Room next : presenceTreeResolver.getRooms())
    {
      int roomHash = 0;

      for (String part : next.participants)
      {
        roomHash = (roomHash * 3) + part.hashCode();
      }

      if (next.location != null)
      {
        if (next.location.location != null)
        {
          roomHash = (roomHash * 3) + next.location.location.hashCode();
        }

        if (next.location.lastDriver != null)
        {
          roomHash = (roomHash * 3) + next.location.lastDriver.hashCode();
        }
      }

      // Shifting the running total before adding each room makes the order of rooms part of the
      // hash.
      roomsHash = (roomsHash << 1) + roomHash;
    }

    if (roomsHash != lastRoomsHash)
    {
      lastRoomsHash = roomsHash;
      return true;
    }

    return false;
  }

  /**
   * Throws IllegalAccessException unless TeamManager reports teams enabled, connected and present;
   * invitations go out only when the modal dialog closes with OK.
   */
  public void inviteTeamMembers() throws IllegalAccessException
  {
    if (!TeamManager.getInstance().isEnabledConnectedAndHasTeams())
    {
      throw new IllegalAccessException("Invite project members is only available in Projects");
    }

    final InviteToSessionDialog inviteDialog = new InviteToSessionDialog(PlatformUIUtil.getActiveShell(),
        getInviteURL());
    if (inviteDialog.open() == Dialog.OK)
    {
      TeamManager.getInstance().inviteToMySession(inviteDialog.getSelectedOnlineUsers());
    }
  }

  public void followOther()
  {
    Room myRoom = presenceTreeResolver.getMyRoom();
    boolean isDriving = myRoom == null || myRoom.driver().equals(presenceTreeResolver.getMyParticipantID());
    boolean pseudoAlone = presenceTreeResolver.isPseudoAlone();
    if (isDriving || !pseudoAlone)
    {
      // The stream runs over a copy of the resolver's room list, not the list itself.
      Optional<Room> otherRoom = new ArrayList<Room>(presenceTreeResolver.getRooms()).stream()
          .filter(room -> myRoom == null || !room.id.equals(myRoom.id)).findFirst();
      if (otherRoom.isPresent())
      {
        moveToRoom(otherRoom.get());
      }
    }
    else
    {
      rejoinDriver();
    }
  }

  protected abstract void rejoinDriver();

  /**
   * The room list and my room are taken before makeDriver runs; everyone is moved into my room
   * only when there is more than one room, so with a single room this only makes me driver.
   */
  public void forceFollow()
  {
    List<Room> rooms = presenceTreeResolver.getRooms();
    Room myRoom = presenceTreeResolver.getMyRoom();
    makeDriver();
    if (rooms.size() > 1)
    {
      moveEveryoneToRoom(myRoom);
    }
  }

  protected abstract void makeDriver();

  protected abstract void moveEveryoneToRoom(Room room);
}

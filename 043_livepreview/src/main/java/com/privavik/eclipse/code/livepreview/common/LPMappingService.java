/*
 * Persists integer IDs for workspace files and for element locators inside them, one
 * jetbrains.exodus database per deployment, all held open in loadedDeployments. Deployment 0 is a
 * config database holding the registry of "serverID/project" keys to deployment IDs, the
 * project-to-active-server map and a stored random base per project. The constructor opens the
 * config database and then every deployment the registry lists. Callers get an LPTransaction from
 * newReadWriteTransactionFor or newReadOnlyTransactionFor and pass it to the locator and file-ID
 * methods, which resolve a locator path segment by segment through MAP_LOCATOR_TO_ID. Methods
 * without a transaction parameter open and end their own.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewDataStoreException;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jetbrains.exodus.bindings.IntegerBinding;
import jetbrains.exodus.bindings.StringBinding;
import jetbrains.exodus.env.Cursor;
import jetbrains.exodus.env.Transaction;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public class LPMappingService {
  /**
   * Posted with Display.asyncExec from isActiveServerForProject, because SWT dialogs must be
   * opened on the UI thread.
   */
  private static final class WarnAboutDoubleDeployment implements Runnable {
    public void run() {
      MessageDialog
          .openWarning(
              ShellUtil.getShell(),
              "Live Preview Conflict",
              "A single project may only be deployed and actively under test using Live Preview on a single server. The first server to start for a given project will have control of Live Preview updates.");
    }
  }

  /**
   * Reserved ID of the config database; the registry, project-to-server and project-to-timestamp
   * stores are all read from this deployment.
   */
  private final static LPDeploymentID CONFIG_DB = new LPDeploymentID(0);

  /**
   * Created when the class initializes, so loadAllDeployments runs before the first getInstance
   * call returns.
   */
  private static LPMappingService singleton = new LPMappingService();

  /**
   * Open databases by deployment ID, added lazily by getDBFor and removed, with their environment
   * closed, by removeDeploymentsForServer.
   */
  private Map<Integer, LPDeploymentDB> loadedDeployments = new HashMap<Integer, LPDeploymentDB>();
  /**
   * Results of getDeploymentsFor per file. getFileIdFor drops a file's entry when it assigns that
   * file a new ID, and removeDeploymentsForServer clears everything, so later calls recompute the
   * list.
   */
  private Map<IFile, List<LPDeploymentID>> fileDeploymentsCache = Collections
      .synchronizedMap(new HashMap<IFile, List<LPDeploymentID>>());
  /**
   * Limits the double-deployment warning to one display for the service's lifetime.
   */
  private boolean warned = false;
  /**
   * Filled by addFileUnderDeployment; getFilesUnderDeployment returns this same set, not a copy.
   */
  private HashSet<LPFileID> filesUnderDeployment = new HashSet<LPFileID>();

  public static LPMappingService getInstance() {
    return singleton;
  }

  private LPMappingService() {
    loadAllDeployments();
  }

  public synchronized LPTransaction newReadWriteTransactionFor(
      LPDeploymentID deployment) throws LivePreviewDataStoreException {
    LPDeploymentDB db = getDBFor(deployment.getID());
    return new LPTransaction(db, db.getEnv().beginTransaction());
  }

  public synchronized LPTransaction newReadOnlyTransactionFor(
      LPDeploymentID deployment) throws LivePreviewDataStoreException {
    LPDeploymentDB db = getDBFor(deployment.getID());
    return new LPTransaction(db, db.getEnv().beginReadonlyTransaction());
  }

  /**
   * Same as getDBFor(int), keyed by the deployment's numeric ID.
   */
  public synchronized LPDeploymentDB getDBFor(LPDeploymentID deployment)
      throws LivePreviewDataStoreException {
    return getDBFor(deployment.getID());
  }

  /**
   * On the first request for an ID, creates the database and opens every LPStore map in one
   * transaction, so later lookups find each store present. The commit is in finally, so stores
   * opened before a failing store call are kept; the exception then propagates and the database is
   * not cached. Repeated calls, e.g. getDBFor(3) twice, return the same instance.
   */
  public synchronized LPDeploymentDB getDBFor(int deploymentID)
      throws LivePreviewDataStoreException {
    LPDeploymentDB match = loadedDeployments.get(deploymentID);

    if (match == null) {
      match = new LPDeploymentDB(new LPDeploymentID(deploymentID));

      Transaction txn = match.getEnv().beginTransaction();
      try {
        match.store(txn, LPStore.DB_ELEMENTS);
        match.store(txn, LPStore.MAP_DEPLOYMENT_ID);
        match.store(txn, LPStore.MAP_FILE_TO_ID);
        match.store(txn, LPStore.MAP_ID_TO_FILE);
        match.store(txn, LPStore.MAP_LOCATOR_TO_ID);
        match.store(txn, LPStore.MAP_PROJECT_TO_SERVER);
        match.store(txn, LPStore.MAP_PROJECT_TO_TIMESTAMP);
      } finally {
        txn.commit();
      }

      loadedDeployments.put(deploymentID, match);
    }

    return match;
  }

  /**
   * Only makes sure the deployment's database is open and its stores exist.
   */
  public void startDeployment(LPDeploymentID deployment)
      throws LivePreviewDataStoreException {
    getDBFor(deployment);
  }

  /**
   * Keys files by workspace full path, e.g. "/proj/web/index.html". Returns -1 when the path has
   * no ID and create is false; getOrCreateIDForLocator and removeLocator treat -1 as "not found".
   * With create true the transaction must allow writes.
   */
  public int getFileIdFor(LPTransaction txn, IFile file, boolean create)
      throws LivePreviewDataStoreException {
    String fileLocation = file.getFullPath().toString();

    TypedStore<Integer, String> idToFile = txn.store(LPStore.MAP_ID_TO_FILE);
    TypedStore<String, Integer> fileToID = txn.store(LPStore.MAP_FILE_TO_ID);

    Integer id = fileToID.get(txn.getTransaction(), fileLocation);
    if (id == null) {
      if (create == false) {
        return -1;
      }

      // This file now belongs to one more deployment, so its cached deployment list is stale.
      fileDeploymentsCache.remove(file);

      id = generateFileID(txn, idToFile);
      // Both directions are written so getFileForID can map the ID back to the path.
      fileToID.put(txn.getTransaction(), fileLocation, id);
      idToFile.put(txn.getTransaction(), id, fileLocation);

      Activator.trace("Generating fileId:" + id + " for file:" + file
          + " in deployment " + txn.getDB().getDeployment());
    }

    return id;
  }

  /**
   * Opens its own read-only transaction and aborts it in finally, since nothing is written. The
   * workspace root returns an IFile handle for the stored path whether or not the resource
   * currently exists.
   */
  public IFile getFileForID(LPFileID lpFileId) throws LivePreviewCoreException {
    if (lpFileId == null)
      throw new LivePreviewCoreException("fileId not found");

    LPDeploymentDB db = getDBFor(lpFileId.getDeploymentID());

    Transaction txn = db.getEnv().beginReadonlyTransaction();
    try {
      TypedStore<Integer, String> idToFile = db.store(txn,
          LPStore.MAP_ID_TO_FILE);

      String filePath = idToFile.get(txn, lpFileId.getFileID());
      if (filePath == null) {
        throw new LivePreviewCoreException(
            "Could not find file matching the file ID "
                + lpFileId.toString());
      }

      IFile file = ResourcesPlugin.getWorkspace()
          .getRoot().getFile(new Path(filePath));
      if (file == null) {
        throw new LivePreviewCoreException(
            "Could not get the IFile corresponding to " + filePath);
      }

      return file;
    } finally {
      txn.abort();
    }
  }

  /**
   * A cache hit returns the same list object as before. Otherwise each loaded deployment whose
   * file map knows the path is added, then the "localsrv" deployment for the file's project, so
   * the result is never empty. Example: a file known to deployments 2 and 5 yields [2, 5, local],
   * and the contains check skips local when it is already listed. getOrCreateDeploymentForServer
   * only registers the local ID; it does not open that database.
   */
  public synchronized List<LPDeploymentID> getDeploymentsFor(IFile file)
      throws LivePreviewDataStoreException {
    List<LPDeploymentID> deployments = fileDeploymentsCache.get(file);
    if (deployments != null)
      return deployments;

    String fileLocation = file.getFullPath().toString();

    deployments = new ArrayList<LPDeploymentID>(2);

    for (LPDeploymentDB db : loadedDeployments.values()) {
      Transaction txn = db.getEnv().beginReadonlyTransaction();
      try {
        TypedStore<String, Integer> fileToID = db.store(txn,
            LPStore.MAP_FILE_TO_ID);

        Integer id = fileToID.get(txn, fileLocation);
        if (id != null) {
          deployments.add(db.deployment);
        }
      } finally {
        txn.abort();
      }
    }

    LPDeploymentID localServe = getInstance().getOrCreateDeploymentForServer(
        "localsrv", file.getProject());
    if (!deployments.contains(localServe))
      deployments.add(localServe);

    fileDeploymentsCache.put(file, deployments);
    return deployments;
  }

  /**
   * The config database must be opened first because it holds the registry; each registry value is
   * then opened. A LivePreviewCoreException is logged rather than thrown, so construction finishes
   * with whatever loaded before the failure.
   */
  private synchronized void loadAllDeployments() {
    try {
      LPDeploymentDB configDB = getDBFor(CONFIG_DB);
      Transaction txn = configDB.getEnv().beginReadonlyTransaction();
      try {
        TypedStore<String, Integer> locatorIdsMap = configDB.store(txn,
            LPStore.MAP_DEPLOYMENT_ID);
        Cursor c = locatorIdsMap.openCursor(txn);
        while (c.getNext()) {
          getDBFor(IntegerBinding.entryToInt(c.getValue()));
        }
      } finally {
        txn.abort();
      }
    } catch (LivePreviewCoreException e) {
      Activator.getDefault().log(e);
    }
  }

  /**
   * Each key of the file-to-ID map is a workspace full path, turned back into an IPath.
   */
  public Set<IPath> getPathsForDeployment(LPTransaction txn)
      throws LivePreviewDataStoreException {
    TypedStore<String, Integer> fileToID = txn.store(LPStore.MAP_FILE_TO_ID);

    Set<IPath> results = new HashSet<IPath>();

    Cursor c = fileToID.openCursor(txn.getTransaction());
    while (c.getNext()) {
      results.add(new Path(StringBinding.entryToString(c.getKey())));
    }

    return results;
  }

  /**
   * Needs a write transaction because the first call for a project stores a random base in [0,
   * 99999); later calls reuse it until isActiveServerForProject deletes it. The project's
   * toString() is the key.
   */
  public long getTimestampForProject(IProject project)
      throws LocalServerCoreException {
    LPDeploymentDB db = getDBFor(CONFIG_DB);
    Transaction txn = db.getEnv().beginTransaction();

    try {
      TypedStore<String, Long> projMap = db.store(txn,
          LPStore.MAP_PROJECT_TO_TIMESTAMP);

      String name = project.toString();
      Long timestamp = projMap.get(txn, name);

      if (timestamp == null) {
        timestamp = (long) (Math.random() * 99999);
        projMap.put(txn, name, timestamp);
      }

      // With base 100 and no enabled server the result is 100 + 30739 = 30839.
      long res = timestamp + 30739L;

      if (isLPEnabled()) {
        // While Live Preview is enabled, offset the value by the local server ports
        res += (LocalServerController.getInstance().getPort()
            + LocalServerController.getInstance().getSecurePort()) / 2 * 419L;
      }

      return res;
    } finally {
      txn.commit();
    }
  }

  /**
   * True as soon as one server known to ServerCore has Live Preview enabled.
   */
  boolean isLPEnabled() {
    IServer[] allServers = ServerCore.getServers();
    if (allServers != null) {
      for (IServer next : allServers) {
        if (LivePreviewEnablementUtil.isEnabled(next))
          return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Starts probing at the entry count, which equals the next free ID when IDs have no gaps, and
   * steps up past taken keys. Example: IDs {0, 1, 3} give count 3, 3 is taken, so 4 is returned.
   * Nothing is inserted here; getFileIdFor writes the mapping.
   */
  private int generateFileID(LPTransaction txn,
      TypedStore<Integer, String> fileIdsMap) {
    long proposedID = fileIdsMap.count(txn.getTransaction());
    while (fileIdsMap.get(txn.getTransaction(), (int) proposedID) != null) {
      proposedID++;
    }
    return (int) proposedID;
  }

  /**
   * Probes like generateFileID but reserves the ID by writing it into DB_ELEMENTS, so a later call
   * in the same transaction cannot return it again.
   */
  private int generateElementID(LPTransaction txn)
      throws LivePreviewDataStoreException {

    TypedStore<Integer, Boolean> fileElementsMap = txn.store(LPStore.DB_ELEMENTS);
    int proposedID = (int) fileElementsMap.count(txn.getTransaction());
    while (fileElementsMap.get(txn.getTransaction(), proposedID) != null)
      proposedID++;
    fileElementsMap.put(txn.getTransaction(), proposedID, true);
    return proposedID;
  }

  /**
   * Uses create=false in a read-only transaction per loaded deployment, so nothing is written; the
   * set holds one ID from each deployment that already knows the full locator.
   */
  public Set<LPElementID> lookupIDsforLocator(LPLocator locator)
      throws LivePreviewDataStoreException {
    Set<LPElementID> lpids = new HashSet<LPElementID>();
    
    for (LPDeploymentDB db : loadedDeployments.values()) {
      Transaction txn = db.getEnv().beginReadonlyTransaction();
      try {
        LPElementID lpid = getOrCreateIDForLocator(new LPTransaction(db, txn), locator, false);
        if (lpid != null)
          lpids.add(lpid);
      } finally {
        txn.abort();
      }
    }
    return lpids;
  }

  public LPElementID lookupIDForLocator(LPTransaction txn,
      LPLocator locator, boolean createIfNeeded)
      throws LivePreviewDataStoreException {
    return getOrCreateIDForLocator(txn, locator, createIfNeeded);
  }

  /**
   * Walks the locator path one segment at a time, keying each segment by file ID, the parent
   * element's key and the segment text. Example: path "html/body" in file 4 looks up
   * "file[4]/0/html" to get element A, then "file[4]/<A key>/body" to get B, and returns B.
   * Without create, any missing segment returns null; a path with no segments also returns null.
   */
  private LPElementID getOrCreateIDForLocator(LPTransaction txn,
      LPLocator locator, boolean create) throws LivePreviewDataStoreException {
    if (locator == null)
      return null;

    LPDeploymentID deployment = txn.getDB().getDeployment();
    TypedStore<String, Long> locatorIdsMap = txn.store(LPStore.MAP_LOCATOR_TO_ID);

    int fileID = getFileIdFor(txn, locator.getResource(), create);
    if (fileID == -1)
      return null;

    IPath path = locator.getPath();

    // Null means the first segment is keyed with parent 0 by keyFor.
    LPElementID currentKey = null;
    for (int i = 0; i < path.segmentCount(); i++) {
      String key = keyFor(fileID, currentKey, path.segment(i));

      LPElementID match = LPElementID.fromKey(locatorIdsMap.get(txn.getTransaction(), key));
      if (match == null) {
        if (!create)
          return null;

        int elementID = generateElementID(txn);
        match = new LPElementID(deployment.getID(), fileID, elementID);
        locatorIdsMap.put(txn.getTransaction(), key, match.toKey());
      }

      currentKey = match;
    }

    return currentKey;
  }

  /**
   * Rebuilds the path backwards by finding the key whose value is the element's key and splitting
   * it on "/" into "file[n]", the parent key and the segment. Example: B's key "file[4]/<A
   * key>/body" gives "/body", then A's key "file[4]/0/html" gives "html/body"; parent 0 stops the
   * walk, so the top segment gets no leading slash.
   */
  public String getLocatorForElementID(LPTransaction txn, LPElementID elementID)
      throws LivePreviewDataStoreException {
    TypedStore<String, Long> locatorIdsMap = txn.store(LPStore.MAP_LOCATOR_TO_ID);
    String path = "";
    String keyFromValue = "";
    boolean haveParent = true;
    while (haveParent) {
      keyFromValue = locatorIdsMap
          .getKeyFromValue(txn.getTransaction(), elementID.toKey());
      String[] split = keyFromValue.split("/");
      Long parentKey = Long.valueOf(split[1]);
      if (parentKey == 0L) {
        haveParent = false;
        path = split[2] + path;
      } else {
        path = "/" + split[2] + path;
        elementID = LPElementID.fromKey(parentKey);
      }

    }
    return path;
  }

  /**
   * Allocates a new element ID in the parent's file without writing any locator entry for it.
   */
  public LPElementID generateIDForChild(LPTransaction txn,
      LPElementID parent) throws LivePreviewDataStoreException {
    int elementID = generateElementID(txn);
    return new LPElementID(txn.getDB().getDeployment().getID(),
                                         parent.getFileID(),
                                         elementID);
  }

  /**
   * Unlike lookupIDForLocator this always creates the child entry when it is missing, so the
   * transaction must allow writes; a null offset returns null before any lookup.
   */
  public LPElementID lookupIDForChild(LPTransaction txn,
      LPElementID parent, String childTagOffset)
      throws LivePreviewDataStoreException {
    if (childTagOffset == null)
      return null;

    TypedStore<String, Long> locatorIdsMap = txn.store(LPStore.MAP_LOCATOR_TO_ID);
    int fileID = parent.getFileID();

    String key = keyFor(fileID, parent, childTagOffset);

    LPElementID match = LPElementID.fromKey(locatorIdsMap.get(txn.getTransaction(), key));
    if (match == null) {
      int elementID = generateElementID(txn);
      match = new LPElementID(txn.getDB().getDeployment().getID(),
                                            fileID,
                                            elementID);
      locatorIdsMap.put(txn.getTransaction(), key, match.toKey());
    }

    return match;
  }

  /**
   * Builds "file[<fileID>]/<parentKey>/<segment>", with parentKey 0 for top-level segments.
   * getLocatorForElementID parses this layout by splitting on "/", so both must change together.
   */
  private String keyFor(int fileID, LPElementID parent, String pathSegment) {
    long parentID = 0L;
    if (parent != null)
      parentID = parent.toKey();

    StringBuffer buf = new StringBuffer("file[");
    buf.append(String.valueOf(fileID));
    buf.append("]/");

    buf.append(parentID);
    buf.append('/');
    buf.append(pathSegment);

    return buf.toString();
  }

  /**
   * Binds the locator's last segment, under its parent's ID, to the given element ID. When the
   * parent locator exists but has no ID yet, nothing is written.
   */
  public void updateLocatorForID(LPTransaction txn, LPElementID id,
      LPLocator locator) throws LivePreviewDataStoreException {
    TypedStore<String, Long> locatorIdsMap = txn.store(LPStore.MAP_LOCATOR_TO_ID);

    LPLocator parentLocator = locator.getParent();
    LPElementID parent = null;
    if (parentLocator != null) {
      parent = lookupIDForLocator(txn, parentLocator, false);
      if (parent == null)
        return;
    }

    locatorIdsMap.put(txn.getTransaction(),
        keyFor(id.getFileID(), parent, locator.getPath().lastSegment()),
        id.toKey());
  }

  /**
   * Resolves the parent and file without creating anything; if either has no ID, nothing is
   * deleted.
   */
  public void removeLocator(LPTransaction txn, LPLocator locator)
      throws LivePreviewDataStoreException {
    TypedStore<String, Long> locatorIdsMap = txn.store(LPStore.MAP_LOCATOR_TO_ID);

    LPElementID parent = getOrCreateIDForLocator(txn, locator.getParent(),
        false);
    if (parent == null)
      return;

    int fileID = getFileIdFor(txn, locator.getResource(), false);
    if (fileID == -1)
      return;

    locatorIdsMap.delete(txn.getTransaction(),
        keyFor(fileID, parent, locator.getPath().lastSegment()));
  }

  /**
   * Creates the file ID when missing and pairs it with the transaction's deployment.
   */
  public LPFileID getOrCreateUniqueIDForFile(LPTransaction txn,
      IFile file) throws LivePreviewDataStoreException {
    int fileID = getFileIdFor(txn, file, true);
    return new LPFileID(txn.getDB().getDeployment().getID(), fileID);
  }

  /**
   * Returns one entry per loaded deployment that knows the path, possibly none; unlike
   * getDeploymentsFor it adds no local-server deployment and caches nothing.
   */
  public List<LPFileID> getUniqueFilesIdFor(IFile file)
      throws LivePreviewDataStoreException {
    List<LPFileID> result = new ArrayList<LPFileID>();
    String fileLocation = file.getFullPath().toString();

    for (LPDeploymentDB db : loadedDeployments.values()) {
      Transaction txn = db.getEnv().beginReadonlyTransaction();
      try {
        TypedStore<String, Integer> fileToID = db.store(txn,
            LPStore.MAP_FILE_TO_ID);
        Integer id = fileToID.get(txn, fileLocation);
        if (id != null)
          result.add(new LPFileID(db.getDeployment().getID(), id));
      } finally {
        txn.abort();
      }
    }
    return result;
  }

  public synchronized LPDeploymentID getOrCreateDeploymentForServer(
      IServer server, IProject iProject) throws LivePreviewDataStoreException {
    return getOrCreateDeploymentForServer(server.getId(), iProject);
  }

  /**
   * Registry keys are "serverID/" plus the project's toString(). The commit in finally persists a
   * new ID at once, even though its database is opened only later by getDBFor. Example: stored IDs
   * 1 and 3 give a new ID of 4.
   */
  public synchronized LPDeploymentID getOrCreateDeploymentForServer(
      String serverID, IProject iProject) throws LivePreviewDataStoreException {
    String key = serverID + "/" + iProject.toString();

    LPDeploymentDB db = getDBFor(CONFIG_DB);
    Transaction txn = db.getEnv().beginTransaction();
    try {
      TypedStore<String, Integer> locatorIdsMap = db.store(txn,
          LPStore.MAP_DEPLOYMENT_ID);

      Integer value = locatorIdsMap.get(txn, key);
      if (value == null) {
        // The new ID is the highest stored ID plus one, which keeps 0 free for the config database.
        int maxID = 0;
        Cursor ids = locatorIdsMap.openCursor(txn);
        try {
          while (ids.getNext())
            maxID = Math.max(maxID, IntegerBinding.entryToInt(ids.getValue()));
        } finally {
          ids.close();
        }
        value = maxID + 1;
        if (Activator.DEBUG)
          Thread.dumpStack();
        Activator.trace("Creating deployment id=" + value + " for " + key);
        locatorIdsMap.put(txn, key, value);
      }

      return new LPDeploymentID(value.intValue());
    } finally {
      txn.commit();
    }
  }

  /**
   * With a project only the exact key "serverID/project" matches; without one every key starting
   * with "serverID/" matches, and the slash keeps server "a" from matching keys of server "ab".
   * For each match the registry entry is deleted, the open database closed and dropped, its files
   * deleted, and browsers on it disconnected.
   */
  public synchronized void removeDeploymentsForServer(IServer server, IProject project)
      throws LivePreviewDataStoreException {
    String prefix = server.getId() + "/";
    if (project != null)
      prefix += project.toString();

    LPDeploymentDB configDB = getDBFor(CONFIG_DB);
    Transaction txn = configDB.getEnv().beginTransaction();
    try {
      TypedStore<String, Integer> locatorIdsMap = configDB.store(txn,
          LPStore.MAP_DEPLOYMENT_ID);

      Cursor c = locatorIdsMap.openCursor(txn);
      while (c.getNext()) {
        String key = StringBinding.entryToString(c.getKey());
        if ((project != null && key.equals(prefix))
            || (project == null && key.startsWith(prefix))) {
          int deploymentID = IntegerBinding.entryToInt(c.getValue());
          c.deleteCurrent();

          LPDeploymentDB db = loadedDeployments.remove(deploymentID);
          if (db != null)
            db.getEnv().close();

          File dbFile = Activator.getDefault().getDeploymentDatabaseDB(
              deploymentID);
          delete(dbFile);
          // Failure to delete is only logged; the registry entry is already gone.
          if (dbFile.exists())
            Activator.getDefault().log(
                "Unable to remove Live Preview mapping IDs at "
                    + dbFile.getAbsolutePath());

          LPBrowserManager.getInstance().disconnectBrowsersFor(deploymentID);
        }
      }
    } finally {
      txn.commit();
    }

    // Cached lists may name deployments just removed, so the whole cache is dropped.
    this.fileDeploymentsCache.clear();
  }

  /**
   * True only for deployments currently open in this service.
   */
  public boolean shouldListenTo(int deploymentId) {
    if (loadedDeployments != null
        && loadedDeployments.containsKey(deploymentId))
      return true;
    return false;
  }

  /**
   * Goes from deployment ID to server ID through the registry, then to the server through
   * ServerCore; null when either step finds nothing.
   */
  public IServer getServer(int deploymentId)
      throws LivePreviewDataStoreException {
    String serverIDforDeployment = getServerIDforDeployment(deploymentId);
    if (serverIDforDeployment != null) {
      return getServerForID(serverIDforDeployment);
    }

    return null;
  }

  /**
   * Scans the whole registry for the value; the server ID is the text before the first "/" of the
   * key, e.g. "srv1/P/proj" gives "srv1". The transaction is aborted, so nothing is persisted.
   */
  public String getServerIDforDeployment(int deploymentId)
      throws LivePreviewDataStoreException {
    LPDeploymentDB configDB = getDBFor(CONFIG_DB);
    Transaction txn = configDB.getEnv().beginTransaction();
    try {
      TypedStore<String, Integer> serverDeploymentMap = configDB.store(txn,
          LPStore.MAP_DEPLOYMENT_ID);
      Cursor c = serverDeploymentMap.openCursor(txn);
      while (c.getNext()) {
        int foundId = IntegerBinding.entryToInt(c.getValue());
        if (deploymentId == foundId) {
          String key = StringBinding.entryToString(c.getKey());
          return key.substring(0, key.indexOf('/'));
        }
      }
      return null;
    } finally {
      txn.abort();
    }
  }

  /**
   * Linear search of ServerCore's servers by ID; null when none matches.
   */
  public IServer getServerForID(String serverID) {
    IServer[] allServers = ServerCore.getServers();
    if (allServers != null) {
      for (IServer next : allServers) {
        if (serverID.equals(next.getId())) {
          return next;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Decides which server owns Live Preview for a project. The recorded owner gets true at once,
   * with no republish. A different owner that is started makes this return false after a one-time
   * warning. An owner that is stopped loses its deployments for the project, and an owner ID
   * matching no server is ignored; in both cases this server is recorded as owner, the project's
   * stored base is deleted so getTimestampForProject picks a new one, and a republish is
   * scheduled.
   */
  public boolean isActiveServerForProject(IProject project, IServer server)
      throws LivePreviewDataStoreException {
    LPDeploymentDB configDB = getDBFor(CONFIG_DB);
    Transaction txn = configDB.getEnv().beginTransaction();
    try {
      TypedStore<String, String> projectToServer = configDB.store(txn,
          LPStore.MAP_PROJECT_TO_SERVER);

      String existingID = projectToServer.get(txn, project.toString());
      if (existingID != null) {
        if (existingID.equals(server.getId()))
          return true;

        boolean running = false;

        IServer[] allServers = ServerCore.getServers();
        if (allServers != null) {
          for (IServer next : allServers) {
            if (next.getId().equals(existingID)) {
              if (next.getServerState() == IServer.STATE_STARTED) {
                running = true;
              } else {
                this.removeDeploymentsForServer(next, project);
                // removeDeploymentsForServer committed its own transaction on the config database;
                // revert discards this transaction's changes and moves it to the latest committed
                // state before the writes below.
                txn.revert();
                existingID = null;
              }
            }
          }
        }

        if (running) {
          if (!warned) {
            warned = true;
            // Returns false without waiting; the dialog opens later on the UI thread.
            Display.getDefault().asyncExec(new WarnAboutDoubleDeployment());
          }

          return false;
        }
      }

      projectToServer.put(txn, project.toString(), server.getId());
      TypedStore<String, Long> projMap = configDB.store(txn,
          LPStore.MAP_PROJECT_TO_TIMESTAMP);
      projMap.delete(txn, project.toString());
    } finally {
      txn.commit();
    }

    // Reached only when ownership was just recorded, and only after the commit above.
    new RepublishJob(server).schedule();

    return true;
  }

  /**
   * Deletes depth-first, since File.delete only removes empty directories. Failures are silent;
   * removeDeploymentsForServer checks exists() afterwards.
   */
  private void delete(File file) {
    if (file == null)
      return;

    if (file.isDirectory() && file.listFiles() != null) {
      for (File next : file.listFiles())
        delete(next);
    }

    file.delete();
  }

  public synchronized void addFileUnderDeployment(LPFileID lpFileID) {
    this.filesUnderDeployment.add(lpFileID);
  }

  public synchronized HashSet<LPFileID> getFilesUnderDeployment() {
    return this.filesUnderDeployment;
  }
}

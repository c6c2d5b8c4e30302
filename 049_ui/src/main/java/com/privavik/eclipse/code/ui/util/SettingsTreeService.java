/*
 * Builds the settings pages of the Eclipse preference dialog and the project property pages from a
 * settings tree fetched from the engine, and answers lookups against that tree. A JSON mapping
 * resource, loaded into static state, drives node relocations, contributor nodes, labels, filters,
 * category rewrites and groups. processSettings runs the pipeline in a fixed order: restore hidden
 * nodes, cache the root, move settings, filter, group by category, drop old project contributors,
 * clean and rebuild workspace nodes, register project property contributors, then reapply
 * relocations. The lookup methods share the cached root, the setting-to-node maps and the
 * contributor set. Default-value changes that arrive before the root exists wait in a queue that
 * setRoot drains.
 */
package com.privavik.eclipse.code.ui.util;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.IPreferenceNodeContributor;
import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.preferences.FilterScope;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.preferences.DefaultsSettingOverrideService;
import com.privavik.eclipse.code.ui.preferences.EclipseDefaultSettingMapping;
import com.privavik.eclipse.code.ui.preferences.EclipseDefaultsMappings;
import com.privavik.eclipse.code.ui.preferences.EclipsePreferencesMirrorListener;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;
import com.privavik.eclipse.code.ui.preferences.PropertiesPreferenceContributor;
import com.privavik.eclipse.code.ui.preferences.SettingCategoryMapping;
import com.privavik.eclipse.code.ui.preferences.SettingGroupMapping;
import com.privavik.eclipse.code.ui.preferences.SettingNodeContributor;
import com.privavik.eclipse.code.ui.preferences.SettingNodeMap;
import com.privavik.eclipse.code.ui.preferences.SettingNodeRelocations;
import com.privavik.eclipse.code.ui.preferences.SettingPropertyPageContributor;
import com.privavik.eclipse.code.ui.preferences.SettingRelocation;
import com.privavik.eclipse.code.ui.preferences.SettingsNode;
import com.privavik.eclipse.code.ui.preferences.SettingsNodeMapping;
import com.privavik.eclipse.code.ui.preferences.WorkbenchPreferenceContributor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;

/**
 * Singleton. The mapping data and the hidden nodes are static and are used by the static
 * hideRelocationNodes; all other state belongs to the instance.
 */
public class SettingsTreeService {

  /**
   * Its lower-case name ("workspace" or "project") is the content key passed to findContent, and
   * findContributor uses it to pick the id prefix to match.
   */
  public enum ContentScope {
    WORKSPACE, PROJECT
  }

  /**
   * Delay in milliseconds passed to Job.schedule between attempts to fetch the settings tree.
   */
  private static final int RETRY_DELAY = 5000;
  /**
   * Number of extra attempts after the first, so the tree is requested at most four times.
   */
  private static final int RETRIES = 3;
  /**
   * Id of the workspace preference node under which all workspace settings pages are added;
   * contributor ids starting with it are workspace contributions.
   */
  public final static String CODEMIX_SETTINGS_PREFERENCE_NODE_PATH = "com.privavik.eclipse.code.ui.preferences.base";
  /**
   * Created eagerly during class initialisation, so the constructor's mapping load and node hiding
   * run the first time the class is used.
   */
  private static SettingsTreeService instance = new SettingsTreeService();
  private WorkspaceSettingEntry settingsRoot;
  /**
   * Project property contributors currently registered with the property page manager; iterating
   * this synchronized set must hold the set's own lock, as the unregister loop does.
   */
  private Set<SettingPropertyPageContributor> contributors = Collections
      .synchronizedSet(new HashSet<SettingPropertyPageContributor>());
  /**
   * Setting key to the ids of the project property nodes that show it; filled by
   * updateSettingNodeMpping and read by findPropNodeIdForSetting.
   */
  private Map<String, List<String>> settingNodePropMap = new HashMap<String, List<String>>();
  /**
   * Setting key to the ids of the workspace preference nodes that show it; read by
   * findPrefNodeIdForSetting.
   */
  private Map<String, List<String>> settingNodePrefsMap = new HashMap<String, List<String>>();
  /**
   * Setting key to the Setting object last recorded while building pages; a key shown on several
   * nodes keeps the latest one.
   */
  private Map<String, Setting> settingMap = new HashMap<String, Setting>();
  private static SettingsNodeMapping nodeMapping;
  /**
   * Default-value changes requested before the root was set; guarded by its own monitor and
   * drained by setRoot.
   */
  private Queue<SettingDefaultValue> pendingDefaultOverrides = new LinkedList<SettingDefaultValue>();
  /**
   * True only when the system property of this name is set to "true"; then eclipse default
   * mappings never hide a setting.
   */
  private boolean skipEclipseMappingFilter = Boolean.getBoolean("codemix.skip.eclipse.mapping.filter");

  /**
   * Relocation nodes removed from the preference manager at startup, keyed by node id, kept so
   * processSettings can put them back before relocating.
   */
  private static Map<String, IPreferenceNode> initialHiddenNodes;

  /**
   * Loads the mapping, then hides the relocation nodes; hideRelocationNodes does nothing if the
   * mapping file still cannot be read.
   */
  private SettingsTreeService() {
    loadMappings();
    EclipsePreferencesMirrorListener.getInstance();
    hideRelocationNodes();
  }

  /**
   * Page creation is handed to CodeService.runWhenReady, while the default overrides are read and
   * sent to the engine right away on the calling thread.
   */
  public void prepareSettingsForSession() {
    CodeService.getService().runWhenReady(() -> createSettingsPreferencePages());
    overrideDefaults();
  }

  /**
   * Reads the JSON mapping into the static nodeMapping. The hidden-node map is created only after
   * a successful read, so a null in either field marks a failed load; read errors are logged and
   * leave both fields unchanged.
   */
  private static void loadMappings() {
    try {
      nodeMapping = JsonUtil.readJsonFromFile(
          CodeUI.getResource("resources/settings-nodes-mapping.json"), SettingsNodeMapping.class);
      initialHiddenNodes = new HashMap<>();
    } catch (URISyntaxException | IOException e) {
      CodeUI.getDefault().log("Mapping settings node file cannot be read", e);
    }
  }

  /**
   * Removes each relocation node present in the workbench preference manager and keeps it in
   * initialHiddenNodes under its id. A second call no longer finds nodes it already removed, so
   * the stored nodes are kept.
   */
  public static void hideRelocationNodes() {
    // Retry the load once; if the mapping is still unavailable there is nothing to hide.
    if (nodeMapping == null || initialHiddenNodes == null) {
      loadMappings();
    }
    if (nodeMapping == null || initialHiddenNodes == null) {
      return;
    }
    PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
    for (SettingNodeRelocations next : nodeMapping.getRelocations()) {
      IPreferenceNode node = pm.find(next.getNodeid());
      if (node != null) {
        pm.remove(next.getNodeid());
        initialHiddenNodes.put(next.getNodeid(), node);
      }
    }
  }

  public static SettingsTreeService getInstance() {
    return instance;
  }

  /**
   * Publishes the tree, then applies the queued default changes. The root must be assigned first:
   * changeDefaultValue queues a value again whenever the root is null, and this loop would then
   * never end.
   */
  private synchronized void setRoot(WorkspaceSettingEntry root) {
    this.settingsRoot = root;

    //call the pending overrides for defaults if any
    synchronized (pendingDefaultOverrides) {
      while (!pendingDefaultOverrides.isEmpty()) {
        SettingDefaultValue next = pendingDefaultOverrides.poll();
        changeDefaultValue(next);
      }
    }
  }

  /**
   * Synchronized on the instance, like setRoot, so readers see the tree once it has been
   * published.
   */
  public synchronized WorkspaceSettingEntry getRoot() {
    return this.settingsRoot;
  }

  /**
   * Schedules a background system job that asks the engine for the settings tree and hands the
   * result to processSettings when the future completes.
   */
  private synchronized void createSettingsPreferencePages() {
    Job getSettingJob = new Job("Gettting settings") {

      // Kept on the job instance, so the count survives rescheduling; with three retries the job
      // runs at most four times.
      int retries = RETRIES;

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        CompletableFuture<WorkspaceSettingEntry> settingsFuture = EngineService.getEngine().getSettingsTree();
        // A null future means the engine gave no tree. The job reschedules itself after the delay
        // and, once the retries are spent, ends with OK and builds no pages.
        if (settingsFuture == null) {
          if (retries > 0) {
            retries--;
            schedule(RETRY_DELAY);
          }
          return Status.OK_STATUS;
        }

        // processSettings runs on the thread that completes the future, or on the job thread if
        // the future is already complete.
        settingsFuture.thenAccept(defaultSettings -> {
          try {
            processSettings(defaultSettings);
          } catch (Throwable t) {
            CodeUI.getDefault().log(t);
            // Rethrowing after logging completes the stage returned by thenAccept exceptionally;
            // nothing here waits on that stage.
            throw t;
          }
        });

        return Status.OK_STATUS;
      }
    };
    // A system job is not shown in the progress views.
    getSettingJob.setSystem(true);
    getSettingJob.schedule();
  }

  /**
   * Rebuilds every settings page from a freshly fetched tree. Relocation and filtering search the
   * cached root, and grouping runs on the filtered tree. Old contributors are unregistered before
   * new ones are registered. Relocated nodes are captured before cleaning, so
   * performNodeRelocations can reattach them once the pages are recreated.
   */
  private synchronized void processSettings(WorkspaceSettingEntry defaultSettings) {
    PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
    // Re-adds each node hidden at startup under its parent path if it is absent; for a node id
    // "a/b/c" the parent is "a/b". This puts it back where the relocation step looks for it.
    for (String next : initialHiddenNodes.keySet()) {
      IPreferenceNode node = pm.find(next);
      if (node == null) {
        pm.addTo(new Path(next).removeLastSegments(1).toPortableString(), initialHiddenNodes.get(next));
      }
    }
    // Also drains the queued default changes; the later steps call find, which searches this root.
    setRoot(defaultSettings); //caching the default settings for quick checks
    //process setting relocations before filtering
    processSettingRelocations();
    // Filtering runs before grouping, so the category counts in groupSubCategoriesSettings see
    // only the settings that stay and use the rewritten categories.
    filterSettings(defaultSettings, DefaultsSettingOverrideService.getEclipseDefaultMappings());
    // Passing true allows the single regroup pass for entries that still hold more than ten
    // settings.
    groupSubCategoriesSettings(defaultSettings, true);
    //unregister property contributors
    synchronized (contributors) {
      for (SettingPropertyPageContributor next : contributors) {
        PropertyPageContributorManager.getManager().unregisterContributor(next, IProject.class.getName());
      }
    }
    // Clearing after unregistering lets this method run again without leaving the old contributors
    // registered.
    contributors.clear();

    // Maps each workspace target id to the nodes found beneath it for a relocation. They are
    // captured before cleanPreferenceNodes runs so they can be added back afterwards if missing.
    Map<String, List<IPreferenceNode>> relocatedNodes = new HashMap<>();
    if (nodeMapping.getRelocations() != null && !nodeMapping.getRelocations().isEmpty()) {
      for (SettingNodeRelocations nextRelocation : nodeMapping.getRelocations()) {
        IPreferenceNode targetParentNode = pm.find(nextRelocation.getWorkspaceTarget());
        if (targetParentNode != null) {
          //find node
          IPath path = new Path(nextRelocation.getNodeid());
          // Only the last segment of the relocation's node id is searched for, depth first, inside
          // the target node; id "x/y" looks for a node with id "y".
          IPreferenceNode relocatedNode = findNode(path.lastSegment(), targetParentNode);
          if (relocatedNode != null) {
            if (relocatedNodes.get(nextRelocation.getWorkspaceTarget()) == null) {
              relocatedNodes.put(nextRelocation.getWorkspaceTarget(), new ArrayList<>());
            }
            relocatedNodes.get(nextRelocation.getWorkspaceTarget()).add(relocatedNode);
          }
        }
      }
    }

    // Uses the cached root, which after setRoot is the same object as defaultSettings.
    cleanPreferenceNodes(pm, CODEMIX_SETTINGS_PREFERENCE_NODE_PATH, settingsRoot);
    // Runs before the settings pages, whose creation checks pm.find for an existing node before
    // adding one.
    processWorkspaceNodeContributions(pm);
    //create workspace preference pages
    createSettingsForPath(defaultSettings, CODEMIX_SETTINGS_PREFERENCE_NODE_PATH, null, pm);

    // Registers the contributors declared in the mapping first. The returned map, keyed by node
    // id, stops createNodeSettingsPreferencePage from registering a second contributor with the
    // same id.
    Map<String, SettingPropertyPageContributor> contributions = processProjectContributions();
    //creating project property pages
    String propertiesBaseName = "com.privavik.eclipse.code.ui.properties.base";
    // Passing a contributor map and no preference manager selects the project branch of
    // createNodeSettingsPreferencePage.
    createSettingsForPath(defaultSettings, propertiesBaseName, contributions, null);

    // Runs after all pages exist, so relocation targets created in this pass can be found.
    performNodeRelocations(pm, relocatedNodes);
    // Drops the relocated-away settings only after the pages and contributors have been built from
    // the entries.
    processSettingRelocationsRemovals();

  }

  /**
   * Handles each setting relocation flagged as a removal whose target entry is not in the tree:
   * the first setting with the matching key is removed from the source entry. Relocations with an
   * existing target are handled by processSettingRelocations.
   */
  private void processSettingRelocationsRemovals() {
    if (nodeMapping == null || nodeMapping.getSettingRelocations() == null) {
      return;
    }
    for (SettingRelocation nextRelocation : nodeMapping.getSettingRelocations()) {
      WorkspaceSettingEntry sourceNode = find(nextRelocation.getSourceNode());
      WorkspaceSettingEntry targetNode = find(nextRelocation.getTargetNode());
      if (sourceNode != null && targetNode == null && nextRelocation.isRemoval()) {
        Optional<Setting> found = sourceNode.getSettings().stream()
            .filter(next -> next.getKey().equals(nextRelocation.getSettingId())).findFirst();
        if (found.isPresent()) {
          Setting target = found.get();
          sourceNode.getSettings().remove(target);
        }
      }
    }
  }

  /**
   * When both the source and the target entry are found in the cached root, moves the first
   * setting with a matching key from one to the other; otherwise the relocation is skipped.
   */
  private void processSettingRelocations() {
    if (nodeMapping == null || nodeMapping.getSettingRelocations() == null) {
      return;
    }
    for (SettingRelocation nextRelocation : nodeMapping.getSettingRelocations()) {
      WorkspaceSettingEntry sourceNode = find(nextRelocation.getSourceNode());
      WorkspaceSettingEntry targetNode = find(nextRelocation.getTargetNode());
      if (sourceNode != null && targetNode != null) {
        Optional<Setting> found = sourceNode.getSettings().stream()
            .filter(next -> next.getKey().equals(nextRelocation.getSettingId())).findFirst();
        if (found.isPresent()) {
          Setting target = found.get();
          sourceNode.getSettings().remove(target);
          targetNode.getSettings().add(target);
        }
      }
    }
  }

  /**
   * Depth-first search by exact node id, starting with the given node itself; returns the first
   * match, or null, including when node is null.
   */
  private IPreferenceNode findNode(String id, IPreferenceNode node) {
    if (node != null && node.getId().equals(id)) {
      return node;
    } else if (node != null && node.getSubNodes() != null) {
      for (IPreferenceNode next : node.getSubNodes()) {
        IPreferenceNode found = findNode(id, next);
        if (found != null) {
          return found;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * First moves each relocation node still found at its own id under its workspace target. Then,
   * for each captured target, adds back the captured nodes the target no longer has as direct
   * subnodes, comparing by id so none is added twice.
   */
  private void performNodeRelocations(PreferenceManager pm, Map<String, List<IPreferenceNode>> relocatedNodes) {
    for (SettingNodeRelocations next : nodeMapping.getRelocations()) {
      IPreferenceNode node = pm.find(next.getNodeid());
      if (node != null) {
        pm.remove(next.getNodeid());
        pm.addTo(next.getWorkspaceTarget(), node);
      }
    }

    for (String next : relocatedNodes.keySet()) {
      IPreferenceNode node = pm.find(next);
      if (node != null && relocatedNodes.get(next) != null) {
        List<IPreferenceNode> nodes = relocatedNodes.get(next);
        for (IPreferenceNode nextNode : nodes) {
          if (node.findSubNode(nextNode.getId()) == null) {
            node.add(nextNode);
          }
        }
      }
    }
  }

  /**
   * Registers project property contributors for each mapping contributor whose id starts with the
   * project properties base, one per path segment. For "base/a/b" the walk handles "a" under
   * "base", then "b" under "base/a". A segment that matches a tree entry gets a contributor for
   * that entry; otherwise a synthetic entry is built from the mapping contributor. The returned
   * map is keyed by node id.
   */
  private Map<String, SettingPropertyPageContributor> processProjectContributions() {
    Map<String, SettingPropertyPageContributor> contributions = new HashMap<String, SettingPropertyPageContributor>();
    if (nodeMapping != null) {
      for (SettingNodeContributor next : nodeMapping.getContributors()) {
        // Contributors outside the project base, and ids already registered in this call, are
        // skipped.
        if (!next.getId().startsWith("com.privavik.eclipse.code.ui.properties.base")
            || contributions.containsKey(next.getId())) {
          continue;
        }
        // Strips the "base/" prefix so only the relative segments remain.
        Path path = new Path(next.getId().replace(MessageFormat.format("{0}/",
            "com.privavik.eclipse.code.ui.properties.base"), ""));
        String[] segments = path.segments();
        StringBuilder nextNodePath = new StringBuilder();
        nextNodePath.append("com.privavik.eclipse.code.ui.properties.base");
        for (String nextSegment : segments) {
          // Segments already registered under nextNodePath/segment are skipped, but the path still
          // advances.
          if (!contributions.containsKey(MessageFormat.format("{0}/{1}", nextNodePath.toString(), nextSegment))) {

            //find node
            WorkspaceSettingEntry entry = find(nextSegment, settingsRoot);
            String nodePath;
            if (entry != null) {
              // Keeps only the last segment of the entry id: "p/q" yields "q". substring keeps the
              // slash, and the next check strips it.
              String id = entry.getId().indexOf("/") >= 0
                  ? entry.getId().substring(entry.getId().lastIndexOf("/")) : entry.getId();
              if (id.startsWith("/")) {
                id = id.substring(1);
              }
              String nodeId = MessageFormat.format("{0}/{1}", nextNodePath, id);

              SettingNodeMap nodeMap = nodeMapping.findMapping(entry.getId());
              // A mapping's folder target, if set, replaces the parent path; the node id is then
              // built from that target and the last segment of the entry id.
              nodePath = nodeMap != null && !StringUtils.isEmpty(nodeMap.getFolderTarget()) ? nodeMap.getFolderTarget()
                  : nextNodePath.toString();
              if (nodeMap != null && nodeMap.getLabel() != null && !nodeMap.getLabel().trim().isEmpty()) {
                entry.setLabel(nodeMap.getLabel());
              }
              if (nodeMap != null) {
                String nId = entry.getId();
                if (nId.indexOf("/") >= 0) {
                  nId = nId.substring(nId.lastIndexOf("/") + 1);
                }
                nodeId = MessageFormat.format("{0}/{1}", nodePath, nId);
              }
              SettingPropertyPageContributor contributor = new SettingPropertyPageContributor(nodeId, nodePath,
                  entry, nodeMapping.findContent(entry.getId(), ContentScope.PROJECT.name().toLowerCase()));
              contributors.add(contributor);
              contributions.put(nodeId, contributor);
              PropertyPageContributorManager.getManager().registerContributor(contributor, IProject.class.getName());
            } else {
              // No tree entry has this segment, so the page is backed by a properties contributor
              // built from the mapping's settings and label. The id was taken from the contributor
              // list and the scope is folder, so the contributor is not null.
              IPreferenceNodeContributor nodeContributor = getNodeContributor(next.getId(),
                  SettingsScope.Scope.folder);
              //create node
              WorkspaceSettingEntry nentry = new WorkspaceSettingEntry();
              nentry.setChildren(new ArrayList<>());
              nentry.setId(MessageFormat.format("{0}/{1}", nextNodePath.toString(), nextSegment));
              nentry.setSettings(new ArrayList<>());
              if (nodeContributor.getSettings() != null) {
                nentry.getSettings().addAll(nodeContributor.getSettings());
              }
              nentry.setLabel(nodeContributor.getLabel());
              nentry.setPreferenceNodeContributor(nodeContributor);

              SettingPropertyPageContributor contributor = new SettingPropertyPageContributor(nentry.getId(),
                  nextNodePath.toString(), nentry,
                  nodeMapping.findContent(nentry.getId(), ContentScope.PROJECT.name().toLowerCase()));
              contributors.add(contributor);
              contributions.put(MessageFormat.format("{0}/{1}", nextNodePath.toString(), nextSegment), contributor);
              PropertyPageContributorManager.getManager().registerContributor(contributor, IProject.class.getName());
            }
          }
          // The path grows by every segment, whether or not a contributor was created for it.
          nextNodePath.append("/");
          nextNodePath.append(nextSegment);
        }

      }
    }

    return contributions;
  }

  /**
   * Adds workspace preference nodes for each mapping contributor whose id starts with the
   * workspace base, walking the relative segments under the base node. A segment that matches a
   * tree entry gets a SettingsNode at the mapped workspace target, or at the current path, unless
   * a node already exists. Any other segment gets a node from a workbench contributor built from
   * the mapping. Each step then looks up the node at the extended path for the next segment.
   */
  private void processWorkspaceNodeContributions(PreferenceManager pm) {
    if (nodeMapping != null) {
      for (SettingNodeContributor next : nodeMapping.getContributors()) {
        if (!next.getId().startsWith(CODEMIX_SETTINGS_PREFERENCE_NODE_PATH)) {
          continue;
        }
        IPreferenceNodeContributor nodeContributor = getNodeContributor(next.getId(),
            SettingsScope.Scope.workspace);
        if (nodeContributor != null) {
          IPreferenceNode nextNode = pm.find(CODEMIX_SETTINGS_PREFERENCE_NODE_PATH);
          Path path = new Path(
              next.getId().replace(MessageFormat.format("{0}/", CODEMIX_SETTINGS_PREFERENCE_NODE_PATH), ""));
          String[] segments = path.segments();
          StringBuilder nextNodePath = new StringBuilder();
          nextNodePath.append(CODEMIX_SETTINGS_PREFERENCE_NODE_PATH);
          for (String nextSegment : segments) {
            // The node for the previous path could not be found, so the rest of this contributor's
            // path is dropped with a warning.
            if (nextNode == null) {
              CodeUI.getDefault().log(new Status(IStatus.WARNING, "com.privavik.eclipse.code.ui", //$NON-NLS-1$
                  "Invalid preference contributor path: " + next.getId()));
              break;
            }
            IPreferenceNode found = nextNode.findSubNode(nextSegment);
            //find node
            WorkspaceSettingEntry entry = find(nextSegment, settingsRoot);
            if (entry != null) {
              //create node
              found = pm.find(MessageFormat.format("{0}/{1}", nextNodePath, entry.getId()));
              if (found == null) {
                //create workspace node
                SettingNodeMap nodeMap = nodeMapping.findMapping(entry.getId());
                if (nodeMap != null && nodeMap.getLabel() != null && !nodeMap.getLabel().trim().isEmpty()) {
                  entry.setLabel(nodeMap.getLabel());
                }
                SettingsNode node = new SettingsNode(entry,
                    nodeMapping.findContent(entry.getId(), ContentScope.WORKSPACE.name().toLowerCase()));
                // A mapping's workspace target overrides where the node is attached.
                String nodePath = nodeMap != null && !StringUtils.isEmpty(nodeMap.getWorkspaceTarget())
                    ? nodeMap.getWorkspaceTarget() : nextNodePath.toString();
                pm.addTo(nodePath, node);
              }
              nextNodePath.append("/");
              nextNodePath.append(nextSegment);
              nextNode = pm.find(nextNodePath.toString());
            } else {
              //create node
              WorkspaceSettingEntry nentry = new WorkspaceSettingEntry();
              nentry.setChildren(new ArrayList<>());
              // The synthetic entry takes the last segment of the whole contributor path as its
              // id, and its settings are the ones the contributor collected from the tree.
              nentry.setId(path.lastSegment());
              nentry.setSettings(new ArrayList<>());
              if (nodeContributor.getSettings() != null) {
                nentry.getSettings().addAll(nodeContributor.getSettings());
              }
              nentry.setLabel(nodeContributor.getLabel());
              nentry.setPreferenceNodeContributor(nodeContributor);
              // createPreferenceNode gets only the entry; the other two arguments are null.
              pm.addTo(nextNodePath.toString(), nodeContributor.createPreferenceNode(null, null, nentry));

              nextNodePath.append("/");
              nextNodePath.append(nextSegment);
              nextNode = pm.find(nextNodePath.toString());
            }

          }
        }
      }
    }
  }

  /**
   * Returns the first mapping contributor whose id equals id, or whose first path segment is the
   * scope's base id and whose last segment is id; for the workspace scope and id "x", "<workspace
   * base>/a/x" matches. Returns null when the mapping is not loaded or nothing matches.
   */
  public SettingNodeContributor findContributor(String id, ContentScope scope) {
    if (nodeMapping == null || nodeMapping.getContributors() == null) {
      return null;
    }
    String contributorPrefix = ContentScope.WORKSPACE.equals(scope) ? CODEMIX_SETTINGS_PREFERENCE_NODE_PATH
        : "com.privavik.eclipse.code.ui.properties.base";
    for (SettingNodeContributor next : nodeMapping.getContributors()) {
      if (next.getId().equals(id)) {
        return next;
      }
      Path path = new Path(next.getId());
      if (path.segment(0).equals(contributorPrefix) && path.lastSegment().equals(id)) {
        return next;
      }
    }
    return null;
  }

  /**
   * Linear search of the node mappings by exact node id; null when nothing matches or the mapping
   * is not loaded.
   */
  public SettingNodeMap findNodeMap(String id) {
    if (nodeMapping == null || nodeMapping.getMappings() == null) {
      return null;
    }
    for (SettingNodeMap next : nodeMapping.getMappings()) {
      if (next.getNodeid().equals(id)) {
        return next;
      }
    }
    return null;
  }

  /**
   * Searches the cached root. Asking for the root's own id returns the root itself, because the
   * root is passed as its own parent.
   */
  public WorkspaceSettingEntry findParent(String id) {
    return findParent(id, settingsRoot, settingsRoot);
  }

  /**
   * Depth first; the first entry whose id matches returns the parent it was reached from.
   */
  private WorkspaceSettingEntry findParent(String id, WorkspaceSettingEntry entry, WorkspaceSettingEntry parent) {
    if (entry != null && entry.getId().equals(id)) {
      return parent;
    } else if (entry != null && entry.getChildren() != null) {
      for (WorkspaceSettingEntry next : entry.getChildren()) {
        WorkspaceSettingEntry found = findParent(id, next, entry);
        if (found != null) {
          return found;
        }
      }
      return null;
    }
    return null;

  }

  /**
   * Depth-first search of the cached root by exact entry id; null if there is no root or no match.
   */
  public WorkspaceSettingEntry find(String id) {
    return find(id, settingsRoot);
  }

  private WorkspaceSettingEntry find(String id, WorkspaceSettingEntry entry) {
    if (entry != null && entry.getId().equals(id)) {
      return entry;
    } else if (entry != null && entry.getChildren() != null) {
      for (WorkspaceSettingEntry next : entry.getChildren()) {
        WorkspaceSettingEntry found = find(id, next);
        if (found != null) {
          return found;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Builds a contributor for the first mapping contributor with exactly this id: workspace scope
   * gives a workbench contributor, folder scope a properties contributor, and any other scope
   * gives null. The listed setting keys or patterns are resolved against the whole cached tree.
   * Returns null if the mapping has no contributors.
   */
  private IPreferenceNodeContributor getNodeContributor(String contributorId, SettingsScope.Scope scope) {
    if (nodeMapping == null || nodeMapping.getContributors() == null || nodeMapping.getContributors().isEmpty()) {
      return null;
    }

    IPreferenceNodeContributor contributor = null;
    for (SettingNodeContributor next : nodeMapping.getContributors()) {
      if (!contributorId.equals(next.getId())) {
        continue;
      }
      if (SettingsScope.Scope.workspace.equals(scope)) {
        contributor = new WorkbenchPreferenceContributor();
      }
      if (SettingsScope.Scope.folder.equals(scope)) {
        contributor = new PropertiesPreferenceContributor();
      }
      if (contributor == null) {
        continue;
      }
      contributor.setContent(next.getContent());
      contributor.setLabel(next.getLabel());
      if (next.getSettings() != null) {
        // Ordered and deduplicated by key, so a setting present in several entries, or matched by
        // several patterns, appears once.
        SortedSet<Setting> settings = new TreeSet<>(new Comparator<Setting>() {

          @Override
          public int compare(Setting o1, Setting o2) {
            return o1.getKey().compareTo(o2.getKey());
          }
        });
        findSettings(next.getSettings(), settings, settingsRoot);

        // Patterns can match several settings, so a shortfall is logged only when fewer settings
        // were found than keys were listed, and only with engine debug logging on.
        if (next.getSettings().size() > settings.size() && CodeCore.isEngineDebugLogEnabled()) {
          CodeCore.getDefault().log("While creating " + contributor.getLabel() + ", expected " //
              + next.getSettings() + " but only found " //
              + settings);
        }
        contributor.setSettings(new ArrayList<Setting>(settings));
      }
      break;
    }
    return contributor;

  }

  /**
   * Adds to target every setting in the subtree whose key equals an entry of source, or fully
   * matches an entry used as a regular expression; source entry editor\..* matches
   * "editor.tabSize".
   */
  private void findSettings(List<String> source, SortedSet<Setting> target, WorkspaceSettingEntry entry) {
    if (entry == null) {
      return;
    }
    if (entry.getSettings() != null && !entry.getSettings().isEmpty()) {

      target.addAll(entry.getSettings().stream().filter(next -> {
        if (source.contains(next.getKey())) {
          return true;
        }

        for (String nextKey : source) {
          try {
            // Pattern.matches compiles the key and requires the whole setting key to match. An
            // invalid pattern throws, is logged, and the next key is tried.
            if (!Pattern.matches(nextKey, next.getKey())) {
              continue;
            }
            return true;
          } catch (Throwable t) {
            CodeUI.getDefault().log(t);
          }
        }
        return false;
      }).collect(Collectors.toList()));
    }
    if (entry.getChildren() != null) {
      for (WorkspaceSettingEntry next : entry.getChildren()) {
        findSettings(source, target, next);
      }
    }
  }

  /**
   * Removes earlier workspace nodes before the rebuild. For each child the target path is the
   * mapped workspace target, or else the current path. Nothing is removed while the current path
   * is the workspace base itself; on deeper calls any node at that target path is removed.
   * Recursion descends with the path extended by the child's id, and entry must have a children
   * list.
   */
  private void cleanPreferenceNodes(PreferenceManager pm, String path, WorkspaceSettingEntry entry) {
    if (pm == null) {
      return;
    }
    for (WorkspaceSettingEntry next : entry.getChildren()) {
      //find node mapping to clean
      SettingNodeMap nodeMap = nodeMapping.findMapping(next.getId());
      String nodePath = nodeMap != null && !StringUtils.isEmpty(nodeMap.getWorkspaceTarget())
          ? nodeMap.getWorkspaceTarget() : path;
      //find node
      IPreferenceNode prefNode = pm.find(nodePath);
      if (prefNode != null && !CODEMIX_SETTINGS_PREFERENCE_NODE_PATH.equals(path)) {
        //remove node
        IPreferenceNode remove = pm.remove(nodePath);
        remove.toString();
      }
      if (next.getChildren() != null && !next.getChildren().isEmpty()) {
        cleanPreferenceNodes(pm, MessageFormat.format("{0}/{1}", path, next.getId()), next);
      }
    }
  }

  /**
   * A null preference manager together with a contributor map builds project property
   * contributors; a manager with a null map builds workspace preference nodes.
   */
  private void createSettingsForPath(WorkspaceSettingEntry defaultSettings, String settingsPath,
      Map<String, SettingPropertyPageContributor> projectContributors, PreferenceManager pm) {
    createNodeSettingsPreferencePage(pm, settingsPath, defaultSettings, projectContributors);
  }

  /**
   * Moves the settings of entries holding at least 10 settings into child entries
   * per category, for categories with at least 3 settings. Entries still holding
   * more than 10 settings afterwards are regrouped once more.
   * @param root
   */
  private void groupSubCategoriesSettings(WorkspaceSettingEntry root, boolean runRegroup) {
    //perform BFS to find the candidate locations

    List<WorkspaceSettingEntry> subNodeCandidates = new ArrayList<>();

    // Breadth first over the subtree. Children are queued before the size check, so small entries
    // still lead to their descendants.
    Queue<WorkspaceSettingEntry> bfs = new LinkedList<>();
    bfs.add(root);
    while (!bfs.isEmpty()) {
      WorkspaceSettingEntry entry = bfs.poll();
      if (entry == null) {
        continue;
      }
      if (entry.getChildren() != null && !entry.getChildren().isEmpty()) {
        bfs.addAll(entry.getChildren());
      }
      // Entries with fewer than ten settings are never split.
      if (entry.getSettings() == null || entry.getSettings().size() < 10) {
        continue;
      }

      //check child settings and group if applies
      Map<String, Integer> count = getSubNodeCount(entry, !runRegroup);
      if (count.isEmpty()) {
        continue;
      }
      boolean hasGroup = false;
      for (String next : count.keySet()) {
        Integer integer = count.get(next);
        // An entry qualifies when any one category has three or more settings.
        if (integer >= 3) {
          hasGroup = true;
          break;
        }
      }
      if (!hasGroup) {
        continue;
      }
      subNodeCandidates.add(entry);
      if (!runRegroup) {
        //regroup run takes the first candidate only
        break;
      }
    }

    bfs = null;

    List<WorkspaceSettingEntry> reGroupTarget = new ArrayList<>();
    if (!subNodeCandidates.isEmpty()) {
      for (WorkspaceSettingEntry next : subNodeCandidates) {
        // An entry with 12 settings, in categories A×5, B×4, C×2 plus one without a category, gets
        // children "A" and "B" holding 5 and 4 settings. The 3 left behind are not regrouped.
        Map<String, Integer> subNodeCount = getSubNodeCount(next, !runRegroup);
        for (String nextKey : subNodeCount.keySet()) {
          Integer integer = subNodeCount.get(nextKey);
          if (integer < 3) {
            continue;
          }
          //else group up into subnodes based on the category
          List<Setting> collected = next.getSettings().stream().filter(nextSetting -> {
            String category1 = nextSetting.getCategory();
            // In the regroup pass each category is cut at the first separator character 0x203a,
            // matching the keys counted by getSubNodeCount.
            if (!runRegroup && category1 != null && category1.indexOf(0x203a) >= 0) {
              category1 = category1.substring(0, category1.indexOf(0x203a)).trim();
            }
            if (category1 != null && category1.trim().equals(nextKey)) {
              return true;
            }
            return false;
          }).collect(Collectors.toList());
          //create nodes
          if (collected != null && !collected.isEmpty()) {
            // The child's label comes from the first collected setting's full category, not from
            // the counting key.
            String category = collected.get(0).getCategory();
            if (!runRegroup) {
              //regroup run, always append "Common" to the category name
              if (category.indexOf(0x203a) >= 0) {
                category = MessageFormat.format("{0} Common", category.substring(0, category.indexOf(0x203a)).trim());
              } else {
                category = MessageFormat.format("{0} Common", category);
              }
            }
            // A remaining separator is replaced by a space between the trimmed halves:
            // "Editor<sep>Font" becomes "Editor Font", where <sep> is the 0x203a character.
            if (category.indexOf(0x203a) >= 0) {
              category = MessageFormat.format("{0} {1}", category.substring(0, category.indexOf(0x203a)).trim(),
                  category.substring(category.indexOf(0x203a) + 1).trim());
            }
            // A child whose label matches the parent's label, ignoring case, gets " Common"
            // appended instead.
            if (category.toLowerCase().equals(next.getLabel().toLowerCase())) {
              category = MessageFormat.format("{0} Common", category);
            }
            WorkspaceSettingEntry targetEntry = null;
            if (next.getChildren() != null) {
              for (WorkspaceSettingEntry nextChild : next.getChildren()) {
                // An existing child with the same label receives the settings; if several children
                // share it, the last one wins.
                if (nextChild.getLabel().equals(category)) {
                  targetEntry = nextChild;
                }
              }
            }
            if (targetEntry == null) {
              targetEntry = new WorkspaceSettingEntry();
              targetEntry.setLabel(category);
              targetEntry.setId(MessageFormat.format("{0}/{1}", next.getId(), category));
              targetEntry.setSettings(new ArrayList<>(collected));
              if (next.getChildren() == null) {
                next.setChildren(new ArrayList<>());
              }
              next.getChildren().add(targetEntry);
            } else {
              if (targetEntry.getSettings() == null) {
                targetEntry.setSettings(new ArrayList<>());
              }
              targetEntry.getSettings().addAll(collected);
            }
            // The moved settings leave the parent; removeAll matches them by the settings' equals.
            next.getSettings().removeAll(collected);
          }
        }
        // Checked per candidate after all its categories were moved. In the regroup pass this list
        // is filled but not used, so regrouping goes only one level deep.
        if (next.getSettings().size() > 10) {
          //still too many settings, regroup later
          reGroupTarget.add(next);
        }
      }
    }

    if (runRegroup && !reGroupTarget.isEmpty()) {
      //recurse
      for (WorkspaceSettingEntry next : reGroupTarget) {
        groupSubCategoriesSettings(next, false);
      }
    }
  }

  /**
   * Counts settings per trimmed category and skips null or blank ones. With regroup true each
   * category is first cut at the separator 0x203a, so "A<sep>x" and "A<sep>y" both count toward
   * "A".
   */
  private Map<String, Integer> getSubNodeCount(WorkspaceSettingEntry entry, boolean regroup) {
    Map<String, Integer> count = new HashMap<>();
    for (Setting setting : entry.getSettings()) {
      String category = setting.getCategory();
      if (regroup && category != null && category.indexOf(0x203a) >= 0) {
        category = category.substring(0, category.indexOf(0x203a)).trim();
      }
      if (category == null || category.trim().isEmpty()) {
        continue;
      }
      Integer settingCount = count.get(category.trim());
      if (settingCount == null) {
        settingCount = 0;
      }
      count.put(category.trim(), settingCount + 1);
    }
    return count;
  }

  /**
   * Prunes the tree in place, depth first. A child listed in the node filters is removed from its
   * parent. Each remaining setting has its category rewritten by the category mapping, and is
   * dropped if the validation service, the global FilterHelper scope or an eclipse default mapping
   * filters it. Children left with neither settings nor children are removed; recursion comes
   * before that check, so a child emptied by its descendants is removed too.
   */
  private void filterSettings(WorkspaceSettingEntry root, EclipseDefaultsMappings eclipseMappings) {
    // Keys listed by the validation service are removed wherever they appear in the tree.
    Set<String> toFilterOut = SettingsValidationService.getInstance().getSettingsToFilterOut();
    Iterator<WorkspaceSettingEntry> rootIterator = root.getChildren().iterator();
    List<WorkspaceSettingEntry> removals = new ArrayList<>();
    try {
      while (rootIterator.hasNext()) {
        WorkspaceSettingEntry next = rootIterator.next();
        if (nodeMapping.getNodeFilters() != null) {
          Optional<String> found = nodeMapping.getNodeFilters().stream()
              .filter(filter -> filter.equals(next.getId()))
              .findAny();
          if (found.isPresent()) {
            rootIterator.remove();
          }
        }

        // Recurses into any child with a non-null children list that has either children or
        // settings; the child's own settings are filtered after its descendants.
        if (next.getChildren() != null && ((!next.getChildren().isEmpty())
            || (next.getSettings() != null && !next.getSettings().isEmpty()))) {
          filterSettings(next, eclipseMappings);
        }
        if (next.getSettings() != null && !next.getSettings().isEmpty()) {
          Iterator<Setting> settingIterator = next.getSettings().iterator();
          List<Setting> settingRemovals = new ArrayList<>();
          try {
            while (settingIterator.hasNext()) {
              Setting item = settingIterator.next();
              //fix category
              if (nodeMapping.getCategoryMapping() != null) {
                // Only the first mapping whose source equals the current category applies.
                Optional<SettingCategoryMapping> found = nodeMapping.getCategoryMapping().stream()
                    .filter(category -> category.getSourceCategory().equals(item.getCategory()))
                    .findFirst();
                if (found.isPresent()) {
                  SettingCategoryMapping category = found.get();
                  item.setCategory(category.getTargetCategory());
                }
              }
              // This key also loses its category, which keeps it out of category grouping.
              if ("codemix.editor.parameterHint".equals(item.getKey())) {
                //fix location and title for parameter hints
                item.setTitle("Parameter Hints Verbosity");
                item.setCategory(null);

              }
              // A setting is dropped if any of the three checks matches; a check that throws
              // leaves it in place.
              try {
                if (toFilterOut.contains(item.getKey())
                    || FilterHelper.getInstance().shouldFilter(item.getKey(), FilterScope.GLOBAL) ||
                    shouldFilter(item, eclipseMappings)) {
                  settingRemovals.add(item);
                  continue;
                }
              } catch (Exception e) {
              }
            }
          } finally {
            // Removal waits for the finally block, so the list is not changed while it is
            // iterated, and removals collected before a failure still happen.
            next.getSettings().removeAll(settingRemovals);
          }
        }
        if ((next.getChildren() == null || next.getChildren().isEmpty())
            && (next.getSettings() == null || next.getSettings().isEmpty())) {
          removals.add(next);
        }
      }
    } finally {
      // Empty children are removed from root even if the loop above fails.
      root.getChildren().removeAll(removals);
    }
  }

  /**
   * A setting mapped to an eclipse default through its engine key is hidden, unless the first
   * matching mapping is optional; then the setting is marked optional and kept.
   */
  private boolean shouldFilter(Setting setting, EclipseDefaultsMappings eclipseMappings) {
    if (skipEclipseMappingFilter || eclipseMappings == null || eclipseMappings.getDefaultMappings() == null) {
      return false;
    }
    Optional<EclipseDefaultSettingMapping> found = eclipseMappings.getDefaultMappings().stream()
        .filter(next -> next.getEngineTargetKey().equals(setting.getKey()))
        .findFirst();
    if (found.isPresent() && found.get().isOptional()) {
      setting.setOptional(true);
      return false;
    }
    return found.isPresent();
  }

  /**
   * Walks the children of root and builds a page for each. In the project branch a property page
   * contributor is registered for entries whose subtree holds a project-scoped setting, under a
   * node id derived from path and the entry id, or from a mapping's folder target. In the
   * workspace branch a SettingsNode is added to the preference manager. Both branches record which
   * node shows each setting and recurse into the children.
   */
  private void createNodeSettingsPreferencePage(PreferenceManager pm, String path, WorkspaceSettingEntry root,
      Map<String, SettingPropertyPageContributor> projectContributors) {
    for (WorkspaceSettingEntry entry : root.getChildren()) {
      if (projectContributors != null) {
        // relative is the path below the project base: "a/b" for "<base>/a/b", and "" at the base
        // itself.
        String relative = path.substring("com.privavik.eclipse.code.ui.properties.base".length());
        if (relative.startsWith("/")) {
          relative = relative.substring(1);
        }
        // An entry id with a slash keeps its last segment; any other id has the relative path
        // removed, with relative used as a regular expression by replaceAll.
        String id = entry.getId().indexOf("/") >= 0
            ? entry.getId().substring(entry.getId().lastIndexOf("/")) : entry.getId().replaceAll(relative, "");
        if (id.startsWith("/")) {
          id = id.substring(1);
        }
        String nodeId = MessageFormat.format("{0}/{1}", path, id);

        SettingNodeMap nodeMap = nodeMapping.findMapping(entry.getId());
        // Without a mapped folder target, the parent path is the node id minus its last segment.
        String nodePath = nodeMap != null && !StringUtils.isEmpty(nodeMap.getFolderTarget()) ? nodeMap.getFolderTarget()
            : (nodeId.contains("/") ? new Path(nodeId).removeLastSegments(1).toString() : path);
        if (nodeMap != null && nodeMap.getLabel() != null && !nodeMap.getLabel().trim().isEmpty()) {
          entry.setLabel(nodeMap.getLabel());
        }

        if (nodeMap != null) {
          // With a mapping, the node id is the parent path plus the whole entry id with slashes
          // turned into dots: "a/b" becomes "a.b".
          String nId = entry.getId().replaceAll("/", ".");
          nodeId = MessageFormat.format("{0}/{1}", nodePath, nId);
        }

        // Only entries with a project-scoped setting somewhere in their subtree get a property
        // page. Ids already registered, for example by processProjectContributions, are skipped.
        if (shouldAddPropertyNode(entry)) {
          SettingPropertyPageContributor contributor = new SettingPropertyPageContributor(nodeId, nodePath, entry,
              nodeMapping.findContent(entry.getId(), ContentScope.PROJECT.name().toLowerCase()));
          if (!projectContributors.containsKey(nodeId)) {
            contributors.add(contributor);
            projectContributors.put(nodeId, contributor);
            PropertyPageContributorManager.getManager().registerContributor(contributor, IProject.class.getName());
          }
        }
        // Recorded even when no contributor was registered for this entry.
        updateSettingNodeMpping(nodeId, entry, settingNodePropMap);
        if (entry.getChildren() != null && !entry.getChildren().isEmpty()) {
          // Children go under path/id when a mapping exists, and under the computed node id
          // otherwise.
          createNodeSettingsPreferencePage(pm,
              nodeMap != null ? MessageFormat.format("{0}/{1}", path, id) : nodeId, entry, projectContributors);
        }
      } else {
        //map to workspace pref page
        SettingNodeMap nodeMap = nodeMapping.findMapping(entry.getId());
        if (nodeMap != null && nodeMap.getLabel() != null && !nodeMap.getLabel().trim().isEmpty()) {
          entry.setLabel(nodeMap.getLabel());
        }
        SettingsNode node = new SettingsNode(entry,
            nodeMapping.findContent(entry.getId(), ContentScope.WORKSPACE.name().toLowerCase()));
        // The node goes under the mapping's workspace target when one is set, and under path
        // otherwise.
        String nodePath = nodeMap != null && !StringUtils.isEmpty(nodeMap.getWorkspaceTarget())
            ? nodeMap.getWorkspaceTarget() : path;
        // Skipped when a node already exists at path/entry id, for example one added by
        // processWorkspaceNodeContributions; the check uses path even when the node goes to a
        // mapped target.
        if (pm.find(MessageFormat.format("{0}/{1}", path, entry.getId())) == null) {
          pm.addTo(nodePath, node);
        }
        // Uses the new node's id even if the node was not added.
        updateSettingNodeMpping(node.getId(), entry, settingNodePrefsMap);
        if (entry.getChildren() != null && !entry.getChildren().isEmpty()) {
          // Children are always built under path/entry id, whatever target the entry itself was
          // moved to.
          createNodeSettingsPreferencePage(pm, MessageFormat.format("{0}/{1}", path, entry.getId()), entry,
              projectContributors);
        }
      }
    }
  }

  /**
   * True when the entry or any descendant has a project-scoped setting whose key does not start
   * with "[".
   */
  private boolean shouldAddPropertyNode(WorkspaceSettingEntry entry) {
    List<Setting> settings = new ArrayList<>();
    collectProjectSettings(entry, settings);
    return !settings.isEmpty();
  }

  private void collectProjectSettings(WorkspaceSettingEntry entry, List<Setting> settings) {
    if (entry == null) {
      return;
    }
    if (entry.getSettings() != null) {
      for (Setting nextSetting : entry.getSettings()) {
        if (!nextSetting.getKey().startsWith("[")) {
          if (nextSetting.isProjectScope()) {
            settings.add(nextSetting);
          }
        }
      }
    }
    if (entry.getChildren() != null) {
      for (WorkspaceSettingEntry next : entry.getChildren()) {
        collectProjectSettings(next, settings);
      }
    }
  }

  /**
   * Records, for each setting of entry, the node id that shows it, without duplicate ids per key,
   * and refreshes settingMap; the entry must have a settings list.
   */
  private void updateSettingNodeMpping(String nodeId, WorkspaceSettingEntry entry, Map<String, List<String>> nodesMap) {
    for (Setting next : entry.getSettings()) {
      settingMap.put(next.getKey(), next);
      List<String> nodeIds = nodesMap.get(next.getKey());
      if (nodeIds == null) {
        nodeIds = new ArrayList<String>();
      }
      // A new list is stored only when the id is added; an existing list is updated in place.
      if (!nodeIds.contains(nodeId)) {
        nodeIds.add(nodeId);
        nodesMap.put(next.getKey(), nodeIds);
      }
    }
  }

  public Setting findSetting(String settingKey) {
    return settingMap.get(settingKey);
  }

  public Set<SettingPropertyPageContributor> getPropertyPageContributors() {
    return contributors;
  }

  /**
   * Picks a workspace node for a setting: the first recorded node id that contains the key's first
   * dotted segment, such as "editor" for "editor.tabSize". Failing that, the only id if exactly
   * one is recorded, otherwise null.
   */
  public String findPrefNodeIdForSetting(String settingId) {
    List<String> nodeIds = settingNodePrefsMap.get(settingId);
    if (nodeIds == null) {
      return null;
    }
    String[] split = settingId.split("\\.");
    for (String next : nodeIds) {
      if (next.contains(split[0])) {
        return next;
      }
    }
    if (nodeIds.size() == 1) {
      return nodeIds.iterator().next();
    }
    return null;
  }

  /**
   * Works like findPrefNodeIdForSetting, but matches only the last path segment of each recorded
   * node id and has no single-id fallback.
   */
  public String findPropNodeIdForSetting(String settingId) {
    List<String> nodeIds = settingNodePropMap.get(settingId);
    if (nodeIds == null) {
      return null;
    }
    String[] split = settingId.split("\\.");
    for (String next : nodeIds) {
      // lastIndexOf returns -1 when there is no slash, so the whole id is used.
      String nodeId = next.substring(next.lastIndexOf('/') + 1);
      if (nodeId.contains(split[0])) {
        return next;
      }
    }
    return null;
  }

  /**
   * Gathers default overrides from the bundled JSON resource, the eclipse default mappings and the
   * available extensions, and sends them to the engine through redefineSettings. A missing
   * resource file skips everything, the eclipse and extension defaults included; any other failure
   * while reading is logged.
   */
  private void overrideDefaults() {

    try {
      File file = CodeUI.getResource("resources/settings-defaults-overrides.json");
      if (!file.exists()) {
        return;
      }
      JsonObject configurationNode = JsonUtil.readJsonFromFile(file);
      List<SettingDefaultValue> overrides = new ArrayList<>();
      // Each member of the "settingsOverride" object becomes one override, with its raw
      // JsonElement as the value.
      if (configurationNode.has("settingsOverride")) {
        JsonObject overridesObject = configurationNode.get("settingsOverride").getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entrySet = overridesObject.entrySet();
        for (Map.Entry<String, JsonElement> next : entrySet) {
          SettingDefaultValue defaultValue = new SettingDefaultValue();
          defaultValue.setKey(next.getKey());
          defaultValue.setValue(next.getValue());
          overrides.add(defaultValue);
        }

      }

      DefaultsSettingOverrideService eclipseDefaultsSettingService = new DefaultsSettingOverrideService();
      overrides.addAll(eclipseDefaultsSettingService.getConfigurationNodeForEclipseDefaults());
      // Extension overrides are appended asynchronously, after the file and eclipse ones, on the
      // thread that completes the extensions future.
      ExtensionsService.getInstance().getAvailableExtensions().thenAccept(extensions -> {
        for (AvailableExtension next : extensions) {
          if (next.getSettingsOverride() != null) {
            overrides.addAll(next.getSettingsOverride());
          }
        }
        EngineService.getEngine().redefineSettings(overrides);
      }).exceptionally(e -> {
        EngineService.getEngine().redefineSettings(overrides);
        return null;
      });
    } catch (Exception e) {
      CodeUI.getDefault().log(e);
    }

  }

  /**
   * Sets the default of every setting with this key anywhere in the tree. Then, if the workspace
   * scope holds an explicit value equal to the new default, unsets it in the engine. Before the
   * tree exists the value is queued for setRoot to apply, and null is ignored.
   */
  public void changeDefaultValue(SettingDefaultValue defaultValue) {
    if (defaultValue == null) {
      return;
    }
    WorkspaceSettingEntry root;
    synchronized (this) {
      root = getRoot();
      if (root == null) {
        synchronized (pendingDefaultOverrides) {
          pendingDefaultOverrides.add(defaultValue);
        }
        return;
      }
    }
    // Breadth first, so a key that appears in several entries is updated in all of them.
    Queue<WorkspaceSettingEntry> bfs = new LinkedList<>();
    bfs.add(root);
    while (!bfs.isEmpty()) {
      WorkspaceSettingEntry next = bfs.poll();
      if (next == null) {
        continue;
      }
      if (next.getChildren() != null && !next.getChildren().isEmpty()) {
        bfs.addAll(next.getChildren());
      }
      if (next.getSettings() != null) {
        for (Setting nextSetting : next.getSettings()) {
          if (nextSetting.getKey().equals(defaultValue.getKey())) {
            nextSetting.setDefaultValue(defaultValue.getValue());
          }
        }
      }

    }

    SettingsScope scope = new SettingsScope();
    scope.setScope(SettingsScope.Scope.workspace);
    EngineService.getEngine().getSettings(scope).thenAccept(settings -> {
      // Compared with equals against the override's value; a stored value that differs stays set.
      if (settings.containsKey(defaultValue.getKey()) && settings.get(defaultValue.getKey()).equals(defaultValue.getValue())) {
        SettingsToChange toset = new SettingsToChange();
        toset.setSet(new HashMap<>());
        toset.setUnset(new ArrayList<>());
        toset.getUnset().add(defaultValue.getKey());
        EngineService.getEngine().setSettings(scope, toset);
      }
    });

  }

  /**
   * Asks the engine whether key has an explicit value in the workspace scope, or in a project's
   * folder scope when element is given. Blocks for up to five seconds; a timeout or any other
   * failure is logged and reported as false.
   */
  public boolean isSettingDefined(String key, Object element) {
    try {
      SettingsScope scope = new SettingsScope();
      scope.setScope(SettingsScope.Scope.workspace);

      //setting project scope
      if (element != null) {
        // element must be an IProject; its location string selects the folder scope.
        IProject project = (IProject) element;
        scope.setScope(SettingsScope.Scope.folder);
        scope.setFolder(project.getLocation().toString());
      }

      Map<String, Object> settings = EngineService.getEngine().getSettings(scope).get(5, TimeUnit.SECONDS);
      return settings.containsKey(key);
    } catch (Exception e) {
      CodeUI.getDefault().log("Can't check if setting is defined: " + key, e);
    }
    return false;
  }

  /**
   * Returns the first group mapping whose node id equals nodeid, or null; the mapping and its
   * group list must be loaded.
   */
  public SettingGroupMapping findNodeGroups(String nodeid) {
    Optional<SettingGroupMapping> findFirst = nodeMapping.getGroupSettings().stream()
        .filter(node -> nodeid.equals(node.getNodeid()))
        .findFirst();
    if (findFirst.isPresent()) {
      return findFirst.get();
    }
    return null;
  }
}

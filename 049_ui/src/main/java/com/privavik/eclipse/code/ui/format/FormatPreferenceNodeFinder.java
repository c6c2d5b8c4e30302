/*
 * Finds, for the given formatter data, the preference page nodes that hold formatter settings in
 * two trees: the workbench preference tree under a fixed base node and, when a project is given,
 * the project's property page tree under another base node. Each tree is walked breadth-first to
 * number its nodes, and the numbering becomes a directed graph of parent-to-child edges. Two
 * depth-first passes over that graph give a postorder of the nodes and the path from each node
 * back to the root. A shared search scans the postorder for a node whose id is wanted and whose
 * path passes labels such as "Formatter" or "Extensions", retrying with looser rules when nothing
 * fits. The constructor runs both lookups once, and the getters only read back the stored node and
 * id pairs.
 */
package com.privavik.eclipse.code.ui.format;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.preferences.SettingPropertyPageContributor;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;

public class FormatPreferenceNodeFinder {

    /**
     * Its display name is compared, ignoring case, with node labels when a search asks for a
     * language match.
     */
    private SupportedLanguage lang;

    /**
     * Workspace node under a "Formatter" ancestor, preferring one labelled with the language; null
     * when no wanted node fits.
     */
    private IPreferenceNode workspaceformatterNode;
    private String workspaceFormatterPreferenceNodeId;

    /**
     * Property page counterparts of the workspace formatter fields, left null when no project is
     * given or the search finds nothing.
     */
    private String propertyFormatterPreferenceNodeId;
    private IPreferenceNode propertyformatterNode;

    /**
     * Property page node under an "Extensions" ancestor, chosen among the pages tied to the
     * current formatter's extension setting keys.
     */
    private String currentPropertyExtensionPreferenceNodeId;
    private IPreferenceNode currentPropertyExtensionNode;

    /**
     * Workspace counterparts of the extension fields; they stay null when the current formatter
     * yields no node ids.
     */
    private IPreferenceNode currentWorkspaceExtensionNode;
    private String currentWorkspaceExtensionPreferenceNodeId;

    /** The Class DirectedGraph. */
    private static class DirectedGraph {

        /**
         * Vertex count; vertices are the indexes 0 to v - 1 given by the breadth-first numbering.
         */
        private int v;
        /**
         * Outgoing edges per vertex, kept in the order they were added, which is the order
         * getSubNodes returned the children.
         */
        private List<Integer>[] adj;

        @SuppressWarnings("unchecked")
        public DirectedGraph(int v) {
            this.v = v;
            // Java cannot create an array of a generic type, so a raw List array is cast, which is
            // why the unchecked warning is suppressed.
            adj = (List<Integer>[]) new List[v];
            for (int i = 0; i < v; i++) {
                adj[i] = new ArrayList<Integer>();
            }
        }

        /**
         * Either end outside 0 to v - 1 throws IndexOutOfBoundsException; a repeated edge is
         * stored again.
         */
        public void addEdge(int v, int w) {
            if (v < 0 || v >= this.v)
                throw new IndexOutOfBoundsException();
            if (w < 0 || w >= this.v)
                throw new IndexOutOfBoundsException();
            adj[v].add(w);
        }

        /**
         * Read-only view, so a traversal cannot change the graph it walks.
         */
        public List<Integer> adj(int v) {
            return Collections.unmodifiableList(adj[v]);
        }

        public int v() {
            return v;
        }

    }

    /** The Class DirectedDepthFirstOrder. */
    private class DirectedDepthFirstOrder {

        /**
         * marked stops a vertex from being entered twice; post gives each vertex its finishing
         * position, and postorder holds the vertices in that same order.
         */
        private boolean[] marked;
        private int[] post;
        private Queue<Integer> postorder;
        private int postCounter;

        public DirectedDepthFirstOrder(DirectedGraph g) {
            post = new int[g.v()];
            postorder = new LinkedList<Integer>();

            marked = new boolean[g.v()];
            // Every unmarked vertex starts a search; since every numbered node was reached from
            // the root at index 0, the first call here already covers them all.
            for (int v = 0; v < g.v(); v++) {
                if (!marked[v]) {
                    dfs(g, v);
                }
            }
        }

        private void dfs(DirectedGraph g, int v) {
            marked[v] = true;
            for (int w : g.adj(v)) {
                if (!marked[w]) {
                    dfs(g, w);
                }
            }
            // A vertex is queued only after all its unvisited children finish. Example: root 0
            // with children 1 and 2, and 3 under 1, yields the order 3, 1, 2, 0.
            postorder.add(v);
            post[v] = postCounter++;
        }

        public Queue<Integer> post() {
            return postorder;
        }

    }

    /** The Class DirectedDepthFirstPaths. */
    private class DirectedDepthFirstPaths {

        /**
         * edgeTo[w] is the vertex from which w was first reached; following it repeatedly leads
         * back to source.
         */
        private boolean[] marked;
        private int[] edgeTo;
        private int source;

        public DirectedDepthFirstPaths(DirectedGraph g, int s) {
            marked = new boolean[g.v()];
            edgeTo = new int[g.v()];
            source = s;
            dfs(g, s);
        }

        private void dfs(DirectedGraph g, int v) {
            marked[v] = true;
            for (int w : g.adj(v)) {
                if (!marked[w]) {
                    marked[w] = true;
                    edgeTo[w] = v;
                    dfs(g, w);
                }
            }
        }

        public boolean hasPathTo(int v) {
            return marked[v];
        }

        /**
         * Returns the vertices from v back to source, both included, target first; null when v was
         * not reached. In the example above getPathTo(3) gives 3, 1, 0, and getPathTo(0) gives
         * only 0.
         */
        public LinkedList<Integer> getPathTo(int v) {
            if (!hasPathTo(v))
                return null;
            LinkedList<Integer> result = new LinkedList<Integer>();
            for (int x = v; x != source; x = edgeTo[x])
                result.add(x);
            result.add(source);
            return result;
        }

    }

    /** The Class FormatterPreferenceData. */
    private static class FormatterPreferenceData {

        /**
         * Holds one search hit; the search sets both fields together.
         */
        private IPreferenceNode node;
        private String preferenceNodeId;

    }

    /**
     * public constructor
     * 
     * @param data the formatter data
     * @param lang the language
     * @param project the project
     */
    public FormatPreferenceNodeFinder(List<EngineFormatterData> data, SupportedLanguage lang, IProject project) {
        // The workspace lookup always runs; the property lookup returns at once when project is
        // null.
        this.lang = lang;
        findWorkspacePreferenceNodes(getPreferenceNodeIds(data),
                getPreferenceNodeIds(FormatConfigureHelper.getCurrentFormatter(data)));
        findPropertyPreferenceNodes(project, data, FormatConfigureHelper.getCurrentFormatter(data));
    }

    private void findPropertyPreferenceNodes(IProject project, List<EngineFormatterData> data,
            EngineFormatterData current) {

        if (project == null)
            return;

        Set<SettingPropertyPageContributor> propertyPageContributors = SettingsTreeService.getInstance()
                .getPropertyPageContributors();

        // With no property page contributors there is nothing to match, so the property fields
        // stay null.
        if (propertyPageContributors == null || propertyPageContributors.isEmpty())
            return;

        // A contributor's page id is collected when any formatter's extension keys share a key
        // with it; break loop ends the scan of data once that contributor has matched.
        Set<String> preferenceNodeIds = new HashSet<String>();
        for (SettingPropertyPageContributor next : propertyPageContributors) {
            loop: for (EngineFormatterData nextData : data) {
                if (nextData.getExtensionSettingKeys() == null || nextData.getExtensionSettingKeys().isEmpty())
                    continue;
                for (String nextSetting : nextData.getExtensionSettingKeys()) {
                    if (next.getSettingKeys().contains(nextSetting)) {
                        preferenceNodeIds.add(next.getPageId());
                        break loop;
                    }
                }
            }
        }

        // For the current formatter alone, each contributor sharing a key with it adds its page
        // id; the set drops repeats.
        Set<String> currentFormatterPreferenceNodeIds = new HashSet<String>();
        if (current != null) {
            for (SettingPropertyPageContributor next : propertyPageContributors) {
                if (current.getExtensionSettingKeys() == null || current.getExtensionSettingKeys().isEmpty())
                    continue;
                for (String nextSetting : current.getExtensionSettingKeys()) {
                    if (next.getSettingKeys().contains(nextSetting))
                        currentFormatterPreferenceNodeIds.add(next.getPageId());
                }
            }
        }

        // A fresh manager filled with the pages contributed for this project, so the search sees
        // the project's property pages rather than the workbench preferences.
        PropertyPageManager pm = new PropertyPageManager();
        PropertyPageContributorManager.getManager().contribute(pm, project);
        final String codeMixBase = "com.privavik.eclipse.code.ui.properties.base";

        IPreferenceNode codeMixRootNode = pm.find(codeMixBase);
        // Without the base node there is no tree to search, so all property fields stay null.
        if (codeMixRootNode == null)
            return;
        Queue<IPreferenceNode> bfs = new LinkedList<IPreferenceNode>();
        bfs.add(codeMixRootNode);

        Map<Integer, IPreferenceNode> table = new HashMap<Integer, IPreferenceNode>();
        Map<IPreferenceNode, Integer> reverseTable = new HashMap<IPreferenceNode, Integer>();

        int count = 0;
        // Breadth-first numbering: the root gets 0, its children follow in getSubNodes order, then
        // the grandchildren. table maps index to node, reverseTable node to index.
        while (!bfs.isEmpty()) {
            IPreferenceNode nextNode = bfs.poll();
            table.put(count, nextNode);
            reverseTable.put(nextNode, count);
            count++;
            IPreferenceNode[] subNodes = nextNode.getSubNodes();
            if (subNodes != null && subNodes.length > 0) {
                bfs.addAll(Arrays.asList(subNodes));
            }
        }

        // Each node is asked again for its children so every parent-to-child link becomes an edge
        // between their indexes.
        DirectedGraph g = new DirectedGraph(table.size());
        for (int next : table.keySet()) {
            IPreferenceNode nextNode = table.get(next);
            IPreferenceNode[] subNodes = nextNode.getSubNodes();
            if (subNodes != null && subNodes.length > 0) {
                for (IPreferenceNode nextSubNode : subNodes) {
                    int index = reverseTable.get(nextSubNode);
                    g.addEdge(next, index);
                }
            }
        }

        // Paths are measured from the root's index, which is 0 because the root was numbered
        // first.
        DirectedDepthFirstPaths graphPaths = new DirectedDepthFirstPaths(g, reverseTable.get(codeMixRootNode));
        DirectedDepthFirstOrder postOrder = new DirectedDepthFirstOrder(g);
        Queue<Integer> post = postOrder.post();

        final String formatterLabel = "Formatter";
        // First try asks for a node under a "Formatter" ancestor whose label equals the language
        // name; the fallback accepts any wanted node under "Formatter".
        FormatterPreferenceData prefData = searchFormatterPreferenceData(preferenceNodeIds, table, reverseTable,
                graphPaths, post, formatterLabel, null, true);

        if (prefData == null) {
            prefData = searchFormatterPreferenceData(preferenceNodeIds, table, reverseTable, graphPaths, post,
                    formatterLabel, null, false);
        }

        if (prefData != null) {
            propertyFormatterPreferenceNodeId = prefData.preferenceNodeId;
            propertyformatterNode = prefData.node;
        }

        // Extension nodes are looked up only when there is a current formatter.
        if (current == null)
            return;

        final String extensionsLabel = "Extensions";
        final String defaultPrefix = "format";

        // First try also needs an ancestor whose lowercased label contains "format"; the fallback
        // drops that rule and keeps only the "Extensions" ancestor.
        prefData = searchFormatterPreferenceData(currentFormatterPreferenceNodeIds, table, reverseTable, graphPaths,
                post, extensionsLabel, defaultPrefix, false);

        if (prefData == null) {
            prefData = searchFormatterPreferenceData(currentFormatterPreferenceNodeIds, table, reverseTable, graphPaths,
                    post, extensionsLabel, null, false);
        }

        if (prefData != null) {
            currentPropertyExtensionPreferenceNodeId = prefData.preferenceNodeId;
            currentPropertyExtensionNode = prefData.node;
        }
    }

    /**
     * Same steps as the property lookup, but on the workbench preference tree and with node ids
     * already resolved by the caller.
     */
    protected void findWorkspacePreferenceNodes(Set<String> preferenceNodeIds, Set<String> currentPreferenceNodeIds) {
        PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
        final String codeMixBase = "com.privavik.eclipse.code.ui.preferences.base";

        IPreferenceNode codeMixRootNode = pm.find(codeMixBase);
        Queue<IPreferenceNode> bfs = new LinkedList<IPreferenceNode>();
        bfs.add(codeMixRootNode);

        Map<Integer, IPreferenceNode> table = new HashMap<Integer, IPreferenceNode>();
        Map<IPreferenceNode, Integer> reverseTable = new HashMap<IPreferenceNode, Integer>();

        int count = 0;
        while (!bfs.isEmpty()) {
            IPreferenceNode nextNode = bfs.poll();
            table.put(count, nextNode);
            reverseTable.put(nextNode, count);
            count++;
            IPreferenceNode[] subNodes = nextNode.getSubNodes();
            if (subNodes != null && subNodes.length > 0) {
                bfs.addAll(Arrays.asList(subNodes));
            }
        }

        DirectedGraph g = new DirectedGraph(table.size());
        for (int next : table.keySet()) {
            IPreferenceNode nextNode = table.get(next);
            IPreferenceNode[] subNodes = nextNode.getSubNodes();
            if (subNodes != null && subNodes.length > 0) {
                for (IPreferenceNode nextSubNode : subNodes) {
                    int index = reverseTable.get(nextSubNode);
                    g.addEdge(next, index);
                }
            }
        }

        DirectedDepthFirstPaths graphPaths = new DirectedDepthFirstPaths(g, reverseTable.get(codeMixRootNode));
        DirectedDepthFirstOrder postOrder = new DirectedDepthFirstOrder(g);
        Queue<Integer> post = postOrder.post();

        final String formatterLabel = "Formatter";
        FormatterPreferenceData prefData = searchFormatterPreferenceData(preferenceNodeIds, table, reverseTable,
                graphPaths, post, formatterLabel, null, true);

        if (prefData == null) {
            prefData = searchFormatterPreferenceData(preferenceNodeIds, table, reverseTable, graphPaths, post,
                    formatterLabel, null, false);
        }

        if (prefData != null) {
            workspaceFormatterPreferenceNodeId = prefData.preferenceNodeId;
            workspaceformatterNode = prefData.node;
        }

        // Without node ids for the current formatter the extension search is skipped; the
        // formatter fields set above stay as found.
        if (currentPreferenceNodeIds == null || currentPreferenceNodeIds.isEmpty())
            return;

        final String extensionsLabel = "Extensions";
        final String defaultPrefix = "format";

        prefData = searchFormatterPreferenceData(currentPreferenceNodeIds, table, reverseTable, graphPaths, post,
                extensionsLabel, defaultPrefix, false);

        if (prefData == null) {
            prefData = searchFormatterPreferenceData(currentPreferenceNodeIds, table, reverseTable, graphPaths, post,
                    extensionsLabel, null, false);
        }

        if (prefData != null) {
            currentWorkspaceExtensionPreferenceNodeId = prefData.preferenceNodeId;
            currentWorkspaceExtensionNode = prefData.node;
        }
    }

    /**
     * Returns the first node in postorder whose id is in preferenceNodeIds and that passes the
     * label rules; null when none does. Example: a wanted node labelled "Java" whose path runs
     * through a node labelled "Formatter" fits with useLang true when the language's display name
     * is "Java".
     */
    protected FormatterPreferenceData searchFormatterPreferenceData(Set<String> preferenceNodeIds,
            Map<Integer, IPreferenceNode> table, Map<IPreferenceNode, Integer> reverseTable,
            DirectedDepthFirstPaths graphPaths, Queue<Integer> post, String parentNodeLabel, String parentPrefix,
            boolean useLang) {

        FormatterPreferenceData result = new FormatterPreferenceData();

        // Postorder puts deeper nodes before their ancestors, so among fitting nodes the deepest
        // in the earliest branch wins.
        for (int nextIndex : post) {
            IPreferenceNode next = table.get(nextIndex);
            if (next == null || !preferenceNodeIds.contains(next.getId()))
                continue;
            LinkedList<Integer> path = graphPaths.getPathTo(reverseTable.get(next));
            // A null label means no ancestor rule. The path includes the node itself, so a node
            // labelled parentNodeLabel satisfies the rule on its own.
            boolean isParentCandidate = parentNodeLabel == null;
            if (parentNodeLabel != null) {
                for (int nextVertex : path) {
                    IPreferenceNode vertexNode = table.get(nextVertex);
                    String vertextLabel = vertexNode.getLabelText();
                    if (vertexNode != null && vertextLabel.equals(parentNodeLabel)) {
                        isParentCandidate = true;
                        break;
                    }
                }
            }

            // Matching uses lowercased labels, so a parentPrefix containing capitals never
            // matches; "format" matches a label such as "Code Formatter".
            boolean isParentPrefix = parentPrefix == null;
            if (parentPrefix != null) {
                for (int nextVertex : path) {
                    IPreferenceNode vertexNode = table.get(nextVertex);
                    String vertextLabel = vertexNode.getLabelText();
                    if (vertexNode != null && vertextLabel.toLowerCase().contains(parentPrefix)) {
                        isParentPrefix = true;
                        break;
                    }
                }
            }

            if (isParentCandidate && isParentPrefix) {
                // With useLang a fitting node is taken only if its label equals the language
                // display name ignoring case; otherwise the scan goes on. Without useLang the
                // first fitting node is taken.
                if (useLang && lang.displayName().toLowerCase().equals(next.getLabelText().toLowerCase())) {
                    result.preferenceNodeId = next.getId();
                    result.node = next;
                    break;
                } else if (!useLang) {
                    result.preferenceNodeId = next.getId();
                    result.node = next;
                    break;
                }
            }
        }

        // Both fields are still null only when nothing fit, which the caller reads as a signal to
        // try its fallback.
        return result.preferenceNodeId == null && result.node == null ? null : result;
    }

    /**
     * Resolves every extension setting key of every formatter to its preference node id; a null
     * list gives an empty set.
     */
    private Set<String> getPreferenceNodeIds(List<EngineFormatterData> data) {
        Set<String> result = new HashSet<String>();
        if (data != null)
            for (EngineFormatterData nextData : data) {
                // Entries that are null, have no keys or have an empty extension display name add
                // nothing.
                if (nextData == null || nextData.getExtensionSettingKeys() == null
                        || nextData.getExtensionDisplayName().isEmpty())
                    continue;
                for (String nextKey : nextData.getExtensionSettingKeys()) {
                    String nodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting(nextKey);
                    // Keys with no known node are dropped, so the set can be smaller than the
                    // number of keys.
                    if (nodeId != null)
                        result.add(nodeId);
                }
            }
        return result;
    }

    /**
     * Same resolution for one formatter; a null formatter gives an empty set, which makes the
     * workspace extension search return early.
     */
    private Set<String> getPreferenceNodeIds(EngineFormatterData nextData) {
        Set<String> result = new HashSet<String>();
        if (nextData == null || nextData.getExtensionSettingKeys() == null || nextData.getExtensionDisplayName().isEmpty())
            return result;
        for (String nextKey : nextData.getExtensionSettingKeys()) {
            String nodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting(nextKey);
            if (nodeId != null)
                result.add(nodeId);
        }
        return result;
    }

    /**
     * Each getter returns the value stored by the constructor, or null when the matching lookup
     * found nothing or was skipped.
     */
    public IPreferenceNode getWorkspaceFormatterNode() {
        return workspaceformatterNode;
    }

    public String getWorkspaceFormatterPreferenceNodeId() {
        return workspaceFormatterPreferenceNodeId;
    }

    public String getPropertyFormatterPreferenceNodeId() {
        return propertyFormatterPreferenceNodeId;
    }

    public IPreferenceNode getPropertyformatterNode() {
        return propertyformatterNode;
    }

    public String getCurrentPropertyExtensionPreferenceNodeId() {
        return currentPropertyExtensionPreferenceNodeId;
    }

    public IPreferenceNode getCurrentPropertyExtensionNode() {
        return currentPropertyExtensionNode;
    }

    public IPreferenceNode getCurrentWorkspaceExtensionNode() {
        return currentWorkspaceExtensionNode;
    }

    public String getCurrentWorkspaceExtensionPreferenceNodeId() {
        return currentWorkspaceExtensionPreferenceNodeId;
    }
}

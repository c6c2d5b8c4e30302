package com.privavik.eclipse.core.util;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Provides a set of Methods that related with display Preferences Pages for
 * MyEclipse.
 */
public final class PreferencesUtils {

    /**
     * Default constructor. Is private because class is supposed to be utility
     */
    private PreferencesUtils() {
    }

    /**
     * Display myEclipse Preferences Dialog with Viper Home Page selected
     */
    public static void openMyEclipsePreferences() {
        // Passing null makes the MyEclipse root page both the tree root and the selected page.
        openMyEclipsePreferences(null);
    }

    /**
     * Display myEclipse Preferences Dialog with Page with theSelectedPageName
     * ID Specified
     * 
     * @param theSelectedPageName
     *            ID of selected Page ( if null viper home page will be
     *            selected)
     */
    public static void openMyEclipsePreferences(String theSelectedPageName) {
        openMyEclipsePreferences(theSelectedPageName, null);
    }

    /**
     * Display PreferencesDialog with Server Home Page selected
     * 
     * @param theServerPageName
     *            ID of selected Page ( if null server home page will be
     *            selected)
     */
    static public void openServerPreferences(String theServerPageName) {
        // The selectable pages are limited to the server subtree. The server page is selected when
        // theServerPageName is null or not in that subtree.
        openMyEclipsePreferences(theServerPageName, ROOT_APPSERVER_PREF_ID);
    }

    /**
     * Display PreferencesDialog with Editor Home Page selected
     * 
     * @param theEditorPageName
     *            ID of selected Page ( if null editor home page will be
     *            selected)
     */
    static public void openEditorPreferences(String theEditorPageName) {
        // Same as the server variant, but rooted at the editor page.
        openMyEclipsePreferences(theEditorPageName, ROOT_EDITOR_PREF_ID);
    }

    /**
     * Display PreferencesDialog with Capabilities Home Page selected
     * 
     * @param theCapabilitiesPageName
     *            ID of selected Page ( if null capabilities home page will be
     *            selected)
     */
    static public void openCapabilitiesPreferences(
            String theCapabilitiesPageName) {
        openMyEclipsePreferences(theCapabilitiesPageName,
                ROOT_CAPABILITIES_PREF_ID);
    }

    /**
     * Display myEculipse Preferences Dialog with Page with theSelectedPageName
     * ID Specified
     * 
     * @param theSelectedPageName
     *            ID of selected Page ( if null or not found the root page will
     *            be selected)
     * @param theDefaultRootPageId
     *            ID of Page that will be treated as root
     */
    public static void openMyEclipsePreferences(String theSelectedPageName,
            String theDefaultRootPageId) {

        // The page id is turned into a path under the MyEclipse root, because the preference
        // manager finds nodes by '/'-separated paths. For example, ROOT_APPSERVER_PREF_ID becomes
        // "com.privavik.eclipse.viper.preferencepage/com.privavik.eclipse.viper.preferencepage.appserver".
        // A null, empty or root id stays the plain root id.
        String defaultRootPageId = theDefaultRootPageId;
        // check that default root page id is set
        if (Util.isNullOrEmpty(defaultRootPageId)
                || ROOT_MYECLIPSE_PREF_ID.equals(defaultRootPageId))
            // if not will treat myEclipse Preferences Page as root
            defaultRootPageId = ROOT_MYECLIPSE_PREF_ID;
        else {
            // if not then will set myEclipse Page as its parent
            defaultRootPageId = new StringBuffer(String
                    .valueOf(ROOT_MYECLIPSE_PREF_ID)).append("/") //$NON-NLS-1$
                    .append(defaultRootPageId).toString();

        }

        // get the root Preferences Node
        IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager()
                .find(defaultRootPageId);
        // fin all sub nodes of the current node
        Collection sNodes = findSubNodes(node);
        // involve found nodes
        IPreferenceNode[] subNodes = (IPreferenceNode[]) sNodes
                .toArray(new IPreferenceNode[sNodes.size()]);

        // set array of all found nodes ids
        String[] ids = new String[subNodes.length];

        // Selected page id
        // set by default myEcliplse root page id
        String selectedId = Util.isNullOrEmpty(theDefaultRootPageId) ? ROOT_MYECLIPSE_PREF_ID
                : theDefaultRootPageId;

        // Only descendants of the root node are listed in ids, and only they can be selected. If
        // theSelectedPageName is null or not found, selectedId keeps the default, which is the
        // bare page id and not the path built above.
        for (int i = 0; i < subNodes.length; i++) {
            IPreferenceNode preferenceNode = subNodes[i];
            // A null theSelectedPageName never matches. If ids repeat, the last matching node
            // wins.
            if (preferenceNode.getId().equals(theSelectedPageName))
                selectedId = preferenceNode.getId();
            // add each current found nod ID to the stored in array list
            ids[i] = preferenceNode.getId();
        }

        // create preferences dialog
        PreferencesUtil.createPreferenceDialogOn(Util.getActiveShell(),
                selectedId, ids, null).open();

    }

    /**
     * Collects every descendant depth-first, each parent before its own children. The parent
     * itself is not included, and a leaf gives an empty list.
     */
    private final static Collection findSubNodes(IPreferenceNode parent) {
        Collection collection = new LinkedList();
        IPreferenceNode[] subNodes = parent.getSubNodes();
        for (int i = 0; i < subNodes.length; i++) {
            IPreferenceNode node = subNodes[i];
            collection.add(node);
            collection.addAll(findSubNodes(node));
        }
        return collection;
    }

    /**
     * Id of MyEclipse root Preferences Page
     */
    private static String ROOT_MYECLIPSE_PREF_ID = "com.privavik.eclipse.viper.preferencepage"; //$NON-NLS-1$

    /**
     * Id of MyEclipse Server Preferences Page
     */
    public static String ROOT_APPSERVER_PREF_ID = "com.privavik.eclipse.viper.preferencepage.appserver"; //$NON-NLS-1$

    /**
     * Id of MyEclipse Editor Preference Page
     */
    private static String ROOT_EDITOR_PREF_ID = "com.privavik.eclipse.viper.preferencepage.editor"; //$NON-NLS-1$

    /**
     * Id of MyEclipse Capabilities Preferences Page
     */
    private static String ROOT_CAPABILITIES_PREF_ID = "com.privavik.eclipse.j2ee.capabilities.preferencepage"; //$NON-NLS-1$
}

package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;

/**
 * 
 * This class provides a set of useful methods for opening MyEclipse preference and property dialogs.
 * 
 */
@SuppressWarnings("restriction")
public final class PreferencesUtils {

	public static final int OPTION_NONE = 0;
	/**
	 * Bit flags for the option argument of the public createAndInitPrefDialog.
	 */
	public static final int OPTION_FILTER_LOCKED = 0x1;

	public static String ROOT_MYECLIPSE_PREF_ID = "com.privavik.eclipse.viper.preferencepage";  //$NON-NLS-1$
	public static String ROOT_APPSERVER_PREF_ID = "com.privavik.eclipse.viper.preferencepage.appserver";  //$NON-NLS-1$
	private static String ROOT_EDITOR_PREF_ID = "com.privavik.eclipse.viper.preferencepage.editor";  //$NON-NLS-1$
	private static String ROOT_CAPABILITIES_PREF_ID = "com.privavik.eclipse.j2ee.capabilities.preferencepage";  //$NON-NLS-1$
	private static String DERBY_PREF_ID = "com.privavik.eclipse.derby.prefpage";  //$NON-NLS-1$
	private static String DERBY_PARENT_PREF_ID = "com.privavik.eclipse.sqlexplorer.preferences.GeneralPreferencePage";  //$NON-NLS-1$
	
	private PreferencesUtils() {
	}

	/**
	 * Opens the MyEclipse Preferences dialog.
	 * 
	 */
	public static void openMyEclipsePreferences() {
		openMyEclipsePreferences(null);
	}
	
	/**
	 * Opens an MyEclipse preferences dialog, selecting the page with the given id if it is present.
	 * 
	 * @param	selectedPageName	The dialog will open with the preference page with this name selected
	 */
	public static void openMyEclipsePreferences(String selectedPageName) {
		openMyEclipsePreferences(selectedPageName, null, null);
	}
	

	/**
	 * Opens a server preferences dialog with the given page selected.
	 * @param theServerPageName page id, optionally followed by '#' and a key passed to the selected page
	 */
	public static void openServerPreferences(String theServerPageName) {
		// A '/'-separated path, as the preference manager's find() expects. It makes the Derby
		// page an extra visible page in the dialog tree.
		final String derbyPrefPath = ROOT_MYECLIPSE_PREF_ID + "/" //$NON-NLS-1$
				+ DERBY_PARENT_PREF_ID + "/" + DERBY_PREF_ID; //$NON-NLS-1$
		String page;
		String key;
		// "page#key" splits into page and key. A '#' at index 0, or no '#' at all, leaves the
		// whole string as the page and no key.
		int ind = theServerPageName != null ? theServerPageName.indexOf('#') : -1;
		if (ind > 0) {
			page = theServerPageName.substring(0, ind);
			key = theServerPageName.substring(ind+1);
		} else {
			page = theServerPageName;
			key = null;
		}
		final PreferenceDialog dialog = createAndInitPrefDialog(page,
				ROOT_APPSERVER_PREF_ID, derbyPrefPath);
		if (key != null) {
			// The key reaches the page before the dialog opens. If the selected page is not an
			// IMyEclipsePreferencePage, the key is ignored.
			Object selectedPage = dialog.getSelectedPage();
			if (selectedPage instanceof IMyEclipsePreferencePage) {
				((IMyEclipsePreferencePage) selectedPage).open(key);
			}
		}
		dialog.open();
	}

	/**
	 * Opens a properties dialog.
	 * 
	 */
	public static int openPropertiesDialog(Object element, Shell shell, String activePage, Object data, String... visibleRoots) {
		PropertyPageManager pageManager = new PropertyPageManager();
		// A null element opens nothing and reports CANCEL.
		if (element == null) {
			return Window.CANCEL;
		}
		PropertyPageContributorManager.getManager().contribute(pageManager, element);
		final Set<IPreferenceNode> pages = new HashSet<IPreferenceNode>();
		// Each visible root and the active page are shown with all their descendants. Unknown ids
		// are skipped, and the set removes overlaps, so the order of pageIds is not defined.
		List<String> roots = new ArrayList<String>(Arrays.asList(visibleRoots));
		roots.add(activePage);
		for (String root: roots) {
			IPreferenceNode node = pageManager.find(root);
			if (node == null) {
				continue;
			}
			
			pages.add(node);
			addSubNodes(node, pages);
		}
		String[] pageIds = new String[pages.size()];
		int i = 0;
		for (IPreferenceNode pNode : pages) {
			pageIds[i++] = pNode.getId();
		}

		
		PreferenceDialog dialog = 
			PreferencesUtil.createPropertyDialogOn(shell, element, 
					new Path(activePage).lastSegment(), pageIds, data, 
					OPTION_NONE);
		return dialog.open();
	}
	
	/**
	 * Opens an Editor preferences dialog, selecting the page with the given id if it is present.
	 * 
	 * @param	theEditorPageName	The dialog will open with the preference page with this name selected
	 */
	public static void openEditorPreferences(String theEditorPageName) {
		openMyEclipsePreferences(theEditorPageName, ROOT_EDITOR_PREF_ID, null);
	}
	
	/**
	 * Opens an Capabilities preferences dialog, selecting the page with the given id if it is present.
	 * 
	 * @param	theCapabilitiesPageName	The dialog will open with the preference page with this name selected
	 */
	public static void openCapabilitiesPreferences(String theCapabilitiesPageName) {
		openMyEclipsePreferences(theCapabilitiesPageName, ROOT_CAPABILITIES_PREF_ID, null);
	}	

	/**
	 * Opens an MyEclipse preferences dialog, selecting the page with the given id if it is present.
	 * 
	 * @param	selectedPageName	The dialog will open with the preference page with this name selected
	 * @param	theDefaultRootPageId The id of the preference page which we wish to default to as the root node.  Set to null if we want to use to overall MyEclipse preferences as the root node.  
	 */
	public static void openMyEclipsePreferences(String selectedPageName, String theDefaultRootPageId) {
		openMyEclipsePreferences(selectedPageName, theDefaultRootPageId, null);
	}	
	
	/**
	 * Opens an MyEclipse preferences dialog, selecting the page with the given id if it is present.
	 * 
	 * @param	selectedPageName	The dialog will open with the preference page with this name selected
	 * @param	theDefaultRootPageId The id of the preference page which we wish to default to as the root node.  Set to null if we want to use to overall MyEclipse preferences as the root node.
	 * @param theExtraPageId additional page id of preference page which needs to be shown in tree
	 */
	private static void openMyEclipsePreferences(String selectedPageName, String theDefaultRootPageId, String theExtraPageId) {
		PreferenceDialog dialog = createAndInitPrefDialog(selectedPageName, theDefaultRootPageId, theExtraPageId);
		dialog.open();
	}

	/**
	 * Creates a preference dialog limited to the pages below the given root page, plus the extra page if given.
	 */
	private static PreferenceDialog createAndInitPrefDialog(String selectedPageName, 
			String theDefaultRootPageId, String theExtraPageId) 
	{
		String defaultRootPageId = theDefaultRootPageId;
		// A non-empty root id is taken relative to the main root, e.g. "x" becomes
		// ROOT_MYECLIPSE_PREF_ID + "/x". Null or empty means the main root itself.
		if(!PlatformUtil.isNullOrEmpty(defaultRootPageId) && !ROOT_MYECLIPSE_PREF_ID.equals(defaultRootPageId)) {
			defaultRootPageId = ROOT_MYECLIPSE_PREF_ID + '/' + defaultRootPageId;
		}
		else {
			defaultRootPageId = ROOT_MYECLIPSE_PREF_ID;
		}
		final IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().find(defaultRootPageId);
		// The root node must exist. Only its descendants, not the root itself, become the dialog's
		// page ids.
		Collection sNodes = findSubNodes(node);
		if (theExtraPageId != null) {
			IPreferenceNode extraNode = PlatformUI.getWorkbench().getPreferenceManager().find(theExtraPageId);
			if (extraNode != null) {
				sNodes.add(extraNode);
			}
		}
		IPreferenceNode[] subNodes = (IPreferenceNode[]) sNodes.toArray(new IPreferenceNode[sNodes.size()]);
		
		String[] ids = new String[subNodes.length];
		// Falls back to the root id (as given, without the main-root prefix) when selectedPageName
		// is not among the shown pages.
		String selectedId = PlatformUtil.isNullOrEmpty(theDefaultRootPageId) ? ROOT_MYECLIPSE_PREF_ID : theDefaultRootPageId;
		for (int i=0; i<subNodes.length; i++) {
			IPreferenceNode preferenceNode = subNodes[i];
			if (preferenceNode.getId().equals(selectedPageName)) {
				selectedId = preferenceNode.getId();
			}
			ids[i] = preferenceNode.getId();
		}
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(), selectedId, ids, null);
		return dialog;
	}
	
    private final static Collection<IPreferenceNode> findSubNodes(final IPreferenceNode parent) {
        Collection<IPreferenceNode> collection = new LinkedList<IPreferenceNode>();
        addSubNodes(parent, collection);

        return collection;
    }

    /**
     * Adds every descendant of parent in depth-first pre-order, without parent itself.
     */
    private final static void addSubNodes(final IPreferenceNode parent, Collection<IPreferenceNode> sNodes) {
        IPreferenceNode[] subNodes = parent.getSubNodes();
        for (int i = 0; i < subNodes.length; i++) {
            IPreferenceNode node = subNodes[i];
            sNodes.add(node);
            addSubNodes(node, sNodes);
        }
    }	
    
    public static PreferenceDialog createAndInitPrefDialog(String generalPreferencesPageId, String[] pageIds, int option) {
        PreferenceManager prefManager = PlatformUI.getWorkbench().getPreferenceManager();
        IPreferenceNode rootNode = generalPreferencesPageId != null ? prefManager.find(generalPreferencesPageId) : null;
        // With no root, or an unknown root id, only top-level nodes are searched, not their
        // descendants.
        Collection<IPreferenceNode> sNodes = rootNode != null ? findSubNodes(rootNode) : Arrays
            .asList(prefManager.getRootSubNodes());

        Set<String> idSet = new HashSet<String>();
        // The root id is always listed. With no pageIds it is the only id and also the selection.
        idSet.add(generalPreferencesPageId);
        String selected = generalPreferencesPageId;
        if (pageIds != null && pageIds.length > 0) {
            // The first requested page is selected. Every requested page found among the searched
            // nodes is shown with all its descendants.
            selected = pageIds[0];

            Set<String> pageIdSet = new HashSet<String>();
            pageIdSet.addAll(Arrays.asList(pageIds));
            for (IPreferenceNode n : sNodes) {
                String id = n.getId();
                if (pageIdSet.contains(id)) {
                    idSet.add(id);
                    for (IPreferenceNode sn : findSubNodes(n)) {
                        idSet.add(sn.getId());
                    }
                }                
            }            
        }
        
        String[] ids = idSet.toArray(new String[idSet.size()]);
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(), selected, ids, null, option);
        
        return dialog;
    }    
}

/*
 * Builds a property-page node for one setting entry that also carries a set of lower-cased search
 * keywords. The constructor gathers words from each setting's category and title, the entry label,
 * a parent entry found through SettingsTreeService, and the labels of up to two project-scope
 * contributors. createPage then builds the actual page for a project folder scope.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.ui.internal.dialogs.PropertyPageNode;
import org.eclipse.ui.internal.dialogs.RegistryPageContributor;

@SuppressWarnings("restriction")
public class SettingPropertyNode extends PropertyPageNode {
	
	private WorkspaceSettingEntry entry;
	/**
	 * Lower-cased words collected in the constructor; as a set it drops repeats, such as a word
	 * shared by a title and a parent label.
	 */
	private HashSet<String> keywordReferences = new HashSet<String>();
	private Object element;
	private String content;
	
	public SettingPropertyNode(RegistryPageContributor contributor, Object element, WorkspaceSettingEntry entry, String content) {
		super(contributor, element);
		this.element = element;
		this.entry = entry;
		this.content = content;
		if (entry.getSettings() != null) {
			for (Setting next : entry.getSettings()) {
				String title = next.getTitle();
				// A non-blank category is prefixed, so category "Editor" with title "Tab Size"
				// yields the keywords "editor", "tab" and "size".
				if (next.getCategory() != null && !next.getCategory().trim().isEmpty())
					title = MessageFormat.format("{0} {1}", next.getCategory(), next.getTitle());
				String[] words = title.split("\\s+");
				for (String nextKeyword : words) {
					keywordReferences.add(nextKeyword.toLowerCase());
				}
			}
		}
		keywordReferences.add("codemix");
		keywordReferences.add(entry.getLabel().toLowerCase());
		// The parent id is the entry id minus its last segment, so "a/b/c" gives "a/b"; if no
		// distinct entry has that id, findParent is asked instead.
		IPath path = new Path(entry.getId());
		path = path.removeLastSegments(1);
		WorkspaceSettingEntry parentEntry = SettingsTreeService.getInstance().find(path.toString());
		if (parentEntry != null && !parentEntry.equals(this.entry))
			addParentKeywords(parentEntry);
		else {
			parentEntry = SettingsTreeService.getInstance().findParent(entry.getId());
			if (parentEntry != null)
				addParentKeywords(parentEntry);
		}
		// The contributor lookup uses the same trimmed path. Its id with the last and first
		// segments dropped, for example "x/a/b/c" to "a/b", names another entry whose label is
		// added.
		SettingNodeContributor nodeContributor = SettingsTreeService.getInstance().findContributor(path.toString(), SettingsTreeService.ContentScope.PROJECT);
		contributeKeywords(nodeContributor);
		if (nodeContributor != null) {
			path = new Path(nodeContributor.getId());
			path = path.removeLastSegments(1);
			path = path.removeFirstSegments(1);
			parentEntry = SettingsTreeService.getInstance().find(path.toString());
			if (parentEntry != null)
				addParentKeywords(parentEntry);
		}
		// A node map for this entry points through its folder target to a second contributor;
		// contributeKeywords ignores a null result.
		SettingNodeMap nodeMap = SettingsTreeService.getInstance().findNodeMap(entry.getId());
		if (nodeMap != null) {
			nodeContributor = SettingsTreeService.getInstance().findContributor(nodeMap.getFolderTarget(), SettingsTreeService.ContentScope.PROJECT);
			contributeKeywords(nodeContributor);
		}
	}
	
	
	/**
	 * Adds the whole label and each whitespace-separated word, all lower-cased, so "Code Style"
	 * adds "code style", "code" and "style".
	 */
	protected void addParentKeywords(WorkspaceSettingEntry parentEntry) {
		String parentLabel = parentEntry.getLabel();
		keywordReferences.add(parentLabel.toLowerCase());
		String[] words = parentLabel.split("\\s+");
		for (String nextKeyword : words) {
			keywordReferences.add(nextKeyword.toLowerCase());
		}
	}
	/**
	 * Same as addParentKeywords but for a contributor label, and a null contributor is ignored.
	 */
	protected void contributeKeywords(SettingNodeContributor nodeContributor) {
		if (nodeContributor == null) return;
		String contributorLabel = nodeContributor.getLabel();
		keywordReferences.add(contributorLabel.toLowerCase());
		String[] words = contributorLabel.split("\\s+");
		for (String nextKeyword : words) {
			keywordReferences.add(nextKeyword.toLowerCase());
		}
	}


	/**
	 * element must be an IProject, and a project without a location returns before any page is
	 * set. The project is registered with the service first; then the entry's own contributor
	 * builds the page if it has one, and otherwise a default SettingsPreferencePage is used.
	 */
	public void createPage() {
		SettingsScope settingsScope = new SettingsScope();
		settingsScope.setScope(SettingsScope.Scope.folder);
		IProject project = (IProject) element;
		if (project.getLocation() == null) return;
		settingsScope.setFolder(project.getLocation().toString());
		CodeService.getService().registerProject(project);
		setPage(entry.getPreferenceNodeContributor() != null ? 
				(IPreferencePage) entry.getPreferenceNodeContributor().createPreferencePage(entry, settingsScope) :
					(IPreferencePage) new SettingsPreferencePage(entry, settingsScope, element, content));
	}

	/**
	 * Both keyword getters return the live set built in the constructor.
	 */
	public Collection<String> getKeywordReferences() {
		return keywordReferences;
	}

	public Collection<String> getKeywordLabels() {
		return keywordReferences;
	}

	public void clearKeywords() {

	}

}

package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;
import org.eclipse.ui.internal.dialogs.RegistryPageContributor;

/**
 * Project property page of one entry of the engine's settings tree, registered in code for
 * IProject. Its page id is the node id and its category the node path, so the property dialog
 * places it under the page whose id is that path.
 */
@SuppressWarnings("restriction")
public class SettingPropertyPageContributor extends RegistryPageContributor {

	private WorkspaceSettingEntry entry;
	private String content;
	private Set<String> settingKeys = new HashSet<>();

	public SettingPropertyPageContributor(String nodeId, String nodePath, WorkspaceSettingEntry entry,
			String content) {
		super(nodeId, new PageElement(nodeId, nodePath, entry.getLabel()));
		this.entry = entry;
		this.content = content;
		if (entry.getSettings() != null) {
			for (Setting next : entry.getSettings()) {
				settingKeys.add(next.getKey());
			}
		}
	}

	@Override
	public PreferenceNode contributePropertyPage(PropertyPageManager mng, Object element) {
		if (entry.getPreferenceNodeContributor() != null) {
			return entry.getPreferenceNodeContributor().createPreferenceNode(this, element, entry);
		}
		return new SettingPropertyNode(this, element, entry, content);
	}

	/**
	 * The keys of the settings that the page shows.
	 */
	public Set<String> getSettingKeys() {
		return settingKeys;
	}

	/**
	 * In-memory registry element: the id, name and category of the page; no children and no
	 * enablement.
	 */
	private static class PageElement implements IConfigurationElement {

		private Map<String, String> attributes = new HashMap<>();
		private RegistryContributor contributor;

		PageElement(String id, String category, String name) {
			attributes.put("id", id);
			attributes.put("category", category);
			attributes.put("name", name);
			attributes.put("objectClass", IProject.class.getName());
		}

		@Override
		public Object createExecutableExtension(String propertyName) throws CoreException {
			return null;
		}

		@Override
		public String getAttribute(String name) throws InvalidRegistryObjectException {
			return attributes.get(name);
		}

		@Override
		public String getAttribute(String attrName, String locale) throws InvalidRegistryObjectException {
			return getAttribute(attrName);
		}

		@Override
		public String getAttributeAsIs(String name) throws InvalidRegistryObjectException {
			return getAttribute(name);
		}

		@Override
		public String[] getAttributeNames() throws InvalidRegistryObjectException {
			return attributes.keySet().toArray(new String[0]);
		}

		@Override
		public IConfigurationElement[] getChildren() throws InvalidRegistryObjectException {
			return new IConfigurationElement[0];
		}

		@Override
		public IConfigurationElement[] getChildren(String name) throws InvalidRegistryObjectException {
			return new IConfigurationElement[0];
		}

		@Override
		public IExtension getDeclaringExtension() throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getName() throws InvalidRegistryObjectException {
			return "page";
		}

		@Override
		public Object getParent() throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getValue() throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getValue(String locale) throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getValueAsIs() throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getNamespace() throws InvalidRegistryObjectException {
			return CodeUI.PLUGIN_ID;
		}

		@Override
		public String getNamespaceIdentifier() throws InvalidRegistryObjectException {
			return CodeUI.PLUGIN_ID;
		}

		@Override
		public IContributor getContributor() throws InvalidRegistryObjectException {
			if (contributor == null) {
				contributor = new RegistryContributor(CodeUI.PLUGIN_ID, CodeUI.PLUGIN_ID, null, null);
			}
			return contributor;
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public int getHandleId() {
			return 0;
		}
	}

}

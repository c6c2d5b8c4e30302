package com.privavik.eclipse.blue.websphere.configuration;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The installation's profile registry, properties/profileRegistry.xml under the server location:
 * one profile element (name, path, isDefault) per profile.
 */
public class ProfileRegistryFile extends WASConfigFile {

	public static final String NAME = "profileRegistry.xml"; //$NON-NLS-1$

	public ProfileRegistryFile(IWebSphereServer server) throws PrivavikCoreException {
		super(server, "server-location"); //$NON-NLS-1$
		updateFileLocation();
	}

	@Override
	protected void updateFileLocation() {
		try {
			String location = server.getServerAttribute("server-location"); //$NON-NLS-1$
			File file = location == null ? null : new File(new File(location, "properties"), NAME); //$NON-NLS-1$
			setConfigFile(file != null && file.exists() ? file : null);
		} catch (PrivavikCoreException e) {
			e.log();
		}
	}

	/** The profiles in the order the registry lists them (none when it is not loaded). */
	public List<ProfileEntry> getProfiles() throws PrivavikCoreException {
		List<ProfileEntry> result = new ArrayList<ProfileEntry>();
		NodeList nodes = getNodeList("profiles/profile"); //$NON-NLS-1$
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Element profile = (Element) nodes.item(i);
			result.add(new ProfileEntry(profile.getAttribute("name"), profile.getAttribute("path"), //$NON-NLS-1$ //$NON-NLS-2$
					Boolean.parseBoolean(profile.getAttribute("isDefault")))); //$NON-NLS-1$
		}
		return result;
	}

	/** The profile marked default, else the first one, or null when there is none. */
	public String getDefaultProfileName() throws PrivavikCoreException {
		List<ProfileEntry> profiles = getProfiles();
		for (ProfileEntry profile : profiles) {
			if (profile.isDefault()) {
				return profile.getName();
			}
		}
		return profiles.isEmpty() ? null : profiles.get(0).getName();
	}

	public static class ProfileEntry {

		private final String name;
		private final String location;
		private final boolean isDefault;

		public ProfileEntry(String name, String location, boolean isDefault) {
			this.name = name;
			this.location = location;
			this.isDefault = isDefault;
		}

		public String getName() {
			return name;
		}

		public String getLocation() {
			return location;
		}

		public boolean isDefault() {
			return isDefault;
		}
	}
}

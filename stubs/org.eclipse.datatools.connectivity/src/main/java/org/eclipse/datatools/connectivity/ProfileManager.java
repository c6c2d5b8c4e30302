// Stand-in for the Data Tools connectivity profile registry (org.eclipse.datatools.connectivity, not on Maven Central):
// only the members the parts call. The workspace's connection profiles by name; this stand-in has no profile store
// or profile wizards, so it holds the profiles added to it in this session.
package org.eclipse.datatools.connectivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileManager {

	private static final ProfileManager INSTANCE = new ProfileManager();

	private final Map<String, IConnectionProfile> profiles = new ConcurrentHashMap<String, IConnectionProfile>();

	public static ProfileManager getInstance() {
		return INSTANCE;
	}

	/** The profile with that name, or null. */
	public IConnectionProfile getProfileByName(String name) {
		return name == null ? null : profiles.get(name);
	}

	/** Registers a profile under its name, replacing one of the same name. */
	public void addProfile(IConnectionProfile profile) {
		profiles.put(profile.getName(), profile);
	}
}

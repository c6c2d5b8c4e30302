/*
 * Holds this client's RSA key pair and hands out encryptors for teams and for other clients. A
 * single lazily created SaaSTeamKeyManager is the shared instance, and subclasses supply team ids,
 * names and passwords. The key pair and other clients' public keys are stored in team settings,
 * each peer's key under clientKey. followed by its systemId. Encryptors are cached in memory by
 * team id or system id. An encryptor can be built only once its key is known, either a team
 * password or a stored client public key; otherwise an IllegalStateException is thrown.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.teams.comms.ClientEncryptor;
import com.privavik.eclipse.codetogether.ui.teams.comms.IDecryptor;
import com.privavik.eclipse.codetogether.ui.teams.comms.IEncryptor;
import com.privavik.eclipse.codetogether.ui.teams.comms.TeamEncryption;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.ITeamSettings;
import com.privavik.eclipse.codetogether.utils.TeamSettings;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TeamKeyManager {
	private static final String MY_PRIVATE_KEY = "myPrivateKey";
	private static final String MY_PUBLIC_KEY = "myPublicKey";
	private static final String MY_SYSTEM_ID_KEY = "systemId";
	private static final String PREFIX_CLIENT_KEY = "clientKey.";
	/**
	 * Created on the first getInstance call. resetInstance replaces it with a fresh instance whose
	 * encryptor caches are empty.
	 */
	private static TeamKeyManager instance;

	public static synchronized TeamKeyManager getInstance() {
		if (instance == null) {
			instance = new SaaSTeamKeyManager();
		}
		return instance;
	}

	public static synchronized TeamKeyManager resetInstance() {
		instance = new SaaSTeamKeyManager();
		return instance;
	}

	protected ITeamSettings settings;
	/**
	 * Keyed by systemId. An entry is removed when that client's public key is set, so it is
	 * rebuilt with the new key.
	 */
	protected Map<String, IEncryptor> clientEncryptors = new HashMap<>();
	/**
	 * Keyed by teamId and cleared by SaaSTeamKeyManager.setTeams.
	 */
	protected Map<String, TeamEncryption> teamEncryption = new HashMap<>();

	private String myPrivateKey;

	private String myPublicKey;

	/**
	 * Read from settings on demand and cached once a non-null value is found.
	 */
	private String mySystemId;

	public abstract boolean hasTeamPassword(TeamID team);

	public abstract Set<String> getTeamIDs();

	public abstract String getTeamPassword(TeamID team);

	public abstract String getTeamName(TeamID tuuid);

	protected TeamKeyManager() {
		// Settings must be assigned before key initialization, because it reads and writes them.
		this.settings = TeamSettings.getInstance();
		initMyKeysIfNeeded();
	}

	public String getMyPublicKey() {
		// Runs key initialization again in case loading or generating the keys failed during
		// construction.
		initMyKeysIfNeeded();
		return myPublicKey;
	}

	public String getMyPrivateKey() {
		initMyKeysIfNeeded();
		return myPrivateKey;
	}

	public synchronized boolean hasPublicKeyFor(TeamClient client) {
		// The local system counts as having a key, because getPublicKeyFor returns myPublicKey for
		// it.
		if (getMySystemId().equals(client.systemId)) {
			return true;
		}
		// A peer counts as known once a value is stored under its prefixed systemId.
		String key = PREFIX_CLIENT_KEY + client.systemId;
		if (settings.getSetting(key, null) != null) {
			return true;
		}
		return false;
	}

	private String getMySystemId() {
		if (mySystemId == null) {
			mySystemId = settings.getSetting(MY_SYSTEM_ID_KEY, null);
		}
		return mySystemId;
	}

	public synchronized String getPublicKeyFor(TeamClient client) {
		if (getMySystemId().equals(client.systemId)) {
			// The local system gets this client's own public key instead of a stored peer setting.
			return myPublicKey;
		}
		String key = PREFIX_CLIENT_KEY + client.systemId;
		return settings.getSetting(key, null);
	}

	public synchronized void setPublicKeyFor(TeamClient client, String publicKey) {
		String key = PREFIX_CLIENT_KEY + client.systemId;
		settings.setSetting(key, publicKey);
		// Removes the cached encryptor so the next getClientEncryptor call builds one from the new
		// key.
		clientEncryptors.remove(client.systemId);
	}

	/**
	 * The decryptor and encryptor for a team are the same cached TeamEncryption object.
	 */
	public synchronized IDecryptor getTeamDecryptor(TeamID team) {
		return getTeamEncryption(team);
	}

	public synchronized IEncryptor getTeamEncryptor(TeamID team) {
		return getTeamEncryption(team);
	}

	public synchronized IEncryptor getClientEncryptor(TeamClient client) {
		IEncryptor enc = clientEncryptors.get(client.systemId);
		if (enc == null) {
			// The peer's public key must be stored before an encryptor can be created for it.
			if (!hasPublicKeyFor(client)) {
				throw new IllegalStateException("Client public key must be set first");
			}
			enc = new ClientEncryptor(this, client);
			clientEncryptors.put(client.systemId, enc);
		}
		return enc;
	}

	/**
	 * Cached per teamId until the teams are set again.
	 */
	private TeamEncryption getTeamEncryption(TeamID team) {
		TeamEncryption enc = teamEncryption.get(team.teamId);
		if (enc == null) {
			// The subclass must already know the team's password, for SaaS teams through setTeams.
			if (!hasTeamPassword(team)) {
				throw new IllegalStateException("Team password must be set first");
			}
			enc = new TeamEncryption(this, team);
			teamEncryption.put(team.teamId, enc);
		}
		return enc;
	}

	protected void initMyKeysIfNeeded() {
		// Repeats on every accessor call until both keys are loaded, so a failed attempt is tried
		// again later.
		if ((myPublicKey == null) || (myPrivateKey == null)) {
			try {
				myPublicKey = settings.getSetting(MY_PUBLIC_KEY, null);
				myPrivateKey = settings.getSetting(MY_PRIVATE_KEY, null);
				// If either half is missing, a new pair is generated and both stored halves are
				// overwritten, so they come from one pair.
				if ((myPublicKey == null) || (myPrivateKey == null)) {
					KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
					// 2048-bit RSA keys, converted to PEM strings before they are stored.
					kpg.initialize(2048);
					KeyPair kp = kpg.generateKeyPair();
					myPublicKey = EncryptionUtil.getPublicKeyPEM(kp);
					myPrivateKey = EncryptionUtil.getPrivateKeyPEM(kp);
					settings.setSetting(MY_PUBLIC_KEY, myPublicKey);
					settings.setSetting(MY_PRIVATE_KEY, myPrivateKey);
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}

}

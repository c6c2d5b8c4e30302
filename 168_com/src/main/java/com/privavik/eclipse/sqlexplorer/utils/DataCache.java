/*
 * Loads, holds and saves the user's JDBC drivers and connection profiles in one XML object cache
 * kept in the plugin's state folder, and keeps the driver manager's registrations in step with the
 * cached drivers. The constructor runs initialize, which creates the folder, loads the drivers and
 * registers them. When the drivers file is missing, empty or unreadable, the bundled default list
 * is loaded instead. It then turns any legacy alias file into profiles before loading the profiles
 * file, decrypting stored passwords with the nested string encrypter when that file is flagged
 * encrypted. Profile changes are written at once; driver changes are written only by save or
 * saveDrivers.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.persist.ValidationException;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLAlias;
import net.sourceforge.dorlaria.fw.sql.SQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;
import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;
import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeListener;
import net.sourceforge.dorlaria.fw.xml.NewXMLObjectCache;
import net.sourceforge.dorlaria.fw.xml.NewXMLBeanWriter;
import net.sourceforge.dorlaria.fw.xml.XMLException;


public class DataCache {
	/**
	 * Every file path below is fixed during class initialization from the plugin's state location,
	 * so SQLExplorerPlugin.getDefault() must already return the plugin when DataCache is first
	 * used.
	 */
	private static final String USER_SETTINGS_FOLDER = SQLExplorerPlugin
			.getDefault().getStateLocation().toFile().getAbsolutePath();
	private static final String USER_ALIAS_FILE_NAME = USER_SETTINGS_FOLDER
			+ File.separator + "SQLAliases.xml";
	private static final String USER_PROFILES_FILE_NAME = USER_SETTINGS_FOLDER
			+ File.separator + "ConnectionProfiles.xml";
	private static final String USER_DRIVER_FILE_NAME = USER_SETTINGS_FOLDER
			+ File.separator + "SQLDrivers.xml";
	private static final String EXECUTION_LOG_FILE = USER_SETTINGS_FOLDER
			+ File.separator + "dbexplorer-sql.log";

	/**
	 * Symmetric string cipher that outputs and reads Base64 text. One instance holds a key spec,
	 * key factory and cipher for one scheme. Each encrypt or decrypt call regenerates the key and
	 * re-initializes that one shared Cipher, so an instance should not be used from two threads at
	 * once.
	 */
	public static class StringEncrypter {
		private KeySpec keySpec;
		private SecretKeyFactory keyFactory;
		private Cipher cipher;

		private static final String UNICODE_FORMAT = "UTF8";
		public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
		public static final String DES_ENCRYPTION_SCHEME = "DES";
		public static final String DEFAULT_ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER_VALUE";

		public class EncryptionException extends Exception {
			public EncryptionException(Throwable t) {
				super(t);
			}
		}

		/**
		 * Delegates with DEFAULT_ENCRYPTION_KEY, so every instance built this way shares one key
		 * and can read what any other such instance wrote; loadProfiles relies on this.
		 */
		public StringEncrypter(String encryptionScheme)
				throws EncryptionException {
			this(encryptionScheme, DEFAULT_ENCRYPTION_KEY);
		}

		/**
		 * StringEncrypter Constructor method
		 * 
		 * @param encryptionScheme
		 *            The encryption scheme.
		 * @param encryptionKey
		 *            The encryption key.
		 * @throws EncryptionException
		 *             If the encryption attempt fails.
		 */
		public StringEncrypter(String encryptionScheme, String encryptionKey)
				throws EncryptionException {

			if (encryptionKey == null)
				throw new IllegalArgumentException(
						Messages.DataCache_null_encription_key);
			// A trimmed length under 24 is rejected because DESedeKeySpec needs at least 24 key
			// bytes; DESKeySpec reads only the first 8 of them.
			if (encryptionKey.trim().length() < 24)
				throw new IllegalArgumentException(
						Messages.DataCache_less_than_24_characters_key);

			try {
				byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
				// The scheme must match exactly and case-sensitively; any other value, such as
				// lowercase "des", raises IllegalArgumentException, and a null scheme throws
				// NullPointerException here.
				if (encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME)) {
					keySpec = new DESedeKeySpec(keyAsBytes);
				} else if (encryptionScheme.equals(DES_ENCRYPTION_SCHEME)) {
					keySpec = new DESKeySpec(keyAsBytes);
				} else {
					throw new IllegalArgumentException(
							Messages.format(
									Messages.DataCache_encryption_scheme_not_supported,
									encryptionScheme));
				}
				// The bare algorithm name is passed to the JCA lookups, so the cipher uses the
				// provider's default mode and padding for it.
				keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
				cipher = Cipher.getInstance(encryptionScheme);
			} catch (InvalidKeyException e) {
				throw new EncryptionException(e);
			} catch (UnsupportedEncodingException e) {
				throw new EncryptionException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new EncryptionException(e);
			} catch (NoSuchPaddingException e) {
				throw new EncryptionException(e);
			}
		}

		/**
		 *Method To Encrypt The String
		 * 			@param unencryptedString - String. The string to encrypt.
		 *@return The encrypted string, base 64 encoded.
		 *@exception EncryptionException On exception.
		 */
		public String encrypt(String unencryptedString)
				throws EncryptionException {
			// Whitespace-only input is rejected along with null, so a password made only of spaces
			// cannot be encrypted.
			if (unencryptedString == null
					|| unencryptedString.trim().length() == 0)
				throw new IllegalArgumentException(
						Messages.DataCache_unencryption_string_null_or_empty);
			try {
				// The key is rebuilt and the cipher re-initialized on every call because decrypt
				// shares the same Cipher and may have left it in the other mode.
				SecretKey key = keyFactory.generateSecret(keySpec);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] cleartext = unencryptedString.getBytes(UNICODE_FORMAT);
				byte[] ciphertext = cipher.doFinal(cleartext);
				// With 8-byte block padding, for example, a 5-byte UTF-8 input gives 8 encrypted
				// bytes, which encode to 12 Base64 characters.
				return Base64.getEncoder().encodeToString(ciphertext);
			} catch (Exception e) {
				throw new EncryptionException(e);
			}
		}

		/**
		 * Method To Decrypt An Encrypted String
		 * 			@param encryptedString - String. The encrypted string to
		 *            decrypt.
		 *@return String. The decrypted string.
		 *@exception EncryptionException if there is an exception.
		 */
		public String decrypt(String encryptedString)
				throws EncryptionException {
			if (encryptedString == null
					|| encryptedString.trim().length() <= 0)
				throw new IllegalArgumentException(
						Messages.DataCache_encrypted_string_null_or_empty);
			try {
				SecretKey key = keyFactory.generateSecret(keySpec);
				cipher.init(Cipher.DECRYPT_MODE, key);
				// The MIME decoder skips line breaks and other characters outside the Base64
				// alphabet instead of failing, and still accepts the single-line text encrypt
				// produces.
				byte[] cleartext = Base64.getMimeDecoder().decode(encryptedString);
				byte[] ciphertext = cipher.doFinal(cleartext);
				// Decrypted bytes are read as UTF-8, the same encoding encrypt used to produce
				// them.
				return bytes2String(ciphertext);
			} catch (Exception e) {
				throw new EncryptionException(e);
			}
		}

		/**
		 * Decodes the bytes as UTF-8.
		 * 
		 * @param bytes
		 *            The byte array to convert.
		 * @return The resulting string.
		 */
		private String bytes2String(byte[] bytes) {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Class keys into the shared object cache that keep profiles apart from drivers; get, remove,
	 * getAllForClass, saveAllForClass and the listener calls all filter by them.
	 */
	private static final Class CONNECTION_PROFILE_IMPL;
	private static final Class SQL_DRIVER_IMPL;
	static {
		Class clz;
		// Each lookup reuses the static Class field when it is set and otherwise loads the class
		// by name and stores it. A missing class becomes NoClassDefFoundError, so DataCache itself
		// fails to initialize.
		clz = DataCache.connectionProfileClass;
		if (clz == null) {
			try {
				clz = connectionProfileClass = Class
						.forName("com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		CONNECTION_PROFILE_IMPL = clz;
		clz = DataCache.sqlDriverClass;
		if (clz == null) {
			try {
				clz = sqlDriverClass = Class
						.forName("net.sourceforge.dorlaria.fw.sql.SQLDriver");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		SQL_DRIVER_IMPL = clz;
	}

	// The driver manager
	private SQLDriverManager _driverMgr;

	/**
	 * Holds drivers, profiles and any loaded aliases together, told apart by class; initialize
	 * calls load on several files into this one instance.
	 */
	private NewXMLObjectCache _cache = new NewXMLObjectCache();

	public DataCache(SQLDriverManager manager) throws IllegalArgumentException {
		_driverMgr = manager;

		// Loading and registration run inside the constructor, so a new DataCache already holds
		// its drivers and profiles when it returns.
		initialize();
	}

	/**
	 * Trigger a save on all of the user data
	 * 
	 */
	public void save() {
		// Profiles are also saved on every add and remove, so this mainly persists driver edits.
		saveDrivers();

		saveProfiles();
	}

	/**
	 * Package-private so DriverModel can persist drivers. Failures are logged, not thrown, so the
	 * caller cannot tell whether the file was written.
	 */
	void saveDrivers() {
		try {
			_cache.saveAllForClass(USER_DRIVER_FILE_NAME, SQL_DRIVER_IMPL);
		} catch (IOException ex) {
			SQLExplorerPlugin.error(
					"Error occurred saving drivers", ex);
		} catch (XMLException ex) {
			SQLExplorerPlugin.error(
					"Error occurred saving drivers", ex);
		}
	}

	void saveProfiles() {
		try {
			_cache.saveAllForClass(USER_PROFILES_FILE_NAME,
					CONNECTION_PROFILE_IMPL);
		} catch (Exception ex) {
			SQLExplorerPlugin.error("Error occurred saving profiles", ex);
		}
	}

	public ISQLDriver getDriver(IIdentifier id) {
		return (ISQLDriver) _cache.get(SQL_DRIVER_IMPL, id);
	}

	/**
	 * The driver is registered before it is cached, so one whose class cannot be loaded never
	 * enters the cache. A driver with a duplicate identifier is still registered before add throws
	 * DuplicateObjectException.
	 */
	public void addDriver(ISQLDriver sqlDriver)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, DuplicateObjectException,
			MalformedURLException {
		_driverMgr.registerSQLDriver(sqlDriver);
		_cache.add(sqlDriver);
	}

	/**
	 * Registers without caching; DriverModel uses this to stage an addition until
	 * commitChangesToCache calls addDriver.
	 */
	public void registerDriver(ISQLDriver sqlDriver)
			throws MalformedURLException, IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		_driverMgr.registerSQLDriver(sqlDriver);
	}

	public void removeDriver(ISQLDriver sqlDriver) {
		// Cache removal comes first, so if unregistering fails that is only logged and the driver
		// is still gone from the cache.
		_cache.remove(SQL_DRIVER_IMPL, sqlDriver.getIdentifier());
		try {
			_driverMgr.unregisterSQLDriver(sqlDriver);
		} catch (Exception ex) {
			SQLExplorerPlugin.error(
					"Error occured removing driver", ex);
		}
	}

	public Iterator drivers() {
		return _cache.getAllForClass(SQL_DRIVER_IMPL);
	}

	public void addDriversListener(ObjectCacheChangeListener lis) {
		_cache.addChangesListener(lis, SQL_DRIVER_IMPL);
	}

	public void removeDriversListener(ObjectCacheChangeListener lis) {
		_cache.removeChangesListener(lis, SQL_DRIVER_IMPL);
	}

	public IConnectionProfile getProfile(IIdentifier id) {
		return (IConnectionProfile) _cache.get(CONNECTION_PROFILE_IMPL, id);
	}

	public Iterator profiles() {
		return _cache.getAllForClass(CONNECTION_PROFILE_IMPL);
	}

	public void addProfile(IConnectionProfile profile)
			throws DuplicateObjectException {
		_cache.add(profile);
		saveProfiles();
	}

	public void removeProfile(IConnectionProfile profile) {
		_cache.remove(CONNECTION_PROFILE_IMPL, profile.getIdentifier());
		saveProfiles();
	}

	/**
	 * Linear scan: each profile's driver is looked up by identifier and compared with equals. A
	 * profile whose driver identifier is unknown gets a null lookup and never matches, and a null
	 * driver argument throws NullPointerException as soon as any profile exists.
	 */
	public Iterator getProfilesForDriver(ISQLDriver driver) {
		ArrayList data = new ArrayList();
		for (Iterator itr = profiles(); itr.hasNext();) {
			IConnectionProfile profile = (IConnectionProfile) itr.next();
			if (driver.equals(getDriver(profile.getDriverIdentifier()))) {
				data.add(profile);
			}
		}
		// A separate list is returned, so later cache changes do not alter this iterator.
		return data.iterator();
	}

	// ___________________________________________________________________________
	// Profiles

	public void addProfilesListener(ObjectCacheChangeListener listener) {
		_cache.addChangesListener(listener, CONNECTION_PROFILE_IMPL);
	}

	public void removeProfilesListener(ObjectCacheChangeListener listener) {
		_cache.removeChangesListener(listener, CONNECTION_PROFILE_IMPL);
	}

	public IConnectionProfile createProfile(IIdentifier id) {
		return new ConnectionProfile(id);
	}

	/**
	 * Writes the drivers and profiles to the file, for the import wizard to read. False (the
	 * error logged) when the file cannot be written.
	 */
	public boolean saveExportedDrivers(File file, List content) {
		// Items become root elements in list order, and the file is written only after all of them
		// are added.
		try {
			NewXMLBeanWriter wtr = new NewXMLBeanWriter();
			for (Iterator i = content.iterator(); i.hasNext();) {
				wtr.addToRoot(i.next());
			}
			wtr.save(file.getAbsolutePath());
			return true;
		} catch (Exception ex) {
			SQLExplorerPlugin.error("Error occurred exporting drivers and profiles", ex);
			return false;
		}
	}

	public ISQLDriver createDriver(IIdentifier id) {
		return new SQLDriver(id);
	}

	private void initialize() {
		// The mkdir result is ignored; an existing folder is fine, and only the last folder level
		// is created.
		new File(USER_SETTINGS_FOLDER).mkdir();
		loadDrivers();
		loadProfiles();
	}

	static Class connectionProfileClass;
	static Class sqlDriverClass;
	static Class sqlAliasClass;

	private void loadDrivers() {
		try {
			_cache.load(USER_DRIVER_FILE_NAME);
			// A readable but empty drivers file is treated like a missing one and replaced by the
			// defaults; otherwise legacy single-jar entries are migrated.
			if (!drivers().hasNext()) {
				loadDefaultDrivers();
			} else {
				fixupDrivers();
			}
		} catch (FileNotFoundException e) {
			loadDefaultDrivers();
		} catch (Exception e) {
			SQLExplorerPlugin.error("Error loading drivers file", e);
			loadDefaultDrivers();
		}

		// Registration runs on every path, including after defaults are loaded.
		registerDrivers();
	}

	// make sure all drivers have a path available among new and old methods
	private void fixupDrivers() {
		String[] fileNames, fileNameArray;
		Iterator it = drivers();
		while (it.hasNext()) {
			ISQLDriver driver = (ISQLDriver) it.next();
			fileNames = driver.getJarFileNames();
			// For example, a driver with no jar list and jar file "x.jar" ends with the list
			// ["x.jar"] and a null single name, while a driver with neither is left unchanged. If
			// clearing the single name fails validation, that is ignored because the list is
			// already set.
			if (fileNames == null || fileNames.length == 0) {
				fileNameArray = Util.isNullOrEmpty(driver.getJarFileName()) ? null
						: new String[] { driver.getJarFileName() };
				if (fileNameArray != null && fileNameArray.length > 0) {
					driver.setJarFileNames(fileNameArray);
					try {
						driver.setJarFileName(null);
					} catch (ValidationException e) {
					}
				}
			}
		}
	}

	/**
	 * Any failure opening or parsing the bundled file is only logged, leaving the cache without
	 * the defaults. The reader uses the platform default charset and is closed even when load
	 * throws.
	 */
	private void loadDefaultDrivers() {
		URL url = URLUtil.getResourceURL(
				"default_drivers.xml");

		try {
			InputStreamReader isr = new InputStreamReader(url.openStream());
			try {
				_cache.load(isr);
			} finally {
				isr.close();
			}
		} catch (Exception ex) {
			SQLExplorerPlugin.error("Error loading default driver file", ex);
		}
	}

	public void restoreDefaultDrivers() {
		SQLDriverManager manager = _driverMgr;
		IIdentifier id;
		Iterator iter;
		ArrayList identifiers = new ArrayList();
		// Identifiers are gathered first and removed in a second pass, so the cache is not
		// modified while its iterator is in use.
		Iterator it = drivers();
		while (it.hasNext()) {
			ISQLDriver sqlDriver = (ISQLDriver) it.next();
			identifiers.add(sqlDriver.getIdentifier());
			_driverMgr.unregisterSQLDriver(sqlDriver);
		}
		iter = identifiers.iterator();
		while (iter.hasNext()) {
			id = (IIdentifier) iter.next();
			_cache.remove(SQL_DRIVER_IMPL, id);
		}
		loadDefaultDrivers();
		registerDrivers();
	}

	private void registerDrivers() {
		SQLDriverManager driverMgr = _driverMgr;
		Iterator it = drivers();
		while (it.hasNext()) {
			ISQLDriver sqlDriver = (ISQLDriver) it.next();

			// Throwable is swallowed so that one driver whose jars or class cannot load does not
			// stop the rest from being registered.
			try {
				driverMgr.registerSQLDriver(sqlDriver);
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Load the user defined profiles and create a profile for each of the
	 * aliases.
	 * 
	 */
	private void loadProfiles() {
		// Aliases are converted before the profiles file is read, so the profiles made from them
		// are already in the cache when it loads.
		loadAliasesAndConvertToProfiles();

		try {
			_cache.load(USER_PROFILES_FILE_NAME);
			// Passwords are decrypted only when the loaded file is flagged encrypted; each
			// non-empty one goes through a DES encrypter with the default key and is replaced by
			// its plain text. The first failure ends the loop, so later profiles keep their stored
			// encrypted text.
			if (_cache.isEncrypted()) {
				StringEncrypter se;
				ConnectionProfile cProfile;
				for (Iterator i = _cache.getAllForClass(CONNECTION_PROFILE_IMPL); i.hasNext();) {
					Object profile = i.next();
					if (profile instanceof ConnectionProfile) {
						cProfile = (ConnectionProfile) profile;
						cProfile.getSchemaWrappers();
						String encPass = cProfile.getPassword();
						if (!Util.isNullOrEmpty(encPass)) {
							se = new StringEncrypter(
									StringEncrypter.DES_ENCRYPTION_SCHEME);
							cProfile.setPassword(se.decrypt(encPass));
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// ignore
		} catch (XMLException ex) {
			SQLExplorerPlugin.error("Error loading profiles file - read failure", ex);
		} catch (DuplicateObjectException ex) {
			SQLExplorerPlugin.error("Error loading profiles file - duplicate objects exist", ex);
		} catch (ValidationException e) {
			SQLExplorerPlugin.error(Messages.DataCache_error_reading_password,
					e);
		} catch (StringEncrypter.EncryptionException e) {
			SQLExplorerPlugin.error(Messages.DataCache_error_reading_password,
					e);
		}
	}

	private void loadAliasesAndConvertToProfiles() {
		try {
			// Each SQLAlias becomes a ConnectionProfile with the same identifier. The alias file
			// is deleted only after every alias converts without error, so after a failure it
			// remains for the next load.
			_cache.load(USER_ALIAS_FILE_NAME);
			SQLAlias alias;
			ConnectionProfile profile;
			// The SQLAlias class is loaded by name once and kept in sqlAliasClass; if it is
			// missing, the ClassNotFoundException becomes NoClassDefFoundError.
			for (Iterator i = _cache.getAllForClass(sqlAliasClass != null ? sqlAliasClass
					: (sqlAliasClass = Class.forName("net.sourceforge.dorlaria.fw.sql.SQLAlias"))); i.hasNext();) {
				alias = (SQLAlias) i.next();
				profile = new ConnectionProfile();
				profile.assignFrom(alias);
				profile.setIdentifier(alias.getIdentifier());
				_cache.add(profile);
			}
			new File(USER_ALIAS_FILE_NAME).delete();
		} catch (FileNotFoundException e) {
			// no aliases to convert
		} catch (XMLException ex) {
			SQLExplorerPlugin.error("Error loading aliases file - read failure", ex);
		} catch (DuplicateObjectException ex) {
			SQLExplorerPlugin.error("Error loading aliases file - duplicate objects exist", ex);
		} catch (ValidationException e) {
			SQLExplorerPlugin.error("Error loading aliases file - unable to conver alias to profile", e);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

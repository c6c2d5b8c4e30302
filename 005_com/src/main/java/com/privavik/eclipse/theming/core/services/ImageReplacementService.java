/*
 * Singleton that decides, for each requested image key, whether a replacement icon descriptor is
 * returned, and keeps the definitions behind that choice. The constructor fills the replacements
 * map from the bundled JSON and then the storage-directory JSON. Only when the designer bundle is
 * installed does it also load previously detected images and create the loaded-image map; after
 * that it reads the saved last-custom definitions. Image lookups, user edits, server merges and
 * removals all go through the shared replacements map, and each change is broadcast to the
 * registered listeners.
 */
package com.privavik.eclipse.theming.core.services;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.core.internal.images.ReplacementIconImageDescriptor;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.InvalidIconDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("restriction")
public class ImageReplacementService {
	/**
	 * Stored in JSON as lower-case names, e.g. "live", "customized", "pending_review".
	 */
	public enum DefinitionStatus {
		LIVE, CUSTOMIZED, PENDING_REVIEW
	}

	/**
	 * True only when the designer bundle is installed; it gates both creating and using
	 * detectedImages and loadedImages, which otherwise stay null.
	 */
	public final static boolean TRACK_MISSING = Platform
			.getBundle("com.privavik.eclipse.theming.icon.designer") != null;

	private final static ImageReplacementService instance = new ImageReplacementService();

	public static ImageReplacementService getInstance() {
		return instance;
	}

	/**
	 * Setting the system property replacement.images to "disabled" in any letter case makes
	 * getReplacementFor return null for every candidate.
	 */
	private final static boolean SKIP_REPLACEMENTS = "disabled"
			.equalsIgnoreCase(System.getProperty("replacement.images"));

	/**
	 * Effective definitions by key, filled at construction and changed by user edits, server
	 * merges, restores and removals.
	 */
	private Map<ImageReplacementKey, IconDefinition> replacements;
	/**
	 * TreeMap, so getDetectedImages yields candidates in key order.
	 */
	private Map<ImageReplacementKey, ImageReplacementCandidate> detectedImages;

	/**
	 * Weak keys let SWT images be collected without this map holding them alive.
	 */
	private WeakHashMap<Image, ImageReplacementCandidate> loadedImages;

	private List<IMissingImageListener> listeners = Collections.synchronizedList(new ArrayList<IMissingImageListener>(2));

	/**
	 * Static Display field read reflectively; stays null when the field is absent, and then this
	 * gate is skipped.
	 */
	private Field useReplacementIconsField = null;

	/**
	 * Map containing the last custom icon definition for each icon
	 * replacement candidate
	 */
	private Map<ImageReplacementKey, IconDefinition> theLastCustomDefMap;

	/**
	 * Order matters: replacements must exist before tracking or lookups, and the last-custom map
	 * is read last.
	 */
	private ImageReplacementService() {
		try {
			useReplacementIconsField = Display.class
					.getField("useReplacementIcons");
		} catch (Exception e) {
			// ignore exceptions, disable replacement images
		}
		loadReplacements();
		if (TRACK_MISSING) {
			loadUnknownImages();
			loadedImages = new WeakHashMap<Image, ImageReplacementCandidate>();
		}
		// load last custom definitions of each icon replacement candidate
		loadLastCustomDefinitions();
	}

	/**
	 * Restores the candidates recorded earlier from unknown-images.json; a missing file leaves the
	 * map empty, null array entries are skipped, and any failure is logged, keeping whatever was
	 * read up to that point.
	 */
	@SuppressWarnings("unchecked")
	private void loadUnknownImages() {
		detectedImages = new TreeMap<ImageReplacementKey, ImageReplacementCandidate>();
		try {
			File file = new File(ThemingCorePlugin.getWebclipseStorage(),
					"unknown-images.json");
			if (!file.exists())
				return;
			FileReader fileReader = new FileReader(file);
			try {
				JSONParser parser = new JSONParser();
				JSONArray array = (JSONArray) parser.parse(fileReader);
				for (int i = 0; i < array.size(); i++) {
					JSONObject definition = (JSONObject) array.get(i);
					if (definition == null)
						continue;
					ImageReplacementKey key = new ImageReplacementKey(definition);
					ImageReplacementCandidate candidate = new ImageReplacementCandidate(
							definition);
					detectedImages.put(key, candidate);
				}
			} finally {
				fileReader.close();
			}
		} catch (Exception e) {
			ThemingCorePlugin.getDefault().log(e);
		}
	}

	/**
	 * Builds replacements in two passes over an intermediate JSON map, so the external file can
	 * override bundled entries before any IconDefinition is built.
	 */
	@SuppressWarnings("unchecked")
	private void loadReplacements() {
		Map<ImageReplacementKey, JSONObject> jsonDefMap = new HashMap<ImageReplacementKey, JSONObject>();

		// first load the definitions bundled with the plugin
		try {
			Reader reader = new InputStreamReader(ThemingCorePlugin
					.getDefault().getBundle()
					.getEntry("replacement-images.json").openStream());
			try {
				JSONParser parser = new JSONParser();
				JSONArray array = (JSONArray) parser
						.parse(new BufferedReader(reader));
				for (int i = 0; i < array.size(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					// Bundled entries without a status default to "live".
					if (!obj.containsKey("status")) {
						obj.put("status", DefinitionStatus.LIVE.toString()
								.toLowerCase());
					}
					ImageReplacementKey key = new ImageReplacementKey(obj);
					jsonDefMap.put(key, obj);
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			ThemingCorePlugin.getDefault().log(e);
		}

		// now load external definitions; they override bundled ones only
		// when their "changed" time is newer
		try {
			// Merge rule per key: when both sides carry "changed", the external one wins only if
			// strictly newer (bundled 100, external 120 takes the external; external 100 keeps the
			// bundled); when only the external has it, the external wins; when the external has
			// none, the bundled stays. Keys new to the bundle are always added.
			File file = new File(ThemingCorePlugin.getWebclipseStorage(),
					"replacement-images.json");
			if (file.exists()) {
				FileReader fileReader = new FileReader(file);
				try {
					JSONParser parser = new JSONParser();
					JSONArray array = (JSONArray) parser
							.parse(new BufferedReader(fileReader));
					for (int i = 0; i < array.size(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						ImageReplacementKey key = new ImageReplacementKey(obj);
						Long originalTime = null;
						JSONObject originalJsonDef = jsonDefMap.get(key);
						if (originalJsonDef != null) {
							originalTime = (Long) originalJsonDef
									.get("changed");
							Long incomingTime = (Long) obj.get("changed");
							if (originalTime != null && incomingTime != null) {
								if (incomingTime > originalTime) {
									jsonDefMap.put(key, obj);
								}
							} else if (incomingTime != null) {
								jsonDefMap.put(key, obj);
							}
						} else {
							jsonDefMap.put(key, obj);
						}
					}
				} finally {
					fileReader.close();
				}
			}
		} catch (Exception e) {
			ThemingCorePlugin.getDefault().log(e);
		}
		// Entries whose JSON IconDefinition.fromJSON rejects are dropped after printing the stack
		// trace, so one bad entry does not stop the rest.
		replacements = new HashMap<ImageReplacementKey, IconDefinition>();
		for (Map.Entry<ImageReplacementKey, JSONObject> entry : jsonDefMap
				.entrySet()) {
			try {
				IconDefinition def = IconDefinition.fromJSON(entry.getValue());
				replacements.put(entry.getKey(), def);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized IconDefinition getCurrentDefinitionFor(
			ImageReplacementCandidate candidate) {
		ImageReplacementKey key = candidate.getKey();
		return replacements.get(key);
	}

	/**
	 * Returns null unless all three gates pass: the system property, the reflective Display flag,
	 * and the per-launch configuration setting.
	 */
	public synchronized ImageDescriptor getReplacementFor(
			ImageReplacementCandidate candidate) {
		if (SKIP_REPLACEMENTS)
			return null;
		try {
			// The field is static, hence the null target; a failed read is ignored and counts as
			// enabled.
			if (useReplacementIconsField != null) {
				if (!useReplacementIconsField.getBoolean(null))
					return null;
			}
		} catch (Exception e) {
		}
		if (!ThemingConfigurationService.getInstance()
				.useReplacementIconsThisLaunch())
			return null;
		ImageReplacementKey key = candidate.getKey();
		// Listeners hear about a key the first time it is seen, or when an entry loaded from disk
		// is still unpopulated and gets filled from the live candidate.
		if (TRACK_MISSING) {
			ImageReplacementCandidate prevCandidate = detectedImages.get(key);
			if (prevCandidate == null) {
				detectedImages.put(key, candidate);
				for (IMissingImageListener listener : listeners) {
					listener.imageDetected(candidate);
				}
			} else if (!prevCandidate.isPopulated()) {
				prevCandidate.populate(candidate);
				for (IMissingImageListener listener : listeners) {
					listener.imageDetected(candidate);
				}
			}
		}
		// A definition that exists but reports itself unavailable is treated like no definition.
		IconDefinition def = replacements.get(key);
		if (def != null && def.isAvailable()) {
			return new ReplacementIconImageDescriptor(key, def);
		}
		return null;
	}

	/**
	 * Not synchronized itself, but takes the lock through getReplacementFor. Without tracking, the
	 * given image is returned unchanged.
	 */
	public Image markLoadedFor(ImageReplacementKey key, Image image,
			boolean replaceIfAvailable) {
		if (TRACK_MISSING) {
			ImageReplacementCandidate prevCandidate = detectedImages.get(key);
			if (prevCandidate != null) {
				// Listeners are told only when incrementLoadCount returns true.
				if (prevCandidate.incrementLoadCount()) {
					for (IMissingImageListener listener : listeners) {
						listener.accessCountChanged(prevCandidate);
					}
				}
				if (replaceIfAvailable) {
					// When a replacement is produced, a new image is returned and neither it nor
					// the given image is recorded in loadedImages.
					if (!prevCandidate.isLoadingOriginal()) {
						ImageDescriptor replacement = getReplacementFor(prevCandidate);
						if (replacement != null) {
							return replacement.createImage();
						}
					}
				}
				loadedImages.put(image, prevCandidate);
			}
		}
		return image;
	}

	/**
	 * Scans for the exact instance first, then falls back to the map's equals-based lookup.
	 */
	public ImageReplacementCandidate getReplacementCandidateFor(Image image) {
		for (Map.Entry<Image, ImageReplacementCandidate> entry : loadedImages
				.entrySet()) {
			if (entry.getKey() == image)
				return entry.getValue();
		}
		return loadedImages.get(image);
	}

	/**
	 * Returns the TreeMap's live value view, or null when tracking is off.
	 */
	public synchronized Collection<ImageReplacementCandidate> getDetectedImages() {
		if (detectedImages == null)
			return null;
		return detectedImages.values();
	}

	/**
	 * Read-only view, so it reflects later changes to replacements.
	 */
	public Map<ImageReplacementKey, IconDefinition> getReplacements() {
		return Collections.unmodifiableMap(replacements);
	}

	/**
	 * The candidate itself is used as the map key, which compiles because it is an
	 * ImageReplacementKey.
	 */
	public synchronized void setReplacementFor(ImageReplacementCandidate imageToReplace,
			IconDefinition definition) {
		// Saves the prior definition as the restore point only if it was not already customized
		// and no restore point exists yet, so repeated edits keep the first one.
		IconDefinition oldDef = replacements.get(imageToReplace);
		if (oldDef != null) {
			if (!DefinitionStatus.CUSTOMIZED
					.name()
					.toLowerCase()
					.equals(oldDef.getJSONDefinition().get("status"))) {
				if (!theLastCustomDefMap.containsKey(imageToReplace)) {
					theLastCustomDefMap.put(imageToReplace, oldDef);
				}
			}
		}

		// "changed" is stored in whole seconds since the epoch, matching the values compared
		// during loading and server merges.
		definition.getJSONDefinition().put("changed",
				System.currentTimeMillis() / 1000);
		definition.getJSONDefinition().put("status",
				DefinitionStatus.CUSTOMIZED.name().toLowerCase());
		definition.getJSONDefinition().put("bundle",
				imageToReplace.getBundle());
		definition.getJSONDefinition().put("path",
				imageToReplace.getPath());

		replacements.put(imageToReplace, definition);
		for (IMissingImageListener l : listeners)
			l.imageReplacementUpdated(imageToReplace, definition);
	}

	/**
	 * Unlike file loading, a server definition replaces an existing one only if both have
	 * "changed" and the incoming value is strictly larger; a missing time on either side keeps the
	 * local definition. Saving and notification happen once, after the whole array, and only if
	 * something changed.
	 */
	public synchronized void addApprovedDefinitionsFromServer(JSONArray response)
			throws MalformedURLException, InvalidIconDefinition {
		boolean replacementsNeedSaving = false;
		for (Object anObj : response) {
			JSONObject anIncomingJsonDef = (JSONObject) anObj;
			ImageReplacementKey anIncomingKey = new ImageReplacementKey(
					anIncomingJsonDef);
			// Parsed before the merge decision, so an invalid entry throws out of the method;
			// entries merged before it stay in the map unsaved.
			IconDefinition anIncomingIconDef = IconDefinition
					.fromJSON(anIncomingJsonDef);
			boolean anUpdateMapFlag = false;
			ImageReplacementKey anOriginalKey = getOriginalKeyFor(anIncomingKey);

			if (anOriginalKey == null) { // brand-new replacement, added to Map
											// by default
				anUpdateMapFlag = true;
			} else { // replace definition in the Map only if the "changed" time
						// of the incoming definition is later than the original
						// one
				JSONObject anOriginalJsonDef = replacements.get(anOriginalKey)
						.getJSONDefinition();
				Long anOriginalTime = (Long) anOriginalJsonDef.get("changed");
				Long anIncomingTime = (Long) anIncomingJsonDef.get("changed");
				anUpdateMapFlag = anOriginalTime != null
						&& anIncomingTime != null
						&& (anIncomingTime > anOriginalTime);
			}

			if (anUpdateMapFlag) {
				replacementsNeedSaving = true;
				replacements.put(anIncomingKey, anIncomingIconDef);
			}
		}

		if (replacementsNeedSaving) {
			ThemingCorePlugin.getDefault().saveReplacementImages();
			for (IMissingImageListener l : listeners)
				l.definitonFromServerReceived();
		}
	}

	public void updateDefinitionsSyncedWithServer(JSONArray response) {
		for (Object anObj : response) {
			JSONObject aJsonObj = (JSONObject) anObj;
			// Map.replace sets the status only on objects that already have a "status" key; it
			// changes the given JSON objects, not the replacements map directly.
			aJsonObj.replace("status",
					DefinitionStatus.PENDING_REVIEW.name().toLowerCase());
		}

		for (IMissingImageListener l : listeners)
			l.definitionsSyncedWithServer();
	}

	/**
	 * Status comparison ignores case and stops at the first customized entry; a null replacements
	 * map gives false.
	 */
	public boolean hasCustomizedDefinitions() {
		boolean aCustDefFlag = false;
		if (replacements != null) {
			for (Map.Entry<ImageReplacementKey, IconDefinition> nextEntry : replacements
					.entrySet()) {
				IconDefinition currentIconDef = nextEntry.getValue();
				JSONObject aJsonObject = currentIconDef.getJSONDefinition();
				String aStatus = (String) aJsonObject.get("status");
				if (DefinitionStatus.CUSTOMIZED.name()
						.equalsIgnoreCase(aStatus)) {
					aCustDefFlag = true;
					break;
				}
			}
		}
		return aCustDefFlag;
	}

	public void addMissingImageListener(IMissingImageListener listener) {
		listeners.add(listener);
	}

	public void removeMissingImageListener(IMissingImageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns null for keys never detected or loaded from disk.
	 */
	public ImageReplacementCandidate getCandidateFor(
			ImageReplacementKey candidateKey) {
		return detectedImages.get(candidateKey);
	}

	/**
	 * Listeners receive null as the new definition to signal removal.
	 */
	public synchronized void removeDefinitionFor(ImageReplacementCandidate candidate) {
		replacements.remove(candidate);
		for (IMissingImageListener l : listeners)
			l.imageReplacementUpdated(candidate, null);
	}

	/**
	 * Linear scan returning the stored key instance equal to the incoming one, or null.
	 */
	private ImageReplacementKey getOriginalKeyFor(
			ImageReplacementKey anIncomingKey) {
		ImageReplacementKey anOriginalKey = null;
		for (ImageReplacementKey anExistingKey : replacements.keySet()) {
			if (anExistingKey.equals(anIncomingKey)) {
				anOriginalKey = anExistingKey;
				break;
			}
		}

		return anOriginalKey;
	}

	/**
	 * Reads the last custom definitions from last-custom-definitions.json
	 * and stores them in the last-custom-map.
	 */
	@SuppressWarnings("unchecked")
	private void loadLastCustomDefinitions() {
		// Same two-stage pattern as loadReplacements: raw JSON by key first, then IconDefinitions.
		// Parse errors are logged inside, I/O errors outside, and either way an empty or partial
		// map results.
		Map<ImageReplacementKey, JSONObject> jsonDefMap = new HashMap<ImageReplacementKey, JSONObject>();

		// load last custom definitions
		try {
			File file = new File(ThemingCorePlugin.getWebclipseStorage(),
					"last-custom-definitions.json");
			if (file.exists()) {
				FileReader fileReader = new FileReader(file);
				try {
					JSONParser parser = new JSONParser();
					JSONArray array = (JSONArray) parser
							.parse(new BufferedReader(fileReader));
					for (int i = 0; i < array.size(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						ImageReplacementKey key = new ImageReplacementKey(obj);

						jsonDefMap.put(key, obj);
					}
				} catch (ParseException e) {
					ThemingCorePlugin.getDefault().log(e);
				} finally {
					fileReader.close();
				}
			}
		} catch (IOException e) {
			ThemingCorePlugin.getDefault().log(e);
		}

		// create the map of last custom definitions of each image replacement
		// candidate
		theLastCustomDefMap = new HashMap<ImageReplacementKey, IconDefinition>();
		for (Map.Entry<ImageReplacementKey, JSONObject> entry : jsonDefMap
				.entrySet()) {
			try {
				// Invalid entries are skipped after printing the stack trace.
				IconDefinition def = IconDefinition.fromJSON(entry.getValue());
				theLastCustomDefMap.put(entry.getKey(), def);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the last user-customized definition of the specified image
	 * replacement candidate.
	 * 
	 * @param aRepCandidate
	 *            the {@link ImageReplacementCandidate} for which the last
	 *            custom definition is requested
	 * 
	 * @return last custom definition of the specified candidate or null if
	 *         there is none
	 */
	public synchronized IconDefinition getLastCustomDefinitionFor(
			ImageReplacementCandidate aRepCandidate) {
		ImageReplacementKey key = aRepCandidate.getKey();
		// Keyed by the candidate's key, while setReplacementFor stores by the candidate itself;
		// both are ImageReplacementKeys.
		return theLastCustomDefMap.get(key);
	}

	/**
	 * Replaces the current definition of the given image replacement candidate
	 * with the given icon definition.
	 */
	public synchronized void restorePreviousDefinitionFor(
			ImageReplacementCandidate aRepCandidate,
			IconDefinition aPreviousIconDef) {
		// Stores the given definition as is, without stamping "changed" or "status" the way
		// setReplacementFor does.
		replacements.put(aRepCandidate, aPreviousIconDef);

		for (IMissingImageListener l : listeners)
			l.imageReplacementUpdated(aRepCandidate, aPreviousIconDef);
	}

	/**
	 * Returns a map of the last user-customized definitions of image
	 * replacement candidates.
	 */
	public Map<ImageReplacementKey, IconDefinition> getPreviousDefinitions() {
		// Read-only view of theLastCustomDefMap that reflects entries added later by
		// setReplacementFor.
		return Collections.unmodifiableMap(theLastCustomDefMap);
	}

}

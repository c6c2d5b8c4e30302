package com.privavik.eclipse.theming.core;

import com.privavik.eclipse.theming.core.services.ImageReplacementCandidate;
import com.privavik.eclipse.theming.core.services.ImageReplacementKey;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.XY;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ThemingCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.theming.core"; //$NON-NLS-1$

	public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

	private static ThemingCorePlugin plugin;

	private BundleContext context;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The files are written before plugin is cleared, because saveJsonToFile logs failures
		// through getDefault().
		if (ImageReplacementService.TRACK_MISSING) {
			saveDetectedImages();
			saveReplacementImages();
			savePreviousDefinitions();
		}
		plugin = null;
		super.stop(context);
	}

	@SuppressWarnings("unchecked")
	private void saveDetectedImages() {
		// dump the collected unmapped images
		Collection<ImageReplacementCandidate> unknownImages = ImageReplacementService.getInstance()
				.getDetectedImages();
		if (unknownImages != null) {
			JSONArray array = new JSONArray();
			// The TreeSet gives the file a stable order. The candidates must be mutually
			// comparable, and any that compare equal are merged into one entry.
			Set<ImageReplacementCandidate> sorted = new TreeSet<ImageReplacementCandidate>(unknownImages);
			for (ImageReplacementCandidate next : sorted)
				try {
					JSONObject obj = new JSONObject();
					obj.put("bundle", next.getBundle()); //$NON-NLS-1$
					obj.put("path", next.getPath()); //$NON-NLS-1$
					URI uri = next.getURI();
					if (uri != null) {
						obj.put("url", uri.toString()); //$NON-NLS-1$
					}
					Class<?> clazz = next.getClazz();
					if (clazz != null) {
						obj.put("class", clazz.getName()); //$NON-NLS-1$
					}
					String filename = next.getFilename();
					if (filename != null) {
						obj.put("filename", filename); //$NON-NLS-1$
					}
					obj.put("access-count", new Integer(next.getAccessCount())); //$NON-NLS-1$
					array.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			saveJsonToFile(array, new File(getWebclipseStorage(), "unknown-images.json")); //$NON-NLS-1$
		}
	}

	@SuppressWarnings("unchecked")
	public void saveReplacementImages() {
		Map<ImageReplacementKey, IconDefinition> replacements = ImageReplacementService.getInstance()
				.getReplacements();
		if (replacements != null) {
			// Sizes are only added when the JVM is started with -Dfix.sizes=true.
			boolean fixSizes = "true".equals(System.getProperty("fix.sizes")); //$NON-NLS-1$ //$NON-NLS-2$
			List<JSONObject> array = new ArrayList<JSONObject>(replacements.size());
			Map<ImageReplacementKey, IconDefinition> sorted = new TreeMap<ImageReplacementKey, IconDefinition>(
					replacements);
			for (Map.Entry<ImageReplacementKey, IconDefinition> nextEntry : sorted.entrySet()) {
				JSONObject obj = new JSONObject(nextEntry.getValue().getJSONDefinition());
				obj.put("bundle", nextEntry.getKey().getBundle()); //$NON-NLS-1$
				obj.put("path", nextEntry.getKey().getPath()); //$NON-NLS-1$

				// if the changed date is not defined, make it current...
				if (!obj.containsKey("changed")) { //$NON-NLS-1$
					// This value is in whole seconds since the epoch; for example, 1500 ms becomes
					// 1.
					obj.put("changed", System.currentTimeMillis() / 1000); //$NON-NLS-1$
				}

				if (fixSizes) {
					ImageReplacementCandidate candidate = ImageReplacementService.getInstance()
							.getCandidateFor(nextEntry.getKey());
					if (candidate != null) {
						XY size = candidate.getOriginalImageSize();
						if (size != null) {
							obj.put("size", size.toString()); //$NON-NLS-1$
						}
					}
				}

				array.add(obj);
			}
			saveJsonToFile(array, new File(getWebclipseStorage(), "replacement-images.json")); //$NON-NLS-1$
		}
	}

	@SuppressWarnings("unchecked")
	private void savePreviousDefinitions() {
		Map<ImageReplacementKey, IconDefinition> aPreviousDefMap = ImageReplacementService.getInstance()
				.getPreviousDefinitions();
		if (aPreviousDefMap != null) {
			List<JSONObject> array = new ArrayList<JSONObject>(aPreviousDefMap.size());
			Map<ImageReplacementKey, IconDefinition> sorted = new TreeMap<ImageReplacementKey, IconDefinition>(
					aPreviousDefMap);
			for (Map.Entry<ImageReplacementKey, IconDefinition> nextEntry : sorted.entrySet()) {
				JSONObject obj = new JSONObject(nextEntry.getValue().getJSONDefinition());
				obj.put("bundle", nextEntry.getKey().getBundle()); //$NON-NLS-1$
				obj.put("path", nextEntry.getKey().getPath()); //$NON-NLS-1$
				array.add(obj);
			}

			// Unlike the other dumps, an empty map writes no file, so an earlier file is left in
			// place.
			if (array.size() > 0)
				saveJsonToFile(array, new File(getWebclipseStorage(), "last-custom-definitions.json")); //$NON-NLS-1$
		}
	}

	@SuppressWarnings("unchecked")
	private void saveJsonToFile(List<JSONObject> arr, File file) {
		// Each entry is written by hand to get one object per line, with keys sorted. Two entries
		// come out as "[\n{...},\n{...}]", and an empty list gives "[]". I/O errors are logged and
		// never rethrown.
		try (Writer out = new BufferedWriter(new FileWriter(file), 1024 * 1024)) {
			boolean firstRow = true;
			for (JSONObject nextObj : arr) {
				if (firstRow) {
					out.write('[');
					firstRow = false;
				} else {
					out.write(',');
				}
				char newLine = '\n';
				out.write(newLine);
				// write the fields sorted by key, using a treemap
				boolean firstField = true;
				// The keys are sorted by their natural order, so they must be mutually comparable,
				// such as the strings put in above.
				Iterator iter = new TreeMap(nextObj).entrySet().iterator();
				out.write('{');
				while (iter.hasNext()) {
					if (firstField) {
						firstField = false;
					} else {
						out.write(',');
					}
					Map.Entry entry = (Map.Entry) iter.next();
					out.write('\"');
					out.write(JSONObject.escape(String.valueOf(entry.getKey())));
					out.write('\"');
					out.write(':');
					JSONValue.writeJSONString(entry.getValue(), out);
				}
				out.write('}');
			}
			if (firstRow) {
				out.write('[');
			}
			out.write(']');
		} catch (IOException e) {
			ThemingCorePlugin.getDefault().log(e);
		}
	}

	/**
	 * Returns the shared instance
	 */
	public static ThemingCorePlugin getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}

	public static File getWebclipseStorage() {
		// The folder is created on first use under the user's home directory; whether mkdirs
		// succeeded is not checked.
		File f = new File(System.getProperty("user.home"), ".webclipse"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!f.exists()) {
			f.mkdirs();
		}
		return (f);
	}

	/**
	 * Logs a message at the default logging severity
	 * 
	 * @param msg the message
	 */
	public void log(String msg) {
		log(msg, null, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * Logs a formatted message (using {@link java.text.MessageFormat}) at the
	 * default logged severity
	 * 
	 * @param message the message to format
	 * @param params  the message arguments
	 */
	public void log(String message, String... params) {
		// MessageFormat reads {0}, {1} and so on as placeholders and treats single quotes as
		// quoting, so a literal apostrophe must be written as ''.
		log(MessageFormat.format(message, params), null, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * Logs a message
	 * 
	 * @see {@link Status}
	 * @param msg                the message
	 * @param theIStatusSeverity one of the {@link Status} severities
	 */
	public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}

	/**
	 * Logs a {@link CoreException} to the Eclipse log
	 * 
	 * @param ex the exception
	 */
	public void log(CoreException ex) {
		// MultiStatus takes the highest severity of its children, so the logged severity follows
		// the exception's own status.
		getLog().log(
				new MultiStatus(getBundle().getSymbolicName(), Status.OK, new IStatus[] { ex.getStatus() }, //
						ex.getMessage(), ex));
	}

	/**
	 * Logs a {@link Throwable} and its message to the Eclipse log with the
	 * DEFAULT_LOG_SEVERITY
	 * 
	 * @param ex
	 *            the exception
	 */
	public void log(Throwable ex) {
		// A throwable without a message is logged with the text "<null>".
		log(ex.getMessage(), ex);
	}

	/**
	 * Logs a {@link Throwable} and <code>msg</code> to the Eclipse log with the
	 * DEFAULT_LOG_SEVERITY
	 * 
	 * @param msg    the message. If you have an exception message, put it here, not
	 *               into the exception
	 * @param ex     the exception
	 */
	public void log(String msg, Throwable ex) {
		log(msg, ex, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * Logs a {@link Throwable} and a formatted <code>message</code> to the Eclipse log with the
	 * DEFAULT_LOG_SEVERITY
	 * 
	 * @param message the message to format
	 * @param t       the exception
	 * @param params  the message arguments
	 */
	public void log(String message, Throwable t, String... params) {
		log(MessageFormat.format(message, params), t, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * Logs a {@link Throwable} and <code>msg</code> to the Eclipse log with the
	 * specified severity
	 *
	 * @param msg                the message. If you have an exception message, put it here, not
	 *                           into the exception
	 * @param ex                 the exception
	 * @param theIStatusSeverity one of the {@link Status} severities
	 */
	public void log(String msg, Throwable ex, int theIStatusSeverity) {

		int pluginStatus = IStatus.OK;
		int severity = theIStatusSeverity;
		// Only the range is checked; for example, -1 or 16 is logged as ERROR.
		if (severity < IStatus.OK || severity > IStatus.CANCEL) {
			severity = DEFAULT_LOG_SEVERITY;
		}
		getLog().log(new Status(severity, getBundle().getSymbolicName(), //
				pluginStatus, msg != null ? msg : "<null>", ex));//$NON-NLS-1$
	}

	/**
	 * Logs a status to the Eclipse log
	 * 
	 * @param theStatus the status to log
	 */
	public void log(IStatus theStatus) {
		getLog().log(theStatus);
	}

	private IEclipsePreferences preferences;

	public IEclipsePreferences getPreferences() {
		if (preferences == null) {
			// The node is looked up once and then cached for the life of this plugin instance.
			preferences = InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
		}
		return preferences;
	}
}

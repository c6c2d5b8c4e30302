package com.privavik.eclipse.startup.model;

import com.privavik.eclipse.startup.dialogs.tabs.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Keeps what is known about each workspace (project count, last use, recently saved files) in one
 * JSON file of the configuration area, so that the startup dialog can show it before any
 * workspace is open. It also answers the questions the dialogs ask about a workspace folder.
 */
@SuppressWarnings("restriction")
public class WorkspaceDataProvider {

	private static final String DATA_FILE = "com.privavik.eclipse.startup/workspaces.json";
	private static final String PROP_WORKSPACES = "workspaces";
	private static final String METADATA = ".metadata";

	private static WorkspaceDataProvider instance;

	private final File file;
	private Map<String, WorkspaceData> data;
	private String tempWorkspace;

	WorkspaceDataProvider(File file) {
		this.file = file;
	}

	public static synchronized WorkspaceDataProvider getInstance() {
		if (instance == null) {
			Location config = Platform.getConfigurationLocation();
			File dir = config != null && config.getURL() != null ? FileUtils.toFile(config.getURL())
					: new File(System.getProperty("user.home"), ".eclipse");
			instance = new WorkspaceDataProvider(new File(dir, DATA_FILE));
		}
		return instance;
	}

	/**
	 * Drops the cached records; the next read loads the file again.
	 */
	public synchronized void invalidate() {
		data = null;
	}

	public String getTempWorkspace() {
		return tempWorkspace;
	}

	public void setTempWorkspace(String tempWorkspace) {
		this.tempWorkspace = tempWorkspace;
	}

	public synchronized WorkspaceData getData(String location) {
		return load().get(key(location));
	}

	public synchronized void putData(WorkspaceData workspaceData) {
		load().put(key(workspaceData.getPath()), workspaceData);
		save();
	}

	public synchronized void forgetWorkspace(String path) {
		if (load().remove(key(path)) != null) {
			save();
		}
	}

	/**
	 * The files saved in the given workspaces, the most recently saved first.
	 */
	public synchronized List<FileEntry> getSortedSavedFiles(String[] recentWorkspaces) {
		List<FileEntry> files = new ArrayList<>();
		if (recentWorkspaces != null) {
			for (String workspace : recentWorkspaces) {
				WorkspaceData next = workspace == null ? null : getData(workspace);
				if (next != null) {
					files.addAll(next.getRecentFiles());
				}
			}
		}
		files.sort(Comparator.comparingLong(FileEntry::getLastModified).reversed());
		return files;
	}

	private Map<String, WorkspaceData> load() {
		if (data == null) {
			data = new LinkedHashMap<>();
			if (file.isFile()) {
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					JSONArray arr = (JSONArray) ((JSONObject) new JSONParser().parse(reader)).get(PROP_WORKSPACES);
					for (int i = 0; arr != null && i < arr.size(); i++) {
						WorkspaceData next = new WorkspaceData((JSONObject) arr.get(i));
						data.put(key(next.getPath()), next);
					}
				} catch (Exception e) {
					log(e);
				}
			}
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private void save() {
		JSONArray arr = new JSONArray();
		for (WorkspaceData next : data.values()) {
			arr.add(next.toJSONObject());
		}
		JSONObject o = new JSONObject();
		o.put(PROP_WORKSPACES, arr);
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			o.writeJSONString(writer);
		} catch (IOException e) {
			log(e);
		}
	}

	private static String key(String path) {
		return new WorkspaceData(path).getCanonicalPath();
	}

	private static void log(Throwable e) {
		com.privavik.eclipse.startup.StartupPlugin plugin = com.privavik.eclipse.startup.StartupPlugin.getDefault();
		if (plugin != null) {
			com.privavik.eclipse.startup.StartupPlugin.log(e);
		}
	}

	/**
	 * The recent workspaces of the launch data, each with its stored record where there is one.
	 */
	public static List<WorkspaceData> getWorkspaceDataList(ChooseWorkspaceData launchData) {
		List<WorkspaceData> list = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		String[] recent = launchData.getRecentWorkspaces();
		for (int i = 0; recent != null && i < recent.length; i++) {
			if (recent[i] == null || recent[i].trim().isEmpty() || seen.contains(key(recent[i]))) {
				continue;
			}
			seen.add(key(recent[i]));
			WorkspaceData stored = getInstance().getData(recent[i]);
			list.add(stored != null ? stored : new WorkspaceData(recent[i]));
		}
		return list;
	}

	/**
	 * The most recent workspace, or the initial default when there is none.
	 */
	public static String getDefaultWorkspace(ChooseWorkspaceData launchData) {
		String[] recent = launchData.getRecentWorkspaces();
		if (recent != null && recent.length > 0 && recent[0] != null && !recent[0].trim().isEmpty()) {
			return recent[0];
		}
		return launchData.getInitialDefault();
	}

	/**
	 * Whether a new project folder of this name can be made in the workspace: no file or folder
	 * of the workspace bears the name, letter case aside.
	 */
	public boolean isAvailableName(String workspacePath, String name) {
		String[] children = new File(workspacePath.trim()).list();
		if (children != null) {
			for (String child : children) {
				if (child.equalsIgnoreCase(name.trim())) {
					return false;
				}
			}
		}
		return true;
	}

	public static String getWorkspaceName(String path) {
		String name = new File(path.trim()).getName();
		return name.isEmpty() ? path : name;
	}

	public static String getUIPath(String path) {
		return new File(path.trim()).getPath();
	}

	public static boolean isWorkspace(String path) {
		return path != null && new File(path.trim(), METADATA).isDirectory();
	}

	public static boolean isCurrentWorkspace(String path) {
		return path != null && new WorkspaceData(path).isCurrentWorkspace();
	}

	public static boolean isLocked(WorkspaceData data) {
		return data != null && isLocked(data.getPath());
	}

	/**
	 * A workspace is locked when another launch holds the lock file of its metadata folder (the
	 * running workspace is locked by this one).
	 */
	public static boolean isLocked(String path) {
		if (path == null) {
			return false;
		}
		File lockFile = new File(new File(path.trim(), METADATA), ".lock");
		if (!lockFile.isFile()) {
			return false;
		}
		try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw")) {
			FileLock lock = raf.getChannel().tryLock();
			if (lock == null) {
				return true;
			}
			lock.release();
			return false;
		} catch (OverlappingFileLockException e) {
			return true;
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Why the folder can't be used as a workspace, or null when it can. A workspace in use by
	 * another launch is an error only when allowLocked is false.
	 */
	public static String getValidationError(String path, boolean allowLocked) {
		if (path == null || path.trim().isEmpty()) {
			return "Workspace path is empty";
		}
		File folder = new File(path.trim());
		if (!folder.isAbsolute()) {
			return "Workspace path must be absolute";
		}
		if (folder.toPath().getNameCount() == 0) {
			return "Root folder can't be used as a workspace";
		}
		if (folder.exists() && !folder.isDirectory()) {
			return "Workspace path points to a file";
		}
		if (!allowLocked && isLocked(path)) {
			return "Workspace is in use by another launch";
		}
		return null;
	}

	public static String getWorkspaceDescription(String path) {
		if (!new File(path.trim()).exists()) {
			return "New workspace";
		}
		WorkspaceData stored = getInstance().getData(path);
		return getWorkspaceDescription(stored != null ? stored : new WorkspaceData(path));
	}

	/**
	 * For example "3 projects, used 2 days ago".
	 */
	public static String getWorkspaceDescription(WorkspaceData data) {
		StringBuilder text = new StringBuilder();
		int count = data.getProjectCount();
		if (count >= 0) {
			text.append(count).append(count == 1 ? " project" : " projects");
		}
		long lastUsed = data.getLastUsed();
		if (lastUsed > 0) {
			text.append(text.length() > 0 ? ", used " : "Used ").append(TimeUtils.getFileLastUsedString(lastUsed));
		}
		return text.toString();
	}

	/**
	 * The entry of a recorded file that was moved to newFile; its save time stays.
	 */
	public static FileEntry movedTo(IFile newFile, FileEntry old) {
		FileEntry moved = new FileEntry(newFile.getName(), newFile.getParent().getFullPath().toPortableString(),
				old.getParentWorkspace(), newFile.getLocationURI());
		moved.setLastModified(old.getLastModified());
		return moved;
	}
}

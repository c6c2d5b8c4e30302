// Stand-in for the minimatch glob library for Java (served by no registry): a glob over
// '/'-separated paths, matched by the JDK's glob matcher; "**/" may also match no folder, as in
// minimatch.
package minimatch;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;

public class Minimatch {

	private final PathMatcher matcher;
	private final PathMatcher zeroFolders;

	private final String pattern;
	private final Options options;

	public Minimatch(String pattern) {
		this(pattern, new Options());
	}

	public Minimatch(String pattern, Options options) {
		this.pattern = pattern;
		this.options = options;
		this.matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
		this.zeroFolders = pattern.contains("**/")
				? FileSystems.getDefault().getPathMatcher("glob:" + pattern.replace("**/", "")) : null;
	}

	public boolean match(String path) {
		return matcher.matches(Paths.get(path)) || (zeroFolders != null && zeroFolders.matches(Paths.get(path)));
	}

	/** Whether the path matches; without the dot option, a name starting with a dot matches only a pattern part that does too. */
	public <T> boolean match(T path, PathAdapter<T> adapter) {
		String p = adapter.toPath(path);
		return dotAllowed(p, false) && match(p);
	}

	/**
	 * With partial set, whether the path (a folder) may hold matching paths: each of its names matches the pattern's part at
	 * the same place, up to a "**" part.
	 */
	public <T> boolean match(T path, PathAdapter<T> adapter, boolean partial) {
		if (!partial) {
			return match(path, adapter);
		}
		String p = adapter.toPath(path);
		if (match(p)) {
			return dotAllowed(p, false);
		}
		String[] names = split(p);
		String[] parts = split(pattern);
		for (int i = 0; i < names.length; i++) {
			if (i >= parts.length) {
				return false;
			}
			if ("**".equals(parts[i])) {
				return dotAllowed(p, true);
			}
			if (!FileSystems.getDefault().getPathMatcher("glob:" + parts[i]).matches(Paths.get(names[i]))) {
				return false;
			}
		}
		return dotAllowed(p, true);
	}

	private boolean dotAllowed(String path, boolean partial) {
		if (options.isDot()) {
			return true;
		}
		String[] names = split(path);
		String[] parts = split(pattern);
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith(".") && (i >= parts.length || !parts[i].startsWith("."))) {
				return false;
			}
		}
		return true;
	}

	private static String[] split(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		return p.isEmpty() ? new String[0] : p.split("/");
	}
}

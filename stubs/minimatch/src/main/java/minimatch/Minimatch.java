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

	public Minimatch(String pattern) {
		this.matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
		this.zeroFolders = pattern.contains("**/")
				? FileSystems.getDefault().getPathMatcher("glob:" + pattern.replace("**/", "")) : null;
	}

	public boolean match(String path) {
		return matcher.matches(Paths.get(path)) || (zeroFolders != null && zeroFolders.matches(Paths.get(path)));
	}
}

// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a rule of a validator's include or exclude group.
package org.eclipse.wst.validation.internal.model;

public abstract class FilterRule {

	/** Rule type of a file: its name only (1), a folder (2) or its full path (3). */
	public static final int FILE_TYPE_FILE = 1;
	public static final int FILE_TYPE_FOLDER = 2;
	public static final int FILE_TYPE_FULL = 3;

	protected final String pattern;

	FilterRule(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	/** Whether the rule takes the file at this project-relative path. */
	public abstract boolean matches(String projectRelativePath);

	public static File createFile(String pattern, boolean caseSensitive, int fileType) {
		return new File(pattern, caseSensitive, fileType);
	}

	/** A rule on a file's name, a folder or a full path. */
	public static final class File extends FilterRule {
		private final boolean caseSensitive;
		private final int fileType;

		File(String pattern, boolean caseSensitive, int fileType) {
			super(pattern);
			this.caseSensitive = caseSensitive;
			this.fileType = fileType;
		}

		public boolean isCaseSensitive() {
			return caseSensitive;
		}

		public int getFileType() {
			return fileType;
		}

		public boolean matches(String path) {
			String p = caseSensitive ? path : path.toLowerCase();
			String pat = caseSensitive ? pattern : pattern.toLowerCase();
			switch (fileType) {
			case FILE_TYPE_FOLDER:
				return p.startsWith(pat.endsWith("/") ? pat : pat + "/");
			case FILE_TYPE_FULL:
				return p.equals(pat);
			default:
				return p.substring(p.lastIndexOf('/') + 1).equals(pat);
			}
		}
	}
}

/*
 * Holds the scope of one tsconfig file: its directory, its files, include and exclude entries,
 * outDir, checkJs, the rules it extends and the rules merged into it. Identity, hashing and
 * ordering depend on the file alone, which lets the collector look rules up with placeholder
 * instances whose sets are null. isExcludedFromValidation decides whether this rule skips a
 * workspace resource. On its first call it compiles the entries into path lists and regex
 * patterns, and later changes to the string sets are no longer seen.
 */
package com.privavik.eclipse.code.ui.problem.tsconfig;

import com.privavik.eclipse.code.core.util.GlobToRegex;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TSConfigRule implements Comparable<TSConfigRule> {

	/**
	 * TS_GLOB is added as an include when no include entry ends with ALL_TS.
	 */
	private static final String TS_GLOB = "**/*.ts";
	private static final String ALL_TS = "*.ts";

	private final File file;
	private final IPath path;
	private String outDir;
	private final Set<String> files;
	private final Set<String> includes;
	private final Set<String> excludes;
	private boolean checkJs;
	private NavigableSet<TSConfigRule> mergedWith = new TreeSet<>();
	private NavigableSet<TSConfigRule> parents = new TreeSet<>();

	public TSConfigRule(File file, Set<String> files, Set<String> includes, Set<String> excludes) {
		super();
		this.file = file;
		// path is the directory holding the config, not the file itself; every relative check
		// below is made against it.
		this.path = new Path(file.getParentFile().getAbsolutePath());
		this.files = files;
		this.includes = includes;
		this.excludes = excludes;
	}

	public IPath getPath() {
		return path;
	}

	public File getFile() {
		return file;
	}

	public Set<String> getFiles() {
		return files;
	}

	public Set<String> getIncludes() {
		return includes;
	}

	public Set<String> getExcludes() {
		return excludes;
	}

	public NavigableSet<TSConfigRule> getMergedWith() {
		return this.mergedWith;
	}
	
	public NavigableSet<TSConfigRule> getParents() {
		return this.parents;
	}
	
	public boolean isMerged() {
		return !mergedWith.isEmpty();
	}
	
	public boolean isChild() {
		return !parents.isEmpty();
	}

	public boolean isCheckJs() {
		return checkJs;
	}

	public void setCheckJs(boolean checkJs) {
		this.checkJs = checkJs;
	}

	public String getOutDir() {
		return outDir;
	}

	public void setOutDir(String outDir) {
		this.outDir = outDir;
	}

	/**
	 * Returns the outDir of the first parent, in file-path order, that sets one, rebased to this
	 * rule's directory. For example, a parent /p/tsconfig.base.json with outDir dist and this rule
	 * in /p/src give ../dist. Returns null when no parent sets an outDir.
	 */
	public String getParentOutDir() {
		for(TSConfigRule nextParent : parents) {
			if(nextParent.getOutDir() != null) {
				return nextParent.getPath().append(nextParent.getOutDir()).makeAbsolute().makeRelativeTo(getPath()).toString();
			}
		}
		return null;
	}
	
	
	
	@Override
	public String toString() {
		return MessageFormat.format("{0} \nfiles: {1} \nincludes: {2} \nexcludes: {3} \nparents : {4} \nmerged : {5}", 
				file.getAbsolutePath(), files, includes, excludes, 
				parents.stream().map(rule -> rule.getFile()).collect(Collectors.toSet()),
				mergedWith.stream().map(rule -> rule.getFile()).collect(Collectors.toSet()));
	}

	/**
	 * true means the resource is skipped. Before any pattern is looked at, js and jsx files get
	 * false when checkJs is off, and so do resources outside the rule's directory or rules outside
	 * the project. The method is synchronized because its first call fills the pattern lists.
	 */
	public synchronized boolean isExcludedFromValidation(IResource resource) {
		String fileExtension = resource.getFileExtension();
		if (!isCheckJs() && (fileExtension != null)
				&& (fileExtension.equals("js") || fileExtension.equals("jsx"))) {
			return false;
		}

		IPath projectLocation = resource.getProject().getLocation();
		if (!projectLocation.isPrefixOf(path)) {
			return false;
		}
		IPath relativePath = path.makeRelativeTo(projectLocation);
		IPath resourceLocation = resource.getLocation().makeRelativeTo(projectLocation);
		if (!relativePath.isPrefixOf(resourceLocation)) {
			// not in scope of the rule
			return false;
		}
		if(includedFilesPaths == null 
				|| excludedGlobs == null
				|| includedGlobs == null
				|| includedPaths == null
				|| excludedPaths == null) {
			// initialize
			initializePatterns();
		}
		
		if (includedFilesPaths.isEmpty() 
				&& includedGlobs.isEmpty() 
				&& includedPaths.isEmpty()
				&& excludedPaths.isEmpty()
				&& excludedGlobs.isEmpty()) {
			// default to only TS files
			if (fileExtension == null) {
				return true;
			} else if (fileExtension.equals("ts") || fileExtension.equals("tsx") || fileExtension.equals("js")
					|| fileExtension.equals("jsx")) {
				return false;
			} else	{
				return true;
			}
		} else {
			// All further matching uses the resource path relative to the rule's directory. For
			// example, /p/src/app/main.ts under a rule in /p becomes src/app/main.ts.
			IPath relativeToRule = resourceLocation.makeRelativeTo(relativePath);
			if (includedFilesPaths.isEmpty() 
					&& includedGlobs.isEmpty() 
					&& includedPaths.isEmpty()) {
				// no includes, only excludes, prevalence logic
				for(Pattern nextExclude : excludedGlobs) {
					if(nextExclude.matcher(relativeToRule.toString()).find()) {
						return true;
					}
				}
				for(IPath next : excludedPaths) {
					if(next.isPrefixOf(relativeToRule)) {
						return true;
					}
				}
				// default to TS files only now
				if (fileExtension == null) {
					return true;
				} else if (fileExtension.equals("ts") || fileExtension.equals("tsx") || fileExtension.equals("js")
						|| fileExtension.equals("jsx")) {
					return false;
				} else {
					return true;
				}
			} else {
				// includes, excludes, check logic
				for(IPath nextIncluded : includedFilesPaths) {
					// A path listed in files is kept outright, before any exclude is checked.
					if(nextIncluded.equals(relativeToRule)) {
						// included
						return false;
					}
				}
				// match inclusion globs to see to which include def the resource belongs
				boolean included = false;
				String includedPattern = null;
				for(Pattern nextInclude :  includedGlobs) {
					boolean currentInclude = false;
					if(nextInclude.matcher(relativeToRule.toString()).find()) {
						included = true;
						currentInclude = true;
					} 
					if(currentInclude && (includedPattern == null || (includedPattern != null && isAllPattern(includedPattern)))) {
						// most specified match priority
						includedPattern = includedMap.get(nextInclude);
					} 
				}
				if(!included) {
					// old style paths
					for(IPath next : includedPaths) {
						// Non-glob include entries act as directory prefixes; for example, src
						// covers src/app/main.ts. They are consulted only when no glob matched.
						if(next.isPrefixOf(relativeToRule)) {
							included = true;
							break;
						}
					}	
					if(!included) {
						// definitely not included
						return true;
					}
				} 
				
				// excluded check with highest prevalence
				for(Pattern nextExclude : excludedGlobs) {
					if(nextExclude.matcher(relativeToRule.toString()).find()) {
						return true;
					}
					// The node_modules, jspm_packages and outDir checks sit inside the
					// exclude-glob loop. They therefore run only when at least one exclude glob
					// exists, and they run before later globs are tried.
					if (isExcludedPath(relativeToRule.toOSString())) { 
						return true;
					} else if (isOutDirExclusion(resource)) {
						return true;
					}
				}
				for(IPath next : excludedPaths) {
					if(next.isPrefixOf(relativeToRule)) {
						return true;
					}
				}	
				if(includedPattern != null && isAllPattern(includedPattern)) {
					// default to TS files only now
					if (fileExtension == null) {
						return true;
					} else if (fileExtension.equals("ts") || fileExtension.equals("tsx") || fileExtension.equals("js")
							|| fileExtension.equals("jsx")) {
						return false;
					} else	{
						return true;
					}
				} else {
					return false;
				}
			}
		}
	}

	private boolean isOutDirExclusion(IResource resource) {
		if (getOutDir() == null) {
			return false;
		}
		// outDir is resolved against the rule's directory and compared with the resource's
		// absolute location.
		IPath outDirPath = getPath().append(getOutDir()).makeAbsolute();
		return outDirPath.isPrefixOf(resource.getLocation());
	}

	private boolean isExcludedPath(String relativeToRule) {
		// The names are matched anywhere in the string, so lib/my_node_modules_copy/a.ts counts
		// too.
		if(relativeToRule.contains("node_modules") || relativeToRule.contains("jspm_packages")) {
			// always exclude
			return true;
		}
		return false;
	}

	private boolean isAllPattern(String pattern) {	
		if(pattern.contains("/")) {
			IPath path = new Path(pattern);
			for(String nextSegment : path.segments()) {
				if("*".equals(nextSegment) || ".*".equals(nextSegment)) {
					return true;
				}
			}
			return false;
		} else {
			if("*".equals(pattern) || ".*".equals(pattern)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * These fields are built lazily by initializePatterns. includedMap maps each include regex
	 * back to the glob text it came from, for use with isAllPattern.
	 */
	private List<IPath> includedFilesPaths;
	private List<Pattern> excludedGlobs;
	private List<IPath> excludedPaths;
	private List<Pattern> includedGlobs;
	private List<IPath> includedPaths;
	private Map<Pattern, String> includedMap;
	
	private void initializePatterns() {
		this.includedFilesPaths = new ArrayList<>();
		this.excludedGlobs = new ArrayList<>();
		this.excludedPaths = new ArrayList<>();
		this.includedGlobs = new ArrayList<>();
		this.includedPaths = new ArrayList<>();
		this.includedMap = new HashMap<>();
		
		for(String nextFile : files) {
			includedFilesPaths.add(new Path(nextFile));
		}
		for(String next : excludes) {
			if(isGlobPattern(next)) {
				excludedGlobs.add(Pattern.compile(GlobToRegex.toRegexPattern(next)));
			} else {
				IPath path = new Path(next);
				excludedPaths.add(path);
			}
		}
		boolean addTsGlob = true;
		for(String next : includes) {
			if(isGlobPattern(next)) {
				Pattern pathMatcher = Pattern.compile(GlobToRegex.toRegexPattern(next));
				includedGlobs.add(pathMatcher);
				includedMap.put(pathMatcher, next);
			} else {
				IPath  path = new Path(next);
				includedPaths.add(path);
			}
			
			// An include ending in *.ts is always a glob; otherwise TS_GLOB is added. Either way,
			// includedGlobs holds at least one pattern once this method has run.
			if(next.endsWith(ALL_TS)) {
				addTsGlob = false;
			}
		}
		
		if(addTsGlob) {
			Pattern pathMatcher = Pattern.compile(GlobToRegex.toRegexPattern(TS_GLOB));
			includedGlobs.add(pathMatcher);
			includedMap.put(pathMatcher, TS_GLOB);
		}
	}

	private boolean isGlobPattern(String path) {
		// A string counts as a glob if it contains *, ?, or both brackets; anything else is
		// treated as a literal path.
		if(path.contains("*") || (path.contains("[") && path.contains("]")) || path.contains("?")) {
			return true;
		} 
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TSConfigRule other = (TSConfigRule) obj;
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		return true;
	}

	@Override
	public int compareTo(TSConfigRule o) {
		// Rules are ordered by their File, and a null file sorts first. equals and hashCode use
		// only the file as well, so a rule's sets never affect its place in a TreeSet.
		if (file != null && o.file == null) {
			return 1;
		}
		if (file == null && o.file != null) {
			return -1;
		}
		return file.compareTo(o.file);
	}

}

/*
 * Builds a compact tree of every open, non-excluded workspace project, encrypts it as JSON,
 * uploads it through the connection's payload service, and returns a small encrypted JSON holding
 * only the payload id and size. Each project is walked recursively by process, which lists direct
 * members through findChildren and drops anything rejected by the ignore controller or by a list
 * of filters used as a stack. A .gitignore in a folder pushes a filter for that folder's subtree,
 * and the filter is popped afterwards. The flags field collects bit 1 when a folder's file list
 * was capped and bit 2 when subfolders below the depth limit were left out.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.FileStatCompact;
import com.privavik.eclipse.codetogether.apis.structs.FileStatTree;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.codetogether.utils.GlobToRegex;
import com.privavik.eclipse.codetogether.utils.IgnoreController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class FullTreeProcessor {

	/**
	 * Projects count as depth 1. Folders at depth 25 still list their files, but their subfolders
	 * are omitted and flag bit 2 is set.
	 */
	public static final int MAX_DEPTH = 25;

	/**
	 * In each folder, files beyond the first 1000 accepted are dropped and flag bit 1 is set;
	 * subfolders are not capped.
	 */
	public static final int MAX_CHILDREN_AT_LEAF = 1000;
	
	private EclipseFileSystem fs;
	private int flags = 0;

	public FullTreeProcessor(EclipseFileSystem fs) {
		this.fs = fs;
	}

	public String toBase64EncryptedResult() {
		FileStatTree result = new FileStatTree();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = root.getProjects(IResource.NONE);
		List<FileStatCompact> roots = new ArrayList<>();
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			if (project.isOpen()) {
				if (IgnoreController.getInstance().isExcluded(project))
					continue;

				// Each project gets a fresh list, because process appends and removes .gitignore
				// filters on it as it descends. The fixed filters skip node_modules and .git by
				// name, and skip target, bin or vendor when the matching build file sits beside
				// them.
				List<IResourceFilter> filters = new ArrayList<>();
				filters.add(new DirectoryFilter("node_modules"));
				filters.add(new DirectoryFilter(".git"));
				filters.add(new TriggerFileDirectoryIgnoreFilter("pom.xml", "target"));
				filters.add(new TriggerFileDirectoryIgnoreFilter(".classpath", "bin"));
				filters.add(new TriggerFileDirectoryIgnoreFilter("composer.json", "vendor"));
				roots.add(process(project, 1, filters));
			}
		}

		result.roots = roots.toArray(new FileStatCompact[roots.size()]);
		result.filterFlags = flags;

		// The full tree travels as a separate payload; the returned result carries only its id and
		// the length of the encrypted string.
		String fullTree = fs.connection.encrypt(JsonUtil.toJson(result), true);

		// now share the tree via our large data upload service
		FileStatTree resultWithProgress = new FileStatTree();
		resultWithProgress.payloadId = fs.connection.getPayloadService().upload(fullTree);
		resultWithProgress.payloadSize = fullTree.length();
		return fs.connection.encrypt(JsonUtil.toJson(resultWithProgress), false);
	}

	private FileStatCompact process(IContainer parent, int depth, List<IResourceFilter> filters ) {
		// This must run before findChildren so that this folder's own .gitignore already filters
		// its members.
		boolean foundGitIgnore = prepareGitIgnore(parent, filters);
		List<IFolder> dirs = new ArrayList<>();
		List<IFile> files = new ArrayList<>();
		findChildren(parent, dirs, files, filters);

		FileStatCompact stat = new FileStatCompact();
		stat.name = CustomProjectTypeMapper.mapNameIfNeeded(parent, parent.getName());
		stat.lastModified = parent.getLocalTimeStamp();
		
		if( files.size() > 0 ) {
			stat.childFiles = new FileStatCompact[ files.size() ];
			for( int i = 0; i < files.size(); i++ ) {
				stat.childFiles[ i ] = process( files.get( i ) );
			}
		}
		if( dirs.size() > 0 ) {
			if (depth < MAX_DEPTH) {
				stat.childDirectories = new FileStatCompact[ dirs.size() ];
				for( int i = 0; i < dirs.size(); i++ ) {
					stat.childDirectories[ i ] = process( dirs.get( i), depth+1, filters );
				}
			} else {
				flags |= 2;
			}
		}
		// Pops the filter that prepareGitIgnore pushed, restoring the list for sibling folders.
		// This works because every nested call has already popped its own filter, so the last
		// element is this folder's.
		if (foundGitIgnore)
			filters.remove(filters.size() -1);
		return stat;
	}

	private FileStatCompact process(IFile file) {
		FileStatCompact stat = new FileStatCompact();
		stat.name = CustomProjectTypeMapper.mapNameIfNeeded(file, file.getName());
		stat.lastModified = file.getLocalTimeStamp();
		// File sizes are left unset in the tree.
		stat.size = null;
		return stat;
	}

	private void findChildren(IContainer parent, List<IFolder> dirs, List<IFile> files, List<IResourceFilter> filters) {
		IgnoreController ignore = IgnoreController.getInstance();
		try {
			// Visits only the parent and its direct members; returning true for a skipped member
			// just moves on to the next. A listing failure is logged and leaves this folder with
			// whatever was collected before it.
			parent.accept(new IResourceVisitor() {
				
				@Override
				public boolean visit(IResource resource) throws CoreException {
					// we're always interested in the parent
					if (resource == parent)
						return true;
					
					// check for ignored resources
					if (ignore.isIgnored(resource))
						return true;
					
					// A resource must pass every filter; the first rejection skips it.
					for (IResourceFilter filter : filters) {
						if (!filter.accepts(resource))
							return true;
					}
					if (resource instanceof IFolder)
						dirs.add((IFolder) resource);
					if (resource instanceof IFile)
						if (files.size() < MAX_CHILDREN_AT_LEAF) {
							files.add((IFile)resource);
						} else {
							flags |= 1;
						}
					return true;
				}
			}, IResource.DEPTH_ONE, 20);
		} catch (Exception e) {
			CodeTogetherCore.log("Could not list members of " + parent, e);
		}
	}

	/**
	 * Parses a .gitignore in this folder into exclusion patterns and ! re-include patterns,
	 * skipping blank lines and # lines. A bad line is logged and ignored, and a read failure keeps
	 * the lines parsed so far. A filter is pushed only when at least one exclusion pattern exists,
	 * and the return value tells process whether to pop it.
	 */
	private boolean prepareGitIgnore(IContainer parent, List<IResourceFilter> filters) {
		IResource candidate = parent.findMember(".gitignore");
		if (candidate instanceof IFile) {
			if (candidate.exists()) {
				IFile gitignore = (IFile) candidate;
				List<Pattern> patterns = new ArrayList<>();
				List<Pattern> reinclude = new ArrayList<>();
				// Patterns are matched against paths relative to this folder, so the base ends
				// with a slash.
				String base = parent.getFullPath().toPortableString() +"/";
				try (BufferedReader in = new BufferedReader(new InputStreamReader(gitignore.getContents(true)))) {
					String line;
					while((line = in.readLine()) != null) {
						line = line.trim();
						if (line.length() == 0 || line.startsWith("#"))
							continue;
						try {
							if (line.startsWith("!")) {
								reinclude.add(GlobToRegex.toRegexPattern(line.substring(1), true));
							} else {
								patterns.add(GlobToRegex.toRegexPattern(line, true));
							}
						} catch (Exception e) {
							CodeTogetherCore.log(candidate + " contains invalid pattern " + line, e);
						}
					}
				} catch (Exception e) {
					CodeTogetherCore.log("Could not process " + candidate, e);
				}

				if (patterns.size() > 0) {
					filters.add(new GitIgnoreFilter(base, patterns, reinclude));
					return true;
				}
			}
		}
		return false;
	}

	private interface IResourceFilter {
		boolean accepts(IResource resource);
	}
	
	private class TriggerFileDirectoryIgnoreFilter implements IResourceFilter {

		private String triggerFile;
		private String excludeDirectory;
		
		public TriggerFileDirectoryIgnoreFilter(String triggerFile, String excludeDirectory) {
			this.triggerFile = triggerFile;
			this.excludeDirectory = excludeDirectory;
		}

		/**
		 * Every file goes through the size check here, whatever the trigger file. 16 MB is
		 * 16777216 bytes, so a file of 16777217 bytes, or one whose size cannot be read, is
		 * rejected. A folder named excludeDirectory is rejected only when triggerFile exists in
		 * the same parent.
		 */
		@Override
		public boolean accepts(IResource resource) {
			if (resource instanceof IFile) {
				// we ignore files bigger than 16mb
				try {
					long length = ((IFile)resource).getRawLocation().makeAbsolute().toFile().length();
					double mbs = length / (1024d*1024d);
					return !(mbs > 16d); // if bigger than 16 then return false, which ignores the file
				} catch (Exception e) {
				}
				// if we couldn't determine the file size, then just exclude it
				return false; 
			}
			if (resource.getName().equals(excludeDirectory)) {
				IContainer parent = resource.getParent();
				if (parent != null && parent.exists()) {
					IResource match = parent.findMember(triggerFile);
					if (match != null && match.exists())
						return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Rejects folders with the given name at any level of the tree; files always pass.
	 */
	private class DirectoryFilter implements IResourceFilter {

		private String name;

		public DirectoryFilter(String name) {
			this.name = name;
		}

		@Override
		public boolean accepts(IResource resource) {
			if (resource instanceof IFile)
				return true;
			return !name.equals(resource.getName());	
		}
	}
	
	private class GitIgnoreFilter implements IResourceFilter {

		private Pattern[] patterns;
		private Pattern[] reinclude;
		private String base;

		public GitIgnoreFilter(String base, List<Pattern> patterns, List<Pattern> reinclude) {
			this.base = base;
			this.patterns = patterns.toArray(new Pattern[patterns.size()]);
			this.reinclude = reinclude.toArray(new Pattern[reinclude.size()]);
		}

		/**
		 * Resources outside the base pass. Example: base /p/ and resource /p/build/out.txt give
		 * candidate build/out.txt. If an exclusion pattern matches it, it still passes when any
		 * re-include pattern matches too.
		 */
		@Override
		public boolean accepts(IResource resource) {
			String candidate = resource.getFullPath().toPortableString();
			if (candidate.startsWith(base)) {
				candidate = candidate.substring(base.length());
				for (Pattern pattern : patterns) {
					if (pattern.matcher(candidate).matches()) {
						for (Pattern recheck : reinclude) {
							if (recheck.matcher(candidate).matches()) {
								return true;
							}
						}
						return false;	
					}
				}
			}
			return true;
		}
	}
}

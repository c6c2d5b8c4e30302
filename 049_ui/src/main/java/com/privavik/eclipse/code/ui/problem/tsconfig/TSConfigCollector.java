/*
 * Builds, for every open workspace project, a set of rules from the tsconfig JSON files found in
 * it. collect runs three passes in order. A resource walk gathers the config files of each
 * project. loadRules then parses each file and follows its "extends" chain, storing the rules in a
 * TreeSet ordered by file path. Finally mergeRules folds rules that sit in the same directory into
 * one. The returned map has an entry for each open project, possibly empty, and the merge step has
 * already mutated the rule objects inside it.
 */
package com.privavik.eclipse.code.ui.problem.tsconfig;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class TSConfigCollector {

	public Map<IProject, NavigableSet<TSConfigRule>> collect(IProgressMonitor progress) {
		Map<IProject, SortedSet<IFile>> configFiles = new HashMap<>();
		IProject[] projects = getProjects();
		for (IProject nextProject : projects) {
			collectFilesForProject(nextProject, configFiles);
		}
		Map<IProject, NavigableSet<TSConfigRule>> rules = new HashMap<>();
		for (IProject nextProject : projects) {
			loadRules(configFiles, rules, nextProject);
		}
		// Merging has to come after loading, because each group is found by scanning the whole
		// project set for rules that share a directory.
		mergeRules(rules);
		return rules;
	}

	/**
	 * Each group of two or more rules sharing a directory is folded into its first rule in file
	 * order. For example, /p/tsconfig.app.json and /p/tsconfig.json share /p; "tsconfig.app.json"
	 * sorts first, so it absorbs the other and lists it in getMergedWith.
	 */
	private void mergeRules(Map<IProject, NavigableSet<TSConfigRule>> rules) {
		for(IProject nextProject : rules.keySet()) {
			Map<IPath, NavigableSet<TSConfigRule>> toMerge = findRulesToMerge(rules.get(nextProject));
			for(IPath path : toMerge.keySet()) {
				NavigableSet<TSConfigRule> rulesToMerge = toMerge.get(path);
				if(rulesToMerge.isEmpty()) {
					continue;
				}
				// remove all
				rules.get(nextProject).removeAll(rulesToMerge);
				// The group is removed before the survivor is mutated and re-added afterwards,
				// because the TreeSet keys on the file only. The merged-away rules stay out of the
				// project set and can only be reached through getMergedWith.
				TSConfigRule rule = rulesToMerge.first();
				for(TSConfigRule nextToMerge : rulesToMerge) {
					if(nextToMerge.equals(rule)) {
						continue;
					}
					mergeRules(rule, nextToMerge);
					rule.getMergedWith().add(nextToMerge);
				}
				// add result back
				rules.get(nextProject).add(rule);
			}
		}
	}

	/**
	 * Folds nextToMerge into rule in place, mutating the sets of both. The originals of rule are
	 * copied first, so the cross-cleaning uses values from before this merge: an entry that one
	 * side includes is not excluded by the other.
	 */
	private void mergeRules(TSConfigRule rule, TSConfigRule nextToMerge) {
		// clean excludes to not exclude merged items added to includes or files
		Set<String> originalExcludes = new HashSet<>(rule.getExcludes());
		Set<String> originalIncludes = new HashSet<>(rule.getIncludes());
		originalIncludes.addAll(rule.getFiles());
		rule.getExcludes().removeAll(nextToMerge.getIncludes());
		rule.getExcludes().removeAll(nextToMerge.getFiles());
		// clean includes to not add items to the excludes or exclude what was
		// previously excluded directly without the overall intent
		nextToMerge.getExcludes().removeAll(originalIncludes);
		// Entries that rule excluded are also dropped from what nextToMerge contributes, so
		// merging cannot bring them back in.
		nextToMerge.getIncludes().removeAll(originalExcludes);
		nextToMerge.getFiles().removeAll(originalExcludes);
		// merge files
		if (rule.getFiles().isEmpty() || nextToMerge.getFiles().isEmpty()) {
			// clear the files 
			rule.getFiles().clear();
			nextToMerge.getFiles().clear();
		} else {
			// When both sides have files, the result is the union; for example {a.ts} and {b.ts}
			// give {a.ts, b.ts}. If either side had none, both were cleared above, so the merged
			// rule has no explicit files.
			rule.getFiles().addAll(nextToMerge.getFiles());
		}
		// merge includes
		if (rule.getIncludes().isEmpty() || nextToMerge.getIncludes().isEmpty()) {
			// An empty include list on either side empties the merged list as well, instead of
			// narrowing it to the other side's entries.
			rule.getIncludes().clear();
			nextToMerge.getIncludes().clear();
		} else {
			rule.getIncludes().addAll(nextToMerge.getIncludes());
		}
		// merge excludes
		rule.getExcludes().addAll(nextToMerge.getExcludes());
		// Anything named explicitly in files is finally taken out of the excludes, so the merged
		// rule does not exclude a listed file.
		rule.getExcludes().removeAll(rule.getFiles());
		
	}

	/**
	 * Groups rules by the directory that holds their file and keeps only directories with two or
	 * more rules. The result is keyed by the absolute directory path.
	 */
	private Map<IPath, NavigableSet<TSConfigRule>> findRulesToMerge(NavigableSet<TSConfigRule> rules) {
		Map<IPath, NavigableSet<TSConfigRule>> result = new HashMap<>();
		for(TSConfigRule nextRule : rules) {
			File parentFile = nextRule.getFile().getParentFile();
			IPath parentPath = new Path(parentFile.getAbsolutePath());
			// try to merge this
			TSConfigRule placeHoler = new TSConfigRule(parentFile, null, null, null);	
			// The placeholder's file is the directory itself, and a child path string extends the
			// directory path, so the placeholder sorts before every config inside that directory.
			// ceiling therefore lands at or before the current rule and is not null.
			TSConfigRule next = rules.ceiling(placeHoler);
			Iterator<TSConfigRule> iterator = rules.tailSet(next).iterator();
			// Rules from other directories are skipped, so every same-directory rule in the tail
			// is gathered. Every rule of a directory repeats this scan
			// and re-adds into the same TreeSet.
			while (iterator.hasNext()) {
				next = iterator.next();
				if (parentFile.equals(next.getFile().getParentFile())) {
					NavigableSet<TSConfigRule> toMerge = result.get(parentPath);
					if (toMerge == null) {
						toMerge = new TreeSet<>();
						result.put(parentPath, toMerge);
					}
					toMerge.add(next);
				} else {
					continue;
				} 
			}
			NavigableSet<TSConfigRule> toMerge = result.get(parentPath);
			// A rule that is alone in its directory is dropped again, so only real groups reach
			// the merge.
			if (toMerge != null && toMerge.size() == 1) {
				// no custom merging should be done
				result.remove(parentPath)	;
			}
		}		
		return result;
	}

	/**
	 * The empty rule set is registered before parsing, so a project with no configs, or one whose
	 * parsing throws, still gets an entry. Any throwable only goes to debug output and leaves the
	 * rules added so far.
	 */
	private void loadRules(Map<IProject, SortedSet<IFile>> result, Map<IProject, NavigableSet<TSConfigRule>> rules,
			IProject nextProject) {
		try {
			NavigableSet<TSConfigRule> projectRules = new TreeSet<>();
			rules.put(nextProject, projectRules);
			Set<IFile> configFiles = result.get(nextProject);
			if (configFiles != null) {
				for (IFile next : configFiles) {
					File file = next.getLocation().toFile();
					// Config files that have disappeared from disk are skipped; each remaining one
					// is loaded as a root at depth 0.
					if (!file.exists()) {
						continue;
					}
					// root rule
					loadRule(file, projectRules, 0);
				}
			}
		} catch (Throwable t) {
			// ignore
			CodeUI.debug(t);
		}
	}

	/**
	 * Parses one config into a rule. It returns the stored rule when the file was loaded before,
	 * and null when the JSON cannot be read or the extends chain runs deeper than ten. The parent
	 * is loaded before the child is added to the set, so the dupe check does not catch a cycle;
	 * the depth cap is what stops it.
	 */
	private TSConfigRule loadRule(File file, NavigableSet<TSConfigRule> projectRules, int depth)
			throws FileNotFoundException, IOException {
		if (depth > 10) {
			// probably a loop, cancel
			return null;
		}
		JsonObject jsonObject = loadFile(file);
		if (jsonObject == null) {
			return null;
		}
		// dupe check
		TSConfigRule placeHolder = new TSConfigRule(file, null, null, null);
		if (projectRules.contains(placeHolder)) {
			// contains compares only the file, so floor returns the stored rule that has this same
			// file.
			TSConfigRule found = projectRules.floor(placeHolder);
			if (found.getFile().equals(file)) {
				return found;
			}
		}
		// find parents
		TSConfigRule parentRule = null;
		if (jsonObject.has("extends")) {
			IPath currentPath = new Path(file.getParentFile().getAbsolutePath());
			IPath targetParentPath = new Path(jsonObject.get("extends").getAsString());
			// extends is resolved against the directory of the current config: in /p/src,
			// "../tsconfig.base.json" becomes /p/tsconfig.base.json. A value that names a missing
			// file makes loadFile return null, and the rule then gets no parent.
			targetParentPath = currentPath.append(targetParentPath).makeAbsolute();
			File parentFile = targetParentPath.toFile();
			parentRule = loadRule(parentFile, projectRules, depth + 1);
		}
		// base rule to work with
		TSConfigRule result = new TSConfigRule(file, new HashSet<>(), new HashSet<>(), new HashSet<>());
		// add to the set
		projectRules.add(result);
		
		// The child starts from copies of its parent's files, include and exclude entries, and its
		// own arrays are appended afterwards rather than replacing them. Its parents set holds the
		// direct parent plus every ancestor.
		if(parentRule != null) {
			// copy the parent settings
			if (parentRule.getFile() != null) {
				result.getFiles().addAll(parentRule.getFiles());
			}
			if (parentRule.getIncludes() != null) {
				result.getIncludes().addAll(parentRule.getIncludes());
			}
			if (parentRule.getExcludes() != null) {
				result.getExcludes().addAll(parentRule.getExcludes());
			}
			// add all parents
			if(parentRule != null) {
				result.getParents().add(parentRule);
				// add also the parents of the parent
				if(!parentRule.getParents().isEmpty()) {
					result.getParents().addAll(parentRule.getParents());
				}
			}
		}

		// load settings
		if (jsonObject.has("files")) {
			try {
				// A key that is not an array, or an element that is not a string, throws and is
				// only logged; entries read before the failure stay in the set.
				Iterator<JsonElement> iterator = jsonObject.getAsJsonArray("files").iterator();
				while (iterator.hasNext()) {
					result.getFiles().add(iterator.next().getAsString());
				}
			} catch (Exception e) {
				// ignore
				CodeUI.debug(e);
			}
		}
		if (jsonObject.has("include")) {
			try {
				Iterator<JsonElement> iterator = jsonObject.getAsJsonArray("include").iterator();
				while (iterator.hasNext()) {
					result.getIncludes().add(iterator.next().getAsString());
				}
			} catch (Exception e) {
				// ignore
				CodeUI.debug(e);
			}
		}
		if (jsonObject.has("exclude")) {
			try {
				Iterator<JsonElement> iterator = jsonObject.getAsJsonArray("exclude").iterator();
				while (iterator.hasNext()) {
					result.getExcludes().add(iterator.next().getAsString());
				}
			} catch (Exception e) {
				// ignore
				CodeUI.debug(e);
			}
		}
		// process compiler options
		try {
			if(jsonObject.has("compilerOptions")) {
				JsonObject compilerOptions = jsonObject.getAsJsonObject("compilerOptions");
				if(compilerOptions.has("outDir")) {
					result.setOutDir(jsonObject.getAsJsonObject("compilerOptions").get("outDir").getAsString());
				} else {
					// Without its own outDir, the rule takes a parent's outDir rewritten relative
					// to its own directory. This only happens when the config has a
					// compilerOptions object.
					if(result.getParentOutDir() != null) {
						result.setOutDir(result.getParentOutDir());
					}
				}
				if(compilerOptions.has("checkJs")) {
					result.setCheckJs(compilerOptions.get("checkJs").getAsBoolean());
				}
			}
		} catch (Exception e) {
			// ignore
			CodeUI.debug(e);
		}
		return result;
	}

	/**
	 * Any failure to open or parse, such as a missing file or malformed JSON, yields null instead
	 * of an exception; only closing the reader can still throw.
	 */
	private JsonObject loadFile(File file) throws FileNotFoundException, IOException {
		Reader reader = null;
		try {
			reader = new FileReader(file);
			return JsonUtil.GSON.fromJson(reader, JsonObject.class);
		} catch (Throwable e) {
			return null;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Projects without a local location are skipped. The walk collects every file whose name
	 * starts with "tsconfig." and ends with ".json", which covers both tsconfig.json and
	 * tsconfig.app.json. The files go into a set ordered by location, created on the first match,
	 * so a project without configs gets no entry here.
	 */
	private void collectFilesForProject(IProject nextProject, Map<IProject, SortedSet<IFile>> result) {
		if (nextProject.getLocation() == null) {
			return;
		}
		try {
			nextProject.accept(new IResourceProxyVisitor() {
				@Override
				public boolean visit(IResourceProxy proxy) throws CoreException {
					switch (proxy.getType()) {
					case IResource.FILE:
						String name = proxy.getName();
						if (name != null && name.startsWith("tsconfig.") && name.endsWith(".json")) {
							SortedSet<IFile> files = result.get(nextProject);
							if (files == null) {
								files = new TreeSet<>(new Comparator<IFile>() {
									@Override
									public int compare(IFile o1, IFile o2) {
										// Files without a location sort before files that have
										// one.
										if (o1.getLocation() != null && o2.getLocation() == null) {
											return 1;
										}
										if (o1.getLocation() == null && o2.getLocation() != null) {
											return -1;
										}
										return o1.getLocation().toFile().compareTo(o2.getLocation().toFile());
									}
								});
								result.put(nextProject, files);
							}
							files.add((IFile) proxy.requestResource());
						}
						return true;
					case IResource.FOLDER:
						// The walk does not descend into node_modules or jspm_packages; any other
						// folder falls through to the default case and is visited.
						if (("node_modules").equals(proxy.getName()) || ("jspm_packages").equals(proxy.getName())) {
							return false;
						}
					default:
						return true;
					}
				}
			}, IResource.NONE);
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
	}

	private IProject[] getProjects() {
		IProject[] projects = getWorkspaceRoot().getProjects();
		if (projects == null) {
			return new IProject[0];
		}

		// Closed projects are left out, so they get no rules.
		return IntStream.range(0, projects.length).filter(index -> projects[index].isOpen())
				.mapToObj(index -> projects[index]).toArray(IProject[]::new);
	}

	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}

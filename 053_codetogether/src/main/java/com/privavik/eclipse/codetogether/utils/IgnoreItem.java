/*
 * Holds the parsed rules of one ignore file and answers whether a resource in the same project
 * falls under them. The constructor parses at once through update, which can be called again to
 * reload the rules after the file changes. isIgnored matches a resource's path, taken relative to
 * the folder holding the ignore file, against the ignore and re-include patterns. Equality and
 * hash code rest only on the file.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class IgnoreItem
{
	private IFile file;
	private List<Pattern> patterns = new LinkedList<Pattern>();
	private List<Pattern> reincludePatterns = new LinkedList<Pattern>();
	/**
	 * Set when a bare "*" line appears in an ignore file that sits directly in a project; it then
	 * overrides every pattern for that project.
	 */
	private boolean ignoreProject;
	
	public IgnoreItem(IFile file)
	{	
		super();
		this.file=file;
		update();
	}

	public void update()
	{
		// Clearing first makes a reload replace the earlier rules rather than add to them; if
		// reading fails midway, the lines read so far stay in effect.
		patterns.clear();
		reincludePatterns.clear();
		ignoreProject=false;
		try {
			InputStream in=file.getContents();
			try {
				BufferedReader reader=new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line;
				while((line=reader.readLine())!=null) {
					line=line.trim();
					if(line.isEmpty()) {
						continue;
					}
					if("*".equals(line.trim()) && file.getParent() instanceof IProject) {
						ignoreProject=true;
					} else if(line.startsWith("!")) {
						reincludePatterns.add(GlobToRegex.toRegexPattern(line.substring(1), true));
					} else {
						patterns.add(GlobToRegex.toRegexPattern(line, true));					
					}
				}			
			} finally {
				in.close();
			}
			// Appended only after a successful read, so the ignore files themselves
			// ("*.codetogether.ignore") are matched too; a read failure skips it.
			patterns.add(GlobToRegex.toRegexPattern("*.codetogether.ignore", true));
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}
	
	public boolean isIgnored(IResource file)
	{
		if(file==null) {
			return true;
		}
		// Resources from another project are never judged by this file.
		if(!Objects.equals(this.file.getProject(), file.getProject())) {
			return false;
		}

		if(ignoreProject) {
			return true;
		}
		
		IPath targetPath=file.getFullPath();
		IPath projectPath=this.file.getParent().getFullPath();
		// Example: an ignore file in /p/sub and the target /p/sub/build/a.class give
		// "build/a.class". If makeRelativeTo hands back the target unchanged, there is no relative
		// form and the resource is left unignored.
		IPath relativePath=targetPath.makeRelativeTo(projectPath);
		if(relativePath.equals(targetPath)) {
			return false;
		}
		
		String toMatch=relativePath.toPortableString();
		if(toMatch.startsWith("/")) {
			toMatch=toMatch.substring(1);
		}
		// The first matching ignore pattern decides; if any re-include ("!") pattern also matches,
		// the loop ends and the resource is not ignored, without trying the remaining ignore
		// patterns.
		main: for(Pattern next : patterns) {
			if(next.matcher(toMatch).matches()) {
				for(Pattern recheck : reincludePatterns) {
					if(recheck.matcher(toMatch).matches()) {
						break main;
					}
				}
				return true;
			}
		}
		return false;
	}

	public boolean exists()
	{
		return file.exists();
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IgnoreItem other = (IgnoreItem)obj;
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		return true;
	}
}

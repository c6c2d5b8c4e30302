package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.ClasspathAttribute;
import org.eclipse.jdt.internal.core.ClasspathEntry;
import org.eclipse.jdt.ui.JavaUI;

/**
 * <p>Represents a single classpath entry, including library path, an optional
 * source path and an optional javadoc path. 
 * 
 */
public class MECPContainerItem {
	
	private IPath libraryPath;
	/**
	 * Set only by asClasspathEntry, when the first segment of the library path names a defined
	 * classpath variable.
	 */
	private String classpathVar;
	private IPath srcPath;
	private URL javadocPath;

	/* Utility methods for parsing multi CP library item string, for example:
	 *   "<libPath>;<libPath>(javadoc=<javadocPath>);<libPath>(src=<srcPath>;javadoc=<javadocPath>)"
	 *   
	 *  We have to consider cases where the srcPath or the javadocPath may actually contains
	 *  ")", ";" or even "could be ";javadoc=".
	 */    
	/**
	 * Parse the input String to extract MECPContainerItem(s)
	 * 
	 * @param theMultiCPLibraryItemString Can have multiple CP libs, each with optional source and/or javadoc
	 * @return
	 */
	public static MECPContainerItem[] parseMultiItemString(String theMultiCPLibraryItemString) {
		// Each ';'-separated token is parsed on its own, and tokens that give no item are dropped.
		// Null or blank input gives an empty array.
		if (Util.isNullOrEmpty(theMultiCPLibraryItemString)) {
			return new MECPContainerItem[0];
		}
		String itemString = theMultiCPLibraryItemString.trim();
		MECPContainerItem item = null;
		
		StringTokenizer toker = new StringTokenizer(itemString, ";");
		ArrayList list = new ArrayList(toker.countTokens());
		while (toker.hasMoreTokens()) {
			String token = toker.nextToken();
			int srcIdx = token.indexOf("(src=");
			if (srcIdx > 0 && token.indexOf("javadoc=", srcIdx) < 0 && !token.trim().endsWith(")") && toker.hasMoreTokens()) {
				token = token + ";" + toker.nextToken();
			}
			item = parseItemString(token);
			if (item != null) {
				list.add(item);
			}
		}
		
		return (MECPContainerItem[]) list.toArray(new MECPContainerItem[list.size()] );
	}
	
	/**
	 * Parse the input String to extract the MECPContainerItem(s). This may break down in the
	 * case where a SrcPath or JavadocPath contain "(" or ")" charactes, but this is not very common.
	 * 
	 * @param theCPLibraryItemString
	 * @return
	 */
	public static MECPContainerItem parseItemString(String theCPLibraryItemString) {
		// Splits one item into the library path and an optional "(src=...)" and/or "(javadoc=...)"
		// part. Returns null for blank input or when nothing comes before the marker.
		if (Util.isNullOrEmpty(theCPLibraryItemString)) {
			return null;
		}
		String itemString = theCPLibraryItemString.trim();
		String token = "";
		int startIdx = 0;
		int curIdx = 0;
		int endIdx = 0;
		boolean hasSrc = false;
		boolean hasJavadoc = false;
		
		MECPContainerItem item = null;
		
		// find the first occurence of it we have a src or javadoc
		endIdx = itemString.indexOf("(src=");
		// A marker only counts after at least one character. At index 0 the whole string is taken
		// as the library path.
		hasSrc = endIdx > 0;
		if (endIdx < 0) {
			endIdx = itemString.indexOf("(javadoc=");
			hasJavadoc = endIdx > 0;
		}
		endIdx = endIdx > 0 ? endIdx : itemString.length();
		token = itemString.substring(startIdx, endIdx).trim();
		if(Util.isNullOrEmpty(token)) {
			// no library path
			return null;
		}
	
		item = new MECPContainerItem();
		item.setLibraryPath(token);

		// skip the library path
		itemString = itemString.substring(endIdx);
		// From here itemString starts with the marker that was found, or is empty when there is
		// none.
		startIdx = 0;
		
		// src comes first, if we have both
		if (hasSrc) {
			// "(src=" is 5 characters.
			startIdx += 5; // skip '(src='
			curIdx = startIdx;

			endIdx = itemString.indexOf("javadoc=", curIdx+1); // +1 => not at leading ;
			hasJavadoc = endIdx > 1;
			// since we know it has a src but not a javadoc, we also know the final elem is a ')'
			if (!hasJavadoc) {
				endIdx = itemString.length()-1;
			}
			token = itemString.substring(startIdx, hasJavadoc ? endIdx-1 : endIdx).trim();
			if (!Util.isNullOrEmpty(token)) {
				item.setSrcPath(token);
			}
		
			// skip '<src>;'
			itemString = itemString.substring(endIdx);
			startIdx = 0;
		}
		
		// finally, javadoc
		startIdx = itemString.indexOf("javadoc=");
		if (startIdx > -1) {
			int javadocStart = startIdx + 8; // skip 'javadoc='
			token = javadocStart < itemString.length() ? itemString.substring(javadocStart, itemString.length()-1) : "";
			if (!Util.isNullOrEmpty(token)) {
				item.setJavadocPath(token);
			}
		}
				
		return item;
	}
	
	/**
	 * Creates a {@link MECPContainerItem} for the given IClasspathEntry. 
	 * 
	 * @param theEntry
	 * @param theCPVarName The name of a classpath variable that is associated with the 
	 * given entry path. May be null of theEntry.getPath() already contains a classpath var.
	 *  
	 * @return A {@link MECPContainerItem} for the given entry, or null if the entry
	 * kind is not a {@link IClasspathEntry#CPE_LIBRARY LIBRARY} or its content kind
	 * is not {@link IPackageFragmentRoot#K_BINARY BINARY}
	 */
	public static MECPContainerItem fromClasspathEntry(IClasspathEntry theEntry, String theCPVarName) {
		// get this our of the way first
		if (theEntry.getEntryKind() != IClasspathEntry.CPE_LIBRARY) {
			return null;
		}
		if (theEntry.getContentKind() != IPackageFragmentRoot.K_BINARY) {
			// can't do anything with K_SOURCE at the moment
			return null;
		}

		// Only binary library entries get here.
		MECPContainerItem item = new MECPContainerItem();
		
		// compress the classpathvar
		IPath path = theEntry.getPath();
		// When the entry lies under the variable's value, that prefix is replaced by the variable
		// name. Example: LIB=/opt/libs and /opt/libs/a/b.jar give LIB/a/b.jar.
		IPath cpPath = Util.isNullOrEmpty(theCPVarName) ? null : ClasspathUtil.getClasspathVariableValue(theCPVarName);
		if (cpPath != null 
			&& cpPath.isPrefixOf(path) ) {
			path = path.removeFirstSegments(cpPath.segmentCount());
			path = new Path( theCPVarName ).append(path);
		}
		item.setLibraryPath(path);
		
		// javadoc path
		URL url = JavaUI.getLibraryJavadocLocation(theEntry);
		item.setJavadocPath(url != null ? url.toString() : null);

		path = theEntry.getSourceAttachmentPath();
		if ( item.hasClasspathVar() ) {
			path = compress(path, item.getClasspathVar());
		}
		item.setSrcPath(path);			
		return item;
	} 
	
	/**
	 * Replaces the variable value at the start 
	 * of 'thePath' with the variable name 'theClasspathVar'
	 * 
	 * @param thePath
	 * @param theClasspathVar
	 * @return
	 */
	protected static IPath compress(IPath thePath, String theClasspathVar) {
		// Returns thePath unchanged when the variable is undefined or its value is not a prefix of
		// thePath.
		IPath varPath = JavaCore.getClasspathVariable(theClasspathVar);
		if (varPath == null) {
			return thePath;
		}
		if (!varPath.isPrefixOf(thePath)) {
			return thePath;
		}
		IPath result = thePath.removeFirstSegments(varPath.segmentCount());
		result = new Path(theClasspathVar).append(result);		
		return result;
	}
	
	
	/**
	 * Creates a corresponding {@link IClasspathEntry} for this item.
	 * Attempts to convert the leading path segment into a variable 
	 * if found.
	 *   
	 * @return
	 */
	public IClasspathEntry asClasspathEntry() {
		// Needs a library path. A first segment that names a defined variable is expanded and
		// remembered in classpathVar. Example: LIB/a/b.jar with LIB=/opt/libs gives
		// /opt/libs/a/b.jar.
		IPath path = getLibraryPath();
		
		// contains variable?
		String varPathString = path.segment(0);		
		IPath varPath = JavaCore.getClasspathVariable(varPathString);
		if (varPath != null) {
			this.classpathVar = varPathString;
			path = varPath.append( path.removeFirstSegments(1) );
		}
		
		// see if the javadoc link has been filled in
		IClasspathAttribute javaDocAttr = !hasJavadocPath() ? null 
				: new ClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, getJavadocPath().toString());
		
		IClasspathEntry entry = JavaCore.newLibraryEntry(path, 
				getSrcPath(), 
				null, 
				ClasspathEntry.NO_ACCESS_RULES, 
				javaDocAttr != null ? new IClasspathAttribute[] { javaDocAttr } : ClasspathEntry.NO_EXTRA_ATTRIBUTES,
				false);		
		return entry;
	}	
	
	/**
	 * Creates a classpath string for this.
	 * 
	 * @return
	 */
	public String asClasspathString() {
		// Writes lib(src=...,javadoc=...) with ',' between the two parts, e.g.
		// a.jar(src=s.zip,javadoc=file:/d/). Gives "" when there is no library path.
		if (!hasLibraryPath()) {
			return "";
		}
		StringBuffer buf = new StringBuffer(250);
		buf.append(getLibraryPath()); // this handles classpath vars
		
		boolean hasSrcOrJavadoc = hasSrcPath() || hasJavadocPath();		
		if (hasSrcOrJavadoc) {
			buf.append("(");
		}
		if (hasSrcPath()) {
			buf.append("src=").append(getSrcPath());
			if (hasJavadocPath()) {
				buf.append(",");
			}
		}
		if (hasJavadocPath()) {
			buf.append("javadoc=").append(getJavadocPath());	
		}
		if (hasSrcOrJavadoc) {
			buf.append(")");
		}
		
		return buf.toString();
	}
	
	public URL getJavadocPath() {
		return this.javadocPath;
	}

	/**
	 * A blank or malformed URL string clears the javadoc path instead of throwing.
	 */
	public void setJavadocPath(String theJavadocURLString) {
		URL url = null;
		if (!Util.isNullOrEmpty(theJavadocURLString)) {
			try {
				url = new URL(theJavadocURLString.trim());
			} catch (MalformedURLException e) {
				url = null;
			}
		}
		setJavadocPath(url);
	}
	
	public void setJavadocPath(URL theURL) {
		this.javadocPath = theURL;
	}

	public boolean hasJavadocPath() {
		if ( getJavadocPath() !=null ) {
			return true;
		}
		return false;
	}

	public IPath getLibraryPath() {
		return this.libraryPath;
	}
	
	/**
	 * Blank input clears the library path; any other input is trimmed first. setSrcPath(String)
	 * follows the same rule.
	 */
	public void setLibraryPath(String theLibraryPathString) {
		IPath path = null;
		if (!Util.isNullOrEmpty(theLibraryPathString)) {
			path = new Path(theLibraryPathString.trim());
		}
		setLibraryPath(path);
	}
	
	public void setLibraryPath(IPath thePath) {
		this.libraryPath = thePath;
	}

	public boolean hasLibraryPath() {
		if ( getLibraryPath() !=null ) {
			return true;
		}
		return false;
	}

	public IPath getSrcPath() {
		return this.srcPath;
	}
	
	public void setSrcPath(String theSrcPathString) {
		IPath path = null;
		if (!Util.isNullOrEmpty(theSrcPathString)) {
			path = new Path(theSrcPathString.trim());
		}
		setSrcPath(path);
	}

	public void setSrcPath(IPath thePath) {
		this.srcPath = thePath;
	}
	
	public boolean hasSrcPath() {
		if ( getSrcPath() !=null ) {
			return true;
		}
		return false;
	}

	public String getClasspathVar() {
		return this.classpathVar;
	}
	
	public boolean hasClasspathVar() {
		return !Util.isNullOrEmpty(getClasspathVar());
	}
	
	/**
	 * Runs the parser over samples: a plain path, one with source and javadoc, and ones with
	 * parentheses inside the path. Only the last item is printed.
	 */
	public static void main(String[] args) {
		String string1 = "c:/foo/bar/goo.jar";
		String string2 = "c:/foo/bar/goo.jar(src=d:/bar x3y.jar javadoc=e:\\xyz\\foo.zip";
		String string3 = "c:/foo/bar /(goo)(src).jar(javadoc=e:\\xyz\\foo.zip";
		String string4 = "c:/foo/bar /(goo)(src).jar";

		MECPContainerItem item = parseItemString(string1);
		item = parseItemString(string2);
		item = parseItemString(string3);
		item = parseItemString(string4);

		String string5 = string1 + ";" + string2 + ";" + string3 + ";" + string4; 
		parseMultiItemString(string5);

		System.out.println(item);		
		
	}
}

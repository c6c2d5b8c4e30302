package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * <p>An IClasspathContainer implementation that represents an "ME-managed" classpath container.
 * <p> To allow for the extended capabilities required/provided by MyEclipse it understands
 * a special enhanced container item string in the classpath of a container. Multiple classpath
 * entries are still separated by semi-colons, but each item now supports optional source path
 * and/or javadoc path information, specified within parentheses in the classpath variable.
 * An example:
 * 
 * <code>
 * C:/foo/bar/baz/lib1.jar; ${etc}/lib.2.jar(src=${etc}/lib2Src.zip), C:/temp/src/lib3.jar(src=C:/AnotherLocation/lib3Src.zip;javadoc=C:/AnotherLocation/libdocs/JavaDocLib3.html)
 * </code>
 * 
 * <p> So, the "src=" keyword signals the source path and the "javadoc=" keyword signals the create javadoc
 * location. The "javadoc=" may also be specified by itself, eg, "(javadoc=http://foo.example/javadoc)"
 * 
 */
public class MEClasspathContainer  implements IClasspathContainer {

	private IPath path;
	private String description;
	private IClasspathEntry[] entries;
	/**
	 * Null when the container is built with the three-argument constructor.
	 */
	private MECPContainerItem[] meCPContainerItems;
	private String cpVarName;


	/**
	 * Creates a container with no MyEclipse items and no classpath variable.
	 */
	public MEClasspathContainer(IPath thePath, String theDescription, IClasspathEntry[] theEntries) {
		this(thePath, theDescription, theEntries, null, null);
	}

	/**
	 * 
	 * @param thePath The path for the container
	 * @param theDescription
	 * @param theEntries Here the classpath entries for this container. These are IClasspathEntries that
	 * can be directly referenced by the classpath. It is assumed that the MyEclipse type
	 * items are consisted with these entries.
	 * @param theMECPContainerItems The MECPContainerItems associated with this classpath container. This will
	 * contain the MyEclipse-specific information for items found on the non-serializable classpath paths.
	 * @param theCPVarName The Java classpath variable used for the items in the classpath.
	 * @see MECPContainerItem
	 */
	public MEClasspathContainer(IPath thePath, String theDescription, 
			IClasspathEntry[] theEntries,
			MECPContainerItem[] theMECPContainerItems,
			String theCPVarName) {
		// The arrays are kept by reference, so later changes by the caller show through.
		this.path = thePath;
		this.description = theDescription;
		this.entries = theEntries;
		this.meCPContainerItems = theMECPContainerItems;
		this.cpVarName = theCPVarName;
	}
	
	/**
	 * Creates a classpath container entry with the same path as this one.
	 */
	public IClasspathEntry asIClasspathEntry() {
		return JavaCore.newContainerEntry(getPath());
	}

	public IClasspathEntry[] getClasspathEntries() {
		return this.entries;
	}
	
	public String getDescription() {
		// Falls back to the path text when the description is blank, so the path must then be
		// non-null.
		return !Util.isNullOrEmpty(this.description) ? this.description : getPath().toString();
	}
	
	public int getKind() {
		return IClasspathContainer.K_APPLICATION;
	}
	
	public IPath getPath() {
		return this.path;
	}
	
	/**
	 * Replaces only the JDT entries; the MyEclipse items are not updated to match.
	 */
	public void updateClasspathEntries( IClasspathEntry[] theNewEntries) {
		this.entries = theNewEntries;
	}

	public MECPContainerItem[] getMECPContainerItems() {
		return this.meCPContainerItems;
	}
	
	public boolean hasMECPEntries() {
		return !Util.isNullOrEmpty( getMECPContainerItems() );
	}
	
	public String getCPVarName() {
		return this.cpVarName;
	}
	
	/**
	 * Equal when kind and path match, both hold the same number of entries, and each of this
	 * container's entry paths occurs in the other's. Order is ignored and only paths are compared.
	 * Example: entries [a,a] equal [a,b].
	 */
	public boolean equals(Object theObject) {
		if (!(theObject instanceof MEClasspathContainer)) return false;
		IClasspathContainer otherCPConainter = (IClasspathContainer)theObject;
		boolean samePath = getPath() == null ? otherCPConainter.getPath() == null
				: getPath().equals(otherCPConainter.getPath());
		if ( getKind() != otherCPConainter.getKind() || !samePath ) return false;
		
		IClasspathEntry[] myEntries = getClasspathEntries();
		IClasspathEntry[] hisEntries = otherCPConainter.getClasspathEntries();
		// Both containers must have non-null entry arrays.
		if (myEntries.length != hisEntries.length) return false;
		
		boolean found = false;
		for (int i = 0; i < myEntries.length; i++) {
			IClasspathEntry myEntry = myEntries[i]; 
			found = false;
			for (int j = 0; j < hisEntries.length && !found; j++) {
				if (myEntry.getPath().equals(hisEntries[j].getPath())) {
					found = true;
				}					
			}
			if (!found) return false;
		}		
		
		return true;
	}

}

/*
 * Collects JDT completion callbacks into proposals, filtered by the mode flags. Each accepted
 * class, interface or package becomes a CompletionProposal. Proposals are stored in a TreeMap
 * keyed by name and package, so repeated names collapse and results come back sorted by key.
 */
package com.privavik.eclipse.core.ui.contentassist;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.CompletionRequestorAdapter;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public final class ResultGatherer extends CompletionRequestorAdapter {
	/**
	 * A later proposal with the same key replaces the earlier one. Keys sort as strings, so "List
	 * - java.util" comes before "Map - java.util".
	 */
	private final Map<String,ICompletionProposal> proposals= new TreeMap<String,ICompletionProposal>();	
	private final int position;
	private final boolean allowAbstract;
	private boolean gatherClasses;
	private boolean gatherInterfaces;
	private boolean gatherPackages;

	/**
	 * For example, mode 9 (1|8) sets gatherClasses and gatherInterfaces and leaves allowAbstract
	 * and gatherPackages false.
	 */
	public ResultGatherer(int position, int mode) {
		this.position= position;
		gatherClasses= ( JavaCompletionProcessor.FLAG_CLASSES & mode ) != 0;
		allowAbstract = (JavaCompletionProcessor.FLAG_ABS_CLASSES & mode ) != 0;
		gatherInterfaces = (JavaCompletionProcessor.FLAG_INTERFACES & mode ) != 0;
		gatherPackages = (JavaCompletionProcessor.FLAG_PACKAGES & mode ) != 0;
	}
	

	@Override
    public void acceptClass(char[] packageName, char[] className, char[] completionName, int modifiers, int completionStart, int completionEnd, int relevance) {
		if (!gatherClasses)
			return;
		
		// && binds tighter than ||, so with allowAbstract any class passes whatever its
		// visibility. Otherwise a class must be both non-abstract and public.
		if (allowAbstract || !Flags.isAbstract(modifiers) && Flags.isPublic(modifiers)) {
			acceptClassOrInterface(packageName, className, completionStart, completionEnd, "org.eclipse.jdt.ui.class_obj.gif"); //$NON-NLS-1$
		}
	}

	@Override
    public void acceptInterface(char[] packageName, char[] interfaceName, char[] completionName, int modifiers, int completionStart, int completionEnd, int relevance) {
		if (gatherInterfaces)
			acceptClassOrInterface(packageName, interfaceName, completionStart, completionEnd, "org.eclipse.jdt.ui.int_obj.gif"); //$NON-NLS-1$
	}

	@Override
    public void acceptPackage(char[] packageName, char[] completionName, int completionStart, int completionEnd, int relevance) {
		if (gatherPackages)
			acceptClassOrInterface(packageName, null, completionStart, completionEnd, "org.eclipse.jdt.ui.package_obj.gif"); //$NON-NLS-1$
  	}

	/**
	 * A class in the default package gets its simple name, a class in a package gets its qualified
	 * name (java.util plus List gives "java.util.List"), and a package alone gets its package
	 * name.
	 */
	private void acceptClassOrInterface(char[] packageName, char[] className, int completionStart, int completionEnd, String imgConstant) {
		String replaceString;
		if (packageName.length == 0) {
			replaceString= String.valueOf(className);
		} else if (className != null) {
			replaceString= String.valueOf(Signature.toQualifiedName(new char[][] {packageName, className}));
		} else {
			replaceString= String.valueOf(packageName);
		}
		
		// The key is "List - java.util" for a class and just "java.util" for a package.
		String key = (className != null ? String.valueOf(className) + " - " : "") + String.valueOf(packageName); //$NON-NLS-1$ //$NON-NLS-2$

		// The proposal replaces completionEnd - completionStart characters at position +
		// completionStart and puts the cursor after the inserted text. For example, position 0,
		// start 4 and end 8 replace four characters at offset 4.
		CompletionProposal proposal= new CompletionProposal(replaceString, this.position + completionStart, completionEnd - completionStart, replaceString.length(), JavaUI.getSharedImages().getImage(imgConstant), key, null, null);
		proposals.put(key, proposal);
	}


	/**
	 * Returns the map's values in key order.
	 */
	public Collection<ICompletionProposal> getProposals() {
		return proposals.values();
	}

}

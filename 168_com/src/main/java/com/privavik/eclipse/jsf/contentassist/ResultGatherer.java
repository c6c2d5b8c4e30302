/*
 * Collects JDT code-completion callbacks into text proposals for either classes or interfaces,
 * depending on which constructor is used. The completion engine calls acceptClass or
 * acceptInterface once per candidate type. Each accepted type becomes a CompletionProposal that
 * inserts its qualified name, and all proposals are kept in a map sorted by display key. Callers
 * read the results through getProposals once the completion run has finished.
 */
package com.privavik.eclipse.jsf.contentassist;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.CompletionRequestorAdapter;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public final class ResultGatherer
  extends CompletionRequestorAdapter
{
  /**
   * Document offset added to the engine's relative completion start, so that proposals land at the
   * real place in the text.
   */
  private final int position;
  private final boolean allowAbstract;
  private boolean gatherClasses;
  private boolean gatherInterfaces;
  private final Map proposals = new TreeMap();

  /**
   * Gathers classes only; acceptInterface ignores every callback.
   */
  public ResultGatherer(int position, boolean allowAbstract) {
    this.position = position;
    this.allowAbstract = allowAbstract;

    this.gatherClasses = true;
    this.gatherInterfaces = false;
  }

  /**
   * Gathers interfaces only, with allowAbstract false; acceptClass then returns at once.
   */
  public ResultGatherer(int position)
  {
    this(position, false);
    this.gatherClasses = false;
    this.gatherInterfaces = true;
  }

  public void acceptClass(char[] packageName, char[] className, char[] completionName, int modifiers, int completionStart, int completionEnd, int relevance)
  {
    if (!(this.gatherClasses))
      return;
    // Unless abstract types are allowed, only public, non-abstract classes pass.
    if ((!(this.allowAbstract)) && (Flags.isAbstract(modifiers) || (!(Flags.isPublic(modifiers))))) {
      return;
    }
    String replaceString;
    if (packageName.length == 0)
      replaceString = String.valueOf(className);
    else {
      replaceString = String.valueOf(Signature.toQualifiedName(new char[][] { packageName, className }));
    }

    // The key is both the display text and the sort order: package a.b and class C give "C - a.b"
    // and insert "a.b.C". A type seen twice keeps only its last proposal.
    String key = String.valueOf(className) + " - " + String.valueOf(packageName);
    // Replaces completionEnd minus completionStart characters and leaves the cursor after the
    // inserted name.
    ICompletionProposal proposal = new CompletionProposal(replaceString, this.position + completionStart, completionEnd - completionStart, replaceString.length(), JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.class_obj.gif"), key, null, null);

    this.proposals.put(key, proposal);
  }

  public void acceptInterface(char[] packageName, char[] interfaceName, char[] completionName, int modifiers, int completionStart, int completionEnd, int relevance)
  {
    if (!(this.gatherInterfaces)) {
      return;
    }
    acceptClassOrInterface(packageName, interfaceName, completionStart, completionEnd, true);
  }

  private void acceptClassOrInterface(char[] packageName, char[] className, int completionStart, int completionEnd, boolean isInterface)
  {
    String replaceString;
    if (packageName.length == 0)
      replaceString = String.valueOf(className);
    else {
      replaceString = String.valueOf(Signature.toQualifiedName(new char[][] { packageName, className }));
    }

    String key = String.valueOf(className) + " - " + String.valueOf(packageName);
    // Uses the interface icon only when isInterface is true, which acceptInterface always passes.
    ICompletionProposal proposal = new CompletionProposal(replaceString, this.position + completionStart, completionEnd - completionStart, replaceString.length(), JavaUI.getSharedImages().getImage(isInterface ? "org.eclipse.jdt.ui.int_obj.gif" : "org.eclipse.jdt.ui.class_obj.gif"), key, null, null);

    this.proposals.put(key, proposal);
  }

  public Collection getProposals() {
    // Values come back in key order, as a view of the map.
    return this.proposals.values();
  }
}

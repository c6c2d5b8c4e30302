/*
 * Wraps one ChangeApplied outcome; the no-argument constructor leaves result null for callers that
 * fill the field later.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class TextDocumentContentChangeResult {
  
  public static enum ChangeApplied {
    appliedclean,
    appliedbadchecksum,
    revisionmismatch,
    lockfailed,
    unavailable    
  }

  public ChangeApplied result;
  
  public TextDocumentContentChangeResult() {}

  public TextDocumentContentChangeResult(ChangeApplied result) {
    this.result = result;
  }
}

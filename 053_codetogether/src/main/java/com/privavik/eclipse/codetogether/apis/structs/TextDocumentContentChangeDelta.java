package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.Range;

/**
 * Class that represents a text change. The text may be encrypted, as flagged by {@link #encrypted}.
 */
public class TextDocumentContentChangeDelta {
  /**
   * The range of the document that changed.
   */
  public Range range;

  /**
   * The length of the range that got replaced.
   */
  public int rangeLength;

  /**
   * The new text of the document. 
   */
  public String text;

  /**
   * When true, text is encrypted and must be decrypted before use; defaults to false.
   */
  public boolean encrypted = false;
}

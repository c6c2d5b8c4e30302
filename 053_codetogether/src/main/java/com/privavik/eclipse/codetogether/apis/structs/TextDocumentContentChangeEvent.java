package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.Range;

public class TextDocumentContentChangeEvent {
  /**
   * The range of the document that changed.
   */
  public Range range;

  /**
   * The offset of the range that got replaced.
   */
  public int rangeOffset;
  /**
   * The length of the range that got replaced.
   */
  public int rangeLength;

  /**
   * The new text of the document.
   */
  public String text;

  /**
   * Marks text as encrypted; left unset, Java initializes it to false, as in the delta.
   */
  public boolean encrypted;
}

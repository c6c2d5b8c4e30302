/*
 * Plain data carrier pairing a line range, first to last, with a long checksum value.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class TextDocumentContentChecksum {
  public int firstLine;
  public int lastLine;
  public long checksum;  
}

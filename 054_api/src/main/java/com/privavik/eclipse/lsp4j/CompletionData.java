package com.privavik.eclipse.lsp4j;

/**
 * The data a completion item carries to the other side: a flag and the part of the label that
 * follows its first space.
 */
public class CompletionData {
	public int flag;
	public String labelSuffix;
}

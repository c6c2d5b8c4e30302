package com.privavik.eclipse.sqlexplorer.format;

/**
 * How a comment starts and ends (for instance "/*" and "*&#47;", or "--" and a line end).
 */
public class CommentSpec {

	public final String commentBegin;

	public final String commentEnd;

	public CommentSpec(String commentBegin, String commentEnd) {
		this.commentBegin = commentBegin;
		this.commentEnd = commentEnd;
	}
}

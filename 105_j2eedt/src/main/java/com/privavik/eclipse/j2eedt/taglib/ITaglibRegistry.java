package com.privavik.eclipse.j2eedt.taglib;

/**
 * The tag libraries of one web project, by URI.
 */
public interface ITaglibRegistry {

	/** @return the tag library with this URI, or null */
	ITaglibInfo getTaglib(String uri);
}

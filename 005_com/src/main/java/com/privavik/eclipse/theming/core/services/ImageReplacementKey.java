/*
 * Identifies an image by bundle name and path and serves as the hashable, comparable key for
 * candidates. Both constructors strip a leading /$nl$ segment, so /$nl$/icons/a.png and
 * /icons/a.png give the same key. Equality, hashing and ordering use only these two fields,
 * ordering by bundle first and then by path.
 */
package com.privavik.eclipse.theming.core.services;

import org.json.simple.JSONObject;

public class ImageReplacementKey implements Comparable<ImageReplacementKey>{
	private final String bundle;
	private final String path;

	public ImageReplacementKey( String aBundle, String aPath ) {
		this.bundle = aBundle;
		// Dropping the five characters of /$nl$ keeps the slash that follows, e.g.
		// /$nl$/icons/x.gif becomes /icons/x.gif.
		this.path = aPath.startsWith( "/$nl$" ) ? aPath.substring( 5 ) : aPath; //$NON-NLS-1$
	}
	
	public ImageReplacementKey( JSONObject aJsonObject ) {
		this.bundle = (String)aJsonObject.get( ImageGeneratorConstants.BUNDLE_STRING );
		String s = (String)aJsonObject.get( ImageGeneratorConstants.PATH );
		this.path = s.startsWith( "/$nl$" ) ? s.substring( 5 ) : s; //$NON-NLS-1$
	}
	
	public String getBundle() {
		return bundle;
	}
	public String getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		return bundle + " " + path; //$NON-NLS-1$
	}
	
	@Override
	public int hashCode() {
		int h = this.bundle.hashCode() * 17;
		h += this.path.hashCode();
		return h;
	}
	
	@Override
	public boolean equals( Object obj ){
		if( !(obj instanceof ImageReplacementKey) ){
			return false;
		}
		ImageReplacementKey o = (ImageReplacementKey)obj;
		if( o.getBundle().equals( this.bundle ) && o.getPath().equals( this.path ) ){
			return true;
		}
		return false;
	}

	@Override
	public int compareTo( ImageReplacementKey o ) {
		int comp = bundle.compareTo( o.bundle );
		if ( comp != 0 ) {
			return comp;
		}

		return path.compareTo( o.path );
	}
}

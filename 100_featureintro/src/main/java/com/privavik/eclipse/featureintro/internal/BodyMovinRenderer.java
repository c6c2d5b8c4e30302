/*
 * Builds an HTML page that plays a bodymovin animation declared by an extension element.
 * generateHTML writes CSS, the bodymovin script from this plugin and the animation JSON from the
 * contributing bundle into one buffer. handleImages then copies each referenced image into a fresh
 * temp directory and points the JSON at it, and the page is saved there as index.html. The result
 * lists every file created so they can be removed later.
 */
package com.privavik.eclipse.featureintro.internal;

import com.privavik.eclipse.featureintro.FeatureIntroConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class BodyMovinRenderer {

	/**
	 * The first five characters are the key and its opening quote, so the path value starts right
	 * after them.
	 */
	private final String IMAGE_MATCH = "\"p\":\"images/";
	
	/**
	 * Only the background colour varies; the body is empty, so the page shows nothing but that
	 * colour.
	 */
	public String getPlaceholderHTML( FeatureIntroConfig config ) {

		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter( sw );
		
		out.print( "<html xmlns=\"http://www.w3.org/1999/xhtml\"> <meta charset=\"UTF-8\"><head><style>body{ background-color: " );
		out.print( config.getBackgroundHex() );
		out.print( "; margin: 0px; height: 100%; overflow: hidden; }" );
		out.print( " </style></head>" );
		out.print( "<body></body></html>" );
		
		out.flush();
		return sw.toString();
	}
	
	/**
	 * All created files go into tmpFiles, ending with the HTML file and then its directory. The
	 * caller owns them through the result. Any read or write failure propagates, and then no
	 * result is returned.
	 */
	public BodyMovinRenderResult generateHTML( FeatureIntroConfig config, IConfigurationElement ce ) throws Exception {
		
		List<File> tmpFiles = new ArrayList<>();
		
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter( sw );
		
		out.print( "<html xmlns=\"http://www.w3.org/1999/xhtml\"> <meta charset=\"UTF-8\"><head><style>body{ background-color: " );
		out.print( config.getBackgroundHex() );
		out.print( "; margin: 0px; height: 100%; overflow: hidden; } " );
		out.print( "#bodymovin{ background-color: " );
		out.print( config.getBackgroundHex() );
		out.print( "; width:100%; height:100%; display:block; overflow: hidden; transform: translate3d(0,0,0); text-align: center; opacity: 1; }" );
		out.println( " </style></head>" );
		out.println( "<body><script>" );
		// Wrapping bodymovin.js in a function called with window keeps variables declared at its
		// top level inside that function scope.
		out.print( "(function(window){" );
		
		inject( out, Activator.getDefault().getBundle(), "resources/bodymovin.js" );
		out.print( "}(window));</script>" );
		out.print( "<div id=\"bodymovin\"></div>" );
		out.println( "<script>" );
		out.print( "var animationData = " );
		
		// The animation JSON and its images come from the bundle that contributed the element, not
		// from this plugin.
		Bundle featureBundle = Platform.getBundle( ce.getContributor().getName() );
		
		inject( out, featureBundle, ce.getAttribute( "animation-json" ) ); //$NON-NLS-1$
		
		// Flushing first makes the StringWriter hold everything printed. If the JSON, ignoring
		// trailing whitespace, lacks a semicolon, one is added to end the var statement.
		out.flush();
		if( !sw.toString().trim().endsWith( ";" ) )
			out.write( ";" );
		out.println();
		
		out.print( "var params = { container: document.getElementById('bodymovin'), renderer: '" );
		out.print( ce.getAttribute( "animation-mode" ) );
		out.print( "', loop: true, autoplay: true, animationData: animationData }; " );
		out.print( "var anim; anim = bodymovin.loadAnimation(params); anim.setQuality(2);" );
		
		out.print( "</script></body></html>" );
		out.flush();
		
		// Image paths are rewritten in this same buffer, so the HTML written below already holds
		// file URLs.
		StringBuffer buf = sw.getBuffer();
		// Deleting the reserved temp file and creating a directory under its name gives each
		// render its own directory.
		File baseDir = File.createTempFile( "wclp", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		baseDir.delete();
		baseDir.mkdirs();

		handleImages( featureBundle, ce, buf, baseDir, tmpFiles );
		
		File htmlFile = new File( baseDir, "index.html" );
		Writer fout = new OutputStreamWriter( new FileOutputStream( htmlFile ), "UTF-8" );
		
		try {
		
			fout.write( buf.toString() );
			
		} finally {
			fout.close();
		}
		
		// The directory goes last so that cleanup can empty it before deleting it, because
		// File.delete removes only empty directories.
		tmpFiles.add( htmlFile );
		tmpFiles.add( baseDir );
		
		return new BodyMovinRenderResult( htmlFile, tmpFiles );
		
	}
	
	/**
	 * Each pass replaces one path with a file URL that no longer matches the marker, so the loop
	 * ends once none remain. Example: with animation-json anim/data.json, the path
	 * images/img_0.png reads bundle entry anim/images/img_0.png and writes baseDir/img_0.png.
	 */
	private void handleImages( Bundle bundle, IConfigurationElement ce, StringBuffer buf, File baseDir, List<File> tmpFiles ) throws Exception {
		
		byte[] buffer = new byte[ 288 * 1024 ];
		
		while( true ) {
			int loc = buf.indexOf( IMAGE_MATCH );
			if( loc == -1 )
				break;
			
			int start = loc + 5;
			// If there is no closing quote, the loop stops and any remaining paths stay unchanged.
			int end = buf.indexOf( "\"", start + 1 );
			if( end == -1 )
				break;
			
			String path = buf.substring( start, end );
			
			File imgFile= new File( baseDir, new Path( path ).lastSegment() );
			String bundlePath = new Path( ce.getAttribute("animation-json") ).removeLastSegments( 1 ).append( path ).toPortableString();
			
			InputStream in = bundle.getEntry( bundlePath ).openStream();
			try {
				OutputStream out = new FileOutputStream( imgFile );
				try {
					int numread;
					while( ( numread = in.read( buffer ) ) >= 0 ) {
						out.write( buffer, 0, numread );
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			
			tmpFiles.add( imgFile );
			
			// Only the text between the quotes is replaced, so the key stays intact.
			buf.replace( start, end, imgFile.toURI().toURL().toString() );
			
		}
		
	}
	
	/**
	 * Copies a bundle entry, decoded as UTF-8, verbatim into the page. The reader is closed even
	 * if copying fails.
	 */
	private void inject( PrintWriter out, Bundle bundle, String path ) throws Exception {
		BufferedReader in = new BufferedReader( new InputStreamReader( bundle.getEntry( path ).openStream(), "UTF-8" ) );
		try {
			char[] buffer = new char[ 16 * 1024 ];
			int numread;
			while( ( numread = in.read( buffer ) ) >= 0 ) {
				out.write( buffer, 0, numread );
			}
		} finally {
			in.close();
		}
	}
	
}

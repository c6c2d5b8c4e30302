/*
 * Reads GIF files through the AWT toolkit and writes the document's composite image with
 * GifEncoder. Reading blocks on a MediaTracker until the image is fully loaded and turns a load
 * error into an IOException.
 */
package com.jhlabs.ie.io;

import Acme.JPM.Encoders.GifEncoder;

import com.jhlabs.app.Application;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileFormatGIF extends FileFormat {
	
	public FileFormatGIF() {
		super( "GIF", "image/gif", ".gif", "GIFf" );
	}
	
	public ImageProducer readImage( File file, InputStream in ) throws IOException {
		Component f = Application.getInstance().getFrame();
		// With no application frame, a temporary Panel supplies the toolkit and serves as the
		// tracker's component.
		if ( f == null )
			f = new Panel();
		// The image is loaded from the file path, so the stream passed in is not read.
		Image image = f.getToolkit().getImage( file.getPath() );
		MediaTracker tracker = new MediaTracker(f);
		tracker.addImage( image, 0 );
		try {
			// This blocks until the image finishes loading or fails.
			tracker.waitForID(0);
		} catch ( InterruptedException ex ) {
			throw new IOException( ex.getMessage() );
		}
		// The error flag is read before the image is removed from the tracker.
		boolean failed = tracker.isErrorID(0);
		tracker.removeImage( image, 0 );
		if ( failed )
			throw new IOException( "Unable to read image: " + file.getPath() );
		return image.getSource();
	}

	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
		GifEncoder encoder = new GifEncoder( document.getComposition().getCompositeImage().getSource(), out );
		encoder.encode();
	}
}

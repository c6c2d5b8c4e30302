/*
 * Handles Photoshop files through Jimi. A file is recognised by a four-byte header, read by file
 * path, and written as the composite image under the image/psd type.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileFormatPSD extends FileFormat {

	public FileFormatPSD() {
		super( "Photoshop", "image/psd", ".psd", null );
	}

	@Override
	public boolean canRead( byte[] fileStart ) {
		// All four leading bytes must match. An array shorter than four throws
		// ArrayIndexOutOfBoundsException instead of returning false.
		if ( fileStart[ 0 ] == 0x38
				&& fileStart[ 1 ] == 0x42
				&& fileStart[ 2 ] == 0x50
				&& fileStart[ 3 ] == 0x53 )
			return true;
		return false;
	}

	@Override
	public boolean shouldOpenFile() {
		return false;
	}

	@Override
	public ImageProducer readImage( File file, InputStream in ) throws IOException {
		return Jimi.getImageProducer( file.getPath() );
	}

	@Override
	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
		try {
			Jimi.putImage( "image/psd", document.getCompositeImage().getSource(),
				out );
			return;
		} catch ( JimiException e ) {
			// A Jimi failure becomes an IOException whose text joins the exception's string form
			// and its message.
			throw new IOException( e + ": " + e.getMessage() );
		}
	}
}

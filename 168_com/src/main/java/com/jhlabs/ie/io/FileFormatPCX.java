/*
 * Handles PCX through Jimi. A file is recognised by its first byte, read by file path with the
 * stream unused, and written as the composite image under the image/pcx type.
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

public class FileFormatPCX extends FileFormat {

	public FileFormatPCX() {
		super( "PCX", "image/pcx", ".pcx", null );
	}

	@Override
	public boolean canRead( byte[] fileStart ) {
		// Only the first byte is checked, so the array must hold at least one byte. Any other file
		// that starts with that value also matches.
		if ( fileStart[ 0 ] == 0x0A )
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
			Jimi.putImage( "image/pcx", document.getCompositeImage().getSource(), out );
			return;
		} catch ( JimiException e ) {
			throw new IOException( e + ": " + e.getMessage() );
		}
	}
}

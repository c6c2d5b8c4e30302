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

/*
 * Targa file format coder/decoder plugin for ImageEditor
 */
public class FileFormatTGA extends FileFormat {

	public FileFormatTGA() {
		super( "Targa", "image/targa", ".tga", null );
	}

	@Override
	public boolean canRead( byte[] fileStart ) {
		// fileStart must hold at least four bytes. Targa has no leading signature, so the colour map
		// type (byte 1) and image type (byte 2) header fields are checked; all are below 0x80.
		if ( ( fileStart[ 1 ] == 0 || fileStart[ 1 ] == 1 )
				&& ( fileStart[ 2 ] == 1 || fileStart[ 2 ] == 2 || fileStart[ 2 ] == 3
				|| fileStart[ 2 ] == 9 || fileStart[ 2 ] == 10 || fileStart[ 2 ] == 11 ) )
			return true;
		return false;
	}

	@Override
	public boolean shouldOpenFile() {
		return false;
	}

	@Override
	public ImageProducer readImage( File file, InputStream in ) throws IOException {
		// Decodes from the path, so the given stream is left unread.
		return Jimi.getImageProducer( file.getPath() );
	}

	@Override
	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
		try {
			// A Jimi failure is rethrown as an IOException carrying the exception text.
			Jimi.putImage( "image/tga", document.getCompositeImage().getSource(), out );
			return;
		} catch ( JimiException e ) {
			throw new IOException( e + ": " + e.getMessage() );
		}
	}
}

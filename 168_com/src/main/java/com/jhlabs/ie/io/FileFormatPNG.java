/*
 * Handles PNG files. Reading goes through Jimi by file path, and writing uses a PNG encoder
 * directly so that the alpha channel can be enabled.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImageEnumeration;
import com.sun.jimi.core.encoder.png.PNGEncoder;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileFormatPNG extends FileFormat {

	public FileFormatPNG() {
		super( "PNG", "image/png", ".png", "PNGf" );
	}

	@Override
	public boolean canRead( byte[] fileStart ) {
		// Masking with 0xFF maps the signed byte to 0 to 255, because a Java byte can never equal
		// 137. The array must hold at least eight bytes.
		if ( ( fileStart[ 0 ] & 0xFF ) == 137
				&& fileStart[ 1 ] == 80
				&& fileStart[ 2 ] == 78
				&& fileStart[ 3 ] == 71
				&& fileStart[ 4 ] == 13
				&& fileStart[ 5 ] == 10
				&& fileStart[ 6 ] == 26
				&& fileStart[ 7 ] == 10 )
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
			PNGEncoder encoder = new PNGEncoder();
			// With alpha enabled, transparent pixels of the composite are kept in the output.
			encoder.setAlpha( Boolean.TRUE );
			encoder.encodeImages( new JimiImageEnumeration( document.getCompositeImage().getSource() ), out );
			// The caller's stream is closed once encoding ends, so nothing can be written to it
			// afterwards.
			out.close();
			return;
		} catch ( JimiException e ) {
			throw new IOException( e + ": " + e.getMessage() );
		}
	}
}

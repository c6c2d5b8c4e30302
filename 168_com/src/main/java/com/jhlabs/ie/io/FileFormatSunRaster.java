/*
 * Handles Sun raster files through Jimi. A file is recognised by a four-byte header, read by file
 * path, and written as the composite image under the image/cmu-raster type.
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

public class FileFormatSunRaster extends FileFormat {

	public FileFormatSunRaster() {
		super( "Sun raster", "image/cmu-raster", ".ras", null );
	}

	@Override
	public boolean canRead( byte[] fileStart ) {
		// Bytes 1 and 3 are masked to 0 to 255 because their expected values exceed 127 and a
		// signed byte cannot equal them. The array must hold at least four bytes.
		if ( fileStart[ 0 ] == 0x59
				&& ( fileStart[ 1 ] & 0xFF ) == 0xA6
				&& fileStart[ 2 ] == 0x6A
				&& ( fileStart[ 3 ] & 0xFF ) == 0x95 )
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
			Jimi.putImage( "image/cmu-raster", document.getCompositeImage().getSource(), out );
			return;
		} catch ( JimiException e ) {
			throw new IOException( e + ": " + e.getMessage() );
		}
	}
}

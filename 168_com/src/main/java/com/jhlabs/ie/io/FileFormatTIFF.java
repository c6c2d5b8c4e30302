/*
 * Registers TIFF under two MIME types and two extensions and recognises files by either of two
 * four-byte headers. Reading goes through Jimi by file path. canWrite reports false, while
 * writeImage still holds a Jimi image/tiff writer.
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

/*
 * Tiff file format coder/decoder plugin for ImageEditor
 */
public class FileFormatTIFF extends FileFormat {

	public FileFormatTIFF() {
		super( "TIFF", new String[]{"image/tiff", "image/tif" }, new String[]{".tiff", ".tif" }, new String[]{"TIFF"} );
	}

	@Override
	public boolean canRead( byte[] fileStart ) {
		// && binds tighter than ||, so the test matches one whole four-byte pattern or the other.
		// The first pattern starts with two 0x49 bytes and the second with two 0x4D bytes, and the
		// last two bytes are swapped between them.
		if ( fileStart[ 0 ] == 0x49 && fileStart[ 1 ] == 0x49 && fileStart[ 2 ] == 0x2A && fileStart[ 3 ] == 0x00 || fileStart[ 0 ] == 0x4D && fileStart[ 1 ] == 0x4D && fileStart[ 2 ] == 0x00 && fileStart[ 3 ] == 0x2A )
			return true;
		return false;
	}

	@Override
	public boolean canWrite() {
		// Reports the format as not writable, independent of the writeImage body below.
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
			Jimi.putImage( "image/tiff", document.getCompositeImage().getSource(),
				out );
			return;
		} catch ( JimiException e ) {
			throw new IOException( e + ": " + e.getMessage() );
		}
	}
}

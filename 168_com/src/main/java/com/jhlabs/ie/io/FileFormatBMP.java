/*
 * Reads and writes BMP images through the Jimi library, recognising a file by its leading "BM"
 * bytes. Reading goes by file path, and writing encodes the document's composite image to the
 * stream.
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

public class FileFormatBMP extends FileFormat {
	
	public FileFormatBMP() {
		super( "BMP", "image/bmp", ".bmp", null );
	}
	
	public boolean canRead(byte[] fileStart) {
		// The caller must supply at least two bytes.
		if (fileStart[0] == 'B' && fileStart[1] == 'M')
			return true;
		return false;
	}

	public boolean shouldOpenFile() {
		return false;
	}
	
	public ImageProducer readImage( File file, InputStream in ) throws IOException {
		// The stream is ignored, and Jimi loads the image from the file's path.
		return Jimi.getImageProducer( file.getPath() );
	}

	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
		try {
			Jimi.putImage( "image/bmp", document.getCompositeImage().getSource(), out );
		} catch ( JimiException e ) {
			// JimiException is rewrapped so callers only have to handle IOException.
			throw new IOException( e+": "+e.getMessage() );
		}
	}
}

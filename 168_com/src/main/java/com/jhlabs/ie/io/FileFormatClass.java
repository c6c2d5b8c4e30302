/*
 * Exports the composite image as Java source code and never reads anything back. The output is a
 * class, named after the document title, that holds width, height and every ARGB pixel in a static
 * int array, plus a getImage method that builds the Image once through MemoryImageSource and
 * caches it.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class FileFormatClass extends FileFormat {

	public FileFormatClass() {
		super( "Java Source", "text/plain", ".java", "TEXT" );
	}

	public boolean canRead(String extension) {
		return false;
	}
	
	public boolean canRead(byte[] fileStart) {
		return false;
	}
	
	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
	    String name = document.getTitle();
	    // A title such as "Logo.java" ends with "java", and cutting five characters yields the
	    // class name "Logo".
	    if ( name.endsWith("java") )
	        name = name.substring( 0, name.length()-5 );

		BufferedImage image = document.getComposition().getCompositeImage();
		int w = image.getWidth();
		int h = image.getHeight();
		PrintStream ps = new PrintStream( out );
		ps.println( "import java.awt.*;" );
		ps.println( "import java.awt.image.*;" );
		ps.println();
		ps.println( "public class "+name+" {" );
		ps.println( "\tprivate static Image image;" );
		ps.println( "\tprivate static int width = "+w+";" );
		ps.println( "\tprivate static int height = "+h+";" );
		ps.println( "\tprivate static int[] pixels = {" );
		int j = 0;
		for ( int y = 0; y < h; y++ ) {
			for ( int x = 0; x < w; x++ ) {
				// j counts the pixels written, and a line break comes before every tenth one. For
				// example, 25 pixels print as lines of 10, 10 and 5 values.
				if ( j == 0 )
					ps.print( "\t\t" );
				else if ( j % 10 == 0 ) {
					ps.println();
					ps.print( "\t\t" );
				}
				j++;
				// getRGB gives packed ARGB ints, which match the ColorModel.getRGBdefault the
				// generated code uses.
				ps.print( image.getRGB(x,y) );
				// The trailing comma after the last value is legal in a Java array initializer.
				ps.print( "," );
			}
		}
		ps.println();
		ps.println( "\t};" );
		ps.println();
		ps.println( "\tpublic static Image getImage() {" );
		ps.println( "\t\tif ( image != null )" );
		ps.println( "\t\t\treturn image;" );
		ps.println( "\t\treturn image = Toolkit.getDefaultToolkit().createImage( new MemoryImageSource(width, height, ColorModel.getRGBdefault(), pixels, 0, width) );" );
		ps.println( "\t}" );
		ps.println( "}" );
		// Closing the PrintStream also closes the underlying output stream.
		ps.close();
	}
}

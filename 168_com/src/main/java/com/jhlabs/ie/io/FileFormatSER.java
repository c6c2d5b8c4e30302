/*
 * Saves the composite image as a serialized Swing ImageIcon and reads such files back. While
 * reading, deserialization is limited to the class names accepted by isIconClass. Every failure,
 * whether a rejected class, a broken stream or an object of another type, is reported as one
 * localized IOException.
 */
package com.jhlabs.ie.io;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;

import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;

public class FileFormatSER extends FileFormat {

	public FileFormatSER() {
		super( "Swing ImageIcon", "image/x-serialized-object", ".ser", "JAVA" );
	}

	@Override
	public ImageProducer readImage( File file, InputStream in ) throws IOException {
		try {
			// resolveClass runs for each class descriptor in the stream. A name outside the
			// accepted list throws before super.resolveClass loads it.
			ObjectInputStream ois = new ObjectInputStream( in ) {
				@Override
				protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
					if ( !isIconClass( desc.getName() ) )
						throw new InvalidClassException( desc.getName() );
					return super.resolveClass( desc );
				}
			};
			ImageIcon icon = (ImageIcon)ois.readObject();
			ois.close();
			return icon.getImage().getSource();
		} catch ( Exception e ) {
			// The original exception is not attached, so its cause is not reported.
			throw new IOException( Messages.getString( "FileFormatSER_Can_not_read_this_serialized_object_as_an_icon" ) );
		}
	}

	/**
	 * "[I" is the JVM name for int[]. Only these three names pass.
	 */
	private static boolean isIconClass( String name ) {
		return "javax.swing.ImageIcon".equals( name )
				|| "javax.swing.ImageIcon$AccessibleImageIcon".equals( name )
				|| "[I".equals( name );
	}

	@Override
	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
		ImageIcon icon = new ImageIcon( Toolkit.getDefaultToolkit().createImage( document.getComposition().getCompositeImage().getSource() ) );
		ObjectOutputStream oos = new ObjectOutputStream( out );
		oos.writeObject( icon );
		// Closing the object stream also closes out.
		oos.close();
	}

}

/*
 * Loads JPEG images through the AWT toolkit and saves them through a Jimi writer at a chosen
 * quality. The quality field is the only state. It starts at 100, changes only when the options
 * dialog is confirmed, and is read by every later writeImage call. A non-default quality therefore
 * needs showOptionsDialog to run before saving. JpegQualityPanel holds the slider that the dialog
 * shows.
 */
package com.jhlabs.ie.io;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CustomizerDialog;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.swing.SliderFactory;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.image.ImageProducer;
import java.beans.Customizer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class FileFormatJPEG extends FileFormat {
	private int quality = 100;

	public FileFormatJPEG() {
		super( "JPEG", new String[]{"image/jpeg"}, new String[]{".jpg", ".jpeg" }, new String[]{"JPEG"} );
	}

	/**
	 * Answers false whatever bytes are passed.
	 */
	public boolean canRead( byte[] fileStart ) {
		return false;
	}

	public ImageProducer readImage( File file, InputStream in ) throws IOException {
		Component f = Application.getInstance().getFrame();
		// MediaTracker needs a component, so fall back to a dummy one
		if ( f == null )
			f = new Panel();

		// The stream argument is ignored and the image is loaded again from the file path.
		// getImage returns before the pixels are decoded, which is why the tracker wait follows.
		Image image = f.getToolkit().getImage( file.getPath() );
		MediaTracker tracker = new MediaTracker( f );
		tracker.addImage( image, 0 );
		try {
			// Blocks until ID 0 finishes loading or fails. An interrupt becomes an IOException
			// that carries only the message.
			tracker.waitForID( 0 );
		} catch ( InterruptedException ex ) {
			throw new IOException( ex.getMessage() );
		}
		boolean failed = tracker.isErrorID( 0 );
		tracker.removeImage( image, 0 );
		if ( failed )
			throw new IOException( "Unable to read image: " + file.getPath() );
		return image.getSource();
	}

	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
		try {
			JPGOptions options = new JPGOptions();
			// Takes the quality from the field, which is 100 unless a confirmed dialog changed it.
			options.setQuality( quality );
			JimiWriter writer = Jimi.createTypedJimiWriter( "image/jpeg" );
			writer.setSource( document.getCompositeImage().getSource() );
			writer.setOptions( options );
			writer.putImage( out );
			return;
		} catch ( JimiException e ) {
			throw new IOException( e + ": " + e.getMessage() );
		}
	}

	public boolean showOptionsDialog( Frame frame, CompositionDocument document ) {
		JpegQualityPanel customizer = new JpegQualityPanel( quality );
		CustomizerDialog d = new CustomizerDialog( frame, Messages.getString( "FileFormatJPEG_JPEG_Options" ), customizer );
		if ( d.showDialog() ) {
			// The quality is copied only when showDialog returns true. A cancelled dialog keeps
			// the previous value and returns false.
			quality = customizer.getQuality();
			return true;
		}
		return false;
	}

	/**
	 * The slider is the panel's only state, and getQuality and setQuality read and write it
	 * directly.
	 */
	class JpegQualityPanel extends JPanel implements Customizer {
		private JSlider qualitySlider;

		public JpegQualityPanel( int quality ) {
			JPanel p = new JPanel();
			add( p, "Center" );
			p.setLayout( new FlowLayout() );

			p.add( new JLabel( Messages.getString( "FileFormatJPEG_Quality" ), SwingConstants.RIGHT ) );
			p.add( qualitySlider = SliderFactory.createPercentageSlider() );

			setQuality( quality );
		}

		@Override
		public void setObject( Object o ) {

		}

		public void setQuality( int quality ) {
			// JSlider clamps a value outside its range, so getQuality can return a different
			// number than the one set here.
			qualitySlider.setValue( quality );
		}

		public int getQuality() {
			return qualitySlider.getValue();
		}
	}

}

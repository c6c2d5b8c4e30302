/*
 * Native format: a zip file with one PNG per layer and an index.xml describing the composition and
 * its layers. Reading first collects every PNG entry into a Hashtable under its entry name. When
 * index.xml is reached, a SAX handler builds the Composition and ImageLayers, looking up each
 * layer's image by its id in that table. Images therefore have to come before index.xml in the
 * zip, which the writer ensures by writing the layers first. The new composition then replaces the
 * document's one and takes over its listeners. Writing stores the entries uncompressed, computing
 * each entry's size and CRC-32 in memory first.
 */
package com.jhlabs.ie.io;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.xml.XMLParser;
import com.jhlabs.xml.XMLUtils;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileFormatIE extends FileFormat {
	
	public FileFormatIE() {
		// No MIME types are given, only the ".ie" extension and "IE" type code.
		super( "Native", new String[0], new String[] {".ie"}, new String[] {"IE"} );
	}
	
	/**
	 * Returns true if the first two bytes of the file are the "PK" zip identifier.
	 */
	public boolean canRead( byte[] fileStart ) {
		if (fileStart[0] == 'P' && fileStart[1] == 'K')
			return true;
		return false;
	}
	
	public boolean canWrite() {
		return true;
	}
	   
	/**
	 * A layer element needs an earlier composition element to be added to, and its image must
	 * already be in the index.
	 */
	public class IEDocumentHandler extends HandlerBase {
		private Hashtable index;
		private Composition composition;
		
		public IEDocumentHandler( Hashtable index ) {
			this.index = index;
		}
		
		public void startElement( String tag, AttributeList attributes ) throws SAXException {
			if (tag.equals("composition")) {
				int width = Integer.parseInt(attributes.getValue("width"));
				int height = Integer.parseInt(attributes.getValue("height"));
				composition = new Composition(width, height);
			} else if (tag.equals("layer")) {
				String id = attributes.getValue("id");
				String name = attributes.getValue("name");
				int operation = Integer.parseInt(attributes.getValue("mode"));
				// Opacity is stored as a fraction from 0 to 1 and scaled to 0 to 255 with
				// truncation, so "0.5" becomes 127.
				int opacity = (int)(Float.parseFloat(attributes.getValue("opacity")) * 255.0f);
				// Boolean.valueOf gives true only for "true" in any case, and anything else,
				// including a missing attribute, gives false.
				boolean locked = Boolean.valueOf(attributes.getValue("locked")).booleanValue();
				boolean visible = Boolean.valueOf(attributes.getValue("visible")).booleanValue();

				// The id is the zip entry name, such as "layer1.png". An id that is not in the
				// index gives a null image.
				BufferedImage image = (BufferedImage)index.get(id);
				ImageLayer layer = new ImageLayer(name, image);
				layer.setLocked(locked);
				layer.setVisible(visible);
				layer.setOperation(operation);
				layer.setOpacity(opacity);
				// Layers are added in the order they appear in the XML.
				composition.addLayer(layer);
			}
		}
		
		public void endElement( String name ) throws SAXException {
		}

		public Composition getComposition() {
			return composition;
		}
	}

	public boolean readImage( File file, InputStream in, CompositionDocument document ) throws IOException {
		Composition newComposition = null;
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
		ZipEntry entry = zis.getNextEntry();
		Hashtable index = new Hashtable();
		byte[] b = new byte[1024];
		while (entry != null) {
			String entryName = entry.getName();
			// index.xml is parsed as soon as it is reached, so only images from entries before it
			// can be found.
			if (entry.getName().equals("index.xml")) {
				IEDocumentHandler handler = new IEDocumentHandler(index);
				try {
					XMLParser xp = new XMLParser(false);
					xp.setDocumentHandler(handler);
					// The InputSource reads from the zip stream, which delivers only the current
					// entry's bytes.
					xp.parse(new InputSource(zis));
					newComposition = handler.getComposition();
				} catch (SAXException e) {
			    	throw new IOException(MessageFormat.format(Messages.getString("FileFormatIE_Can_not_read_image"), e.getMessage()));
				}
			} else {
				BufferedImage image = ImageUtils.cloneImage( ImageIO.read(zis) );
				index.put(entryName, image);
			}
			// closeEntry skips whatever the parser or ImageIO left unread, so getNextEntry starts
			// at the next entry.
			zis.closeEntry();
			entry = zis.getNextEntry();
		}
		zis.close();
		// Without index.xml there is no composition, so the read fails and the document is kept.
		if ( newComposition == null )
			throw new IOException(Messages.getString("FileFormatIE_Can_not_read_image"));
		Composition oldComposition = document.getComposition();
		// Existing listeners carry over to the new composition.
		newComposition.setCompositionListeners( oldComposition.getCompositionListeners() );
		document.setComposition( newComposition );
		return true;
	}

	/**
	 * Each layer of the composition is written to a PNG file in the zip file. The index of
	 * the composition is written to the index.xml file within the zip file.
	 */
	public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
		Composition composition = document.getComposition();

		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
		// One timestamp is shared by every entry written.
		long time = new Date().getTime();
		
		zos.setMethod(ZipOutputStream.DEFLATED);
		// The later call wins, so entries are stored uncompressed. ZipOutputStream then requires
		// each entry's size and CRC-32 to be set before putNextEntry.
		zos.setMethod(ZipOutputStream.STORED);

		/*
		 * Write the layers as PNG files
		 */
		
		int i = 0;
		Enumeration e = composition.getLayerEnumeration();
		while ( e.hasMoreElements()) {
			Layer layer = (Layer)e.nextElement();
			i++;
			// Entries are numbered from 1 in enumeration order, giving layer1.png, layer2.png and
			// so on.
			ZipEntry entry = new ZipEntry("layer"+i+".png"); //$NON-NLS-1$ //$NON-NLS-2$

			// The PNG is encoded into memory first so its length and CRC are known before the
			// entry header is written.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(layer.getImage(), "png", bos); //$NON-NLS-1$
			byte bytes[] = bos.toByteArray();

			entry.setSize(bytes.length);
			CRC32 crc = new CRC32();
			crc.update(bytes);
			entry.setCrc(crc.getValue());
			entry.setTime(time);
			zos.putNextEntry(entry);

			zos.write(bytes);
			zos.closeEntry();
		}

		// write the composition index
		
		ZipEntry entry = new ZipEntry("index.xml"); //$NON-NLS-1$

		entry.setTime(time);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);

		ps.println("<composition version='1.0' width='" + composition.getWidth() + "' height='" //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				+ composition.getHeight() + "'>"); //$NON-NLS-1$

		// The count restarts so that the second pass over the same enumeration produces the same
		// ids as the PNG entries.
		i = 0;
		e = composition.getLayerEnumeration();
		while ( e.hasMoreElements()) {
			Layer layer = (Layer)e.nextElement();

			i++;
		 // The name is XML-escaped, and opacity is written back as a fraction, so 127 becomes
		 // about 0.498.
		 ps.println(" <layer id='layer"+i+".png' name='" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		        +XMLUtils.xmlEscape(layer.getName()) //$NON-NLS-1$
		        +"' locked='" + layer.isLocked() //$NON-NLS-1$
		        +"' visible='" + layer.isVisible()  //$NON-NLS-1$
		        +"' mode='" + layer.getOperation() //$NON-NLS-1$
		        +"' opacity='" + (layer.getOpacity() / 255f) //$NON-NLS-1$
		        +"'>"); //$NON-NLS-1$
			ps.println(" </layer>"); //$NON-NLS-1$
		}


		ps.println("</composition>"); //$NON-NLS-1$
		ps.close();
		
		// The XML is buffered so its size and CRC can be set, as stored entries require.
		byte[] bytes = bos.toByteArray();
		entry.setSize(bytes.length);
		
		CRC32 crc = new CRC32();
		crc.update(bytes);
		entry.setCrc(crc.getValue());
		
		entry.setTime(time);
		zos.putNextEntry(entry);
		zos.write(bytes);
		zos.closeEntry();
		// Closing the zip stream writes its central directory and closes the output stream passed
		// in.
		zos.close();
	}
}

package com.jhlabs.ie.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The image editor opens a file in the first format that recognises its first bytes: each format knows its own
 * signature and no other's; JPEG is known by its extension.
 */
public class FileFormatRecognitionTest {

	private static final byte[] PNG = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };
	private static final byte[] BMP = { 'B', 'M', 0, 0, 0, 0, 0, 0 };
	private static final byte[] PSD = { '8', 'B', 'P', 'S', 0, 1, 0, 0 };
	private static final byte[] RAS = { 0x59, (byte) 0xA6, 0x6A, (byte) 0x95, 0, 0, 0, 0 };

	@Test
	public void eachFormatKnowsItsSignature() {
		assertTrue(new FileFormatPNG().canRead(PNG));
		assertTrue(new FileFormatBMP().canRead(BMP));
		assertTrue(new FileFormatPSD().canRead(PSD));
		assertTrue(new FileFormatSunRaster().canRead(RAS));
		assertFalse(new FileFormatPNG().canRead(BMP));
		assertFalse(new FileFormatBMP().canRead(PNG));
		assertFalse(new FileFormatPSD().canRead(RAS));
		assertFalse(new FileFormatSunRaster().canRead(PSD));
	}

	@Test
	public void jpegIsKnownByItsExtensionAndTiffIsNotWritten() {
		FileFormatJPEG jpeg = new FileFormatJPEG();
		assertFalse(jpeg.canRead(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0 }));
		assertTrue(jpeg.canRead(".jpeg"));
		assertFalse(new FileFormatTIFF().canWrite());
	}

	@Test(expected = IOException.class)
	public void aZipWithoutAnIndexIsNotReadAsAComposition() throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		zos.putNextEntry(new ZipEntry("layer1.png"));
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", zos);
		zos.close();
		new FileFormatIE().readImage(null, new ByteArrayInputStream(zip.toByteArray()), null); // fails before the document is touched
	}
}

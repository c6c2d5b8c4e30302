/*
 * Describes one image that may be replaced, identified by bundle and path, and lazily loads the
 * original image through JFace descriptors built by reflection. A candidate comes from a URI, from
 * a class plus file name, or from a JSON record, which may hold only a generic URI that is
 * resolved against the installed bundle later. The descriptor, the image, its 16x16 version, its
 * size and its CRC32 checksum are each computed on first request and cached on the instance. The
 * reflective constructors and the scaling background color are static and shared by all
 * candidates.
 */
package com.privavik.eclipse.theming.core.services;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.webicons.XY;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONObject;
import org.osgi.framework.Bundle;

public class ImageReplacementCandidate extends ImageReplacementKey {
	/**
	 * JFace class names looked up through ImageDescriptor's class loader in initialize, whose
	 * constructors are then made accessible by reflection.
	 */
	private static final String URL_IMG_DESC_FULLY_CLASS_NAME = "org.eclipse.jface.resource.URLImageDescriptor"; //$NON-NLS-1$
	private static final String FILE_IMG_DESC_FULLY_CLASS_NAME = "org.eclipse.jface.resource.FileImageDescriptor"; //$NON-NLS-1$
	private transient ImageDescriptor originalDescriptor;
	private transient Image originalImage;
	private static Constructor<ImageDescriptor> theURLConstructor;
	private static Constructor<ImageDescriptor> theFileConstructor;
	/**
	 * Set only after both constructors are found, so a failed initialize is retried on the next
	 * descriptor request.
	 */
	private static boolean initialized = false;
	private static Image missingImage;
	/**
	 * Fill color under images scaled to 16x16, set through setScalingBackgroundColor before any
	 * scaling happens.
	 */
	private static Color scalingBackground;
	private Image originalImage16;
	private IPath pathObj;
	/**
	 * True once incrementLoadCount has counted a load made from outside this class.
	 */
	private boolean loaded;
	private boolean loadingOriginal;
	/**
	 * True when uri or clazz points at a concrete resource; false for JSON records with no URL or
	 * a non-platform URL, until they are resolved or populate is called.
	 */
	private boolean populated;
	private URI uri;
	private Class<?> clazz;
	private String filename;
	private int accessCount = 0;
	private XY size;
	/**
	 * -1 means no checksum has been cached yet.
	 */
	private long checksumValue = -1;
	private boolean loadedOriginal;
	/**
	 * Sticky: once the bundle or its entry is found missing, descriptor lookups stop and return
	 * null.
	 */
	private boolean originalNotAvailable;
	
	public ImageReplacementCandidate( String aBundle, String aPath, URI aURI ) {
		super( aBundle, aPath );
		this.uri = aURI;
		this.filename = null;
		this.clazz = null;
		this.populated = true;
	}
	
	public ImageReplacementCandidate( String aBundle, String aPath, Class<?> aClazz, String aFilename ) {
		super( aBundle, aPath );
		this.uri = null;
		this.filename = aFilename;
		this.clazz = aClazz;
		this.populated = true;
	}
	
	/**
	 * Only a platform-scheme URL counts as populated here; other schemes such as bundleentry are
	 * resolved later in getCachedOriginalImageDescriptor. No class is read from JSON, so a record
	 * with only a filename has no way to load until populate supplies one.
	 */
	public ImageReplacementCandidate( JSONObject aJsonObject ) throws URISyntaxException {
		super(aJsonObject);
		
		String string = (String)aJsonObject.get( ImageGeneratorConstants.URL );
		if ( string != null ) {
			this.uri = new URI( string );
			this.populated = this.uri.getScheme().equals( "platform" ); //$NON-NLS-1$
		} else {
			this.uri = null;
		}

		this.clazz = null;

		this.filename = (String)aJsonObject.get(ImageGeneratorConstants.FILENAME); 

		// json-simple yields whole numbers as Long, so the count is narrowed to int.
		Long number = (Long)aJsonObject.get( ImageGeneratorConstants.ACCESS_COUNT );
		if ( number != null ) {
			this.accessCount = number.intValue();
		} else {
			this.accessCount = 0;
		}
	}
	
	/**
	 * The candidate is its own key, because equality and hashing come only from bundle and path.
	 */
	public ImageReplacementKey getKey() {
		return this;
	}

	public int getAccessCount() {
		return accessCount;
	}
	
	public IPath getPathObject() {
		if ( pathObj == null ) {
			pathObj = new Path( getPath() );
		}
		return pathObj;
	}
	
	public String getFilename() {
		return filename;
	}

	public URI getURI() {
		return uri;
	}
	
	public Class<?> getClazz() {
		return clazz;
	}
	
	/**
	 * Returns the descriptor of the original image, resolving and caching it on first use.
	 * Please do an "instanceof URLImageDescriptor" check before using this image descriptor
	 * @return the ImageDescriptor, or null if the original image is not available
	 */
	public ImageDescriptor getCachedOriginalImageDescriptor() {
		if( originalNotAvailable ){
			return null;
		}

		if ( this.originalDescriptor != null ) {
			return originalDescriptor;
		}

		Bundle b = null;
		//Attempt to resolve the generic URI to a real one.
		if ( !populated && this.uri != null) {
			b = Platform.getBundle( getBundle() );
			if ( b == null ) {
				this.originalNotAvailable = true;
				return null;
			}
			
			// A bundleentry URI is replaced by the bundle's own entry URL; if the entry is missing
			// uri becomes null while the candidate still counts as populated, so later calls
			// return a null descriptor.
			if ( this.uri.getScheme().equals( "bundleentry" ) ) { //$NON-NLS-1$
				try {
					URL url = b.getEntry( this.uri.getPath() );
					this.uri = url != null ? url.toURI() : null;
					this.populated = true;
				} catch ( URISyntaxException e ) {
					this.originalNotAvailable = true;
					return null;
				}
			} else {
				this.populated = true;
			}
		}
		
		// Reached by JSON records with no URL that are not yet populated; nothing is cached, so a
		// call after populate can still succeed.
		if ( !populated ) {
			return null;
		}
		
		try {
			// If initialize fails the constructors stay null, the exception from newInstance is
			// logged below, and null is returned.
			if ( !initialized ) {
				initialize();
			}
			if ( this.uri != null ) {
				// Validate that the associated original image remains valid after resolving
				if ( b == null ) {
					b = Platform.getBundle( getBundle() );
				}
				if ( b == null ) {
					this.originalNotAvailable = true;
					return null;
				}
				if ( b.getEntry( getPath() ) == null ) {
					// If this resource is not found in the associated bundle it's invalid
					this.originalNotAvailable = true;
					return null;
				}
				// The descriptor is built from the resolved URI, while the existence check above
				// uses the key path.
				this.originalDescriptor = theURLConstructor.newInstance( this.uri.toURL() );
			} else if ( this.clazz != null ) {
				this.originalDescriptor = theFileConstructor.newInstance( this.clazz, this.filename );
			}
		} catch (Exception e) {
			ThemingCorePlugin.getDefault().log(e);
		}
		
		return this.originalDescriptor;
	}
	
	/**
	 * The size is 0x0 when the image is the missing image, or when the candidate is populated but
	 * yields no image; an unpopulated candidate without an image gets null and can retry later.
	 * Any computed size marks the candidate populated.
	 */
	public XY getOriginalImageSize(){
		if( size != null ){
			return size;
		}
		if ( size == null ) {
			Image image = getCachedOriginalImage();
			if ( image != null && image == missingImage ) {
				size = new XY( 0, 0 );
			} else if ( image != null ) {
				Rectangle bounds = image.getBounds();
				size = new XY( bounds.width, bounds.height );
			} else if( populated ){
				//the image and descriptor are not available
				size = new XY( 0, 0 );
			}
		}
		if( size != null && !populated ){
			populated = true;;
		}
		return size;
	}
	
	public Image getCachedOriginalImage() {
		// loadedOriginal is set before loading, so a failed load is never retried; a candidate that
		// has no descriptor yet because it is not populated tries again later. loadingOriginal
		// lets incrementLoadCount ignore loads caused by this call. createImage(false) yields null
		// instead of a default image.
		if ( this.originalImage == null && !loadedOriginal) {
			loadedOriginal = true;
			this.loadingOriginal = true;
			try {
				ImageDescriptor desc = getCachedOriginalImageDescriptor();
				if ( desc == null ) {
					loadedOriginal = populated;
					return null;
				}
				try {
					this.originalImage = desc.createImage( false );
				} catch ( Throwable e ) {
				}
			} finally {
				this.loadingOriginal = false;
			}
			return this.originalImage;
		}
		
		return this.originalImage;
	}

	/**
	 * An image already 16 pixels high is reused whatever its width; any other is drawn into a new
	 * 16x16 image over the scaling background, so a 32x24 source is squeezed to 16x16 without
	 * keeping its aspect ratio.
	 */
	public Image getCachedOriginalImageAt16x16() {
		if ( this.originalImage16 != null ) {
			return this.originalImage16;
		}
		
		Image src = null;
		try {
			src = getCachedOriginalImage();
		} catch ( Exception e ) {
			// treated as no original image
		}

		if ( src == null ) {
			return null;
		}
		Rectangle srcSize = src.getBounds();
		if ( srcSize.height == 16 ) {
			this.originalImage16 = src;
		} else {
			Display display = Display.getDefault();
			Image scaled = new Image(display, 16, 16);
			GC gc = new GC(scaled);
			gc.setBackground( scalingBackground );
			gc.fillRectangle(0, 0, 16, 16);
			gc.setAntialias(SWT.ON);
			gc.setInterpolation(SWT.HIGH);
			gc.drawImage(src, 0, 0, srcSize.width, srcSize.height, 
					0, 0, 16, 16);
			// The GC is released right after drawing; the scaled image is kept in originalImage16
			// and returned by later calls.
			gc.dispose();
			this.originalImage16 = scaled;
		}
		return this.originalImage16;
	}

	/**
	 * CRC32 over the raw pixel data of the original image, cached after the first success. Without
	 * an image the path's hash is returned and not cached, so the real checksum is still computed
	 * once an image loads.
	 */
	public long getCachedOriginalImageChecksum() {
		if ( this.checksumValue != -1 ) {
			return this.checksumValue;
		}

		Image image = getCachedOriginalImage();
		if ( image == null ) {
			return getPath().hashCode();
		}
		
		Checksum checksum = new CRC32();
		byte[] bytes = image.getImageData().data;
		checksum.update( bytes, 0, bytes.length );
		this.checksumValue = checksum.getValue();
		return this.checksumValue;
	}
	
	/**
	 * Counts a load made from outside, returning true; while this candidate loads its own original
	 * it returns false and counts nothing, so internal loads do not inflate accessCount.
	 */
	public boolean incrementLoadCount() {
		if ( !loadingOriginal ) {
			this.accessCount++;
			this.loaded = true;
			return true;
		}
		return false;
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Opens the URL constructor and the (Class, String) constructor of the two JFace descriptor
	 * classes by reflection; any error is logged and initialized stays false.
	 */
	static void initialize() {
		try {
			Class<ImageDescriptor> imgClazz = (Class<ImageDescriptor>) ImageDescriptor.class.getClassLoader().loadClass( URL_IMG_DESC_FULLY_CLASS_NAME );
			theURLConstructor = imgClazz.getDeclaredConstructor( URL.class );
			theURLConstructor.setAccessible( true );

			imgClazz = (Class<ImageDescriptor>) ImageDescriptor.class.getClassLoader().loadClass( FILE_IMG_DESC_FULLY_CLASS_NAME );
			theFileConstructor = imgClazz.getDeclaredConstructor( Class.class, String.class );
			theFileConstructor.setAccessible( true );

			initialized = true;
		} catch ( Exception e ) {
			ThemingCorePlugin.getDefault().log( e );
		}
	}

	boolean isPopulated() {
		return populated;
	}

	/**
	 * Copies uri, clazz and filename from another candidate and marks this one populated; the
	 * access count and any cached images stay as they are.
	 */
	void populate(ImageReplacementCandidate key) {
		this.uri = key.uri;
		this.clazz = key.clazz;
		this.filename = key.filename;
		this.populated = true;
	}

	public static void setScalingBackgroundColor(Color color) {
		scalingBackground = color;
	}

	/**
	 * Last path segment, e.g. /icons/obj16/file.png gives file.png.
	 */
	public String getShortName() {
		return getPathObject().lastSegment();
	}

	public boolean isLoadingOriginal() {
		return loadingOriginal;
	}

	/**
	 * A null argument is ignored, so this method never clears an image once set.
	 */
	public void setOriginalImage(Image anOriginalImage) {
		if( null != anOriginalImage ){
			this.originalImage = anOriginalImage;
		}
	}
}

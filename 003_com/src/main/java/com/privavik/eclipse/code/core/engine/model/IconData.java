package com.privavik.eclipse.code.core.engine.model;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.eclipse.core.runtime.URIUtil;

public class IconData {
	private String fontCharacter;

	private String fontColorDark;

	private String fontColorLight;

	private String fontPath;

	public String getFontCharacter() {
		return fontCharacter;
	}

	public void setFontCharacter(String fontCharacter) {
		this.fontCharacter = fontCharacter;
	}

	public String getFontColorDark() {
		return fontColorDark;
	}

	public void setFontColorDark(String fontColorDark) {
		this.fontColorDark = fontColorDark;
	}

	public String getFontColorLight() {
		return fontColorLight;
	}

	public void setFontColorLight(String fontColorLight) {
		this.fontColorLight = fontColorLight;
	}

	public String getFontPath() {
		return fontPath;
	}

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	/**
	 * Colours are expected to start with one leading character such as '#', which substring(1)
	 * drops; a null field throws inside the try and ends in null.
	 */
	public String toURI() {
		try {
			File fontFile = new File(fontPath);
			URI uriFile = fontFile.toURI();
			String unencodedString = URIUtil.toUnencodedString(uriFile);
			return MessageFormat.format("codemixicon://fonticon/{0}/{1}/{2}/{3}/icon.png", //$NON-NLS-1$
					URLEncoder.encode(unencodedString, "UTF-8"), //$NON-NLS-1$
					fontColorLight.substring(1), fontColorDark.substring(1),
					fontCharacter);
		} catch (Exception e) {
			// do nothing
		}
		return null;
	}

	/**
	 * Segments are counted from the end: the last is icon.png, then the character, the dark
	 * colour, the light colour and the encoded font URI; fewer segments make the indexing throw,
	 * giving null.
	 */
	public static IconData fromURI(URI uri) {
		try {
			// The raw path is kept for the font segment, because the decoded path turns %2F back
			// into slashes and splits the font URI into several pieces.
			String[] path = uri.getRawPath().split("/"); //$NON-NLS-1$
			// The last four decoded segments contain no slashes, so counting them from the end
			// works even though the font URI is split apart in this array.
			String[] decodedPath = uri.getPath().split("/"); //$NON-NLS-1$
			IconData result = new IconData();
			result.fontCharacter = decodedPath[decodedPath.length - 2];
			result.fontColorDark = new StringBuilder()
					.append("#").append(decodedPath[decodedPath.length - 3]).toString(); //$NON-NLS-1$
			result.fontColorLight = new StringBuilder()
					.append("#").append(decodedPath[decodedPath.length - 4]).toString(); //$NON-NLS-1$
			URI pathURI = URIUtil.fromString(URLDecoder.decode(
					path[path.length - 5], "UTF-8")); //$NON-NLS-1$
			result.fontPath = new File(pathURI).getAbsolutePath();
			return result;
		} catch (Throwable e) {

		}
		return null;
	}

	@Override
	public String toString() {
		// Only the part after the last '/' is shown, for example icons.ttf from /fonts/icons.ttf;
		// a path with no '/' or with its only '/' at index 0 prints an empty segment.
		String lastSegment = ""; //$NON-NLS-1$
		if (fontPath != null) {
			int lock = fontPath.lastIndexOf("/"); //$NON-NLS-1$
			if (lock > 0) {
				lastSegment = fontPath.substring(lock + 1);
			}
		}
		return MessageFormat.format("[{0} - {1} - {2} - {3}]", fontCharacter, //$NON-NLS-1$
				fontColorDark, fontColorLight, lastSegment);
	}

}

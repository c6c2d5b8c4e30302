/*
 * Encodes bytes as Base64 text with the standard alphabet and '=' padding, optionally breaking
 * lines with CRLF; the one-argument overload always breaks lines.
 */
package com.privavik.eclipse.core.datatransfer;

public class Base64Encoder {
	private static final String mappings = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final String filler = "=";

	public static String encode( byte [] contents, boolean splitToLines ) {
		StringBuffer result = new StringBuffer();
		for ( int i = 0; i < contents.length; i+=3 ) {
			// 57 input bytes are 19 groups of three, so each line holds 76 output characters.
			if ( splitToLines && i > 0 && i % 57 == 0 )
				result.append( "\r\n" );
			// The mask turns the signed byte into 0..252, so shifting right by two gives an index
			// of 0..63.
			result.append( mappings.charAt((contents[i] & 0xFC) >> 2 ) );
			int c2 = (contents[i] & 0x03) << 4;
			// For a last single byte 0x4D: 77>>2=19 gives 'T', (77&3)<<4=16 gives 'Q', so the
			// output is "TQ==".
			if ( i+1 >= contents.length ) {
				result.append( mappings.charAt( c2 ) );
				result.append(filler);
				result.append(filler);
				break;
			}
			c2 = c2 | ((contents[i+1] & 0xF0) >> 4);
			result.append( mappings.charAt( c2 ) );
			int c3 = (contents[i+1] & 0x0F) << 2;
			// Two leftover bytes give three characters and one '='.
			if ( i+2 >= contents.length ) {
				result.append( mappings.charAt( c3 ) );
				result.append(filler);
				break;
			}
			c3 = c3 | ((contents[i+2] & 0xC0) >> 6);
			result.append( mappings.charAt( c3 ) );
			result.append( mappings.charAt( ( contents[i+2] & 0x3F ) ) );
		}
		return result.toString();
	}
	
	public static String encode( byte [] contents ) {
		return encode(contents,true);
	}
}

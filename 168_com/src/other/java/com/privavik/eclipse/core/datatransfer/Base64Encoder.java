/*
 * Encodes bytes as Base64, turning each group of three input bytes into four six-bit indexes into
 * the alphabet and padding a final partial group with "=".
 */
package com.privavik.eclipse.core.datatransfer;

/**
 *  Helper class to transform the input binary data into the output data 
 *  encoded in the BASE64 format.
 */
public class Base64Encoder {
	
	private final static String mappings = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private final static String filler = "=";
	
	public static String encode(byte[] contents) {
		StringBuffer result = new StringBuffer();
		
		for (int i = 0; i < contents.length; i+=3) {
			// Each 57 input bytes give 76 output characters, so a CRLF is inserted at that width.
			if (i > 0 && i % 57 == 0)
				result.append("\r\n");
			
			result.append(mappings.charAt((contents[i] & 0xFC) >> 2));
			
			int c2 = (contents[i] & 0x03) << 4;
			
			// With one byte left, for example 0x4D, the indexes are 19 and 16, giving "TQ" and
			// then two fillers.
			if ( i+1 >= contents.length ) {
				result.append(mappings.charAt(c2));
				result.append(filler);
				result.append(filler);
				return result.toString();
			} 
			
			c2 |= (contents[i+1] & 0xF0) >> 4;
			
			result.append(mappings.charAt(c2));

			int c3 = (contents[i+1] & 0x0F) << 2;
			
			// With two bytes left, three characters and one filler are written, and returning here
			// ends the loop.
			if ( i+2 >= contents.length ) {
				result.append(mappings.charAt(c3));
				result.append(filler);
				return result.toString();
			}

			c3 |= (contents[i+2] & 0xC0) >> 6;

			result.append(mappings.charAt(c3));
			result.append(mappings.charAt(contents[i+2] & 0x3F));
		}
		
		return result.toString();
	}
	
}

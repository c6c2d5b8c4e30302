// Stand-in for the XPCOM interface nsIFontEnumerator of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIFontEnumerator extends nsISupports {

	String[] enumerateAllFonts(long[] count);
}

// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): what a structured document remembers of the encoding it was read with.
package org.eclipse.wst.sse.core.internal.encoding;

public class EncodingMemento {

	private String javaCharsetName;
	private String detectedCharsetName;

	/** The Java charset the text was decoded with. */
	public String getJavaCharsetName() {
		return javaCharsetName;
	}

	public void setJavaCharsetName(String javaCharsetName) {
		this.javaCharsetName = javaCharsetName;
	}

	/** The charset name as the document declares it (may differ in spelling from the Java name). */
	public String getDetectedCharsetName() {
		return detectedCharsetName;
	}

	public void setDetectedCharsetName(String detectedCharsetName) {
		this.detectedCharsetName = detectedCharsetName;
	}
}

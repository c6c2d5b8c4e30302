package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

/**
 * Parameter hints for a call: the candidate signatures, and which signature and parameter are
 * active.
 */
public class SignatureHelp {
	public List<SignatureInformation> signatures;
	public int activeSignature;
	public int activeParameter;

	/** One signature: its label, documentation and parameters. */
	public static class SignatureInformation {
		public String label;
		public OptionalMarkdownString documentation;
		public List<ParameterInformation> parameters;
	}

	/** One parameter: its label (text, or a range of the signature label) and documentation. */
	public static class ParameterInformation {
		public StringOrTwoInts label;
		public OptionalMarkdownString documentation;
	}
}

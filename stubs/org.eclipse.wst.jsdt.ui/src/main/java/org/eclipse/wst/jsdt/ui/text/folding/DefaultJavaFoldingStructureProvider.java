// Stand-in for the JavaScript development tools' folding (org.eclipse.wst.jsdt.ui), which no registry serves:
// the provider's computation context, used here only as a type.
package org.eclipse.wst.jsdt.ui.text.folding;

public class DefaultJavaFoldingStructureProvider {

	public static class FoldingStructureComputationContext {
	}
}

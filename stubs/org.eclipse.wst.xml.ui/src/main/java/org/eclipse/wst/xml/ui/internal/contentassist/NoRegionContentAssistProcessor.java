// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the content-assist processor of a partition
// that has no structured region (text outside any tag); it proposes nothing.
package org.eclipse.wst.xml.ui.internal.contentassist;

public class NoRegionContentAssistProcessor extends AbstractContentAssistProcessor {
}

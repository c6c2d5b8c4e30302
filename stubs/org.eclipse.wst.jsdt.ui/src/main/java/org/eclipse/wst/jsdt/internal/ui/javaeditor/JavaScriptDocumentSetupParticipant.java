// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry
// serves: sets up the document of a .js file with the script partitioning (comments, strings, template literals, code).
package org.eclipse.wst.jsdt.internal.ui.javaeditor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.wst.jsdt.ui.text.IJavaScriptPartitions;

public class JavaScriptDocumentSetupParticipant implements IDocumentSetupParticipant {

	static final String[] CONTENT_TYPES = { IJavaScriptPartitions.JAVA_DOC, IJavaScriptPartitions.JAVA_MULTI_LINE_COMMENT,
			IJavaScriptPartitions.JAVA_SINGLE_LINE_COMMENT, IJavaScriptPartitions.JAVA_STRING, IJavaScriptPartitions.JAVA_CHARACTER,
			IJavaScriptPartitions.JAVASCRIPT_TEMPLATE_LITERAL };

	public void setup(IDocument document) {
		if (document instanceof IDocumentExtension3
				&& ((IDocumentExtension3) document).getDocumentPartitioner(IJavaScriptPartitions.JAVA_PARTITIONING) == null) {
			RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
			scanner.setPredicateRules(new IPredicateRule[] {
					new EndOfLineRule("//", new Token(IJavaScriptPartitions.JAVA_SINGLE_LINE_COMMENT)),
					new MultiLineRule("/**", "*/", new Token(IJavaScriptPartitions.JAVA_DOC), (char) 0, true),
					new MultiLineRule("/*", "*/", new Token(IJavaScriptPartitions.JAVA_MULTI_LINE_COMMENT), (char) 0, true),
					new SingleLineRule("\"", "\"", new Token(IJavaScriptPartitions.JAVA_STRING), '\\'),
					new SingleLineRule("'", "'", new Token(IJavaScriptPartitions.JAVA_CHARACTER), '\\'),
					new MultiLineRule("`", "`", new Token(IJavaScriptPartitions.JAVASCRIPT_TEMPLATE_LITERAL), '\\', true) });
			FastPartitioner partitioner = new FastPartitioner(scanner, CONTENT_TYPES);
			((IDocumentExtension3) document).setDocumentPartitioner(IJavaScriptPartitions.JAVA_PARTITIONING, partitioner);
			partitioner.connect(document);
		}
	}
}

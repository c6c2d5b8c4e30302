/*
 * Shows a RAML file as an outline tree and, when an outline item is selected, selects and reveals
 * the matching source text in the YAML editor. createControl lets the parent build the tree
 * viewer, then replaces its providers with the RAML content and label providers. setInput keeps
 * the document for the current input so that selectionChanged can map the selected model object
 * back to its YAML node and text range through RamlModelUtils.
 */
package com.privavik.eclipse.editor.raml.outline;

import com.privavik.eclipse.editor.raml.RamlModelUtils;

import org.dadacoalition.yedit.editor.YAMLContentOutlinePage;
import org.dadacoalition.yedit.editor.YEdit;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.yaml.snakeyaml.nodes.Node;

public class RamlContentOutlinePage extends YAMLContentOutlinePage {

	private IDocument document;

	public RamlContentOutlinePage( IDocumentProvider documentProvider, YEdit editor ) {
		super(documentProvider, editor);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		TreeViewer viewer = getTreeViewer();
		viewer.setContentProvider(new RamlContentProvider());
		viewer.setLabelProvider(new RamlLabelProvider());
	}

	@Override
	public void setInput(Object input) {
		super.setInput(input);
		// The document is cached so node and position lookups run against the text of the current
		// input; the field stays null until setInput has run.
		this.document = documentProvider.getDocument(input);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();

		if (selection.isEmpty()) {
			// Clearing the selection also clears the editor highlight instead of leaving the last
			// range marked.
			yamlEditor.resetHighlightRange();
		} else {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof NamedParameter) {
				// The outline shows the wrapper, but the node lookup needs the underlying
				// parameter object.
				element = ((NamedParameter) element).getParameter();
			}
			// Group nodes (raw Lists and Maps) have no node and leave the editor selection
			// unchanged.
			{
				Node node = RamlModelUtils.getNode(element, document);
				if (node != null) {
					try {
						Position position = RamlModelUtils.getPosition(node, document);
						int start = position.getOffset();
						int length = position.getLength();
						yamlEditor.selectAndReveal(start, length);
					} catch (IllegalArgumentException e) {
						yamlEditor.resetHighlightRange();
					} catch (BadLocationException e) {
						yamlEditor.resetHighlightRange();
					}
				}
			}
		}
	}

}

package com.privavik.eclipse.editor.raml;

import com.privavik.eclipse.editor.raml.editor.RamlEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.raml.model.Action;
import org.raml.model.Resource;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Node;

public class RamlModelUtils {

	/**
	 * Opens the file in the RAML editor.
	 * 
	 * @param modelElement
	 *            An RAML model element
	 * @param file
	 *            The file where this model element is located
	 */
	public static void openInEditor(Object modelElement, IFile file) {
		// With no file, nothing is opened.
		if (file == null)
			return;
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		try {
			// Without an active page, no editor is opened and nothing is selected.
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IEditorPart editorPart = page.openEditor(new FileEditorInput(
						file), RamlEditor.ID);
				// If there is a RAML element, we highlight and scroll to it
				if (modelElement != null) {
					// Selection needs a text editor and a node with marks; otherwise the file is
					// only opened.
					if (editorPart instanceof AbstractTextEditor) {
						AbstractTextEditor editor = (AbstractTextEditor) editorPart;
						IDocument document = editor.getDocumentProvider()
								.getDocument(editor.getEditorInput());
						Node node = getNode(modelElement, document);
						if (node == null)
							return;
						Position position = getPosition(node, document);
						int start = position.getOffset();
						int length = position.getLength();
						editor.selectAndReveal(start, length);
					}
				}
			}
		} catch (PartInitException e) {
			RamlPlugin.getDefault().log(e);
		} catch (BadLocationException e) {
			RamlPlugin.getDefault().log(e);
		}
	}

	/**
	 * Returns the YAML key node of a resource or method in the document, or null for any other
	 * element or when the document no longer holds it. The served parser's model carries no node,
	 * so the node is found by the element's keys: the resource path, then the method name.
	 */
	public static Node getNode(Object element, IDocument document) {
		List<String> keys = new ArrayList<String>();
		if (element instanceof Action) {
			keys.add(((Action) element).getType().name().toLowerCase());
			element = ((Action) element).getResource();
		}
		for (Resource r = element instanceof Resource ? (Resource) element : null; r != null; r = r.getParentResource()) {
			keys.add(0, r.getRelativeUri());
		}
		if (keys.isEmpty())
			return null;
		Node node;
		try {
			node = new Yaml().compose(new StringReader(document.get()));
		} catch (RuntimeException e) {
			return null;
		}
		Node key = null;
		for (String name : keys) {
			if (!(node instanceof MappingNode))
				return null;
			key = null;
			for (NodeTuple tuple : ((MappingNode) node).getValue()) {
				if (tuple.getKeyNode() instanceof ScalarNode && name.equals(((ScalarNode) tuple.getKeyNode()).getValue())) {
					key = tuple.getKeyNode();
					node = tuple.getValueNode();
					break;
				}
			}
			if (key == null)
				return null;
		}
		return key;
	}

	/**
	 * Returns the position of the Node in the editor. A node spanning several
	 * lines is covered up to the end of its first line.
	 * 
	 * @param node
	 *            The Node
	 * @param document
	 *            The document containing the node.
	 * @return A position for the node
	 * @throws BadLocationException
	 */
	public static Position getPosition(Node node, IDocument document)
			throws BadLocationException {
		int startLine = node.getStartMark().getLine();
		int startColumn = node.getStartMark().getColumn();
		int endLine = node.getEndMark().getLine();
		int endColumn = node.getEndMark().getColumn();
		Position position = null;
		// SnakeYAML marks and IDocument lines are both zero-based, so the line offset plus the
		// column gives the absolute offset.
		int offset = document.getLineOffset(startLine);
		offset = offset + startColumn;
		int length;
		// Multi-line node: the length runs to the end of its first line, and getLineLength counts
		// the line delimiter. For example, "  get:\n" has length 7, so from column 2 the length is
		// 5.
		if (startLine < endLine) {
			int lineLength = document.getLineLength(startLine);
			length = lineLength - startColumn;
		} else {
			// Single-line node: for example, columns 4 to 9 give a length of 5.
			length = endColumn - startColumn;
		}
		position = new Position(offset, length);
		return position;
	}

}

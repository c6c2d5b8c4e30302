/*
 * Command handler that turns the current editor selection into a snippet and hands it to a
 * background ShareToSlackJob. It expands the selection to whole lines, converts tabs to two spaces
 * and strips the indentation the lines share. It stores the text, file name, source path and a
 * line-range label in a string map. An empty result produces a warning popup instead of a job.
 */
package com.privavik.eclipse.code.slack.popup.actions;

import com.privavik.eclipse.webclipse.slack.popup.actions.TexSelections;
import com.privavik.eclipse.code.slack.Activator;

import java.util.HashMap;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

public class ShareToSlackAction extends AbstractHandler {

	private Shell shell;

	private IEditorPart getActiveEditor() {
		return Activator.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	};

	public ShareToSlackAction() {
		super();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
		
		HashMap<String, String> message = null;
		IEditorPart editor = getActiveEditor();
			// The map comes back empty when the editor has no AbstractTextEditor adapter, when
			// reading the selection throws, or when the selection is only whitespace. Each of
			// these cases leads to the warning popup below.
			message = getSelectedText(editor);
			
		if (message.isEmpty() || message.get("text").equals("")) { //$NON-NLS-1$
			shell.getDisplay().asyncExec(new MessagePopupRunnable(shell, "Whoops!", //$NON-NLS-1$ //$NON-NLS-2$
					"Sorry, unable to send empty snippets! Did you mean to select some code?", //$NON-NLS-1$
					MessagePopupRunnable.WARNING_TYPE));
			return null;
		}

		new ShareToSlackJob(message, shell).schedule();
		return null;
	}

	private HashMap<String, String> getSelectedText(IEditorPart editor) {
		HashMap<String, String> message = new HashMap<String, String>();

		ITextEditor adapter = editor
				.getAdapter(ITextEditor.class);
		if ( adapter != null ) {
			try {
				if ( !(adapter instanceof AbstractTextEditor) )
					return message;
				
				TexSelections textSelection = new TexSelections(adapter);
				textSelection.selectCompleteLines();
				String text = textSelection.getCompleteLines()
						.replaceAll("\t", "  "); //$NON-NLS-1$ //$NON-NLS-2$
				String formattedText = textFormatter(text);
				String fileName = adapter.getTitle(); //just the file name 
				String source = adapter.getTitleToolTip(); //it returns project// file path

				if (!textSelection.getTextSelection().getText().trim().isEmpty()) {
					IFile file = editor.getEditorInput().getAdapter(
							IFile.class);
					// When the input is not a workspace file, the tooltip is replaced by the plain
					// file name, which ShareToSlackJob reads as having no project.
					if (file == null) {
						source = fileName;
					}
					message.put("text", formattedText); //$NON-NLS-1$
					message.put("filename", fileName); //$NON-NLS-1$
					message.put("sourceFile", source); //$NON-NLS-1$

					String lines;
					if (textSelection.getEndLineIndex()
							- textSelection.getStartLineIndex() == 0) {
						lines = " line " + (textSelection.getStartLineIndex() + 1); //$NON-NLS-1$
					} else {
						lines = " at lines " + (textSelection.getStartLineIndex() + 1) + "-" + (textSelection.getEndLineIndex() +  1) ; //$NON-NLS-1$
					}

					message.put("lines", lines); //$NON-NLS-1$
				}
			} catch (Exception e) {
				Activator.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", //$NON-NLS-1$
								"Could not get the selected text from the editor", e)); //$NON-NLS-1$
			}
		} else {
			Activator.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", //$NON-NLS-1$
							"Could not detect the active editor "+editor.getClass())); //$NON-NLS-1$
		}

		return message;
	}

	/**
	 * Counts only space characters, so it depends on tabs being replaced first. The smallest
	 * leading-space count comes from the first line and every later non-empty line, and that many
	 * characters are cut from each non-empty line. For example, "    a" and "      b" give "a" and
	 * "  b". Every line, the last included, ends with a newline.
	 */
	private String textFormatter(String text) {
		//strips the common leading indentation from all lines

		String[] lines = text.split("\\r?\\n"); //$NON-NLS-1$
		int count = 0;
		int minorCount = -1;

		for(int i = 0; i < lines.length; i++) {
			count = 0;

			for(int j = 0; j <= lines[i].length() - 1; j++) {
				if (lines[i].length()>0 && lines[i].charAt(j) == 32) {
					count++;
				} else {
					break;
				}
			}

			if ((minorCount > count && lines[i].length() > 0) || minorCount == -1) {
				minorCount = count;
			}
		}

		String formattedText = ""; //$NON-NLS-1$;
		for(int i = 0; i < lines.length; i++) {
			if (lines[i].length() > 0) {
				formattedText += lines[i].substring(minorCount, lines[i].length());
			}
			formattedText += "\n"; //$NON-NLS-1$
		}

		return formattedText;
	}
}

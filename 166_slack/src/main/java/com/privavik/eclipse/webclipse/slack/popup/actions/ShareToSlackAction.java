/*
 * Command handler that shares the editor selection. It widens the selection to whole lines,
 * normalizes indentation, and packs the text, file name, source path and a line-range label into a
 * string map. It then schedules a ShareToSlackJob with that map. An empty map or empty text
 * produces a warning popup instead, and the handler returns null in both cases.
 */
package com.privavik.eclipse.webclipse.slack.popup.actions;

import com.privavik.eclipse.webclipse.slack.Activator;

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

@SuppressWarnings("restriction")
public class ShareToSlackAction extends AbstractHandler {

	private Shell shell;

	private IEditorPart getActiveEditor() {
		IEditorPart part = Activator.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();

		return part;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
		
		HashMap<String, String> message=null;
				
		IEditorPart editor = getActiveEditor();

		message = getSelectedText(editor);
		// The map is empty when the editor is not a text editor, the selection is blank, or
		// reading it failed; isEmpty is checked first so get("text") is only reached when the keys
		// exist.
		if (message.isEmpty() || message.get("text").equals("")) {
			shell.getDisplay().asyncExec(new MessagePopupRunnable(shell, "Whoops!", "Sorry, unable to send empty snippets! Did you mean to select some code?", MessagePopupRunnable.WARNING_TYPE));
			return null;
		}

		new ShareToSlackJob(message, shell).schedule();
		
		return null;
	}

	

	private HashMap<String, String> getSelectedText(IEditorPart editor) {

		HashMap<String, String> message = new HashMap<String,String>(); 
		// Any failure below is logged and yields the empty map, which execute treats as an empty
		// selection.
		ITextEditor adapter = editor
				.getAdapter(ITextEditor.class);
		if (adapter != null) {
			try {
				if (!(adapter instanceof AbstractTextEditor)) {
					return message;
				}
				TexSelections textSelection = new TexSelections(adapter);
				textSelection.selectCompleteLines();

				String text = textSelection.getCompleteLines();
				
				// Tabs become two spaces before dedenting, because textFormatter only counts
				// leading spaces.
				text = text.replaceAll("\t","  ");
				
				text = textFormatter(text);
				
				
				String fileName  = adapter.getTitle();
				String source = adapter.getTitleToolTip();
				
				// Blankness is judged on the raw selection, so a selection of only whitespace is
				// rejected even though widening it to full lines might give text.
				if(textSelection.getTextSelection().getText().trim().isEmpty()){	
					return message;				
					
				}else{				
					IFile file = editor.getEditorInput().getAdapter(IFile.class);
					// Without a workspace file the tooltip is not used and sourceFile equals
					// filename, which ShareToSlackJob reads as having no project.
					if(file==null){
						source = fileName;
					}
					message.put("text", text);
					message.put("filename", fileName);
					message.put("sourceFile", source);

			
					String linesStr=" line ";
					
					if (textSelection.getEndLineIndex() - textSelection.getStartLineIndex() == 0) {
						linesStr+=(textSelection.getStartLineIndex() + 1);
					} else {
						linesStr= (" at lines " + (textSelection.getStartLineIndex() + 1) + "-" + (textSelection.getEndLineIndex() + 1));	
					}
					
					message.put("lines", linesStr);
					return message;
				}

			} catch (Exception e) {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR,
								"com.privavik.eclipse.webclipse.slack",
								"Could not get the selected text from the editor", e)); 
				return message;
			}

		} else {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR,
							"com.privavik.eclipse.webclipse.slack",
							"Could not detect the active editor "
									+ editor.getClass()));
		}
		
		return message;
	}


	private String textFormatter(String text) {		
			int i=0;

			String tmpS;
			// Splitting drops trailing empty lines, and every kept line gets "\n" appended. For
			// example, "    a" and "      b" have 4 and 6 leading spaces, so minorCount becomes 4
			// and the result is "a\n  b\n".
			String [] tStr = text.split("\\r?\\n");

			// Get lines where the code begins
			int minorCount = -1;
			int count = 0;

			for (i = 0; i < tStr.length; i++) {

				count = 0;
				for (int j = 0; j <= tStr[i].length() - 1 && tStr[i].length() > 0; j++) {
					if (tStr[i].charAt(j) == ' ') {
						count++;
					} else {
						break;
					}
				}
				// Empty lines are skipped so they do not force the minimum to zero; minorCount
				// stays -1 only if every line is empty, and then substring is never called.
				if ((minorCount > count || minorCount == -1) && tStr[i].length() > 0) {
					minorCount = count;
				}
			}

			// Remove all unneeded spaces before the code
			tmpS = "";
			for (i = 0; i < tStr.length; i++) {
				if (!(tStr[i].length() > 0)) {
					tmpS += tStr[i] + "\n";
				} else {
					tmpS += tStr[i].substring(minorCount, tStr[i].length())
							+ "\n";
				}

			}

		return tmpS;
	}	
}

/*
 * Stand-in for the LSP4E popup base class org.eclipse.lsp4e.ui.AbstractInformationPopup (LSP4E is not
 * served by Maven Central): a popup over an editor with a title, a filter field, a tree of results and
 * a status line; Enter or a double click opens the selected element and closes the popup. Only the
 * members the project's parts call.
 */
package org.eclipse.lsp4e.ui;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditor;

public abstract class AbstractInformationPopup extends PopupDialog {

	/** Styled labels for the popup's tree. */
	public static class StyledLabelProvider extends DelegatingStyledCellLabelProvider {
		public StyledLabelProvider(IStyledLabelProvider labelProvider) {
			super(labelProvider);
		}
	}

	private final ITextEditor editor;
	private final int treeStyle;
	private final String invokingCommandId;
	private TreeViewer treeViewer;
	private Text filterText;
	private String filter = ""; //$NON-NLS-1$

	protected AbstractInformationPopup(Shell parent, ITextEditor editor, int shellStyle, int treeStyle,
			String invokingCommandId, boolean showStatusField) {
		super(parent, shellStyle, true, true, false, false, false, null, showStatusField ? "" : null); //$NON-NLS-1$
		this.editor = editor;
		this.treeStyle = treeStyle;
		this.invokingCommandId = invokingCommandId;
	}

	protected abstract TreeViewer createTreeViewer(Composite parent, int style);

	protected abstract String getId();

	protected abstract void openElement(Object selectedElement);

	protected abstract void doSetInput(Object input);

	protected boolean hasHeader() {
		return false;
	}

	protected ITextEditor getEditor() {
		return editor;
	}

	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public boolean isDisposed() {
		Shell shell = getShell();
		return shell == null || shell.isDisposed();
	}

	/** Shows the input on the UI thread's turn; clears the busy state first. */
	public void setNewInput(Object input) {
		showBusy(false);
		doSetInput(input);
	}

	/** A busy cursor over the popup while a request runs. */
	public void showBusy(boolean busy) {
		Shell shell = getShell();
		if (shell == null || shell.isDisposed()) {
			return;
		}
		shell.getDisplay().asyncExec(() -> {
			if (!shell.isDisposed()) {
				shell.setCursor(busy ? shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
			}
		});
	}

	@Override
	protected Control createTitleControl(Composite parent) {
		if (hasHeader()) {
			filterText = createFilterText(parent);
			return filterText;
		}
		return super.createTitleControl(parent);
	}

	@Override
	protected boolean hasTitleArea() {
		return true;
	}

	/** The filter field: typing narrows the tree to elements whose label starts with the text. */
	protected Text createFilterText(Composite parent) {
		Text text = new Text(parent, SWT.NONE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(e -> {
			filter = text.getText().trim().toLowerCase();
			if (treeViewer != null) {
				treeViewer.refresh();
				treeViewer.expandAll();
			}
		});
		text.addKeyListener(new org.eclipse.swt.events.KeyAdapter() {
			@Override
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					openSelection();
				} else if (e.keyCode == SWT.ARROW_DOWN && treeViewer != null) {
					treeViewer.getTree().setFocus();
				}
			}
		});
		return text;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		treeViewer = createTreeViewer(parent, treeStyle);
		treeViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return filter.isEmpty() || matches(element);
			}
		});
		treeViewer.addOpenListener(e -> openSelection());
		updateStatusFieldText();
		return treeViewer.getControl();
	}

	/** An element matches when its label or one of its descendants' labels starts with the filter. */
	private boolean matches(Object element) {
		String label = treeViewer.getLabelProvider() instanceof org.eclipse.jface.viewers.ILabelProvider
				? ((org.eclipse.jface.viewers.ILabelProvider) treeViewer.getLabelProvider()).getText(element)
				: String.valueOf(element);
		if (label != null && label.toLowerCase().startsWith(filter)) {
			return true;
		}
		if (treeViewer.getContentProvider() instanceof ITreeContentProvider) {
			ITreeContentProvider provider = (ITreeContentProvider) treeViewer.getContentProvider();
			Object[] children = provider.getChildren(element);
			if (children != null) {
				for (Object child : children) {
					if (child != element && matches(child)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void openSelection() {
		if (treeViewer == null) {
			return;
		}
		Object selected = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
		if (selected != null) {
			close();
			openElement(selected);
		}
	}

	@Override
	protected Control getFocusControl() {
		return filterText != null ? filterText : treeViewer.getControl();
	}

	protected String getStatusFieldText() {
		return ""; //$NON-NLS-1$
	}

	protected void updateStatusFieldText() {
		setInfoText(getStatusFieldText());
	}

	/** The key sequences bound to the command that opened this popup, or null. */
	protected TriggerSequence[] getInvokingCommandKeySequences() {
		if (invokingCommandId == null || !PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = commands == null ? null : commands.getCommand(invokingCommandId);
		if (command == null || !command.isDefined()) {
			return null;
		}
		IBindingService bindings = PlatformUI.getWorkbench().getService(IBindingService.class);
		return bindings == null ? null : bindings.getActiveBindingsFor(invokingCommandId);
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		LanguageServerPlugin plugin = LanguageServerPlugin.getDefault();
		if (plugin == null) {
			return null;
		}
		IDialogSettings settings = plugin.getDialogSettings();
		IDialogSettings section = settings.getSection(getId());
		return section != null ? section : settings.addNewSection(getId());
	}
}

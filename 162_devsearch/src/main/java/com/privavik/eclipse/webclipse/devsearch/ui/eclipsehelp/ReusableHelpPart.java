package com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.help.ui.internal.views.EngineDescriptorManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The container of the developer search view: a form whose pages each stack a few
 * {@link IHelpPart}s. Subclasses define the pages and map part ids to parts; parts are created the
 * first time their page is shown. Search engines come from the help system's engine registry.
 */
public class ReusableHelpPart {

	/** A page: an id, a label and icon, and the ids of the parts it stacks from top to bottom. */
	public class HelpPartPage {
		private final String id;
		private final String text;
		private final String iconId;
		private int verticalSpacing = 7;
		private final List<String> partIds = new ArrayList<>();
		private final List<Boolean> flexible = new ArrayList<>();
		private final List<IHelpPart> parts = new ArrayList<>();

		public HelpPartPage(String id, String text, String iconId) {
			this.id = id;
			this.text = text;
			this.iconId = iconId;
		}

		public String getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public String getIconId() {
			return iconId;
		}

		public void setVerticalSpacing(int value) {
			verticalSpacing = value;
		}

		/** Adds a part id; a flexible part takes the height that is left. */
		public void addPart(String partId, boolean grab) {
			partIds.add(partId);
			flexible.add(grab);
		}

		private void createParts() {
			if (!parts.isEmpty())
				return;
			for (int i = 0; i < partIds.size(); i++) {
				String partId = partIds.get(i);
				IHelpPart part = createPart(partId, mform.getForm().getBody(), mform.getToolkit(), menuManager);
				if (part == null)
					continue;
				part.init(ReusableHelpPart.this, partId, memento);
				mform.addPart(part);
				GridData gd = new GridData(SWT.FILL, flexible.get(i) ? SWT.FILL : SWT.TOP, true, flexible.get(i));
				part.getControl().setLayoutData(gd);
				parts.add(part);
			}
		}

		private void setVisible(boolean visible) {
			for (IHelpPart part : parts) {
				((GridData) part.getControl().getLayoutData()).exclude = !visible;
				part.setVisible(visible);
			}
			((GridLayout) mform.getForm().getBody().getLayout()).verticalSpacing = verticalSpacing;
		}

		private IHelpPart findPart(String partId) {
			for (IHelpPart part : parts)
				if (partId.equals(part.getId()))
					return part;
			return null;
		}

		private void setFocus() {
			if (!parts.isEmpty())
				parts.get(0).setFocus();
		}
	}

	/** Copies the selection of the form text that last had focus. */
	private class CopyAction extends Action {
		private FormText target;

		CopyAction() {
			super("Copy"); //$NON-NLS-1$
			setActionDefinitionId(ActionFactory.COPY.getCommandId());
		}

		@Override
		public void run() {
			if (target != null && !target.isDisposed())
				target.copy();
		}
	}

	private final IRunnableContext runnableContext;
	private final int style;
	private final List<HelpPartPage> pages = new ArrayList<>();
	private final CopyAction copyAction = new CopyAction();
	private HelpPartPage currentPage;
	private ManagedForm mform;
	private EngineDescriptorManager engineManager;
	private IActionBars actionBars;
	private IStatusLineManager statusLineManager;
	private IMenuManager menuManager;
	private IMemento memento;
	private String defaultContextHelpText;

	public ReusableHelpPart(IRunnableContext context) {
		this(context, getDefaultStyle());
	}

	public ReusableHelpPart(IRunnableContext context, int style) {
		this.runnableContext = context;
		this.style = style;
		definePages();
	}

	public static int getDefaultStyle() {
		return SWT.NONE;
	}

	/** Subclasses add their pages here; the base container has none. */
	protected void definePages() {
	}

	public void addPage(HelpPartPage page) {
		pages.add(page);
	}

	/** Maps a part id to a new part; the base container knows no parts. */
	protected IHelpPart createPart(String id, Composite parent, FormToolkit toolkit, IMenuManager parentMenu) {
		return null;
	}

	public void init(IActionBars bars, IStatusLineManager statusLine, IMenuManager menu, IMemento memento) {
		this.actionBars = bars;
		this.statusLineManager = statusLine;
		this.menuManager = menu;
		this.memento = memento;
		if (bars != null)
			bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		mform = new ManagedForm(toolkit, toolkit.createScrolledForm(parent));
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = 0;
		mform.getForm().getBody().setLayout(layout);
	}

	public HelpPartPage showPage(String id) {
		return showPage(id, false);
	}

	public HelpPartPage showPage(String id, boolean setFocus) {
		HelpPartPage page = findPage(id);
		if (page == null || mform == null)
			return null;
		if (page != currentPage) {
			if (currentPage != null)
				currentPage.setVisible(false);
			page.createParts();
			page.setVisible(true);
			currentPage = page;
			reflow();
		}
		if (setFocus)
			page.setFocus();
		return page;
	}

	private HelpPartPage findPage(String id) {
		for (HelpPartPage page : pages)
			if (page.getId().equals(id))
				return page;
		return null;
	}

	public HelpPartPage getCurrentPage() {
		return currentPage;
	}

	public IHelpPart findPart(String id) {
		for (HelpPartPage page : pages) {
			IHelpPart part = page.findPart(id);
			if (part != null)
				return part;
		}
		return null;
	}

	public boolean isMonitoringContextHelp() {
		return false;
	}

	public EngineDescriptorManager getEngineManager() {
		if (engineManager == null)
			engineManager = new EngineDescriptorManager();
		return engineManager;
	}

	public IRunnableContext getRunnableContext() {
		return runnableContext;
	}

	public int getStyle() {
		return style;
	}

	public String getDefaultContextHelpText() {
		return defaultContextHelpText;
	}

	public void setDefaultContextHelpText(String text) {
		defaultContextHelpText = text;
	}

	public Display getDisplay() {
		return mform.getForm().getDisplay();
	}

	public Control getControl() {
		return mform.getForm();
	}

	public ManagedForm getForm() {
		return mform;
	}

	public Menu getMenu() {
		return mform.getForm().getMenu();
	}

	public void reflow() {
		mform.getForm().getBody().layout(true, true);
		mform.reflow(true);
	}

	public IStatusLineManager getStatusLineManager() {
		return statusLineManager;
	}

	public IActionBars getActionBars() {
		return actionBars;
	}

	/** Opens a help resource in the help window. */
	public void showURL(String url) {
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(url);
	}

	/** Opens a web address in the workbench's browser. */
	public void showExternalURL(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(new URL(url));
		} catch (Exception e) {
			ILog.of(ReusableHelpPart.class).error("Could not open " + url, e); //$NON-NLS-1$
		}
	}

	/** Makes the copy action work on the form text that has focus. */
	public void hookFormText(FormText text) {
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				copyAction.target = text;
			}
		});
	}

	public boolean fillFormContextMenu(FormText text, IMenuManager manager) {
		copyAction.target = text;
		copyAction.setEnabled(text.canCopy());
		manager.add(copyAction);
		return true;
	}

	public IAction getCopyAction() {
		return copyAction;
	}

	public void handleLinkEntered(HyperlinkEvent e) {
		if (statusLineManager != null)
			statusLineManager.setMessage(e.getHref() != null ? e.getHref().toString() : e.getLabel());
	}

	public void handleLinkExited(HyperlinkEvent e) {
		if (statusLineManager != null)
			statusLineManager.setMessage(null);
	}

	public void setFocus() {
		if (currentPage != null)
			currentPage.setFocus();
		else if (mform != null)
			mform.getForm().setFocus();
	}

	public void saveState(IMemento memento) {
		for (HelpPartPage page : pages)
			for (IHelpPart part : page.parts)
				part.saveState(memento);
	}

	public void dispose() {
		for (HelpPartPage page : pages)
			for (IHelpPart part : page.parts)
				part.stop();
		if (mform != null)
			mform.dispose();
	}
}

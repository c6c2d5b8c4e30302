/*
 * Mirrors console output from the backend into Eclipse console views. Consoles are kept in a map
 * by ID and registered with the Eclipse console manager. init restores existing consoles from an
 * encrypted JSON context, and consoleCreated adds new ones. Output, clear, terminate and close
 * events look up the console by ID and apply their changes on the SWT UI thread through asyncExec.
 * bindConsole ties a console to a callback, which gives its page a Terminate action, and returns a
 * handle for reporting close or termination. A disconnect reported by the IDE client service
 * disposes every console.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.MessageEvent.Category;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClConsoleService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClConsoleServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClIDEClientListener;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService.IDEParticipantStatus;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.IconPadding;
import com.privavik.eclipse.codetogether.webicons.WebIcon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.themes.ColorUtil;

/**
 * The restriction warning is suppressed because the page below extends IOConsolePage from an
 * internal Eclipse console package.
 */
@SuppressWarnings("restriction")
public class ClConsoleService implements IClConsoleServiceClient, IClIDEClientListener {

	/**
	 * Supplied by bindConsole callers. isTerminated seeds a page's state when the page is created,
	 * and terminate is called at most once per console, from the Terminate action.
	 */
	public static interface ConsoleBindingCallback {

		boolean isTerminated();

		void terminate();

	}

	/**
	 * Returned by bindConsole. closed removes the console from the console manager, and terminated
	 * disables its Terminate action.
	 */
	public static interface ConsoleBindingHandle {

		void closed();

		void terminated();

	}

	/**
	 * Read-only console page that adds a Terminate action to the context menu and toolbar, but
	 * only for consoles that have a binding callback when the actions are created.
	 */
	private static class ClMessagePage extends IOConsolePage {

		private class EndProcessAction extends Action {
			EndProcessAction() {
				super("Terminate");
				setDisabledImageDescriptor(WebIcon.lookupByID("fontawesome:stop-circle-o", true).createImageDescriptor(IconColor.gray, 16, 16,
						IconPadding.tiny));
				setImageDescriptor(WebIcon.lookupByID("fontawesome:stop-circle-o", true).createImageDescriptor(IconColor.red, 16, 16,
						IconPadding.tiny));
			}

			@Override
			public void runWithEvent(Event event) {
				// The page is marked terminated before the action is disabled, so the isEnabled
				// override keeps returning false afterwards. console.terminate then forwards to
				// the callback at most once.
				fTerminated = true;
				setEnabled(false);
				console.terminate();
			}

			@Override
			public boolean isEnabled() {
				// Enabled only while the page is not terminated, the console still has a
				// connection, and that connection's permissions allow running.
				if (fTerminated || console.connection == null
						|| !console.connection.getPermissions().canRun()) {
					return false;
				}
				return true;
			}
		}

		private ClMessageConsole console;

		boolean fTerminated = false;

		private EndProcessAction fEndProcessAction;

		public ClMessagePage(ClMessageConsole console, IConsoleView view) {
			super(console, view);
			this.console = console;
		}

		@Override
		protected void createActions() {
			super.createActions();
			// The action exists only for bound consoles. The menu and toolbar hooks below skip it
			// when it is null.
			if (console.bindingCallback != null) {
				fEndProcessAction = new EndProcessAction();
			}
		}

		@Override
		protected void contextMenuAboutToShow(IMenuManager menuManager) {
			super.contextMenuAboutToShow(menuManager);
			if (fEndProcessAction != null) {
				menuManager.add(fEndProcessAction);
			}
		}

		@Override
		protected void configureToolBar(IToolBarManager mgr) {
			super.configureToolBar(mgr);
			if (fEndProcessAction != null) {
				mgr.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new Separator());
				mgr.appendToGroup(IConsoleConstants.OUTPUT_GROUP, fEndProcessAction);
			}
		}

		@Override
		public void dispose() {
			// Clears the console's back reference so that later terminated calls do not reach a
			// disposed page.
			console.page = null;
			super.dispose();
		}

	}

	/**
	 * Message console that carries its map ID, its connection, an optional binding callback and
	 * the page currently shown. Its terminated and closed flags make terminate and close take
	 * effect only once.
	 */
	private static class ClMessageConsole extends MessageConsole {

		ClMessagePage page;

		ConsoleBindingCallback bindingCallback;

		private boolean terminated;

		String id;
		private boolean closed;

		IClBackendConnection connection;

		public ClMessageConsole(IClBackendConnection connection, String id, String name, ImageDescriptor imageDescriptor) {
			super(name, imageDescriptor);
			this.connection = connection;
			this.id = id;
		}

		@Override
		public void setName(String name) {
			super.setName(name);
		}

		@Override
		public IPageBookViewPage createPage(IConsoleView view) {
			page = new ClMessagePage(this, view);
			page.setReadOnly();
			if (bindingCallback != null) {
				// A new page takes its terminated state from the callback, so reopening the view
				// for a finished process shows the action disabled. The console flag is updated as
				// well, which stops terminate from calling back again.
				page.fTerminated = terminated = bindingCallback.isTerminated();
			}
			return page;
		}

		void terminate() {
			// Calls the callback only for bound consoles and only the first time; later clicks or
			// calls are ignored.
			if (bindingCallback != null && !terminated) {
				terminated = true;
				bindingCallback.terminate();
			}
		}

		public void terminated() {
			terminated = true;
			if (page != null) {
				page.fTerminated = true;
				if (page.fEndProcessAction != null) {
					page.fEndProcessAction.setEnabled(false);
				}
			}
		}

		public void closed() {
			// The closed flag makes repeated close reports remove the console from the manager
			// only once.
			if (!closed) {
				closed = true;
				ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { this });
			}
		}

	}

	private IClBackendConnection connection;

	/**
	 * Consoles keyed by backend console ID. createConsole fills it, and consoleClosed, the
	 * same-name cleanup and dispose remove entries.
	 */
	private Map<String, ClMessageConsole> consolesMap = new HashMap<String, ClMessageConsole>();

	JsonParser parser = new JsonParser();

	/**
	 * Output and error colors, resolved by initColors on the first print and reused after that.
	 */
	Color STD_COLOR;
	Color ERR_COLOR;

	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;
		ClIDEClientService.addClientListener(this);
		connection.getService(IClConsoleService.class).thenAccept(consoleService -> {
			consoleService.getConsolesContext().thenAccept(encryptedConsolesContext -> {
				try {
					// A null or empty context means there is nothing to restore. Any decode, parse
					// or missing-field exception is swallowed, and it also stops the remaining
					// entries from being restored.
					if (encryptedConsolesContext != null && !encryptedConsolesContext.isEmpty()) {
						String consolesContext = connection.decrypt(encryptedConsolesContext, false);
						// array [{id, content, title}, ...]
						JsonElement jsonElement = parser.parse(consolesContext);
						JsonArray asJsonArray = jsonElement.getAsJsonArray();
						for (Iterator<JsonElement> iterator = asJsonArray.iterator(); iterator.hasNext();) {
							JsonObject context = iterator.next().getAsJsonObject();
							String id = context.get("id").getAsString(); //$NON-NLS-1$
							String title = context.get("title").getAsString(); //$NON-NLS-1$
							String content = context.get("content").getAsString(); //$NON-NLS-1$
							// Each entry creates or reuses a console without activating it, then
							// prints the saved content as standard output.
							initConsole(id, title, content);
						}
					}
				} catch (Exception e) {
					// ignored
				}
			});

		});
	}


	@Override
	public void dispose() {
		ClIDEClientService.removeClientListener(this);
		// With no consoles there is nothing to remove. Otherwise the removal runs on the UI
		// thread, and the map is cleared there after the manager has dropped the consoles.
		if (consolesMap.isEmpty()) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			IConsole[] consolesArray = consolesMap.values().toArray(new IConsole[consolesMap.size()]);
			getConsoleManager().removeConsoles(consolesArray);
			consolesMap.clear();
		});
	}


	public ConsoleBindingHandle bindConsole(String consoleID, ConsoleBindingCallback callback) {
		// The empty title leaves an existing console's name unchanged and skips the same-name
		// cleanup in createConsole.
		ClMessageConsole console = createConsole(consoleID, "", false, callback); //$NON-NLS-1$
		// This is needed when the console already existed, because createConsole sets the callback
		// only on consoles it creates.
		console.bindingCallback = callback;
		return new ConsoleBindingHandle() {
			@Override
			public void closed() {
				console.closed();
			}

			@Override
			public void terminated() {
				console.terminated();
			}
		};
	}

	@Override
	public void consoleOutputReceived(String id, String encryptedMessageEventListJSON) {
		// Decryption and parsing happen before the ID lookup, so output for an unknown console is
		// parsed and then dropped.
		String messageEventListJson = connection.decrypt(encryptedMessageEventListJSON, false);
		// array [{category, string}, ...]
		JsonElement jsonElement = parser.parse(messageEventListJson);
		JsonArray asJsonArray = jsonElement.getAsJsonArray();
		ClMessageConsole messageConsole = consolesMap.get(id);
		if (messageConsole == null) {
			return;
		}
		for (Iterator<JsonElement> iterator = asJsonArray.iterator(); iterator.hasNext();) {
			JsonObject jsonObject = iterator.next().getAsJsonObject();
			String category = jsonObject.get("category").getAsString(); //$NON-NLS-1$
			String text = jsonObject.get("string").getAsString(); //$NON-NLS-1$
			// Category.valueOf throws on an unknown name, which stops the rest of the batch. For
			// example, {"category":"STDERR","string":"x"} prints x in the error color.
			print(Category.valueOf(category), text, messageConsole);
		}
	}

	@Override
	public void consoleCleared(String consoleId) {
		ClMessageConsole messageConsole = consolesMap.get(consoleId);
		if (messageConsole == null) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			messageConsole.clearConsole();
		});
	}

	private void print(Category category, String text, ClMessageConsole console) {
		// remove backspace characters before writing
		final String output;
		// Backspace characters are deleted rather than applied, so "ab\bc" becomes "abc". Stepping
		// i back after each deletion rechecks the character that shifted into position i, so a run
		// such as "\b\b" is removed completely.
		if (text.indexOf('\b') >= 0) {
			StringBuffer buf = new StringBuffer(text);
			for (int i = 0; i < buf.length(); i++) {
				if (buf.charAt(i) == '\b') {
					buf.deleteCharAt(i);
					i--;
				}
			}
			output = buf.toString();
		} else {
			output = text;
		}

		// The write is queued to the UI thread, where asyncExec runnables run in order, so prints
		// keep their order. Each print opens a new stream with its own color, closes it, and
		// brings the console view forward.
		Display.getDefault().asyncExec(() -> {
			IOConsoleOutputStream consoleStream = console.newOutputStream();
			consoleStream.setColor(getColorFor(category));
			try {
				consoleStream.write(output);
				consoleStream.close();
				getConsoleManager().showConsoleView(console);
			} catch (IOException e) {
				CodeTogetherCore.log(e);
			}
		});
	}

	private Color getColorFor(Category category) {
		initColors();
		// Every category other than STDERR, including STDOUT, uses the standard color.
		return (Category.STDERR == category) ? ERR_COLOR : STD_COLOR;
	}

	private void initColors() {
		// STD_COLOR acts as the initialized flag, because the runnable below leaves both colors
		// non-null.
		if (STD_COLOR != null) {
			return;
		}
		// Reads the debug UI console color preferences. A missing or unparsable value falls back
		// to the widget foreground color for output and to red for errors.
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui"); //$NON-NLS-1$
		String outColor = prefs.get("org.eclipse.debug.ui.outColor", null); //$NON-NLS-1$
		String errColor = prefs.get("org.eclipse.debug.ui.errorColor", null); //$NON-NLS-1$
		// syncExec waits until the colors are set, because getColorFor returns one of them right
		// after this call.
		Display.getDefault().syncExec(() -> {
			if (outColor != null) {
				try {
					STD_COLOR = new Color(Display.getDefault(), ColorUtil.getColorValue(outColor));
				} catch (Exception e) {
					// best effort if anything goes wrong
				}
			}
			if (errColor != null) {
				try {
					ERR_COLOR = new Color(Display.getDefault(), ColorUtil.getColorValue(errColor));
				} catch (Exception e) {
					// best effort if anything goes wrong
				}
			}
			if (STD_COLOR == null) {
				STD_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			}
			if (ERR_COLOR == null) {
				ERR_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_RED);
			}
		});
	}

	@Override
	public void consoleCreated(String id, String encryptedTitle) {
		String title = connection.decrypt(encryptedTitle, false);
		// Consoles announced by the backend are activated, unlike restored or bound ones.
		createConsole(id, title, true, null);
	}

	private void initConsole(String id, String title, String content) {
		ClMessageConsole console = createConsole(id, title, false, null);
		print(Category.STDOUT, content, console);
	}

	private ClMessageConsole createConsole(String id, String title, boolean activate, ConsoleBindingCallback callback) {
		// An existing console for this ID is reused, and a non-empty title renames it on the UI
		// thread.
		ClMessageConsole console = consolesMap.get(id);
		if (console != null) {
			ClMessageConsole fc = console;
			if (title != null && title.length() > 0) {
				Display.getDefault().asyncExec(() -> {
					fc.setName(title);
				});
			}
		} else {
			console = new ClMessageConsole(connection, id, title,
					CodeTogetherCore.getDefault().getImageDescriptor("images/codetogether-16px.png")); //$NON-NLS-1$
			console.bindingCallback = callback;
			getConsoleManager().addConsoles(new IConsole[] { console });
			consolesMap.put(id, console);
		}
		if (activate) {
			console.activate();
		}
		// remove consoles with same name
		if (title.length() > 0) {
			for (IConsole next : getConsoleManager().getConsoles()) {
				if (console == next) {
					continue;
				}
				if (!next.getName().endsWith(title)) {
					continue;
				}
				if (!(next instanceof ClMessageConsole)) {
					continue;
				}

				if (((ClMessageConsole) next).bindingCallback == null) {
					consolesMap.remove(((ClMessageConsole) next).id);
					getConsoleManager().removeConsoles(new IConsole[] { next });
				}
			}
		}
		return console;
	}

	@Override
	public void stateChanged(ClIDEClientService clientService, IDEParticipantStatus status) {
		// A disconnect releases every console and the client listener through dispose.
		if (IDEParticipantStatus.disconnected == status) {
			dispose();
		}
	}

	@Override
	public void consoleTerminated(String id) {
		ClMessageConsole console = consolesMap.get(id);
		if (console == null) {
			return;
		}
		// The prefix is built now from the current name, but the rename and refresh run later on
		// the UI thread. For example, "Build" becomes "<terminated> Build", which the same-name
		// cleanup in createConsole still matches.
		String newName = new StringBuilder("<terminated> ").append(console.getName()).toString(); //$NON-NLS-1$
		Display.getDefault().asyncExec(() -> {
			console.setName(newName);
			getConsoleManager().refresh(console);
		});
	}

	@Override
	public void consoleClosed(String consoleId) {
		// The entry leaves the map at once, so later events for this ID are ignored even before
		// the UI-thread removal has run.
		ClMessageConsole console = consolesMap.remove(consoleId);
		if (console == null) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			getConsoleManager().removeConsoles(new IConsole[] { console });
		});
	}

	private IConsoleManager getConsoleManager() {
		return ConsolePlugin.getDefault().getConsoleManager();
	}

}

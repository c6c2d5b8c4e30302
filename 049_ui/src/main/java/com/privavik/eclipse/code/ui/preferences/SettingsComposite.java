/*
 * Shows the engine's settings definitions in a filterable two-column table (name and value) with a
 * text filter and a settings-group combo. The constructor builds the widgets, and then refresh()
 * fetches the definitions and the current values in the background and pushes each onto the table
 * on the UI thread. SettingsFilter decides which rows show. It reads state shared with the rest of
 * the class: the filter tokens, the selected group and the currentValues map, which the value
 * column's editing support also writes into. Subclasses supply default values and the scope, and
 * the scope decides which settings.json file the link opens.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsScope.Scope;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;
import com.privavik.eclipse.code.core.preferences.FilterScope;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeTokenSpanColors;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;

public abstract class SettingsComposite extends Composite implements ISettingsHolder {

	/**
	 * Ids of the three built-in pseudo-groups; SettingsFilter and validate tell them apart from
	 * pack-provided groups only by these ids.
	 */
	private static final String ONLY_CONFIGURED_GROUP_ID = "only.configured";
	private static final String ONLY_CODE_MINING_GROUP_ID = "only.codelens.configured";
	private static final String ALL_SETTINGS_GROUP_ID = "all.settings";

	/**
	 * These three instances are added to the combo input by getAvailableGroups, and createContents
	 * selects allSettingsGroup by identity as the initial group.
	 */
	SettingsGroup allSettingsGroup = new SettingsGroup("All Settings", ALL_SETTINGS_GROUP_ID);
	SettingsGroup configuredSettingsGroup = new SettingsGroup("Configured Settings", ONLY_CONFIGURED_GROUP_ID);
	SettingsGroup codeMiningSettingsGroup = new SettingsGroup("Code Mining", ONLY_CODE_MINING_GROUP_ID);

	/**
	 * Replaced as a whole by refresh with the definitions left after removing filtered-out names;
	 * it is an empty list until the first fetch completes.
	 */
	protected List<SettingsDefinition> settings;

	/**
	 * Maps a setting name to its explicitly configured value. A present key marks the setting as
	 * configured even if the value is null. The same map instance is handed to
	 * SettingEditingSupport, so it must be cleared and refilled, never reassigned.
	 */
	protected Map<String, Object> currentValues = new HashMap<String, Object>();

	private Text filterText;
	/**
	 * Lowercase search tokens from filterText; null means no text filtering.
	 */
	private String[] filter = null;
	TableViewer settingsViewer;
	private TableViewerColumn col1;
	private TableViewerColumn col2;

	private Color changedColor, invalidColor;
	private FilterHelper filterHelper;
	private ISettingsCloseListener closeListener;

	private ComboViewer settingsGroupsViewer;

	private GridData messageGridData;

	private Composite messageArea;

	/**
	 * A setting is shown only if it passes every check below in order: scope, bracket prefix,
	 * filter helper, group selected, text tokens, then group membership.
	 */
	public class SettingsFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			SettingsDefinition setting = (SettingsDefinition) element;
			// Only project scope settings are valid in folder scope.
			SettingsScope settingsScope = getSettingsScope();
			if (Scope.folder.equals(settingsScope.getScope())
					&& !setting.isProjectScope()) {
				return false;
			}
			// Names beginning with "[" are hidden in every group.
			if (setting.getName().startsWith("[")) {
				return false;
			}
			// filterHelper may still be null (it is set after createContents, or stays null if
			// lookup failed), in which case this check is skipped.
			if (filterHelper != null && filterHelper.shouldFilter(setting.getName(), getFilterScope(settingsScope))) {
				return false;
			}
			SettingsGroup selectedSettingsGroup = (SettingsGroup) settingsGroupsViewer.getStructuredSelection().getFirstElement();
			// When the groups could not be loaded, the combo has no selection, so every row is
			// hidden.
			if (selectedSettingsGroup == null) {
				return false;
			}
			String settingsGroupID = selectedSettingsGroup.getId();
			if (filter != null) {
				String name = setting.getName().toLowerCase();
				String desc = setting.getDescription() != null ? setting.getDescription().toLowerCase() : null;
				// Every token must occur in the name or in the description; for example the tokens
				// ["tab","size"] keep "editor.tabSize" because its lowercased name contains both.
				for (String next : filter) {
					if (!name.contains(next) && !(desc != null && desc.contains(next))) {
						return false;
					}
				}
			}
			// The Configured group keys off currentValues, so it tracks whatever the latest
			// refresh or edit stored.
			if (ONLY_CONFIGURED_GROUP_ID.equals(settingsGroupID)) {
				if (currentValues.containsKey(setting.getName())) {
					return true;
				} else {
					return false;
				}
			} else if (ONLY_CODE_MINING_GROUP_ID.equals(settingsGroupID)) {
				// The Code Mining group matches by a case-insensitive "codelens" name substring
				// rather than by group membership.
				if (setting.getName().toLowerCase().contains("codelens")) {
					return true;
				} else {
					return false;
				}

			} else if (!ALL_SETTINGS_GROUP_ID.equals(settingsGroupID) && !selectedSettingsGroup.getSettings().containsKey(setting.getName())) {
				return false;
			}

			return true;
		}

	}

	/**
	 * The colors must exist before createContents, because the value column's label provider
	 * captures changedColor when it is built.
	 */
	public SettingsComposite(Composite parent, ISettingsCloseListener closeListener) {
		super(parent, SWT.NONE);
		this.closeListener = closeListener;

		initColor();
		addDisposeListener(e -> disposeColors());

		createContents();

		try {
			filterHelper = FilterHelper.getInstance();
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
	}

	/**
	 * The configured-value color comes from the LINK token preference, falling back to its default
	 * when the stored string is empty.
	 */
	private void initColor() {
		IPreferenceStore prefs = CodeUI.getDefault().getPreferenceStore();

		CodeTokenSpanColors tokenColor = CodeTokenSpanColors.LINK;
		String val = prefs.getString(tokenColor.name());
		if (null == val || val.length() == 0) {
			val = tokenColor.getPreferenceDefault();
		}
		populate(tokenColor, val);

		// A dark theme gets a newly allocated orange color; otherwise the shared system red is
		// used, which disposeColors must not dispose.
		if (PlatformUIUtil.isDevStyleDark()) {
			RGB invalidRGB = ColorHelper.toRGB("#FF8C00");// DarkOrange
			invalidColor = new Color(Display.getDefault(), invalidRGB);
		} else {
			invalidColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		}
	}

	protected void populate(CodeTokenSpanColors token, String value) {
		// Only the first unpacked style field is used, as the foreground RGB.
		String[] stylePrefs = ColorHelper.unpackStylePreferences(value);
		RGB foreground = ColorHelper.toRGB(stylePrefs[0]);
		// Display.getCurrent() is non-null only on the UI thread, so populate must be called
		// there.
		changedColor = new Color(Display.getCurrent(), foreground);
	}

	protected void createContents() {
		if (settings == null) {
			settings = Collections.emptyList();
		}
		setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// Two grid columns: the filter text and the group combo share a row, while the message
		// area, table and link span both columns.
		setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(4, 4).create());

		messageArea = createMessageArea(this);

		filterText = new Text(this, SWT.BORDER);
		filterText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		filterText.setMessage("Filter settings");

		filterText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Quotes and whitespace both separate tokens; for example, typing  Tab "size
				// gives "tab" and "size", and the empty piece a leading quote would produce is
				// dropped by the loop.
				String t = filterText.getText().toLowerCase().trim();
				String[] f = t.split("[\\s\"']+");
				List<String> filterList = new ArrayList<>(f.length);

				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
					if (f[i].length() > 0) {
						filterList.add(f[i]);
					}
				}
				if (!filterList.isEmpty()) {
					filter = filterList.toArray(new String[filterList.size()]);
				} else {
					filter = null;
				}

				settingsViewer.refresh();
			}
		});

		settingsGroupsViewer = new ComboViewer(this, SWT.READ_ONLY);
		settingsGroupsViewer.setContentProvider(ArrayContentProvider.getInstance());
		settingsGroupsViewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof SettingsGroup) {
					SettingsGroup settingsGroup = (SettingsGroup) element;
					return settingsGroup.getName();
				}
				return super.getText(element);
			}
		});

		// This can block the UI thread for up to about 300 ms while pack information is awaited.
		Object[] availableGroups = getAvailableGroups();

		settingsGroupsViewer.setInput(availableGroups);
		settingsGroupsViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The null check is needed because setSelection just below fires this listener
				// before the table is created.
				if (settingsViewer != null) {
					settingsViewer.refresh();
				}
			}
		});
		// An empty array means the packs could not be read; the warning is shown and no group is
		// selected.
		if (availableGroups.length > 0) {
			settingsGroupsViewer.setSelection(new StructuredSelection(allSettingsGroup));
		} else {
			// Clearing exclude makes the grid layout give the hidden message area space again.
			messageGridData.exclude = false;
			messageArea.setVisible(true);
			messageArea.getParent().layout();
		}
		settingsGroupsViewer.getControl().setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).create());

		settingsViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		settingsViewer.getTable().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(200, 200).span(2, 1).create());

		settingsViewer.getTable().setHeaderVisible(true);

		settingsViewer.setContentProvider(new ArrayContentProvider());
		settingsViewer.setFilters(new ViewerFilter[] { new SettingsFilter() });
		settingsViewer.setComparator(new SettingsComparator());

		this.addControlListener(new ControlListener() {

			public void controlResized(ControlEvent e) {
				Composite comp = ((Composite) e.widget);
				Rectangle area = comp.getClientArea();
				Table table = settingsViewer.getTable();
				Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = table.getVerticalBar();
				// The Value column gets a quarter of the usable width and Property the rest; for
				// example, 800 pixels gives 200 and 600.
				int width = area.width - table.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
				// The preferred table height is compared with the client area plus the header
				// height to predict whether a vertical scrollbar appears.
				if (size.y > area.height + table.getHeaderHeight()) {
					// Subtract the scrollbar width from the total column width
					// if a vertical scrollbar will be required
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				col2.getColumn().setWidth(width / 4);
				col1.getColumn().setWidth(width - col2.getColumn().getWidth());
			}

			public void controlMoved(ControlEvent e) {
			}
		});

		ColumnViewerToolTipSupport.enableFor(settingsViewer);

		Link link = new Link(this, SWT.NONE);
		link.setText("For advanced configuration, open the <a>settings.json</a> editor.");
		link.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.CENTER, SWT.CENTER).create());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSettingsFile();
			}
		});

		/********* Create property column *********/
		col1 = new TableViewerColumn(settingsViewer, SWT.LEFT);
		col1.getColumn().setText("Property");
		col1.setLabelProvider(new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {
				SettingsDefinition setting = (SettingsDefinition) cell.getElement();
				cell.setText(setting.getName());
			}

			@Override
			public String getToolTipText(Object element) {
				SettingsDefinition setting = (SettingsDefinition) element;
				return setting.getDescription();
			}
		});

		/********* Create value column *********/
		col2 = new TableViewerColumn(settingsViewer, SWT.LEFT);
		col2.getColumn().setText("Value");

		// The color captured here is the one the constructor's initColor call created before
		// createContents ran.
		final Color configuredColor = changedColor;
		col2.setLabelProvider(new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {
				SettingsDefinition setting = (SettingsDefinition) cell.getElement();
				// The displayed value is the configured value if its key is present, otherwise the
				// subclass default. A validation error overrides the configured color, and null is
				// rendered as "(null)".
				Object val = getDefault(setting);
				if (currentValues.containsKey(setting.getName())) {
					val = currentValues.get(setting.getName());
					cell.setForeground(configuredColor);
				} else {
					cell.setForeground(null);
				}
				// Validate the data and set the error indicator
				String errorMessage = validate(setting);
				if (errorMessage != null) {
					cell.setForeground(invalidColor);
				}

				if (null == val) {
					val = "(null)";
				}

				cell.setText(String.valueOf(val));
			}

			@Override
			public String getToolTipText(Object element) {
				SettingsDefinition setting = (SettingsDefinition) element;
				return validate(setting);
			}
		});

		settingsViewer.setInput(settings);

		// The editor gets the shared currentValues map and this holder, and its defaults come from
		// the subclass.
		col2.setEditingSupport(new SettingEditingSupport(settingsViewer, currentValues, this) {

			@Override
			protected Object getDefault(SettingsDefinition setting) {
				return SettingsComposite.this.getDefault(setting);
			}
		});

		// The table starts from the settings list set just above; refresh replaces it once the
		// asynchronous results arrive.
		refresh();

	}

	/**
	 * The message area starts excluded from the grid layout and is brought back only when
	 * createContents finds no groups.
	 */
	protected Composite createMessageArea(Composite parent) {
		Composite messageArea = new Composite(parent, SWT.NONE);
		messageArea.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 0).numColumns(2).create());
		messageGridData = GridDataFactory.fillDefaults().indent(5, 0).span(2, 1).create();
		messageGridData.exclude = true;
		messageArea.setLayoutData(messageGridData);

		Label messageIcon = new Label(messageArea, SWT.NONE);
		messageIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_WARNING));
		messageIcon.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.TOP).create());

		Label messageText = new Label(messageArea, SWT.NONE);
		messageText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).create());
		messageText.setText("The Engine is unavailable or settings could not be read from it.");
		return messageArea;
	}

	protected abstract Object getDefault(SettingsDefinition setting);

	/**
	 * Returns the validator's message from the first pack group whose settings map flags this
	 * setting as required and for which a validation description exists. null means valid, and the
	 * same result drives both the red or orange text and the tooltip.
	 */
	protected String validate(SettingsDefinition setting) {
		for (Object next : (Object[]) settingsGroupsViewer.getInput()) {
			SettingsGroup settingsGroup = (SettingsGroup) next;
			if (ALL_SETTINGS_GROUP_ID.equals(settingsGroup.getId())
					|| ONLY_CONFIGURED_GROUP_ID.equals(settingsGroup.getId())
					|| ONLY_CODE_MINING_GROUP_ID.equals(settingsGroup.getId())) {
				continue;
			}
			Boolean isRequired = settingsGroup.getSettings().get(setting.getName());
			if (isRequired != null && isRequired) {
				Setting settingDescription = SettingsValidationService.getInstance().getSetting(setting.getName());
				if (settingDescription != null) {
					Object val = currentValues.get(setting.getName());
					if (val == null) {
						// An unconfigured setting is validated against its default; if both are
						// null, null is passed to the validator.
						val = getDefault(setting);
					}
					String value = val != null ? String.valueOf(val) : null;
					return SettingsValidationService.getInstance().validate(settingDescription, value);
				}

			}
		}
		return null;
	}

	/**
	 * Selects only the first group the set's iterator returns; this refreshes the table through
	 * the selection listener.
	 */
	public void displayMissingSettings(Set<SettingsGroup> invalidSettingsGroups) {
		for (SettingsGroup next : invalidSettingsGroups) {
			settingsGroupsViewer.setSelection(new StructuredSelection(next));
			break;
		}
	}

	private Object[] getAvailableGroups() {

		// Groups are sorted case-insensitively by name. The TreeSet treats names equal ignoring
		// case as duplicates and keeps the first one added, so a pack group named like a built-in
		// group hides that built-in.
		Set<SettingsGroup> settingsGroups = new TreeSet<>(
				(o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));

		List<AvailablePack> availablePacks = null;
		CompletableFuture<List<AvailablePack>> availablePacksCompletables = ExtensionsService.getInstance().getAvailablePacks();

		int count = 0;
		// Up to three 100 ms waits on the same future. An empty list is rechecked, and once the
		// future completes each get returns the same result at once, so three empty results fall
		// through with only the built-in groups. A failure on the third attempt returns no groups
		// at all.
		while (count < 3) {
			try {
				count++;
				availablePacks = availablePacksCompletables.get(100, TimeUnit.MILLISECONDS);
				if (!availablePacks.isEmpty()) {
					break;
				}
			} catch (Exception e) {
				if (count == 3) {
					return new Object[0];
				}
			}
		}

		for (AvailablePack pack : availablePacks)
		{
			settingsGroups.addAll(pack.getSettingsGroups());
		}
		
		settingsGroups.add(allSettingsGroup);
		settingsGroups.add(configuredSettingsGroup);
		settingsGroups.add(codeMiningSettingsGroup);
		return settingsGroups.toArray();
	}

	public void refresh() {
		// Runs off the UI thread: definitions whose names are in the validation service's
		// filter-out set are dropped before the table input is replaced.
		CodeService.getService().getSettingsDefinitions().thenAcceptAsync(settingsDefinitions -> {
			Set<String> toFilterOut = SettingsValidationService.getInstance().getSettingsToFilterOut();

			List<SettingsDefinition> definitions = new ArrayList<>();

			for (SettingsDefinition nextDef : settingsDefinitions) {
				if (toFilterOut.contains(nextDef.getName())) {
					continue;
				}
				definitions.add(nextDef);
			}

			settings = definitions;

			// The widget update is queued to the UI thread, and the dispose checks cover a panel
			// closed before the callback runs.
			final Display display = getDisplay();
			if (display != null && !display.isDisposed()) {
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						if (display.isDisposed() || settingsViewer.getControl().isDisposed()) {
							return;
						}
						settingsViewer.setInput(settings);
						settingsViewer.refresh(true);
					}
				});
			}
		});

		// Values are fetched independently of the definitions, so either update may land first;
		// each one refreshes the table.
		getCurrentValues().thenAcceptAsync((values) -> {
			final Display display = getDisplay();
			if (display != null && !display.isDisposed()) {
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						if (display.isDisposed() || settingsViewer.getControl().isDisposed()) {
							return;
						}
						// The map is cleared and refilled in place because SettingEditingSupport
						// holds a reference to this same instance.
						currentValues.clear();
						currentValues.putAll(values);
						settingsViewer.refresh(true);
					}
				});
			}
		});
	}

	/**
	 * Only workspace and user scopes open a file; any other scope, such as folder, does nothing
	 * here.
	 */
	protected void openSettingsFile() {
		if (Scope.workspace.equals(getSettingsScope().getScope())) {
			EngineService.getEngine().getWorkspaceSettingsJSONPath().thenAccept(path -> {
				File file = new Path(path).toFile();
				doOpenSettingsFile(new FileStoreEditorInput(new LocalFile(file)));
			});
		} else if (Scope.user.equals(getSettingsScope().getScope())) {
			EngineService.getEngine().getUserSettingsJSONPath().thenAccept(path -> {
				File file = new Path(path).toFile();
				doOpenSettingsFile(new FileStoreEditorInput(new LocalFile(file)));
			});
		}
	}

	/**
	 * Runs on the UI thread. An already open editor that is not active is activated only when the
	 * engine's canActivate returns false; otherwise the file opens in the registry's default
	 * editor for its name. The close listener is called whenever a page exists, even if opening
	 * failed.
	 */
	protected void doOpenSettingsFile(final IEditorInput input) {
		Display.getDefault().asyncExec(() -> {

			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
			if (page != null) {

				IEditorPart editor = page.findEditor(input);
				if (editor != null) {
					IEditorPart activeEditor = page.getActiveEditor();
					if (activeEditor == null || !activeEditor.equals(editor)) {
						if (!EngineService.getEngine().canActivate(editor.getAdapter(URI.class))) {
							page.activate(editor);
						}
					}
				} else {
					try {
						IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(input.getName());
						String id = desc.getId();
						page.openEditor(input, id);
					} catch (PartInitException e) {
						CodeUI.getDefault().log(e);
					}
				}
				if (closeListener != null) {
					closeListener.close();
				}
			}
		});
	}

	/**
	 * invalidColor was allocated only under a dark theme, so the theme is checked again to avoid
	 * disposing the system red.
	 */
	private void disposeColors() {
		changedColor.dispose();
		if (invalidColor != null && PlatformUIUtil.isDevStyleDark()) {
			invalidColor.dispose();
		}
	}

	abstract protected SettingsScope getSettingsScope();

	/**
	 * Folder scope maps to PROJECT filtering; every other scope maps to GLOBAL.
	 */
	private FilterScope getFilterScope(SettingsScope settingScope) {
		if (Scope.folder.equals(settingScope.getScope())) {
			return FilterScope.PROJECT;
		}
		return FilterScope.GLOBAL;
	}
}

/*
 * Base for one setting's row on a preference or property page. getControl builds a title label,
 * the widget a subclass supplies through createSettingControl, and a markdown description in which
 * parse turns setting references into page links or plain labels. Edits flow through setValue into
 * the shared SettingsToChange, which collects keys to set or unset, while currentValues keeps only
 * non-default values for getValue. The setters for setting, entry, element, page, group name and
 * SettingsToChange must run before getControl or setValue. getControl must run before setColor or
 * addTitleHighlightListener, since both use the title label it creates.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.preferences.ColorHelper;
import com.privavik.eclipse.code.ui.preferences.DefaultsSettingOverrideService;
import com.privavik.eclipse.code.ui.preferences.EclipseDefaultSettingMapping;
import com.privavik.eclipse.code.ui.preferences.EclipseDefaultsMappings;
import com.privavik.eclipse.code.ui.preferences.ISettingsCloseListener;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public abstract class AbstractSettingControl implements ISettingControl {

	/**
	 * Endings, compared in lower case, that removeExtraText cuts from titles; the colon forms come
	 * first, so a ': enabled' ending loses its colon too.
	 */
	private static final String[] SUFFIXES_TO_SKIP = new String[] { ": enable", ": enabled", " enabled",
			" enable" };

	/**
	 * Set while the pointer is over the title or a widget wired to it; the paint listener from
	 * addTitleHighlightListener reads it to draw the dotted guide line, and every
	 * HighlightSettingListener of this control shares it.
	 */
	public boolean drawLine;

	protected static final int DESCRIPTION_INDENT = 30;

	/**
	 * Markers around a setting id in description text, as in `#editor.fontSize#`;
	 * parseSettingReference rewrites each complete pair.
	 */
	private static final String END_SETTING_REFERENCE = "#`";
	private static final String START_SETTING_REFERENCE = "`#";

	/**
	 * Wraps the title of a setting that lives on the current page, where no link is made.
	 */
	private static final String START_SETTING_LABEL = "@";
	private static final String END_SETTING_LABEL = "@";

	/**
	 * Text that setValue reads as a null value when the setting type contains it.
	 */
	protected static final String NULL_STR = "null";

	protected Setting setting;

	protected boolean dirty;

	protected boolean valid;

	protected ControlDecoration deco;

	private class StyledTextSetting extends StyledText {
		public StyledTextSetting(Composite parent, int style) {
			super(parent, style);
		}
	};

	/**
	 * Turns the shared drawLine flag on while the pointer is over a widget and off when it leaves,
	 * then repaints the given control, the title label, so its paint listener reacts.
	 */
	protected class HighlightSettingListener extends MouseTrackAdapter {
		private Control control;

		public HighlightSettingListener(Control control) {
			this.control = control;
		}

		@Override
		public void mouseExit(MouseEvent e) {
			drawLine = false;
			control.redraw();
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			drawLine = true;
			control.redraw();
		}
	}

	/**
	 * Standard error decoration image from the JFace registry, for marking invalid input.
	 */
	protected Image image = FieldDecorationRegistry.getDefault()
			.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();

	/**
	 * Values the user chose that differ from the default, keyed by setting key; getValue falls
	 * back to the default when a key is absent.
	 */
	private Map<String, Object> currentValues = new HashMap<String, Object>();;
	/**
	 * Shared change set this control writes into; it must be assigned through setSettingToChange
	 * before any setValue call.
	 */
	private SettingsToChange toChange;
	protected UIHelper uiHelper = UIHelper.getInstance();
	protected Object element;
	protected String groupName;
	protected Color descBackgroundColor;
	protected WorkspaceSettingEntry entry;
	protected SettingsScope scope;
	protected PreferencePage page;
	protected Color invalidColor;
	protected Color changedColor;
	protected Label titleLabel;

	public AbstractSettingControl() {
		initColor();
	}

	/**
	 * Dark themes get an orange invalid color allocated here, which dispose frees; light themes
	 * borrow the system red, which must not be disposed.
	 */
	private void initColor() {
		if (PlatformUIUtil.isDevStyleDark() || PlatformUIUtil.isEclipseDarkTheme()) {
			RGB invalidRGB = ColorHelper.toRGB("#FF8C00");
			this.invalidColor = new Color(Display.getDefault(), invalidRGB);
		} else {
			this.invalidColor = (Display.getDefault().getSystemColor(SWT.COLOR_RED));
		}
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			this.changedColor = (EclipseThemeColors.getHyperLinkColor());
		} else {
			this.changedColor = (Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
		}
	}

	@Override
	public Control getControl(Composite parent) {
		// Two equal columns: the title on the left and the setting widget on the right, with the
		// description below spanning both.
		GridLayout layout = GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create();
		layout.verticalSpacing = 3;
		layout.marginRight = 8;
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(layout);
		container.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		String title;
		// A category prefixes the title, so category 'Editor' and title 'Font Size' give 'Editor:
		// Font Size'.
		if (setting.getCategory() != null && !setting.getCategory().trim().isEmpty()) {
			title = MessageFormat.format("{0}: {1}", setting.getCategory(), setting.getTitle());
		} else {
			title = setting.getTitle();
		}

		String pageTitle = title;
		// For a title with a › before the colon, pageTitle joins the parts around the ›, so 'Java
		// › Format: Enable' yields 'Java Format'; it is used to check whether the entry label
		// already names this group.
		if (title.indexOf("\u203a") >= 0 && title.indexOf(":") > title.indexOf("\u203a")) {
			pageTitle = MessageFormat.format("{0} {1}", title.substring(0, title.indexOf("\u203a")).trim(),
					title.substring(title.indexOf("\u203a") + 1, title.indexOf(":")).trim());
		}

		// Within a group, the row drops what the page already shows: the bare setting title is
		// used if the entry label starts with pageTitle, else the first match of groupName is
		// removed, which replaceFirst reads as a regular expression; stray › marks and a leading
		// colon go too.
		if (groupName != null) {
			if (entry.getLabel().startsWith(pageTitle)) {
				title = setting.getTitle();
				title = title.trim();
			} else {
				title = title.replaceFirst(groupName, "");
				title = title.trim();
			}
			if (title.indexOf("\u203a") >= 0) {
				title = title.replaceAll("\u203a", "");
				title = title.trim();
			}
			if (title.startsWith(":")) {
				title = title.substring(1);
				title = title.trim();
			}
		}
		// Example: 'Format: Enable' ends with ': enable' and is longer than 10 characters, so it
		// shows as 'Format'.
		title = removeExtraText(title);

		createTitle(container, title);
		// Runs after createTitle so subclass widgets can attach listeners to the title label.
		createSettingControl(container);

		String description = getSettingDescription();
		// The description row is added only when the resolved text is non-blank; a 400 pixel width
		// hint makes long text wrap.
		if (!description.trim().isEmpty()) {
			Control descriptionControl = createDescriptionControl(container, description);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).hint(400, -1).span(2, 0)
					.indent(DESCRIPTION_INDENT, 0).applyTo(descriptionControl);
		}

		return container;
	}

	protected abstract void createSettingControl(Composite parent);
	
	protected void createTitle(Composite container, String title) {
		titleLabel = new Label(container, SWT.WRAP);
		titleLabel.setText(title);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER)
				.applyTo(titleLabel);
	}

	protected Control createDescriptionControl(Composite parent, String description) {
		StyledText text = new StyledTextSetting(parent, SWT.READ_ONLY | SWT.WRAP);
		// Background built from the parent's RGB with alpha 1 and kept in a field so dispose can
		// free it.
		descBackgroundColor = new Color(Display.getDefault(), parent.getBackground().getRGB(), 1);
		text.setBackground(descBackgroundColor);
		text.setData("skip.css.background", "true");
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			text.setBackground(parent.getShell().getBackground());
			text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		} else {
			text.setBackground(descBackgroundColor);
			text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		}
		text.setFont(UIHelper.getInstance().getReducedFont());
		text.setEditable(false);
		// Render errors are logged and the widget is still returned, so a bad description does not
		// stop the row from being built.
		try {
			new MarkdownToStyledText(text, element, page).render(description);
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
		return text;
	}

	@Override
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	protected String getSettingDescription() {
		StringBuilder result = new StringBuilder();
		// Description lines are joined with no separator, then setting references are resolved.
		Iterator<String> iterator = setting.getDescription().iterator();
		while (iterator.hasNext()) {
			String nextDesc = iterator.next();
			result.append(nextDesc);
		}
		return parse(result.toString(), element, entry);
	}

	public static String parse(String text, Object element, WorkspaceSettingEntry entry) {
		text = parseSettingReference(text, element, entry);
		return text;
	}

	private static String parseSettingReference(String text, Object element, WorkspaceSettingEntry entry) {
		int startRef = text.indexOf(START_SETTING_REFERENCE);
		int endRef = text.indexOf(END_SETTING_REFERENCE);
		StringBuilder result = new StringBuilder();
		while (startRef > -1 && endRef > -1) {
			String settingId = text.substring(startRef + 2, endRef);
			Setting settingEntry = SettingsTreeService.getInstance().findSetting(settingId);
			String nodeId;
			// Property pages (element set) and preference pages look up the page node through
			// separate searches.
			if (element != null) {
				nodeId = SettingsTreeService.getInstance().findPropNodeIdForSetting(settingId);
			} else {
				nodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting(settingId);
			}
			if (settingEntry == null && nodeId == null && isLinkFormatProvided(text, endRef)) {
				int endLink = text.indexOf(")", endRef);
				result.append(text.substring(0, endLink + 1));
				text = text.substring(endLink + 1);
			} else {
				Optional<EclipseDefaultSettingMapping> found = isEclipseMapping(settingId);
				if (found.isPresent() && found.get().getEclipsePreferenceLabel() != null
						&& found.get().getEclipsePreferencePageNode() != null) {
					result.append(text.substring(0, startRef));
					result.append(MessageFormat.format("{0}{1}{2}({3}) ", START_SETTING_REFERENCE,
							found.get().getEclipsePreferenceLabel(), END_SETTING_REFERENCE,
							found.get().getEclipsePreferencePageNode()));
				} else if (settingEntry != null && nodeId != null) {
					// The node label is the id's first segment capitalised, so 'editor.fontSize'
					// gives 'Editor'.
					String[] split = settingId.split("\\.");
					String nodeLabel = split[0].substring(0, 1).toUpperCase().concat(split[0].substring(1));
					/* If the setting is in the current page, do not add a link */
					if (entry.getId().equals(nodeId.toLowerCase())) {
						result.append(text.substring(0, startRef));
						result.append(MessageFormat.format("{0}{1}{2}", START_SETTING_LABEL, settingEntry.getTitle(),
								END_SETTING_LABEL));
					} else {
						result.append(text.substring(0, startRef + 2));
						result.append(MessageFormat.format("{0}: {1}", nodeLabel, settingEntry.getTitle()));
						result.append(MessageFormat.format("{0}({1})", END_SETTING_REFERENCE, nodeId));
					}
				} else {
					result.append(text.substring(0, startRef));
					result.append(settingId);
				}
				// Skip past the closing marker; the next search runs on the remainder.
				text = text.substring(endRef + 2);
			}
			startRef = text.indexOf(START_SETTING_REFERENCE);
			endRef = text.indexOf(END_SETTING_REFERENCE);
			// Once no complete pair remains, the tail is appended and text becomes the finished
			// result, which also ends the loop.
			if (startRef == -1 || endRef == -1) {
				result.append(text);
				text = result.toString();
			}
		}
		return text;
	}

	/**
	 * Returns the first default mapping whose engine target key equals the id, or empty.
	 */
	private static Optional<EclipseDefaultSettingMapping> isEclipseMapping(String settingId) {
		EclipseDefaultsMappings defaultMappings = DefaultsSettingOverrideService.getEclipseDefaultMappings();
		Optional<EclipseDefaultSettingMapping> found = defaultMappings.getDefaultMappings().stream()
				.filter(s -> s.getEngineTargetKey().equals(settingId)).findFirst();
		return found;
	}

	/**
	 * True only when '(' sits directly after the closing marker and a ')' follows it, as in
	 * `#x#`(page.id).
	 */
	private static boolean isLinkFormatProvided(String text, int endRef) {
		int strLink = text.indexOf("(", endRef);
		int endLink = text.indexOf(")", endRef);
		if (strLink == endRef + 2 && endLink > strLink) {
			return true;
		}
		return false;
	}

	@Override
	public void setSetting(Setting setting) {
		this.setting = setting;
	}

	@Override
	public Setting getSetting() {
		return setting;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void resetDefault() {
	}

	/**
	 * Records a new value in the shared change set. For nullable types an empty string or 'null'
	 * counts as null. A null with no default, or a value equal to the default, moves the key to
	 * the unset list and drops it from set and currentValues. Any other value is put in set and
	 * currentValues and removed from unset. Example: with default 4, value 4 unsets the key and
	 * value 8 sets it to 8.
	 */
	protected void setValue(Object value) {
		if (setting.getType().contains(NULL_STR)) {
			if (value != null && String.valueOf(value).length() == 0) {
				value = null;
			}
			if (NULL_STR.equals(value)) {
				value = null;
			}
		}
		if (value == null && setting.getDefaultValue() == null) {
			if (!toChange.getUnset().contains(setting.getKey())) {
				toChange.getUnset().add(setting.getKey());
			}
			toChange.getSet().remove(setting.getKey());
			currentValues.remove(setting.getKey());
		} else if (setting.getDefaultValue() != null && setting.getDefaultValue().equals(value)) {
			currentValues.remove(setting.getKey());
			if (!toChange.getUnset().contains(setting.getKey())) {
				toChange.getUnset().add(setting.getKey());
			}
			toChange.getSet().remove(setting.getKey());
		} else {
			toChange.getSet().put(setting.getKey(), value);
			toChange.getUnset().remove(setting.getKey());
			currentValues.put(setting.getKey(), value);
		}
	}

	/**
	 * A target starting with http: or https: opens in the external browser with spaces encoded as
	 * %20; any other target is a page id. With an element set, it opens in the current dialog when
	 * that is a FilteredPreferenceDialog, otherwise in a new property dialog on the element. With
	 * no element it opens a preference dialog.
	 */
	protected Control createLink(final Composite parent, final String text, final Object element) {
		Link settingLink = uiHelper.createSmallLinkFromText(parent, text);
		settingLink.setText(text);
		settingLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String href = e.text;
				if (e.text.startsWith("http:") || e.text.startsWith("https:")) {
					IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
					try {
						IWebBrowser browser = support.getExternalBrowser();
						browser.openURL(new URL(urlEncodeForSpaces(href.toCharArray())));
					} catch (Exception ex) {
						// URL and browser errors are logged, not shown to the user.
						CodeUI.getDefault().log(ex);
					}
				} else {
					if (element != null) {
						IPreferencePageContainer pageContainer = page.getContainer();
						if (pageContainer instanceof FilteredPreferenceDialog) {
							((FilteredPreferenceDialog) pageContainer).openPage(href, null);
						} else {
							PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(parent.getShell(),
									(IAdaptable) element, href, null, null);
							dialog.open();
						}
					} else {
						PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(parent.getShell(), href,
								null, null);
						dialog.open();
					}
				}
			}

			public String urlEncodeForSpaces(char[] input) {
				StringBuffer result = new StringBuffer(input.length);
				for (int i = 0; i < input.length; ++i) {
					if (input[i] == ' ')
						result.append("%20");
					else
						result.append(input[i]);
				}
				return result.toString();
			}
		});
		return settingLink;
	}

	/**
	 * True only when the default is non-null and equals the object.
	 */
	protected boolean isDefault(Object object) {
		if (setting.getDefaultValue() != null && setting.getDefaultValue().equals(object)) {
			return true;
		}
		return false;
	}

	protected Label getTitle() {
		return titleLabel;
	}

	/**
	 * Needs the title from getControl. The dotted line starts 7 pixels past the title text and
	 * runs to the painted area's right edge, one pixel below the text's middle; a 120x16 extent
	 * draws from x 127 at y 9.
	 */
	protected void addTitleHighlightListener() {
		getTitle().addMouseTrackListener(new HighlightSettingListener(getTitle()));
		getTitle().addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				if (drawLine) {
					GC gc = e.gc;
					Point textExtent = gc.textExtent(getTitle().getText());
					gc.setLineStyle(SWT.LINE_DOT);
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
					gc.drawLine(textExtent.x + 7, (textExtent.y / 2) + 1, e.width, (textExtent.y / 2) + 1);
				}
			}
		});
	}

	/**
	 * Cuts the first matching suffix while keeping the original case, but only when more than two
	 * characters would remain, so 'On: enable' keeps its full text.
	 */
	protected String removeExtraText(String text) {
		String lowercase = text.toLowerCase();
		for (String suffix : SUFFIXES_TO_SKIP) {
			if (lowercase.endsWith(suffix)) {
				if (text.length() > suffix.length() + 2) {
					return text.substring(0, text.length() - suffix.length());
				}
			}
		}
		return text;
	}

	@Override
	public void setSettingToChange(SettingsToChange toChange) {
		this.toChange = toChange;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public Object getValue() {
		if (currentValues.containsKey(setting.getKey())) {
			return currentValues.get(setting.getKey());
		}
		return setting.getDefaultValue();
	}

	@Override
	public void initValue(Object value) {
	}

	@Override
	public void setCloseListener(ISettingsCloseListener closeListener) {
	}

	/**
	 * Only the dark-theme invalid color was allocated here; the light one is a system color, and
	 * the same theme test as initColor picks the branch.
	 */
	@Override
	public void dispose() {
		if (invalidColor != null) {
			if (PlatformUIUtil.isDevStyleDark() || PlatformUIUtil.isEclipseDarkTheme()) {
				invalidColor.dispose();
			}
		}
		if (descBackgroundColor != null && !descBackgroundColor.isDisposed()) {
			descBackgroundColor.dispose();
		}
	}

	@Override
	public void setElement(Object element) {
		this.element = element;
	}

	@Override
	public void setEntry(WorkspaceSettingEntry entry) {
		this.entry = entry;
	}

	@Override
	public void setScope(SettingsScope scope) {
		this.scope = scope;
	}

	@Override
	public void setPage(PreferencePage page) {
		this.page = page;
	}

	/**
	 * Null restores the theme's normal text color; otherwise the title takes the given color, such
	 * as changedColor for a modified value.
	 */
	@Override
	public void setColor(Color color) {
		if (color == null) {
			if (PlatformUIUtil.isEclipseDarkTheme()) {
				getTitle().setForeground(EclipseThemeColors.getTextColor());
			} else {
				getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			}
		} else {
			getTitle().setForeground(color);
		}
	}

}

/*
 * Builds a preference page for syntax colors: a tree lists each language, with its color
 * preferences as children, and beside it a color selector plus bold, italic and underline
 * checkboxes edit the selected preference. Picking a row loads its color and style into the
 * controls, taken from pending edits in languagePrefChanges if there are any, otherwise from
 * ThemeMappings. Each edit is stored as strings in languagePrefChanges under the mapping's plugin
 * id, in the layout set by that mapping's default Format. performOk writes every pending map to
 * its plugin's instance-scope preference node and then empties the cache. init fills colorPrefsMap
 * and must run before createContents, which reads that map for the tree input and its column
 * width.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.themes.Configuration.Format;
import com.privavik.eclipse.code.ui.themes.Mapping;
import com.privavik.eclipse.code.ui.themes.Preference;
import com.privavik.eclipse.code.ui.themes.Setting;
import com.privavik.eclipse.code.ui.themes.ThemeMappings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The workbench calls init(IWorkbench) before createContents, and that order is what lets
 * colorPrefsMap be filled before the widgets are built.
 */
public final class CodeSyntaxColoringPreferencePage
		extends AbstractSyntaxColoringPage
		implements IWorkbenchPreferencePage {

	/**
	 * The comparator always sorts this label after its siblings.
	 */
	private static final String OTHER_LANGUAGES_LABEL = "Other Languages";
	/**
	 * The comparator sorts this label before its siblings, but the viewer filter hides it and all
	 * of its children, so it never shows.
	 */
	private static final String DEFAULT_COLORS = "Default colors";

	// Controls
	private Button fBold;
	/**
	 * The label beside the color selector; enableControls turns it on and off together with the
	 * other style controls.
	 */
	private Label fForegroundLabel;
	/**
	 * The system list foreground, set in createContents. It fills the color selector when a
	 * preference's stored attribute has no foreground, and it belongs to the Display, so it is not
	 * disposed here.
	 */
	private Color fDefaultForeground = null;
	private ColorSelector fForegroundColorEditor;
	private Button fItalic;
	private Button fUnderline;
	/**
	 * A TreeViewer whose input is colorPrefsMap. Every edit listener reads its current
	 * TreeSelection to find the language (path segment 0) and the Preference (segment 1).
	 */
	private StructuredViewer fStylesViewer = null;
	private ISourceViewer fPreviewViewer;
	
	/**
	 * The foreground given to each checkbox's separate text label; dispose releases it when it is
	 * non-null.
	 */
	private Color checkboxButtonForeGround;

    /**
     * Maps a language name to its Mapping, or to a Collection of plain strings. The content
     * provider and the width calculation in createContents both handle either kind of value.
     */
    private Map<String, Object> colorPrefsMap;
    
    /**
     * Pending edits: plugin id to a map of preference key to string value. The style listeners
     * write here, the tree selection listener reads it back so unsaved edits stay visible, and
     * performOk flushes and clears it.
     */
    private Map<String, Map<String, String>> languagePrefChanges = new HashMap<>();

	/**
	 * Enables or disables the style editing controls. Disabling also clears
	 * the style checkboxes.
	 *
	 * @param enable
	 *            whether the controls are enabled
	 */
	private void enableControls(boolean enable) {
		fForegroundLabel.setEnabled(enable);
		fForegroundColorEditor.setEnabled(enable);
		fBold.setEnabled(enable);
		fItalic.setEnabled(enable);
		fUnderline.setEnabled(enable);
		
		// Only disabling resets the checkboxes; the color selector keeps the last color it showed.
		if (!enable) {
			fBold.setSelection(false);
			fItalic.setSelection(false);
			fUnderline.setSelection(false);
		}
	}

	void applyStyles() {
	}

	/**
     * Create a checkbox preference button with the given the parent.
     * 
     * @param parent
     *            the parent <code>Composite</code>
     * @param label
     *            the label <code>String</code>
     * @return Button
     */
    Button createCheckbox(Composite parent, String label) {
        // The checkbox and its text are separate widgets in a two-column row, so the text label
        // can take checkboxButtonForeGround as its own foreground.
        Composite checkboxComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        checkboxComposite.setLayout(layout);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
        // Spanning two columns gives each checkbox row a full row in a two-column parent such as
        // editControls, under the Color label and selector.
        data.horizontalSpan = 2;
        checkboxComposite.setLayoutData(data);
        Button button = new Button(checkboxComposite, SWT.CHECK);
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        button.setLayoutData(gd);
        Label checkBoxLabel = new Label(checkboxComposite, SWT.NONE);
        checkBoxLabel.setText(label);
        checkBoxLabel.setForeground(this.checkboxButtonForeGround);
        checkBoxLabel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
        return button;
    }
    
    /**
     * Zero margins let nested composites line up with one another; callers that need a gap change
     * marginLeft or marginRight afterwards.
     */
    private Composite createComposite(Composite parent, int numColumns) {
        Composite composite= new Composite(parent, SWT.NONE);

        GridLayout layout= new GridLayout();
        layout.numColumns= numColumns;
        layout.makeColumnsEqualWidth= false;
        layout.marginHeight= 0;
        layout.marginWidth= 0;
        composite.setLayout(layout);

        GridData data= new GridData(GridData.FILL, GridData.FILL, true, false);
        composite.setLayoutData(data);

        return composite;
    }


	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(final Composite parent) {

		// This must run before convertWidthInCharsToPixels and convertHeightInCharsToPixels are
		// used below, because those conversions rely on the font metrics set up here.
		initializeDialogUnits(parent);

		fDefaultForeground = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);

		Composite pageComponent = createComposite(parent, 2);
		
		// Each href is a preference page id. The selection event's text carries the href of the
		// clicked link, and it is passed to createPreferenceDialogOn to open that page.
		final Link link= new Link(pageComponent, SWT.WRAP);
		link.setText("Default colors and font can be configured on the <a href=\"org.eclipse.ui.preferencePages.GeneralTextEditor\">Text Editors</a> "
						+ "and on the <a href=\"org.eclipse.ui.preferencePages.ColorsAndFonts\">Colors and Fonts</a> preference pages.");
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(parent.getShell(), e.text, null, null);
			}
			});
					
		GridData linkData= new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1);
		// A small width hint with horizontal grab stops the long wrapping text from setting the
		// page's minimum width.
		linkData.widthHint= 150; // only expand further if anyone else requires it
		link.setLayoutData(linkData);
				
		// Add some space
		new Label(pageComponent, SWT.NONE).setLayoutData(new GridData());
		// The two empty labels fill both columns of one grid row, which gives a blank line under
		// the link.
		new Label(pageComponent, SWT.NONE).setLayoutData(new GridData());

		// Create horizontal spacer
		Composite top = createComposite(pageComponent, 2);
		GridData gridData2 = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData2.horizontalSpan = 2;
		top.setLayoutData(gridData2);

		Composite styleEditor = createComposite(top, 1);
		((GridLayout) styleEditor.getLayout()).marginRight = 5;
		((GridLayout) styleEditor.getLayout()).marginLeft = 0;
		
		createLabel(styleEditor, "Element:");

		fStylesViewer = createStylesViewer(styleEditor);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// widthHint starts at SWT.DEFAULT (-1), so the loop below sets it to the widest text it
		// sees.
		gridData.horizontalIndent = 0;
		
		
		// Both language names and child labels are measured in character widths. For example, with
		// a 10-character language name and a longest preference label of 22 characters, the hint
		// ends up as the pixel width of 22 characters.
		for (Entry<String, Object> entry: colorPrefsMap.entrySet()) {
		    gridData.widthHint = Math.max(gridData.widthHint, convertWidthInCharsToPixels(entry.getKey().length()));
		    Object value = entry.getValue();
		    if (value instanceof Mapping) {
		        ((Mapping)value).getPreferences().forEach((pref)-> {
		            gridData.widthHint = Math.max(gridData.widthHint, convertWidthInCharsToPixels(pref.getLabel().length()));
		        });
		    } else if (value instanceof Collection<?>) {
		        ((Collection<String>) value).forEach(label -> {
		            gridData.widthHint = Math.max(gridData.widthHint, convertWidthInCharsToPixels(label.length()));
		        });
		    }		    
		}
		// Makes the tree about 15 text lines tall.
		gridData.heightHint = convertHeightInCharsToPixels(15);
		gridData.grabExcessVerticalSpace = true;
		fStylesViewer.getControl().setLayoutData(gridData);

		Composite editingComposite = createComposite(top, 1);
		((GridLayout) editingComposite.getLayout()).marginLeft = 5;

		// Temporary label to match the checkboxes
		createLabel(editingComposite, "");
		
		// This checkbox is always checked and disabled and is not kept in a field; it only shows
		// that styling is on.
		Button enabler = createCheckbox(editingComposite, "Enable");
		enabler.setEnabled(false);
		enabler.setSelection(true);
		
		// Two columns: the Color label and the selector share one row, and each checkbox row spans
		// both columns.
		Composite editControls = createComposite(editingComposite, 2);
		((GridLayout) editControls.getLayout()).marginLeft = 20;
		
		// Foreground color button
		fForegroundLabel = createLabel(editControls, "Color");
		((GridData)fForegroundLabel.getLayoutData()).verticalAlignment = SWT.CENTER;
		// Every style control starts disabled until a Preference row is selected.
		fForegroundLabel.setEnabled(false);
		
		fForegroundColorEditor = new ColorSelector(editControls);
		Button fForegroundColor = fForegroundColorEditor.getButton();
		GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		fForegroundColor.setLayoutData(gd); // button has different alignment
		
		fForegroundColorEditor.setEnabled(false);

		// Bold
		fBold = createCheckbox(editControls, "Bold");
		fBold.setEnabled(false);
		
		// Italics
		fItalic = createCheckbox(editControls, "Italics");
		fItalic.setEnabled(false);
		
		// Underline
        fUnderline = createCheckbox(editControls, "Underline");
		fUnderline.setEnabled(false);

		// The content provider reads colorPrefsMap directly and does not use the input object, but
		// setInput is what makes the tree fill.
		fStylesViewer.setInput(colorPrefsMap);
		fStylesViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection, such as the one performDefaults sets, leaves the controls as
				// they are; performDefaults disables them itself.
				if (!event.getSelection().isEmpty()) {
				    TreeSelection sel = (TreeSelection) event.getSelection();
				    String language = (String) sel.getPaths()[0].getSegment(0);
				    // A one-segment path means a language row was picked, so the else branch
				    // disables the editors.
				    if (sel.getPaths()[0].getSegmentCount() > 1) {
				        Object o = sel.getPaths()[0].getSegment(1);
				        if (o instanceof Preference) {
				            Preference pref = (Preference) o;

                            Object value = colorPrefsMap.get(language);
                            if (value instanceof Mapping) {
    				            Mapping mapping = (Mapping)value;
    				            
    						    enableControls(true);
    
    						    // Pending edits are checked first, so reselecting a row shows
    						    // values that have not been saved yet.
    						    Map<String, String> prefs = languagePrefChanges.get(mapping.getPlugin());
    						    if (prefs != null) {
    						        String key = pref.getKey();
    						        String cacheedValue = prefs.get(key);
    						        // Only a cached value under the preference's own key counts
    						        // here; without one, control falls through to the stored
    						        // attributes below.
    						        if (cacheedValue != null) {
    						            switch (mapping.getConfiguration().getDefaultFormat()) {
                        					case WEBTOOLS_STANDARD:
    						                    // Cached values in this format hold the foreground
    						                    // before the first '|'. The flags are parsed from
    						                    // the same combined value.
    						                    String fg = cacheedValue.substring(0, cacheedValue.indexOf("|"));
    						                    fForegroundColorEditor.setColorValue(ColorHelper.toRGB(fg));
    						                    Setting cachedSetting = Setting.fromString(mapping.getConfiguration().getDefaultFormat(), cacheedValue);
    						                    fBold.setSelection((cachedSetting.getStyle() & SWT.BOLD) != 0);
        				                        fItalic.setSelection((cachedSetting.getStyle() & SWT.ITALIC) != 0);
        				                        fUnderline.setSelection(cachedSetting.isUnderline());
        				                        break;
                        					// In RGB format the main key holds only the color, and
                        					// each flag lives in a sibling key made by
                        					// guessStyleKey. A missing sibling key leaves its
                        					// checkbox cleared.
                        					case RGB:
    						                    fForegroundColorEditor.setColorValue(ColorHelper.toRGB(cacheedValue));    						                    
    						                    String boldValue1 = prefs.get(ThemeMappings.guessStyleKey(key, "bold"));
    						                    fBold.setSelection(boldValue1 != null && Boolean.valueOf(boldValue1));
        				                        String italicValue1 = prefs.get(ThemeMappings.guessStyleKey(key, "italic"));
        				                        fItalic.setSelection(italicValue1 != null && Boolean.valueOf(italicValue1));
        				                        String underlineValue1 = prefs.get(ThemeMappings.guessStyleKey(key, "underline"));
        				                        fUnderline.setSelection(underlineValue1 != null && Boolean.valueOf(underlineValue1));
        				                        break;
                        					// In RGBS format the sibling "style" key holds an
                        					// integer in which bit 1 means bold and bit 2 means
                        					// italic. For example, "3" checks both boxes.
                        					// Underline has no bit, so it is always cleared, and a
                        					// missing key counts as 0.
                        					case RGBS:
                        					    fForegroundColorEditor.setColorValue(ColorHelper.toRGB(cacheedValue));
                        					    String styleKey = ThemeMappings.guessStyleKey(key, "style");
                        					    String styleValue = prefs.get(styleKey);
                        					    int style = styleValue != null ? Integer.parseInt(styleValue) : 0;
                                                fBold.setSelection((style & 1) == 1);
                                                fItalic.setSelection((style & 2) == 2);
                                                fUnderline.setSelection(false);
                        					    break;
                        					default:
                        						break;
    						                }
                                            // Returning here keeps the stored attributes below
                                            // from overwriting what was just loaded from the
                                            // cache.
                                            return;
                                        }
                                    }
                                    
                                    // With nothing pending for this key, the controls show the
                                    // attributes ThemeMappings reports for this mapping and
                                    // preference.
                                    TextAttribute attribute = ThemeMappings.getStyles(mapping, pref);
                                    
                                    fBold.setSelection((attribute.getStyle() & SWT.BOLD) != 0);
                                    fItalic.setSelection((attribute.getStyle() & SWT.ITALIC) != 0);
                                    // Underline is read from TextAttribute's own UNDERLINE bit,
                                    // not from an SWT font style constant.
                                    fUnderline.setSelection((attribute.getStyle() & TextAttribute.UNDERLINE) != 0);
                                    
                                    Color foreground= attribute.getForeground();
                                    // A preference with no foreground shows the system list
                                    // foreground instead, so the selector is never left empty.
                                    if (foreground != null) {
                                        fForegroundColorEditor.setColorValue(foreground.getRGB());
                                    } else {
                                        fForegroundColorEditor.setColorValue(fDefaultForeground.getRGB());
                                    }
                                }
				            }
				        } else {
		                    enableControls(false);
		                }
					}
			}
		});
		
		this.fForegroundColorEditor.addListener(new IPropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // JFace's ColorSelector reports a color change under the property name
                // "colorValue"; other property events are ignored.
                if (event.getProperty().equals("colorValue")) {
                    TreeSelection sel = (TreeSelection) fStylesViewer.getSelection();
                    String language = (String) sel.getPaths()[0].getSegment(0);
                    Object o = sel.getPaths()[0].getSegment(1);
                    if (o instanceof Preference) {
                        Preference pref = (Preference) o;
                        
                        Object obj = colorPrefsMap.get(language);
                        if (obj instanceof Mapping) {
                            Mapping mapping = (Mapping)obj;
                                
                            String plugin = mapping.getPlugin();
                            
                            Map<String, String> prefsForPlugin = getPrefToUpdatesForPlugin(plugin);
                            
                            // The Setting starts from the pending or stored value, so its existing
                            // style flags survive when it is written out again with the new color.
                            Setting setting = getSettingToApply(pref, mapping, prefsForPlugin);
                            
                            RGB colorValue = fForegroundColorEditor.getColorValue();
                            Format format = mapping.getConfiguration().getDefaultFormat();
                            // RGB and RGBS store decimal components joined by commas, for example
                            // (255, 128, 0) becomes "255,128,0". Every other format uses
                            // ColorHelper.toRGBString.
                            String newValue = (Format.RGB == format || Format.RGBS == format) ? colorValue.red + "," + colorValue.green + "," + colorValue.blue : ColorHelper.toRGBString(colorValue);
                            setting.setForeground(newValue);
                            
                            prefsForPlugin.put(pref.getKey(), setting.toString(format));
                            // Every edit also sets the preference's "enabled" sibling key to
                            // "true".
                            prefsForPlugin.put(ThemeMappings.guessStyleKey(pref.getKey(),"enabled"), "true");
                            
                            // This put is needed because getPrefToUpdatesForPlugin may hand back a
                            // new map that is not yet registered.
                            languagePrefChanges.put(plugin, prefsForPlugin);
                        }
                    }
		        }
			}
		});

		// Follows the color listener's steps, but what gets written depends on the format.
		// WEBTOOLS_STANDARD rewrites the combined value under the main key, RGB writes only the
		// "bold" sibling key as "true" or "false", and RGBS writes the whole style integer from
		// the Setting, which still carries the italic flag.
		fBold.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				TreeSelection sel = (TreeSelection) fStylesViewer.getSelection();
                String language = (String) sel.getPaths()[0].getSegment(0);
                Object o = sel.getPaths()[0].getSegment(1);
                if (o instanceof Preference) {
                    Preference pref = (Preference) o;

                    Mapping mapping = (Mapping) colorPrefsMap.get(language);
                    String plugin = mapping.getPlugin();
                    
                    Map<String, String> prefsForPlugin = getPrefToUpdatesForPlugin(plugin);
                    
                    Setting setting = getSettingToApply(pref, mapping, prefsForPlugin);
                    setting.setBold(fBold.getSelection());
                    
                    String key = pref.getKey();
                    Format format = mapping.getConfiguration().getDefaultFormat();
                    switch (format) {
                        case WEBTOOLS_STANDARD:
                            prefsForPlugin.put(key, setting.toString(format));
                            break;
                        case RGB:
                            prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"bold"), String.valueOf(fBold.getSelection()));
                            break;
                        // This case runs on into default, which only breaks.
                        case RGBS:
                            prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"style"), String.valueOf(setting.getStyle()));
                        default:
                            break;
                    }
                    
                    prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"enabled"), "true");
                    
                    languagePrefChanges.put(plugin, prefsForPlugin);
                }
            }
		});

		// Same pattern as the bold listener, but with the "italic" sibling key in RGB format.
		fItalic.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
                TreeSelection sel = (TreeSelection) fStylesViewer.getSelection();
                String language = (String) sel.getPaths()[0].getSegment(0);
                Object o = sel.getPaths()[0].getSegment(1);
                if (o instanceof Preference) {
                    Preference pref = (Preference) o;
                    
                    Mapping mapping = (Mapping) colorPrefsMap.get(language);
                    String plugin = mapping.getPlugin();
                    
                    Map<String, String> prefsForPlugin = getPrefToUpdatesForPlugin(plugin);
                    
                    Setting setting = getSettingToApply(pref, mapping, prefsForPlugin);
                    setting.setItalic(fItalic.getSelection());
                    
                    String key = pref.getKey();
                    Format format = mapping.getConfiguration().getDefaultFormat();
                    switch (format) {
                        case WEBTOOLS_STANDARD:
                            prefsForPlugin.put(key, setting.toString(format));
                            break;
                        case RGB:
                            prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"italic"), String.valueOf(fItalic.getSelection()));
                            break;
                        case RGBS:
                            prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"style"), String.valueOf(setting.getStyle()));
                        default:
                            break;
                    }
                    
                    prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"enabled"), "true");
                    
                    languagePrefChanges.put(plugin, prefsForPlugin);
                }
            }
		});
		
		// Same pattern as the bold listener. In RGB format the "underline" sibling key is written;
		// in RGBS format only the style integer from the Setting is stored.
		fUnderline.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				TreeSelection sel = (TreeSelection) fStylesViewer.getSelection();
                String language = (String) sel.getPaths()[0].getSegment(0);
                Object o = sel.getPaths()[0].getSegment(1);
                if (o instanceof Preference) {
                    Preference pref = (Preference) o;

                    Mapping mapping = (Mapping) colorPrefsMap.get(language);
                    String plugin = mapping.getPlugin();
                    
                    Map<String, String> prefsForPlugin = getPrefToUpdatesForPlugin(plugin);
                    
                    Setting setting = getSettingToApply(pref, mapping, prefsForPlugin);
                    setting.setUnderline(fUnderline.getSelection());
                    
                    String key = pref.getKey();
                    Format format = mapping.getConfiguration().getDefaultFormat();
                    switch (format) {
                        case WEBTOOLS_STANDARD:
                            prefsForPlugin.put(key, setting.toString(format));
                            break;
                        case RGB:
                            prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"underline"), String.valueOf(fUnderline.getSelection()));
                            break;
                        case RGBS:
                            prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"style"), String.valueOf(setting.getStyle()));
                        default:
                            break;
                    }
                    prefsForPlugin.put(ThemeMappings.guessStyleKey(key,"enabled"), "true");
                    
                    languagePrefChanges.put(plugin, prefsForPlugin);
                }
            }
		});
		
		return pageComponent;
	}

    /**
     * Returns the plugin's pending map, or a new empty map that is not added to
     * languagePrefChanges. Each caller puts the map back after editing it, and that step is what
     * registers a new map.
     */
    private Map<String, String> getPrefToUpdatesForPlugin(String plugin) {
        Map<String, String> prefsForPlugin = languagePrefChanges.get(plugin);
        if (prefsForPlugin == null) {
            prefsForPlugin = new HashMap<String, String>();
        }
        return prefsForPlugin;
    }

    /**
     * Builds the Setting an edit starts from. A pending value under the main key is parsed with
     * Setting.fromString, and otherwise the stored style comes from
     * ThemeMappings.getStylePreference. Flags kept in sibling keys are then laid on top of it.
     */
    private Setting getSettingToApply(Preference pref, Mapping mapping, Map<String, String> prefsForPlugin) {
        String valueToApply = prefsForPlugin.get(pref.getKey());
        
        Format format = mapping.getConfiguration().getDefaultFormat();
        Setting setting;
        if (valueToApply != null) {
            setting = Setting.fromString(format, valueToApply);
        } else {
            setting = ThemeMappings.getStylePreference(pref, mapping);
        }
        
        switch (format) {
            case RGB:
                // In RGB format only the exact string "true" turns a flag on; any other value or a
                // missing key leaves the flag as it was parsed.
                if ("true".equals(prefsForPlugin.get(ThemeMappings.guessStyleKey(pref.getKey(),"bold")))) {
                    setting.setBold(true);
                }
                if ("true".equals(prefsForPlugin.get(ThemeMappings.guessStyleKey(pref.getKey(),"italic")))) {
                    setting.setItalic(true);
                }
                if ("true".equals(prefsForPlugin.get(ThemeMappings.guessStyleKey(pref.getKey(),"underline")))) {
                    setting.setUnderline(true);
                }                
                break;
            case RGBS:
                // The RGBS style integer replaces the bold and italic flags and always clears
                // underline. For example, "2" gives italic only.
                String styleStr = prefsForPlugin.get(ThemeMappings.guessStyleKey(pref.getKey(),"style"));
                if (styleStr != null) {
                    // Integer.parseInt throws NumberFormatException if the stored style value is
                    // not a number.
                    Integer style = Integer.parseInt(styleStr);
                    if (style != null) {
                        setting.setBold((style & 1) == 1);
                        setting.setItalic((style & 2) == 2);
                        setting.setUnderline(false);
                    }
                }
                break;
            default:
                break;
        }
        return setting;
    }

	protected ISourceViewer getSourcePreviewViewer() {
		return fPreviewViewer;
	}

	/**
	 * Creates and returns a preconfigured label.
	 *
	 * @param parent
	 *            the parent
	 * @param text
	 *            the text
	 * @return the label
	 */
	private Label createLabel(Composite parent, String text) {
		// The label wraps, and it takes the parent's background so it blends into the composite.
		Label label= new Label(parent, SWT.WRAP);
		label.setText(text);

		GridData data= new GridData(GridData.FILL, GridData.FILL, false, false);
		label.setLayoutData(data);
		label.setBackground(parent.getBackground());

		return label;
	}

	private StructuredViewer createStylesViewer(Composite parent) {
		final TreeViewer stylesViewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
        // Sorts with Collator.getInstance(), the default-locale collator, on the label text, and
        // applies at every tree level. For example, ["Other Languages", "Java", "CSS"] sorts to
        // CSS, Java, Other Languages.
        stylesViewer.setComparator(new ViewerComparator(Collator.getInstance()) {
            public int compare(org.eclipse.jface.viewers.Viewer viewer, Object e1, Object e2) {
                if (OTHER_LANGUAGES_LABEL.equals(e1)) {
                    return 1;
                }
                if (OTHER_LANGUAGES_LABEL.equals(e2)) {
                    return -1;
                }
                if (DEFAULT_COLORS.equals(e1)) {
                    return -1;
                }
                if (DEFAULT_COLORS.equals(e2)) {
                    return 1;
                }
                return super.compare(viewer, e1, e2);
            }
        });

        
        
        stylesViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Preference rows show their label; language keys and plain strings fall back to
                // LabelProvider's toString-based text.
                if (element instanceof Preference) {
                    Preference colorPref = (Preference) element;
                    return colorPref.getLabel();
                }
                return super.getText(element);
            }
        });
        
        stylesViewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public void dispose() {
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object[] getChildren(Object parentElement) {
                // Only map keys, which are the top-level language rows, have children: a Mapping
                // gives its preferences and a Collection gives its strings. Anything else returns
                // null.
                if (colorPrefsMap.containsKey(parentElement)) {
                    Object value = colorPrefsMap.get(parentElement);
                    if (value instanceof Mapping) {
                        return ((Mapping)value).getPreferences().toArray();
                    } else if (value instanceof Collection<?>) {
                        return ((Collection<String>)value).toArray();
                    }
                }
                return null;
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // Copies the keys into a new array; the display order comes from the comparator,
                // not from the HashMap.
                List<Object> elements = new ArrayList<Object>();
                elements.addAll(colorPrefsMap.keySet());
                return elements.toArray();
            }

            @Override
            public Object getParent(Object element) {
                // Always returns null; the selection code works from TreePath segments rather than
                // walking up parents.
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Only top-level language keys show an expand arrow.
                return colorPrefsMap.containsKey(element);
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }});

        stylesViewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Hides the "Default colors" row and every child listed under it.
                if (DEFAULT_COLORS.equals(element) || DEFAULT_COLORS.equals(parentElement)) {
                    return false;
                }
                return true;
            }
        });
		
		return stylesViewer;
	}
	
	
	@Override
	public void dispose() {
	    // Releases the checkbox label color when one was set, then lets the superclass dispose its
	    // own resources.
	    if (checkboxButtonForeGround != null) {
	        checkboxButtonForeGround.dispose();
	    }
		super.dispose();
	}

	/*
	 * @see PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		// This is only the page's own plugin store; the edits made on this page go to
		// InstanceScope nodes in performOk instead.
		return CodeUI.getDefault().getPreferenceStore();
	}
	
	/**
	 * Creates the map on first use and keys each mapping by its language. If two mappings share a
	 * language, the later one in the list replaces the earlier one.
	 */
	private void populateColorPrefsMap() {
	    if (colorPrefsMap == null) {
	        colorPrefsMap = new HashMap<>();
	    }
        List<Mapping> mappings= ThemeMappings.getInstance().getMappingsMetadata().getMappings();
        for (Mapping mapping: mappings) {
            colorPrefsMap.put(mapping.getLanguage(), mapping);
        }
	}

	/**
	 * Runs before createContents, which needs colorPrefsMap to be filled.
	 */
	public void init(IWorkbench workbench) {
		initRegionContextToStyleMap();
		populateColorPrefsMap();
	}

	private void initRegionContextToStyleMap() {
	}
	
	/**
	 * Clears the tree selection and disables the editors, but leaves languagePrefChanges as it is,
	 * so pending edits are still written by a later performOk.
	 */
	protected void performDefaults() {
		super.performDefaults();
		applyStyles();
		fStylesViewer.setSelection(StructuredSelection.EMPTY);
		enableControls(false);		
	}
	
	public boolean performOk() {
	    // Each entry is one plugin id; its pending keys are copied as strings into that plugin's
	    // instance-scope node.
	    for (Entry<String, Map<String, String>> entry: this.languagePrefChanges.entrySet()) {
	        String plugin = entry.getKey();
	        IEclipsePreferences pluginPrefs = InstanceScope.INSTANCE.getNode(plugin);
	        for (Entry<String, String> pref: entry.getValue().entrySet()) {
	            pluginPrefs.put(pref.getKey(), pref.getValue());
	        }
	        // Flushing makes the node persistent. A BackingStoreException is only logged, and the
	        // loop goes on with the next plugin.
	        try {
                pluginPrefs.flush();
            } catch (BackingStoreException e) {
                CodeUI.getDefault().log(e);
            }
	    }
	    // Clearing the cache stops a later OK or Apply from writing the same values again.
	    languagePrefChanges.clear();
	    CodeUI.getDefault().savePluginPreferences();
		// Always returns true, so the dialog may close even if a flush failed.
		return true;
	}
	
	/**
	 * A chained store that reads through every store in the chain but sends every value and
	 * default write to the first store only.
	 */
	static class MyChainedPreferenceStore extends ChainedPreferenceStore {
		private final IPreferenceStore preferenceStore;
		
		public MyChainedPreferenceStore(IPreferenceStore[] preferenceStores) {
			super(preferenceStores);
			// preferenceStores must hold at least one store; index 0 is the one that receives all
			// writes.
			this.preferenceStore = preferenceStores[0];
		}

		@Override
		public void setDefault(String name, boolean value) {
			this.preferenceStore.setDefault(name, value);
		}

		@Override
		public void setDefault(String name, double value) {
			this.preferenceStore.setDefault(name, value);
		}

		@Override
		public void setDefault(String name, float value) {
			this.preferenceStore.setDefault(name, value);
		}

		@Override
		public void setDefault(String name, int value) {
			this.preferenceStore.setDefault(name, value);
		}

		@Override
		public void setDefault(String name, long value) {
			this.preferenceStore.setDefault(name, value);
		}

		@Override
		public void setDefault(String name, String defaultObject) {
			this.preferenceStore.setDefault(name, defaultObject);
		}

		@Override
		public void setToDefault(String name) {
			this.preferenceStore.setToDefault(name);
		}

		@Override
		public void setValue(String name, boolean value) {
			this.preferenceStore.setValue(name, value);
		}

		@Override
		public void setValue(String name, double value) {
			this.preferenceStore.setValue(name, value);
		}

		@Override
		public void setValue(String name, float value) {
			this.preferenceStore.setValue(name, value);
		}

		@Override
		public void setValue(String name, int value) {
			this.preferenceStore.setValue(name, value);
		}

		@Override
		public void setValue(String name, long value) {
			this.preferenceStore.setValue(name, value);
		}

		@Override
		public void setValue(String name, String value) {
			this.preferenceStore.setValue(name, value);
		}
	}
}

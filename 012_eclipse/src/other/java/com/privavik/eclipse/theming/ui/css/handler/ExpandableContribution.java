/*
 * Applies custom CSS properties from the Eclipse e4 CSS engine to SWT and Forms widgets: title,
 * hover and label colours, group titles, table header backgrounds and self-hiding scroll bars in
 * text fields. applyCSSProperty picks a branch by the element wrapper type, then by the native
 * widget and property name, and returns true when it applied the value. Some failures throw, and
 * everything else returns false. Every colour passes through getColor, which caches it in the
 * handler's own ColorRegistry. Several branches read or call non-public members by reflection. The
 * autohide property attaches two listeners that both call checkScrollBars.
 */
package com.privavik.eclipse.theming.ui.css.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.CompositeElement;
import org.eclipse.e4.ui.css.swt.dom.TableElement;
import org.eclipse.e4.ui.css.swt.dom.TextElement;
import org.eclipse.e4.ui.css.swt.helpers.CSSSWTColorHelper;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.ToggleHyperlink;
import org.w3c.dom.css.CSSValue;

public class ExpandableContribution implements ICSSPropertyHandler {
	private static final String EXPANDABLE_TITLE_BACKGROUND_COLOR = "expandablecomposite-title-background-color";
	private static final String EXPANDABLE_TITLE_FOREGROUND_COLOR = "expandablecomposite-title-foreground-color";
	private static final String EXPANDABLE_HOVER_FOREGROUND_COLOR = "expandablecomposite-hover-foreground-color";
	private static final String TABLE_HEADER_BACKGROUND_COLOR = "table-header-background-color";
	private static final String TEXT_AUTOHIDE_SCROLLBAR = "text-autohide-scrollbar";
	private static final String CLABEL_FOREGROUND_COLOR = "clabel-foreground-color";
	private static final String GROUP_TITLE_FOREGROUND = "group-title-foreground";
	/**
	 * Keyed by the CSS text of a value, so rules with identical colour text share one Color from
	 * this registry.
	 */
	private ColorRegistry colorRegistry;
	/**
	 * One instance of each listener serves every Text widget, which lets the remove-then-add below
	 * detect an earlier registration.
	 */
	private TextResizeLisener textResizeListener = new TextResizeLisener();
	private ModifyListener textModifyListener = new TextModifyListener();

	public ExpandableContribution() {
		colorRegistry = new ColorRegistry();
	}

	public boolean applyCSSProperty(Object element, String property, CSSValue value, String pseudo, @SuppressWarnings("rawtypes") CSSEngine engine) throws Exception {
		if (element instanceof CompositeElement) {
			CompositeElement cElement = (CompositeElement) element;
			Object widget = cElement.getNativeWidget();
			// This is checked before any widget type test, so it runs for every composite. The
			// class is resolved through the widget's own class loader, and a failed lookup or
			// invoke propagates out of this method.
			if(CLABEL_FOREGROUND_COLOR.equals(property)){
		        Class<?> c = 
		        	widget.getClass().getClassLoader().loadClass("org.eclipse.swt.custom.CLabel");
		        
			    Method method = c.getDeclaredMethod("setCSSForeground", Color.class);
			    method.invoke(widget, getColor(value));
			    return true;
			}
			if (widget instanceof Group) {
				if(GROUP_TITLE_FOREGROUND.equals(property)){
					Group group = (Group)widget;
					Color color = getColor(value); 
					group.setForeground(color);
					return true;
				}
			}
			if (widget instanceof Section) {
				Section section = (Section) widget;
				if (EXPANDABLE_TITLE_FOREGROUND_COLOR.equals(property)) {
					try {
						// getSuperclass is used because the field is read from the class above the
						// runtime Section class. The public setter and the field both receive the
						// same colour, and any failure becomes an IllegalArgumentException naming
						// the property and element.
						Class<?> c = section.getClass().getSuperclass();
						Field titleBarForeground = c.getDeclaredField("titleBarForeground");
						titleBarForeground.setAccessible(true);
						Color color = getColor(value); 
						section.setTitleBarForeground(color);
						titleBarForeground.set(section, color);
						return true;
					} catch (Exception e) {
						throw new IllegalArgumentException("Unsupported attribute '" + property +
								"' for element '" + cElement.getLocalName() + "'");
					}
				}
			} else if (widget instanceof ExpandableComposite) {
				// getDeclaredField searches only the runtime class itself, so these lookups need
				// the widget's exact class to declare all three fields.
				ExpandableComposite expandableComposite = null;
				Field titleBarForeground = null;
				ToggleHyperlink toggle = null;
				Control label = null;
				try {
					expandableComposite = (ExpandableComposite)widget;
					Class<?> c = expandableComposite.getClass();
					titleBarForeground = c.getDeclaredField("titleBarForeground");
					titleBarForeground.setAccessible(true);
	
					Field toggleField = c.getDeclaredField("toggle");
				    toggleField.setAccessible(true);
				    toggle = (ToggleHyperlink) toggleField.get(expandableComposite);
	
				    Field labelField = c.getDeclaredField("textLabel");
					labelField.setAccessible(true);
					label = (Control)labelField.get(expandableComposite);
				} catch (Exception e) {
					throw new IllegalArgumentException("Unsupported attribute '" + property +
							"' for element '" + cElement.getLocalName() + "'");
				}
				// The colour is resolved before the switch, so it is created even for a property
				// that then falls to the throw below.
				Color color = getColor(value); 
				switch (property) {
				case EXPANDABLE_TITLE_FOREGROUND_COLOR:
					expandableComposite.setTitleBarForeground(color);
					titleBarForeground.set(expandableComposite, color);
					return true;
				case EXPANDABLE_HOVER_FOREGROUND_COLOR:
					toggle.setHoverDecorationColor(color);
					return true;
				case EXPANDABLE_TITLE_BACKGROUND_COLOR:
					expandableComposite.setBackground(color);
					// INHERIT_NONE stops children from drawing with the composite's background.
					// The label therefore gets the colour directly, and layout(true) re-lays out
					// the title area.
					expandableComposite.setBackgroundMode(SWT.INHERIT_NONE);
					label.setBackground(color);
					expandableComposite.layout(true);
					return true;
				}
				// Unlike the other branches, an unknown property here throws instead of returning
				// false.
				throw new IllegalArgumentException("Unsupported attribute '" + property +
						"' for '" + cElement.getLocalName() + "'");
			}
		} else if (element instanceof TableElement) {
			TableElement tElement = (TableElement) element;
			Object widget = tElement.getNativeWidget();
			if (widget instanceof Table) {
				Table table = (Table) widget;
				if (TABLE_HEADER_BACKGROUND_COLOR.equals(property)) {
					// A table whose data under this key is the string "true" opts out. Returning
					// false leaves both its body and header background unchanged.
					if ("true".equals(table.getData("skip.css.background"))) {
						return false;
					}
					Color color = getColor(value); 
					table.setBackground(color);
					// Where Table declares no setHeaderBackground, the exception is swallowed and
					// only the body background changes.
					try {
						Method setHeaderBgMethod = Table.class.getDeclaredMethod("setHeaderBackground", Color.class);
						setHeaderBgMethod.invoke(table, color);
					} catch (Exception e) {
						// ignore
					}
					return true;
				}
			}
		} else if (element instanceof TextElement) {
			TextElement textElement = (TextElement) element;
			Object widget = textElement.getNativeWidget();
			if (widget instanceof Text) {
				Text text = (Text) widget;
				// Only the exact text "true" takes this branch. Any other value returns false and
				// leaves existing listeners attached.
				if (TEXT_AUTOHIDE_SCROLLBAR.equals(property) && "true".equals(value.getCssText())) {
					// Removing before adding keeps one registration per listener when the property
					// is applied to the same widget again.
					text.removeControlListener(textResizeListener);
					text.addControlListener(textResizeListener);
					text.removeModifyListener(textModifyListener);
					text.addModifyListener(textModifyListener);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Always reports no value, so the engine cannot read these properties back.
	 */
	public String retrieveCSSProperty(Object element, String property, String pseudo, @SuppressWarnings("rawtypes") CSSEngine engine) throws Exception {
		return null;
	}

	/**
	 * For example, "#ff0000" is parsed once by getRGBA and stored without its alpha part. A later
	 * call with the same text returns the registry's existing Color.
	 */
	private Color getColor(CSSValue value) {
		String key = value.getCssText();
	    if(!colorRegistry.hasValueFor(key)) {
	        colorRegistry.put(key, CSSSWTColorHelper.getRGBA(value).rgb);
	    }
	    return colorRegistry.get(key);
	}

	// Shows each scroll bar only while the text content does not fit into the control.
	private static void checkScrollBars (Text text) {
		ScrollBar verticalBar = text.getVerticalBar();
		ScrollBar horizontalBar = text.getHorizontalBar();
		Rectangle bounds = text.getBounds();
		// A size of -1 asks for the preferred size of the whole content. For example, content 120
		// pixels tall in a control 100 pixels high shows the vertical bar, and growing the control
		// to 150 hides it again. A null bar means the style lacks that bar, so it is skipped.
		Point computeSize = text.computeSize (-1, -1);
		if (verticalBar != null) {
			if (verticalBar.isVisible ()) {
				if (computeSize.y <= bounds.height) {
					verticalBar.setVisible (false);
				}
			} else {
				if (computeSize.y > bounds.height) {
					verticalBar.setVisible (true);
				}
			}
		}
		if (horizontalBar != null) {
			if (horizontalBar.isVisible ()) {
				if (computeSize.x <= bounds.width) {
					horizontalBar.setVisible (false);
				}
			} else {
				if (computeSize.x > bounds.width) {
					horizontalBar.setVisible (true);
				}
			}
		}
	}

    /**
     * Rechecks the bars whenever the control's size changes.
     */
    private static final class TextResizeLisener extends ControlAdapter {
		public void controlResized(ControlEvent e) {
			checkScrollBars((Text) e.widget);
		}
	}

    /**
     * Rechecks the bars after every edit, since the content size may have changed.
     */
    private static final class TextModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			checkScrollBars((Text) e.widget);
		}
	}
}

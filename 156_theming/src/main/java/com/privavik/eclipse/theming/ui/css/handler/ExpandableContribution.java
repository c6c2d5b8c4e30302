/*
 * Applies extra CSS properties, which the stock engine leaves alone, to SWT and Forms widgets.
 * Where no public setter is enough, it writes private fields or calls declared methods through
 * reflection. applyCSSProperty branches first on the element wrapper type (composite, table or
 * text) and then on the property name. It returns true when it handled the property, false
 * otherwise, and throws IllegalArgumentException for expandable composites it cannot handle.
 * Colors come from getColor, which caches them per handler instance. For text widgets it attaches
 * two shared listeners that show or hide scroll bars through checkScrollBars.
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
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.ToggleHyperlink;
import org.w3c.dom.css.CSSValue;

@SuppressWarnings("restriction")
public class ExpandableContribution implements ICSSPropertyHandler {

	/**
	 * CSS property names matched exactly against the property argument; each one is handled only
	 * for the widget type checked alongside it.
	 */
	private static final String EXPANDABLE_TITLE_BACKGROUND_COLOR = "expandablecomposite-title-background-color";
	private static final String EXPANDABLE_TITLE_FOREGROUND_COLOR = "expandablecomposite-title-foreground-color";
	private static final String EXPANDABLE_HOVER_FOREGROUND_COLOR = "expandablecomposite-hover-foreground-color";

	private static final String TABLE_HEADER_BACKGROUND_COLOR = "table-header-background-color";

	private static final String TEXT_AUTOHIDE_SCROLLBAR = "text-autohide-scrollbar";

	private static final String CLABEL_FOREGROUND_COLOR = "clabel-foreground-color";
	
	private static final String GROUP_TITLE_FOREGROUND = "group-title-foreground";

	/**
	 * Caches Colors keyed by the CSS text of the value, so rules with identical text reuse one
	 * Color. The registry is private to this handler instance.
	 */
	private ColorRegistry colorRegistry;
	/**
	 * Neither listener keeps state, so one instance of each is shared by every Text this handler
	 * configures.
	 */
	private TextResizeLisener textResizeListener;
	private ModifyListener textModifyListener;

	/**
	 * A resize changes whether the content fits, so the scroll bar visibility is recomputed on
	 * every size change.
	 */
	private static final class TextResizeLisener extends ControlAdapter {
		@Override
		public void controlResized(ControlEvent e) {
			Text text = (Text) e.widget;
			checkScrollBars(text);
		}
	}

	/**
	 * Edits change the preferred size of the content, so the same check runs after each
	 * modification.
	 */
	private static final class TextModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			Text text = (Text) e.widget;
			checkScrollBars(text);

		}
	}

	public ExpandableContribution() {
		 textResizeListener = new TextResizeLisener();
		 textModifyListener = new TextModifyListener();
		colorRegistry = new ColorRegistry();
	}

	@Override
	public boolean applyCSSProperty(Object element, String property, CSSValue value, String pseudo, CSSEngine engine) throws Exception {
		if (element instanceof CompositeElement) {
			CompositeElement cElement = (CompositeElement) element;
			Object widget = cElement.getNativeWidget();

			if (CLABEL_FOREGROUND_COLOR.equals(property)) {
				if (widget instanceof CLabel) {
					CLabel cLabel = (CLabel) widget;
					
					// getDeclaredMethod searches only the runtime class's own declarations. If
					// that class does not declare setCSSForeground itself, NoSuchMethodException
					// propagates out of applyCSSProperty.
					Method method = cLabel.getClass().getDeclaredMethod("setCSSForeground", Color.class);
					method.invoke(widget, getColor(value));

					return true;
				}
			}
			
			// For a Group, the whole control's foreground is set. The title takes this color, and
			// so may other text the Group draws.
			if( widget instanceof Group) {
				if (GROUP_TITLE_FOREGROUND.equals(property)) {
						Group group = (Group)widget;
						Color color = getColor(value);
						group.setForeground(color);
						return true;
				}
			}

			// Section is checked before its ExpandableComposite superclass. Here only the title
			// foreground is handled; any other property falls through to the final return false.
			if (widget instanceof Section) {
				// execute reflection to update the title-bar color
				Section section = (Section) widget;

				if (EXPANDABLE_TITLE_FOREGROUND_COLOR.equals(property)) {
					try
					{
						@SuppressWarnings("rawtypes")
						Class c = section.getClass().getSuperclass();
						Field titleBarForeground = c.getDeclaredField("titleBarForeground"); //$NON-NLS-1$
						titleBarForeground.setAccessible(true);
						
						Color color = getColor(value);
						// The public setter and the private field are both given the same color,
						// so they cannot disagree.
						section.setTitleBarForeground(color);
						titleBarForeground.set(section, color);
						return true;
					} 
					catch (Exception e) 
					{
						// Every reflection failure is turned into one IllegalArgumentException
						// naming the property and the element.
						throw new IllegalArgumentException("Unsupported attribute '" + property + "' for element '"
								+ cElement.getLocalName() + "'");
					}
				}
			}
			else if (widget instanceof ExpandableComposite) {
				// execute reflection to update the colors
				ExpandableComposite expandableComposite = null;
				// These stay null when the reflective lookups fail. The switch below tests them to
				// decide whether each property can be applied.
				Field titleBarForeground = null;
				ToggleHyperlink toggle = null;
				Control label = null;
				try
				{
					expandableComposite = (ExpandableComposite) widget;
					@SuppressWarnings("rawtypes")
					Class c = expandableComposite.getClass();
					try
					{
						// The lookups run in order, so a failure part-way keeps whatever was
						// already found. For example, titleBarForeground may be set while toggle
						// and label stay null.
						titleBarForeground = c.getDeclaredField("titleBarForeground"); //$NON-NLS-1$
						titleBarForeground.setAccessible(true);
						Field toggleField = c.getDeclaredField("toggle"); //$NON-NLS-1$
						toggleField.setAccessible(true);
						toggle = (ToggleHyperlink) toggleField.get(expandableComposite);
						Field labelField = c.getDeclaredField("textLabel"); //$NON-NLS-1$
						labelField.setAccessible(true);
						label = (Control) labelField.get(expandableComposite);
					}
					catch(Exception e)
					{
						// fields not accessible: fall back to looking up
						// the label among the children
						for(Control next: expandableComposite.getChildren())
						{
							// The loop does not break, so the last Label child wins. If there is
							// no Label, the thrown exception is rewrapped by the outer catch with
							// a message.
							if(next instanceof Label)
								label = next;
						}
						if(label==null)
							throw new IllegalArgumentException();
					}
				} 
				catch (Exception e) 
				{
					throw new IllegalArgumentException("Unsupported attribute '" + property + "' for element '"
							+ cElement.getLocalName() + "'");
				}
				
				// The color is resolved once before the switch, whichever property is being set.
				Color color = getColor(value);
				switch (property) {
				case EXPANDABLE_TITLE_BACKGROUND_COLOR:
					if(label!=null)
					{
						expandableComposite.setBackground(color);
						// INHERIT_NONE stops children from inheriting the new title background.
						// The label is colored explicitly, and layout(true) then redraws the title
						// area.
						expandableComposite.setBackgroundMode(SWT.INHERIT_NONE);
						label.setBackground(color);
						expandableComposite.layout(true);
						return true;
					}
					break;
				case EXPANDABLE_TITLE_FOREGROUND_COLOR:
					if(titleBarForeground!=null)
					{
						expandableComposite.setTitleBarForeground(color);
						titleBarForeground.set(expandableComposite, color);
						return true;
					}
				case EXPANDABLE_HOVER_FOREGROUND_COLOR:
					if(toggle!=null)
					{
						// The hover color is applied to the expand/collapse toggle, which was read
						// from the private toggle field.
						toggle.setHoverDecorationColor(color);
						return true;
					}
				default:
					//fail here
				}
				// Unlike the other branches, an unknown property or a missing field raises an
				// exception here instead of returning false.
				throw new IllegalArgumentException(
						"Unsupported attribute '" + property + "' for '" + cElement.getLocalName() + "'");
			}
		}

		else if (element instanceof TableElement) {
			TableElement tElement = (TableElement) element;
			// A TableElement whose native widget is not a Table is declined with false.
			Object widget = tElement.getNativeWidget();
			if (!(widget instanceof Table)) {
				return false;
			}
			Table table = (Table) widget;
			if (TABLE_HEADER_BACKGROUND_COLOR.equals(property)) {
				// A table tagged with data "skip.css.background" = "true" is left untouched and
				// the property is reported as not applied.
				if ("true".equals(table.getData("skip.css.background"))) { //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
				Color color = getColor(value);
				// The body background is set first, so a table still gets the color when the
				// header call below is unavailable.
				table.setBackground(color);
				
				try
				{
					// setHeaderBackground is reached through reflection. Where Table does not
					// declare it, the exception is swallowed and the method still returns true.
					Method setHeaderBgMethod = Table.class.getDeclaredMethod("setHeaderBackground", Color.class); //$NON-NLS-1$
					setHeaderBgMethod.invoke(table, color);
				}
				catch(Exception e)
				{
					//do nothing
				}
				return true;
			}
		}
		
		else if (element instanceof TextElement) {
			TextElement textElement = (TextElement) element;
			Object widget = textElement.getNativeWidget();
			if (!(widget instanceof Text)) {
				return false;
			}
			Text text = (Text) widget;
			if (TEXT_AUTOHIDE_SCROLLBAR.equals(property)) {
				// Only the literal text "true" installs the listeners. Any other value returns
				// false and leaves earlier registrations in place.
				if ("true".equals(value.getCssText())) { //$NON-NLS-1$
					// Removing before adding keeps a single registration of each listener when the
					// property is applied to the same Text more than once.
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

	@Override
	public String retrieveCSSProperty(Object element, String property, String pseudo, CSSEngine engine) throws Exception {

		// No value is ever reported back to the engine.
		return null;

	}

	/**
	 * Example: the first value "#336699" stores its RGB under that key, and later calls with the
	 * same text return the cached Color. Different spellings of one color get separate entries,
	 * and alpha is dropped because only rgb is stored.
	 */
	private Color getColor(CSSValue value) {
		String key = value.getCssText();
		if (!colorRegistry.hasValueFor(key))
			colorRegistry.put(key, CSSSWTColorHelper.getRGBA(value).rgb);
		return colorRegistry.get(key);
	}
	
	/**
	 * Compares the preferred size of the full content with the current bounds, axis by axis. A bar
	 * is toggled only when its visibility disagrees with the need. Example: preferred height 120
	 * in bounds of height 100 shows the vertical bar; after edits bring it to 80, the bar is
	 * hidden.
	 */
	private static void checkScrollBars(Text text) {
		ScrollBar verticalBar = text.getVerticalBar();
		ScrollBar horizontalBar = text.getHorizontalBar();
		Rectangle bounds = text.getBounds();
		Point computeSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// getVerticalBar and getHorizontalBar return null when the Text was created without the
		// matching scroll style, so each axis is skipped in that case.
		if (verticalBar!=null)
		{
			if (verticalBar.isVisible() && computeSize.y <= bounds.height)
			{
				verticalBar.setVisible(false);
			}
			else if (!verticalBar.isVisible() && computeSize.y > bounds.height)
			{
				verticalBar.setVisible(true);
			}
		}
		
		if (horizontalBar != null)
		{
			if (horizontalBar.isVisible() && computeSize.x <= bounds.width){
				horizontalBar.setVisible(false);
			}
			else if (!horizontalBar.isVisible() && computeSize.x > bounds.width) {
				horizontalBar.setVisible(true);
			}
		}
		
	}


}

package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;

/**
 * I hold the common functionality of the form parts that edit the properties
 * of an element.
 * 
 */
public abstract class WebdesignerFormPart implements IFormPart {

	/**
	 * I take a value and determine if it is valid or not.
	 * 
	 * A result greater than 0 lets the value be committed. Once the result is
	 * 2, no further checks are performed.
	 * 
	 */
	protected interface ControlValidator {

		/**
		 * I determine the validation status of obj and return an int that
		 * represents its current state.
		 */
		int checkValidity(Object obj);
	}

	public static final String VALIDATOR = "VALIDATOR"; //$NON-NLS-1$

	/**
	 * Overrides the default space between controls on the form.
	 */
	protected static final int VERTICAL_SPACING = 10;

	/**
	 * The XMLPropertySource for the form to load its text and create links to
	 * the xml model with.
	 */
	protected XMLPropertySource formInput;

	public WebdesignerFormPart() {
	}

	/**
	 * Creates the actual part. toolkit and the parent must be used for this
	 * method.
	 */
	public abstract void createPart(Composite parent, FormToolkit toolkit);

	/**
	 * I will generally be overridden but will act as a place holder until then.
	 */
	public String getTitle() {
		return Messages.WebdesignerFormPart_title;
	}

	/**
	 * Allows for the handling of a new input event.
	 */
	public boolean setFormInput(Object input) {
		// The cast requires an XMLPropertySource. Any other input throws ClassCastException before
		// refresh() runs.
		formInput = (XMLPropertySource) input;
		refresh();
		return true;
	}

	/**
	 * I manage the control's listener, setting the given XMLStringManipulator
	 * to perform the operations on the text's xml document as needed.
	 */
	public class TextControlManager implements KeyListener, FocusListener {

		/**
		 * The sourceValue is the string value that is set from the document.
		 * This is checked on commit to determine if the xml document needs to
		 * be updated.
		 */
		private String sourceValue;

		/**
		 * The text that this object encapsulates.
		 */
		private Text text;

		/**
		 * The int representation of the object's validation capabilities.
		 */
		private int validationResult;

		/**
		 * To ensure no duplicate commit()s are run
		 */
		private boolean committing;

		/**
		 * I perform the xml manipulation on the document that keeps it current
		 * with the text field's value.
		 */
		private XMLStringManipulator manipulator;

		/**
		 * I check the validity of the text field's content to determine if it
		 * should be set to the document.
		 */
		private ControlValidator validator;

		/**
		 * Registers the focus and key listeners on text.
		 */
		public TextControlManager(Text text) {
			this.text = text;
			this.text.addFocusListener(this);
			this.text.addKeyListener(this);
		}

		/**
		 * I return the text control that I encapsulate.
		 */
		public Text getTextControl() {
			return text;
		}

		/**
		 * I assign a manipulator to keep the model up to date with the view.
		 * This method <b>cannot</b> pass a null manipulator to the control.
		 * 
		 * @param manipulator
		 *            The manipulator that will be adding the text's value to
		 *            the packing xml document.
		 */
		public void setXMLStringManipulator(XMLStringManipulator manipulator) {
			Assert.isNotNull(manipulator);
			this.manipulator = manipulator;
			// sourceValue is taken from the document when the manipulator is assigned. The first
			// commit compares against that value, not against the text's initial content.
			sourceValue = manipulator.getValue();
		}

		/**
		 * I return the XMLStringManipulator for this control.
		 */
		public XMLStringManipulator getXMLStringManipulator() {
			return manipulator;
		}

		/**
		 * I assign a validator that will check the validity of the data about
		 * to be stored into the model. A null validator disables the check.
		 * 
		 * @param validator
		 *            The validator that will be checking the incoming string
		 *            before it is applied to the model.
		 */
		public void setValidator(ControlValidator validator) {
			this.validator = validator;
		}

		/**
		 * I return the ControlValidator for this control.
		 */
		public ControlValidator getValidator() {
			return validator;
		}

		/**
		 * I perform nothing.
		 */
		public void keyPressed(KeyEvent e) {
			// do nothing
		}

		/**
		 * On Esc, the document is set to the last set value. Otherwise, if
		 * the key was a RETURN, the method commit() is called.
		 */
		public void keyReleased(KeyEvent keyEvent) {
			// Esc writes the last committed value back to the text and the document. A manipulator
			// must be assigned before keys are released.
			if (keyEvent.character == SWT.ESC) {
				// restore the last committed value
				text.setText(sourceValue);
				manipulator.setValue(sourceValue);
			} else if (keyEvent.character == SWT.CR) {
				commit();
			}

		}

		/**
		 * I perform nothing.
		 */
		public void focusGained(FocusEvent e) {
			// do nothing
		}

		/**
		 * I call commit().
		 */
		public void focusLost(FocusEvent e) {
			commit();
		}

		/**
		 * I take the text value as given and, if it is different than the
		 * sourced string (the last given value by the manipulator) then it is
		 * passed to the validator. If no validator is available or it flags
		 * ok, then the text value is given to the XMLStringManipulator.
		 */
		private void commit() {
			String value;
			// A commit runs only when none is in progress and the text differs from sourceValue.
			// Repeated Enter or focus loss with unchanged text does nothing, and a re-entrant call
			// made while setValue runs is ignored.
			if (!committing
					&& !(value = text.getText())
							.equals(sourceValue)) {
				committing = true;
				// validationResult is kept across commits, so once the validator has returned 2 it
				// is never called again for this control. Otherwise any result above 0 accepts. A
				// rejected value leaves sourceValue unchanged, so the same text is checked again
				// on the next commit.
				if (validator == null || (validationResult == 2)
						|| ((validationResult = validator.checkValidity(value)) > 0)) {
					// sourceValue is updated before the document write, so a commit triggered
					// during setValue sees this value as already applied.
					sourceValue = value;
					manipulator.setValue(value);
				}

				committing = false;
			}

		}
	}

	/**
	 * I draw from a given XMLPropertySource and manipulate the document in a
	 * way set by my subclasses.
	 */
	public class XMLStringManipulator {

		/**
		 * The property source that contains the xml document, from which value
		 * will be retrieved and set by this object.
		 */
		protected XMLPropertySource propertySource;

		/**
		 * The name of the property represented by this manipulator.
		 */
		protected String property;

		/**
		 * The constructor assigns the <code>XMLPropertySource</code> that
		 * represents the document that I operate on.
		 */
		public XMLStringManipulator(XMLPropertySource propertySource) {
			this.propertySource = propertySource;
		}

		/**
		 * I set the internal XMLPropertySource and store a given property
		 * name.
		 */
		public XMLStringManipulator(XMLPropertySource propertySource,
				String property) {
			this.propertySource = propertySource;
			this.property = property;
		}

		/**
		 * I pull a value from the XMLPropertySource, providing the interface
		 * between the source and the text field.
		 */
		public String getValue() {
			return (String) propertySource.getPropertyValue(property);
		}

		/**
		 * I set the given value to the property, or reset the property when
		 * the value is null or empty.
		 */
		public void setValue(String value) {
			// Null and empty both reset the property, so clearing the field removes the attribute
			// instead of writing an empty value.
			if (!Util.isNullOrEmpty(value))
				propertySource.setPropertyValue(property, value);
			else
				propertySource.resetPropertyValue(property);
		}

	}

	/**
	 * I am a specific type of XMLStringManipulator that has the ability to edit
	 * different properties based on whether a button is selected.
	 */
	public class ImageURLXMLStringManipulator extends XMLStringManipulator {

		/**
		 * The name of the property that will be edited when the select button
		 * is selected.
		 */
		private String selectedProperty;

		/**
		 * The name of the property that will be edited when the select button
		 * is <b>not</b> selected.
		 */
		private String otherProperty;

		/**
		 * The button that operates as an on/off toggle for which property will
		 * be referenced by this manipulator.
		 */
		private Button selector;

		/**
		 * Assigns the properties, this manager's button and calls the super
		 * constructor with the given XMLPropertySource.
		 */
		public ImageURLXMLStringManipulator(XMLPropertySource propertySource,
				String selectedProperty, String otherProperty, Button selector) {
			super(propertySource);
			Assert.isNotNull(selector);
			this.selectedProperty = selectedProperty;
			this.otherProperty = otherProperty;
			this.selector = selector;
		}

		/**
		 * Updates the selector according to which property is set in the
		 * document and returns that property's value.
		 */
		public String getValue() {
			// otherProperty takes precedence when both are set. The selector is set to match the
			// property that supplied the value, so a following setValue writes back to that same
			// property.
			if (propertySource.isPropertySet(otherProperty)) {
				selector.setSelection(false);
				return (String) propertySource.getPropertyValue(otherProperty);
			} else {
				selector.setSelection(true);
				return (String) propertySource.getPropertyValue(selectedProperty);
			}
		}

		/**
		 * Checks for the selector's selected state and sets the text value as
		 * appropriate to the document (editing either the selectedProperty or
		 * otherProperty).
		 */
		public void setValue(String value) {
			// After a write exactly one of the two properties is set and the other is reset.
			// Unlike the base class, an empty value is written, not reset.
			if (selector.getSelection()) {
				propertySource.setPropertyValue(selectedProperty, value);
				propertySource.resetPropertyValue(otherProperty);
			} else {
				propertySource.setPropertyValue(otherProperty, value);
				propertySource.resetPropertyValue(selectedProperty);
			}
		}
	}

	/**
	 * I listen for selections on a control and commit the form part when one
	 * happens.
	 */
	public class SelectionControlManager implements SelectionListener {

		protected SelectionControlManager() {
		}

		/**
		 * Commits the enclosing form part.
		 */
		public void widgetSelected(SelectionEvent e) {
			// This resolves to the enclosing form part's commit(boolean), because this class
			// declares no commit method of its own.
			commit(false);
		}

		/**
		 * I call widgetSelected(e).
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

	}

	/**
	 * I manage the listener on a combo list, handling the input and output to
	 * it and the model.
	 */
	public class ComboPartControlManager extends SelectionControlManager {

		/**
		 * The name of the property (ie: width) which commit() operates on
		 * (along with the ComboPart's content).
		 */
		protected String property;

		/**
		 * The combo part that this manager monitors.
		 */
		protected ComboPart comboPart;

		/**
		 * Used as a special marker on some subclasses to determine is the
		 * selectionIndex was changed (to determine if an event is to be fired).
		 */
		protected int selectedIndex = -1;

		/**
		 * When present, this maps combo indices to the strings written to the document. It must
		 * cover every index the combo can select.
		 */
		private String[] htmlValues;

		/**
		 * I store references to the given property and combo object. A
		 * ComboPartControlManager that has a null ComboPart can have its
		 * ComboPart assigned with the {@link #setComboPart(ComboPart)} method.
		 */
		public ComboPartControlManager(String property, ComboPart comboPart) {
			this.property = property;
			this.comboPart = comboPart;
		}

		/**
		 * This constructor is called for subclasses that do not have a combo
		 * part. This combo part can be attached later with the
		 * {@link #setComboPart(ComboPart)} method.
		 */
		public ComboPartControlManager(String property) {
			this.property = property;
		}

		/**
		 * Assigns the combobox to be monitored as well as a list of values
		 * that are to be written to the XML document instead of the text
		 * shown to the user.
		 * 
		 * @param htmlValues
		 *            This value <b>cannot</b> be null;
		 */
		public ComboPartControlManager(String property, ComboPart comboPart,
				String[] htmlValues) {
			this.property = property;
			this.comboPart = comboPart;
			this.htmlValues = htmlValues;
		}

		/**
		 * This constructor assigns the given htmlValues to the manager; the
		 * combo part can be attached later with
		 * {@link #setComboPart(ComboPart)}.
		 * 
		 * @param htmlValues
		 *            Array of values that can be placed in the XML document.
		 *            This value <b>cannot</b> be null;
		 */
		public ComboPartControlManager(String property, String[] htmlValues) {
			this.property = property;
			this.htmlValues = htmlValues;
		}

		/**
		 * I accept the given ComboPart the monitor.
		 */
		public void setComboPart(ComboPart part) {
			comboPart = part;
		}

		/**
		 * Called by combo part objects, this method sets the combo part on
		 * which this manager is acting to be setting the selection index to the
		 * given index. No event is fired.
		 * 
		 * @param index
		 *            The index in the combo part to select
		 */
		public void initialSelect(int index) {
			// selectedIndex is recorded before selecting, so a later widgetSelected for the same
			// index does not commit.
			selectedIndex = index;
			comboPart.select(index);
		}

		/**
		 * If the selected index is different from what was encountered before,
		 * commit() is called.
		 */
		public void widgetSelected(SelectionEvent e) {
			int selIndex;
			// Only an index change commits, and reselecting the current entry is ignored.
			// selectedIndex is updated before commit() because subclasses read it there.
			if ((selIndex = comboPart.getSelectionIndex()) != selectedIndex) {
				selectedIndex = selIndex;
				commit();
			}
		}

		/**
		 * The currently selected string value of the combo part (or its
		 * matching html value) is set to the document property value.
		 */
		public void commit() {
			// With htmlValues the selection index picks the written string, e.g. index 1 writes
			// htmlValues[1] whatever label is shown. A selection is required in that case.
			formInput.setPropertyValue(property, (htmlValues == null) ? comboPart.getSelection() : htmlValues[comboPart.getSelectionIndex()]);
		}
	}

	/**
	 * I listen for color changes and attribute the selected color to the given
	 * property name.
	 */
	public class ColorControlManager implements IPropertyChangeListener {
		private String property;

		private ColorSelector selector;

		/**
		 * Initializes the property name and selector object.
		 */
		public ColorControlManager(String property, ColorSelector selector) {
			this.property = property;
			this.selector = selector;
		}

		/**
		 * I retrieve the RGB object from the current document and return it.
		 */
		public RGB getColor() {
			String colorText = (String) formInput.getPropertyValue(property);
			RGB color = null;
			// The stored value is expected as '#' plus hex digits. The first character is dropped
			// before conversion, e.g. '#FF0000' converts 'FF0000'. A value of length 0 or 1 yields
			// null.
			if (colorText.length() > 1) {
				colorText = colorText.substring(1);
				color = Util.convertHexString2RGB(colorText);
			}
			return color;
		}

		/**
		 * When the new value of the event is an RGB color, this method
		 * converts it to a hex string and adds it to the model.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			// Other event values are ignored. An RGB is written as '#' followed by its hex string.
			if (event.getNewValue() instanceof RGB) {
				RGB rgb = (RGB) event.getNewValue();
				formInput.setPropertyValue(property, "#" + Util.convertRGB2HexString(rgb)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * This class monitors the combo box on this form which selects the
	 * measurement unit of the text box beside it. It pushes the text's value
	 * back through the text control manager's XMLStringManipulator.
	 */
	public class UnitComboManager extends ComboPartControlManager {

		/**
		 * The text that is to be updated along with the value.
		 */
		private Text text;

		private TextControlManager textControlManager;

		/**
		 * This constructor assigns the given text control and the monitored
		 * combo part and property name to the ComboPartControlManager super
		 * class.
		 */
		public UnitComboManager(String property, ComboPart comboPart,
				Text text, TextControlManager textControlManager) {
			super(property, comboPart);
			this.text = text;
			this.textControlManager = textControlManager;
		}

		/**
		 * I give the value of the text control to the control's manipulator,
		 * which updates the document.
		 */
		public void commit() {
			// The unit change is written by sending the current text through the text control's
			// manipulator. With an XMLStringComboManipulator, that joins the number with the newly
			// selected unit.
			textControlManager.getXMLStringManipulator().setValue(text.getText());
		}

	}

	/**
	 * I manage a drop down list of targets, writing the selected target to the
	 * given property.
	 */
	public class TargetComboManager extends ComboPartControlManager {
		/**
		 * This constructor accepts the property name to be affected by the
		 * drop down list, passing it to the
		 * ComboPartControlManager(String) constructor.
		 */
		public TargetComboManager(String property) {
			super(property);
		}

		/**
		 * This constructor accepts and assigns the given property name to be
		 * affected by the drop down list as well as the combo part to be
		 * monitored, passing both to the
		 * ComboPartControlManager(String,ComboPart) constructor.
		 */
		public TargetComboManager(String property, ComboPart comboPart) {
			super(property, comboPart);
		}

		/**
		 * If an entry after the first is selected, the text between its
		 * parentheses is set to the property; otherwise the property is reset.
		 */
		public void commit() {
			// Index 0 resets the property. Other entries are split on parentheses, e.g. 'Name
			// (_blank)' splits into 'Name ' and '_blank', and element 1 ('_blank') is written.
			if (selectedIndex > 0) {
				String value = comboPart.getSelection().split("[()]")[1]; //$NON-NLS-1$
				formInput.setPropertyValue(property, value);
			} else {
				formInput.resetPropertyValue(property);
			}
		}

	}

	/**
	 * I split a property value into its leading number and its unit, and
	 * append the unit selected in a combo part when setting the value.
	 */
	public class XMLStringComboManipulator extends XMLStringManipulator {

		/**
		 * The combo part that holds the unit.
		 */
		private ComboPart comboPart;

		public XMLStringComboManipulator(XMLPropertySource propertySource,
				String property, ComboPart comboPart) {
			super(propertySource, property);
			this.comboPart = comboPart;
		}

		public String getValue() {
			// The unit part is discarded and only the leading number is returned.
			return getValue(new StringBuffer("")); //$NON-NLS-1$
		}

		/**
		 * Returns the leading digits of the property value and appends the
		 * rest of the value (the unit) to the given buffer.
		 */
		public String getValue(StringBuffer unit) {
			String value = (String) propertySource.getPropertyValue(property);
			// The split happens at the first non-digit, e.g. '100px' gives num '100' and unit
			// 'px', and '50' gives '50' with an empty unit. A decimal point counts as a non-digit,
			// so '1.5em' gives '1' and '.5em'. 'auto' gives an empty num and unit 'auto'.
			String[] parts = value.split("\\D", 2); //$NON-NLS-1$
			String num = parts[0];
			unit.append(value.substring(num.length()));
			return num;
		}

		public void setValue(String value) {
			if (!Util.isNullOrEmpty(value)) {
				// The selected unit is appended only when an entry is selected, e.g. '100' with
				// 'px' writes '100px'. With no selection the value is written as typed.
				if (comboPart.getSelectionIndex() >= 0) {
					String units = comboPart.getSelection();
					value = value + units;
				}
				propertySource.setPropertyValue(property, value);
			} else {
				propertySource.resetPropertyValue(property);
			}
		}
	}

	/**
	 * I handle a combo that sets the alignment of elements, writing the
	 * matching html value to the model.
	 */
	public class AlignmentComboManager extends ComboPartControlManager {

		/**
		 * The possible html alignment values that can be assigned to the model.
		 */
		private final String[] htmlValues;

		/**
		 * The constructor passes the associated property name and combo part
		 * to the ComboPartControlManager(String,ComboPart) constructor. The
		 * given HTML values are saved into the {@link #htmlValues} member.
		 */
		public AlignmentComboManager(String property, ComboPart comboPart,
				String[] htmlValues) {
			super(property, comboPart);
			this.htmlValues = htmlValues;
		}

		/**
		 * I set the html value of the selected index of the comboPart to the
		 * property of the xml document, or reset it for the first entry.
		 */
		public void commit() {
			// Index 0 removes the attribute. This class's own htmlValues is used, and the
			// superclass field stays null here.
			if (selectedIndex > 0) {
				formInput.setPropertyValue(property, htmlValues[comboPart.getSelectionIndex()]);
			} else {
				formInput.resetPropertyValue(property);
			}
		}

	}

	/**
	 * I manage a check box that sets or resets a property.
	 */
	public class CheckboxControlManager extends SelectionControlManager {
		/**
		 * The string name of the property value that this class handles.
		 */
		protected String property;

		/**
		 * The check box that this class monitors.
		 */
		protected Button button;

		/**
		 * Accepts the property and the button to monitor.
		 */
		public CheckboxControlManager(String property, Button button) {
			this.property = property;
			this.button = button;
		}

		/**
		 * Sets the property to its own name when the button is selected and
		 * resets it otherwise.
		 */
		public void widgetSelected(SelectionEvent e) {
			// This overrides the inherited widgetSelected, so the enclosing part's commit(false)
			// is not called.
			if (button.getSelection()) {
				// A checked box writes the property name as its own value, the HTML boolean
				// attribute form, e.g. checked="checked".
				formInput.setPropertyValue(property, property);
			} else {
				formInput.resetPropertyValue(property);
			}
		}

	}
}

/*
 * Builds the wizard page that creates or edits the application element of a faces configuration.
 * createFields lays out the page: class selections for the action listener, handlers and
 * resolvers, a render-kit combo and a message-bundle field. It also adds a supported-locale list,
 * a default-locale combo and a code-generation checkbox. In editor mode initializeAsEditor copies
 * the first value of each Application list property into the fields. fillElement writes the
 * trimmed, non-blank values back, and resetElement clears those lists. Locales are codes such as
 * "en_US" in the model and Locale objects in the UI, and localesToNames maps combo display names
 * back to Locale objects. createFields must run before initializeAsEditor, fillElement,
 * getLocaleConfig and the event handlers, because it creates the dialog fields they use.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.facesmodel.Application;
import com.privavik.eclipse.jsf.facesmodel.LocaleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * New application wizard page
 *
 */
public final class NewApplicationWizardPage extends WizardPageWithCodegenSupport
{
	/**
	 * @param code
	 *            locale descriptor
	 * @return locale instance based on its descriptor
	 */
	private static Locale localeFromCode(String code)
	{
		Locale locale;
		// Either '-' or '_' separates parts, so "en-US" and "en_US" both give language "en" and
		// country "US"; a third token becomes the variant and any further tokens are ignored.
		StringTokenizer st = new StringTokenizer(code, "-_", false);
		// An empty or separator-only code has no first token, so nextToken throws
		// NoSuchElementException.
		String lang = st.nextToken();
		if (st.hasMoreTokens())
		{
			String country = st.nextToken();
			if (st.hasMoreTokens())
			{
				locale = new Locale(lang, country, st.nextToken());
			}
			else
			{
				locale = new Locale(lang, country);
			}
		}
		else
		{
			locale = new Locale(lang);
		}
		return locale;
	}

	/**
	 * @param locale
	 *            locale instance
	 * @return descriptor for the locale specified
	 */
	private static String localeToCode(Locale locale)
	{
		StringBuffer result = new StringBuffer(locale.getLanguage());
		String country = locale.getCountry();
		// The variant is written only when a country is present, and '_' is always the separator,
		// so a code read as "en-US" is written back as "en_US"; a Locale with no country gives
		// just the language, e.g. "fr".
		if (country.length() > 0)
		{
			result.append('_').append(country);
			if (locale.getVariant().length() > 0)
			{
				result.append('_').append(locale.getVariant());
			}
		}
		return result.toString();
	}

	/**
	 * Creates output list of locales based on faces-config.xml locale entry
	 * 
	 * @param localeConfig
	 *            faces-config.xml locale entry
	 * @return list of locales
	 */
	private static List processLocaleConfig(LocaleConfig localeConfig)
	{
		// Each supported-locale entry is cast to String and parsed as is, without trimming, unlike
		// the default locale, which initializeAsEditor trims first.
		List locales = new ArrayList(localeConfig.getSupportedLocales()
				.size());
		for (Iterator i = localeConfig.getSupportedLocales().iterator(); i
				.hasNext();)
		{
			locales.add(localeFromCode((String) i.next()));
		}
		return locales;
	}

	/**
	 * Stores map between locale names (strings) and their descriptors
	 */
	private final Map localesToNames = new TreeMap();

	/**
	 * Returns the display names of the given locales in sorted order and records each name in
	 * localesToNames, so getLocaleConfig can map the combo text back to a Locale; names follow the
	 * JVM default locale, and when two locales share a display name the later one overwrites the
	 * earlier in the map.
	 */
	private String[] toLocaleNamesList(Locale[] theLocales)
	{
		String[] result = new String[theLocales.length];
		for (int i = 0; i < theLocales.length; i++)
		{
			result[i] = theLocales[i].getDisplayName();
			localesToNames.put(result[i], theLocales[i]);
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * Shows only the first element of a model list property, or an empty string when the list is
	 * empty; later elements are not displayed.
	 */
	private static String toText(List list)
	{
		if (list.size() == 0)
		{
			return "";
		}
		return list.get(0).toString();
	}

	/**
	 * Creation mode: the page edits a freshly constructed Application and uses the creation title
	 * and description.
	 */
	public NewApplicationWizardPage()
	{
		super(
				"CreateApplicationWizardPage",
				IWizardStrings.PAGE_TITLE_APPLICATION_WIZARD,
				IWizardStrings.PAGE_DESC_APPLICATION_WIZARD,
				new com.privavik.eclipse.jsf.facesmodel.Application());
	}

	/**
	 * Editor mode: the page edits the given Application and uses the editor title and description.
	 */
	public NewApplicationWizardPage(
			com.privavik.eclipse.jsf.facesmodel.Application editData)
	{
		super(
				"CreateApplicationWizardPage",
				IWizardStrings.PAGE_TITLE_EDITOR_APPLICATION_WIZARD,
				IWizardStrings.PAGE_DESC_EDITOR_APPLICATION_WIZARD, editData);
	}

	/**
	 * Adds no checks of its own; the result is always OK_STATUS.
	 */
	protected IStatus childValidate()
	{
		return OK_STATUS;
	}

	/**
	 * Stores action listener value
	 */
	private StringButtonDialogField actionListener;
	/**
	 * Offers only DEFAULT_ITEM unless initializeAsEditor adds the model's render kit id as item 1.
	 */
	private ComboDialogField defaultRenderKit;
	private StringDialogField messageBundle;
	private StringButtonDialogField navigationHandler;
	private StringButtonDialogField viewHandler;
	private StringButtonDialogField stateManager;
	private StringButtonDialogField propertyResolver;
	private StringButtonDialogField variableResolver;
	/**
	 * Holds Locale objects, not codes; button 0 adds locales through a selection dialog and button
	 * 1 removes the selected ones.
	 */
	private ListDialogField localeConfig;
	/**
	 * Item 0 is DEFAULT_ITEM, meaning no default locale; the later items are locale display names.
	 */
	private ComboDialogField defaultLocale;
	private SelectionButtonDialogField generateSource;

	// lazily resolved base classes for the class selection fields
	static Class actionListenerClass;
	static Class navigationHandlerClass;
	static Class viewHandlerClass;
	static Class stateManagerClass;
	static Class propertyResolverClass;
	static Class variableResolverClass;

	/**
	 * Creates a read-only combo holding only DEFAULT_ITEM, selected at index 0; fillElement and
	 * getLocaleConfig treat index 0 as no value and only a higher index as a choice.
	 */
	private ComboDialogField createCombo(Composite composite,
			String propertyName)
	{
		ComboDialogField result = new ComboDialogField(
				SWT.READ_ONLY);
		result.setDialogFieldListener(getAdapter());
		result.setLabelText(propertyName);
		result
				.setItems(new String[]
				{ IWizardStrings.DEFAULT_ITEM });
		result.doFillIntoGrid(composite, 2);
		LayoutUtil.setWidthHint(result.getComboControl(composite),
				convertWidthInCharsToPixels(60));
		// Pads the row with an empty cell after the two cells the combo fills.
		DialogField.createEmptySpace(composite);
		result.selectItem(0);
		return result;
	}

	protected void createFields(Composite composite)
	{
		// Each JSF API base type is loaded by name only once and cached in its static field; a
		// ClassNotFoundException is rethrown as NoClassDefFoundError, so the page cannot be built
		// unless these classes are visible to this class's loader.
		Class clazz;
		clazz = actionListenerClass;
		if (clazz == null)
		{
			String className = "javax.faces.event.ActionListener";
			try
			{
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			actionListenerClass = clazz;
		}
		actionListener = 
			createClassSelection(composite,
					IWizardStrings.PROPERTY_ACTION_LISTENER, clazz);
		defaultRenderKit = createCombo(composite,
				IWizardStrings.PROPERTY_DEFAULT_RENDER_KIT);
		messageBundle = JSFPageUtil.createTextField(composite,
				IWizardStrings.PROPERTY_MESSAGE_BUNDLE, getAdapter());
			clazz = navigationHandlerClass;
			if (clazz == null)
			{
				String className = "javax.faces.application.NavigationHandler";
				try
				{
					clazz = Class.forName(className);
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				navigationHandlerClass = clazz;
			}
		navigationHandler = createClassSelection(composite,
				IWizardStrings.PROPERTY_NAVIGATION_HANDLER, clazz);
		clazz = viewHandlerClass;
		if (clazz == null)
		{
			String className = "javax.faces.application.ViewHandler";
			try
			{
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			viewHandlerClass = clazz;
		}
		viewHandler = createClassSelection(composite,
				IWizardStrings.PROPERTY_VIEW_HANDLER, clazz);
		clazz = stateManagerClass;
		if (clazz == null)
		{
			String className = "javax.faces.application.StateManager";
			try
			{
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			stateManagerClass = clazz;
		}
		stateManager = createClassSelection(composite,
				IWizardStrings.PROPERTY_STATE_MANAGER, clazz);
			clazz = propertyResolverClass;
			if (clazz == null)
			{
				String className = "javax.faces.el.PropertyResolver";
				try
				{
					clazz = Class.forName(className);
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				propertyResolverClass = clazz;
			}
		propertyResolver = createClassSelection(composite,
				IWizardStrings.PROPERTY_PROPERTY_RESOLVER, clazz);
		clazz = variableResolverClass;
		if (clazz == null)
		{
			String className = "javax.faces.el.VariableResolver";
			try
			{
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			variableResolverClass = clazz;
		}
		variableResolver = createClassSelection(composite,
				IWizardStrings.PROPERTY_VARIABLE_RESOLVER, clazz);
		defaultLocale = createCombo(composite,
				IWizardStrings.PROPERTY_DEFAULT_LOCALE);
		// setItems replaces the combo's items with DEFAULT_ITEM followed by the sorted locale
		// names built by toLocaleNamesList.
		String[] localeNames = toLocaleNamesList(Locale
				.getAvailableLocales());
		// Item 0 stays DEFAULT_ITEM, so the combo index is offset by one: index i > 0 shows
		// localeNames[i - 1].
		String[] localeItems = new String[localeNames.length + 1];
		localeItems[0] = IWizardStrings.DEFAULT_ITEM;
		System.arraycopy(localeNames, 0, localeItems, 1, localeNames.length);
		defaultLocale.setItems(localeItems);
		// Labels come from localeLabelProvider, so the elements must be Locale objects; the button
		// order fixes the indices 0 (Add) and 1 (Remove) used by the event handlers below.
		localeConfig = new ListDialogField(getAdapter(), new String[]
		{ IWizardStrings.BUTTON_ADD, IWizardStrings.BUTTON_REMOVE },
				localeLabelProvider);
		localeConfig.setLabelText(IWizardStrings.PROPERTY_SUPPORTED_LOCALES);
		localeConfig.doFillIntoGrid(composite, 3);
		LayoutUtil.setHorizontalGrabbing(localeConfig.getListControl(composite));
		DialogField.createEmptySpace(composite);
		generateSource = JSFPageUtil.createCheckbox(composite, getAdapter(),
				IWizardStrings.BUTTON_GENERATE_JAVA);
	}

	private final ILabelProvider localeLabelProvider = new LabelProvider()
	{
		public String getText(Object element)
		{
			Locale locale = (Locale) element;
			return locale.getDisplayName();
		}
	};

	protected void dialogFieldListSelectionChanged(DialogField theField)
	{
		if (theField == localeConfig)
		{
			// Remove (button 1) is enabled only while at least one locale is selected.
			localeConfig.enableButton(1, localeConfig.getSelectedElements()
					.size() > 0);
		}
		else
		{
			// A selection change in any other field triggers a full revalidation.
			revalidateDialog();
		}
	}

	protected void dialogFieldCustomButtonPressed(DialogField theField,
			int theIndex)
	{
		if (theField == localeConfig)
		{
			// Index 0 is Add and 1 is Remove, matching the button labels passed in createFields;
			// other indices do nothing.
			switch (theIndex)
			{
			case 0:
				selectLocales();
				break;
			case 1:
				removeSelectedLocales();
				break;
			}
		}
	}

	protected void fieldControlPressed(DialogField theField)
	{
	}

	/**
	 * Builds the LocaleConfig written to the model; it returns null only when the list is empty
	 * and the combo has no selection (index -1), so with DEFAULT_ITEM selected (index 0) and an
	 * empty list it returns an empty LocaleConfig.
	 */
	private LocaleConfig getLocaleConfig()
	{
		List locales = localeConfig.getElements();
		int defaultLocaleIndex = defaultLocale.getSelectionIndex();
		if (locales.size() == 0 && defaultLocaleIndex < 0)
		{
			return null;
		}
		LocaleConfig result = new LocaleConfig();
		// Index 0 is DEFAULT_ITEM, so no default locale is set; for a higher index the combo text
		// is looked up in localesToNames and converted, e.g. French in France becomes "fr_FR".
		if (defaultLocaleIndex > 0)
		{
			result.setDefaultLocale(localeToCode((Locale) localesToNames
					.get(defaultLocale.getText())));
		}
		for (Iterator i = locales.iterator(); i.hasNext();)
		{
			// Supported locales are written as codes in list order.
			result.addSupportedLocale(localeToCode((Locale) i.next()));
		}
		return result;
	}

	protected void initializeAsEditor()
	{
		com.privavik.eclipse.jsf.facesmodel.Application application = 
			(com.privavik.eclipse.jsf.facesmodel.Application) getElement();
		// Each model property is a list and only its first value is shown; an empty list leaves
		// the field blank.
		actionListener.setText(toText(application.getActionListener()));
		String renderKitId = toText(application.getDefaultRenderkitId());
		// A stored render kit id replaces the combo items with DEFAULT_ITEM plus that id and
		// selects it; with no id the combo keeps its single default item.
		if (renderKitId.length() > 0)
		{
			defaultRenderKit.setItems(new String[]
			{ IWizardStrings.DEFAULT_ITEM, renderKitId });
			defaultRenderKit.selectItem(1);
		}
		messageBundle.setText(toText(application.getMessageBundle()));
		navigationHandler.setText(toText(application.getNavigationHandler()));
		viewHandler.setText(toText(application.getViewHandler()));
		stateManager.setText(toText(application.getStateManager()));
		propertyResolver.setText(toText(application.getPropertyResolver()));
		variableResolver.setText(toText(application.getVariableResolver()));
		List localeConfigs = application.getLocaleConfig();
		// Only the first locale-config entry is loaded; with none, the list stays empty and the
		// default-locale combo keeps index 0 from createCombo.
		if (localeConfigs.size() > 0)
		{
			LocaleConfig config = (LocaleConfig) localeConfigs.get(0);
			java.util.List selectedLocales = processLocaleConfig(config);
			localeConfig.setElements(selectedLocales);
			String defLocale = config.getDefaultLocale();
			if (!Util.isNullOrEmpty(defLocale))
			{
				// The stored code is trimmed before parsing; a null or blank code selects
				// DEFAULT_ITEM.
				selectDefaultLocale(localeFromCode(defLocale.trim()));
			}
			else
			{
				defaultLocale.selectItem(0);
			}
		}
	}

	/**
	 * Matches by display name rather than by code, so a locale that is not among the combo items
	 * falls back to DEFAULT_ITEM at index 0.
	 */
	private void selectDefaultLocale(Locale locale)
	{
		String name = locale.getDisplayName();
		for (int i = 0, resetCount = defaultLocale.getItems().length; i < resetCount; i++)
		{
			String string = defaultLocale.getItems()[i];
			if (string.equals(name))
			{
				defaultLocale.selectItem(i);
				return;
			}
		}
		defaultLocale.selectItem(0);
	}

	private void removeSelectedLocales()
	{
		// Does nothing when no locale is selected.
		Collection selected = localeConfig.getSelectedElements();
		if (selected.size() > 0)
		{
			// Builds a modifiable copy, removes the first equal occurrence of each selected
			// locale, and installs the result as the new list.
			List locales = new LinkedList(localeConfig.getElements());
			for (Iterator i = selected.iterator(); i.hasNext();)
			{
				Locale locale = (Locale) i.next();
				locales.remove(locale);
			}
			localeConfig.setElements(locales);
			revalidateDialog();
		}
	}

	private void selectLocales()
	{
		Locale[] locales = Locale.getAvailableLocales();
		// The TreeSet sorts the choices by display name and treats locales with equal display
		// names as duplicates, keeping only the first one added.
		Set sortedLocales = new TreeSet(new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return ((Locale) o1).getDisplayName().compareTo(
						((Locale) o2).getDisplayName());
			}
		});
		sortedLocales.addAll(Arrays.asList(locales));
		ListSelectionDialog dialog = new ListSelectionDialog(getShell(),
				sortedLocales.toArray(), new ArrayContentProvider(),
				localeLabelProvider, IWizardStrings.SELECT_LOCALES_PROMPT);
		dialog.setTitle(IWizardStrings.SELECT_LOCALES_DIALOG_TITLE);
		// The current list is preselected, so confirming without changes keeps the same locales.
		dialog.setInitialSelections(localeConfig.getElements().toArray());
		int result = dialog.open();
		// Only OK replaces the list, and then with exactly the checked locales; any other result
		// leaves the list unchanged.
		if (result == Dialog.OK)
		{
			List selectedLocales = Arrays.asList(dialog.getResult());
			localeConfig.setElements(selectedLocales);
			revalidateDialog();
		}
	}

	protected void resetElement(Object el)
	{
		// Empties each Application list property that fillElement adds to.
		com.privavik.eclipse.jsf.facesmodel.Application application = (com.privavik.eclipse.jsf.facesmodel.Application) el;
		application.getActionListener().clear();
		application.getDefaultRenderkitId().clear();
		application.getLocaleConfig().clear();
		application.getMessageBundle().clear();
		application.getNavigationHandler().clear();
		application.getPropertyResolver().clear();
		application.getStateManager().clear();
		application.getVariableResolver().clear();
		application.getViewHandler().clear();
	}

	protected void fillElement(Object el)
	{
		com.privavik.eclipse.jsf.facesmodel.Application application = (com.privavik.eclipse.jsf.facesmodel.Application) el;
		// Each text is trimmed, and a blank field adds nothing to its model list.
		String aListener = actionListener.getText().trim();
		if (aListener.length() > 0)
		{
			application.addActionListener(aListener);
		}
		// Index 0 is DEFAULT_ITEM, so no render kit id is written for it.
		if (defaultRenderKit.getSelectionIndex() > 0)
		{
			application.addDefaultRenderkitId(defaultRenderKit.getText().trim());
		}
		String mBundle = messageBundle.getText().trim();
		if (mBundle.length() > 0)
		{
			application.addMessageBundle(mBundle);
		}
		String nHandler = navigationHandler.getText().trim();
		if (nHandler.length() > 0)
		{
			application.addNavigationHandler(nHandler);
		}
		String vHandler = viewHandler.getText().trim();
		if (vHandler.length() > 0)
		{
			application.addViewHandler(vHandler);
		}
		String sManager = stateManager.getText().trim();
		if (sManager.length() > 0)
		{
			application.addStateManager(sManager);
		}
		String pResolver = propertyResolver.getText().trim();
		if (pResolver.length() > 0)
		{
			application.addPropertyResolver(pResolver);
		}
		String vResolver = variableResolver.getText().trim();
		if (vResolver.length() > 0)
		{
			application.addVariableResolver(vResolver);
		}
		// A null result from getLocaleConfig adds no locale config.
		LocaleConfig config = getLocaleConfig();
		if (config != null)
		{
			application.addLocaleConfig(config);
		}
	}

	/**
	 * Class generation for every class field depends only on the generate checkbox.
	 */
	protected boolean canGenerateClassFor(StringButtonDialogField field)
	{
		return generateSource.isSelected();
	}

}

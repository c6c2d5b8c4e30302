package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.IPreferenceConstants;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.classifier.ClassificationType;
import com.privavik.eclipse.typescript.services.classifier.SyntaxElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Window > Preferences > TypeScript Syntax Coloring: the colour, the styles and whether it is on,
 * of each token class of the classifier (ClassificationType) and each other coloured element
 * (SyntaxElement), under the "syntaxColoring.&lt;name&gt;.*" keys. A preview shows a sample with
 * the values being edited (through a PreviewPreferenceStore) before they are applied.
 */
public final class SyntaxColoringPage extends PreferencePage implements IWorkbenchPreferencePage {

    static final String SAMPLE = "/* A TypeScript sample. TODO: more greetings */\n"
            + "class Greeter {\n"
            + "    private count: number = 0;\n"
            + "    constructor(public greeting: string) {\n"
            + "    }\n"
            + "    greet(): string {\n"
            + "        // counts the greetings\n"
            + "        this.count += 1;\n"
            + "        let pattern = /^Hello/i;\n"
            + "        return \"<h1>\" + this.greeting + \"</h1>\";\n"
            + "    }\n"
            + "}\n";

    private static final java.util.List<String> KEYWORDS = Arrays.asList("abstract", "as", "break", "case", "catch",
            "class", "const", "constructor", "continue", "declare", "default", "delete", "do", "else", "enum", "export",
            "extends", "false", "finally", "for", "from", "function", "get", "if", "implements", "import", "in",
            "instanceof", "interface", "let", "module", "namespace", "new", "null", "private", "protected", "public",
            "readonly", "return", "set", "static", "switch", "throw", "true", "try", "type", "typeof", "undefined",
            "var", "void", "while", "yield", "any", "boolean", "number", "string");
    private static final java.util.List<String> SPECIAL_KEYWORDS = Arrays.asList("this", "super");
    private static final Pattern TOKEN = Pattern.compile("(//[^\\n]*|/\\*[\\s\\S]*?\\*/)|(\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'|`[^`]*`)"
            + "|(\\d+(?:\\.\\d+)?)|([A-Za-z_$][\\w$]*)|([(){}\\[\\]])|([;,.:])|(/(?:\\\\.|[^/\\\\\\n])+/[gimsuy]*)|([-+*/%=<>!&|^~?]+)");
    private static final Pattern TODO = Pattern.compile("\\bTODO\\b");

    private final java.util.List<SyntaxColoringSetting> settings = new ArrayList<SyntaxColoringSetting>();
    private final PreviewPreferenceStore previewStore = new PreviewPreferenceStore(this.settings);
    private List list;
    private Button enabled;
    private ColorSelector color;
    private Button bold;
    private Button italic;
    private Button underline;
    private Button strikethrough;
    private StyledText preview;

    public SyntaxColoringPage() {
        IPreferenceStore store = TypeScriptPlugin.getDefault().getPreferenceStore();
        for (ClassificationType type : ClassificationType.values()) {
            this.settings.add(new SyntaxColoringSetting(label(type.name()), type.name(), store));
        }
        for (SyntaxElement element : SyntaxElement.values()) {
            this.settings.add(new SyntaxColoringSetting(label(element.name()), element.name(), store));
        }
    }

    private static String label(String name) {
        String text = name.toLowerCase(Locale.ENGLISH).replace('_', ' ');
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        return TypeScriptPlugin.getDefault().getPreferenceStore();
    }

    java.util.List<SyntaxColoringSetting> getSettings() {
        return this.settings;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText("Element:");
        new Label(composite, SWT.NONE);

        this.list = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        this.list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        for (SyntaxColoringSetting setting : this.settings) {
            this.list.add(setting.getLabel());
        }
        Composite options = new Composite(composite, SWT.NONE);
        options.setLayout(new GridLayout(2, false));
        options.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        this.enabled = check(options, "Enable", 2);
        new Label(options, SWT.NONE).setText("Color:");
        this.color = new ColorSelector(options);
        this.color.addListener(event -> {
            SyntaxColoringSetting setting = selected();
            if (setting != null) {
                setting.color = StringConverter.asString(this.color.getColorValue());
                updatePreview();
            }
        });
        this.bold = check(options, "Bold", 2);
        this.italic = check(options, "Italic", 2);
        this.underline = check(options, "Underline", 2);
        this.strikethrough = check(options, "Strikethrough", 2);

        new Label(composite, SWT.NONE).setText("Preview:");
        new Label(composite, SWT.NONE);
        this.preview = new StyledText(composite, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        this.preview.setFont(org.eclipse.jface.resource.JFaceResources.getTextFont());
        this.preview.setText(SAMPLE);
        this.preview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        this.list.addListener(SWT.Selection, event -> showSelected());
        this.list.select(0);
        showSelected();
        updatePreview();
        return composite;
    }

    private Button check(Composite parent, String text, int span) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, span, 1));
        button.addListener(SWT.Selection, event -> {
            SyntaxColoringSetting setting = selected();
            if (setting != null) {
                setting.enabled = this.enabled.getSelection();
                setting.style = (this.bold.getSelection() ? SWT.BOLD : 0) | (this.italic.getSelection() ? SWT.ITALIC : 0);
                setting.extraStyle = (this.underline.getSelection() ? IPreferenceConstants.STYLE_UNDERLINE : 0)
                        | (this.strikethrough.getSelection() ? IPreferenceConstants.STYLE_STRIKETHROUGH : 0);
                updatePreview();
            }
        });
        return button;
    }

    private SyntaxColoringSetting selected() {
        int index = this.list.getSelectionIndex();
        return index >= 0 ? this.settings.get(index) : null;
    }

    private void showSelected() {
        SyntaxColoringSetting setting = selected();
        if (setting != null) {
            this.enabled.setSelection(setting.enabled);
            this.color.setColorValue(StringConverter.asRGB(setting.color, new org.eclipse.swt.graphics.RGB(0, 0, 0)));
            this.bold.setSelection((setting.style & SWT.BOLD) != 0);
            this.italic.setSelection((setting.style & SWT.ITALIC) != 0);
            this.underline.setSelection((setting.extraStyle & IPreferenceConstants.STYLE_UNDERLINE) != 0);
            this.strikethrough.setSelection((setting.extraStyle & IPreferenceConstants.STYLE_STRIKETHROUGH) != 0);
        }
    }

    private void updatePreview() {
        this.preview.setStyleRanges(computeStyles(SAMPLE, this.previewStore));
    }

    /**
     * The styles of the text's tokens as the store says ("syntaxColoring.&lt;element&gt;.*"): the
     * colour, bold/italic and underline/strikethrough of each enabled element; disabled elements
     * keep the plain style.
     */
    static StyleRange[] computeStyles(String text, IPreferenceStore store) {
        java.util.List<StyleRange> ranges = new ArrayList<StyleRange>();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            String element = elementOf(matcher);
            if (element.equals(ClassificationType.COMMENT.name())) {
                // a task tag in a comment has its own style
                int start = matcher.start();
                Matcher todo = TODO.matcher(text).region(matcher.start(), matcher.end());
                while (todo.find()) {
                    addRange(ranges, store, element, start, todo.start() - start);
                    addRange(ranges, store, SyntaxElement.TODO.name(), todo.start(), todo.end() - todo.start());
                    start = todo.end();
                }
                addRange(ranges, store, element, start, matcher.end() - start);
            } else {
                addRange(ranges, store, element, matcher.start(), matcher.end() - matcher.start());
            }
        }
        return ranges.toArray(new StyleRange[ranges.size()]);
    }

    private static String elementOf(Matcher matcher) {
        if (matcher.group(1) != null) {
            return ClassificationType.COMMENT.name();
        } else if (matcher.group(2) != null) {
            return ClassificationType.STRING_LITERAL.name();
        } else if (matcher.group(3) != null) {
            return ClassificationType.NUMBER_LITERAL.name();
        } else if (matcher.group(4) != null) {
            String word = matcher.group(4);
            return SPECIAL_KEYWORDS.contains(word) ? SyntaxElement.SPECIAL_KEYWORD.name()
                    : KEYWORDS.contains(word) ? ClassificationType.KEYWORD.name() : ClassificationType.IDENTIFIER.name();
        } else if (matcher.group(5) != null) {
            return SyntaxElement.BRACKET.name();
        } else if (matcher.group(6) != null) {
            return ClassificationType.PUNCTUATION.name();
        } else if (matcher.group(7) != null) {
            return ClassificationType.REGEXP_LITERAL.name();
        }
        return ClassificationType.OPERATOR.name();
    }

    private static void addRange(java.util.List<StyleRange> ranges, IPreferenceStore store, String element, int start,
            int length) {
        String key = IPreferenceConstants.SYNTAX_COLORING + element.toLowerCase(Locale.ENGLISH);
        if (length <= 0 || !store.getBoolean(key + IPreferenceConstants.ENABLED)) {
            return;
        }
        StyleRange range = new StyleRange();
        range.start = start;
        range.length = length;
        range.foreground = new Color(StringConverter.asRGB(store.getString(key + IPreferenceConstants.COLOR),
                new org.eclipse.swt.graphics.RGB(0, 0, 0)));
        range.fontStyle = store.getInt(key + IPreferenceConstants.STYLE) & (SWT.BOLD | SWT.ITALIC);
        int extra = store.getInt(key + IPreferenceConstants.EXTRA_STYLE);
        range.underline = (extra & IPreferenceConstants.STYLE_UNDERLINE) != 0;
        range.strikeout = (extra & IPreferenceConstants.STYLE_STRIKETHROUGH) != 0;
        ranges.add(range);
    }

    @Override
    public boolean performOk() {
        for (SyntaxColoringSetting setting : this.settings) {
            setting.save();
        }
        return true;
    }

    @Override
    protected void performDefaults() {
        for (SyntaxColoringSetting setting : this.settings) {
            setting.load(true);
        }
        showSelected();
        updatePreview();
        super.performDefaults();
    }

    /**
     * The values of one coloured element as the page edits them, under the element's keys;
     * save() stores them in the plug-in's preferences.
     */
    public static final class SyntaxColoringSetting {

        private final String label;
        private final String key;
        private final IPreferenceStore store;
        boolean enabled;
        String color;
        int style;
        int extraStyle;

        SyntaxColoringSetting(String label, String element, IPreferenceStore store) {
            this.label = label;
            this.key = IPreferenceConstants.SYNTAX_COLORING + element.toLowerCase(Locale.ENGLISH);
            this.store = store;
            load(false);
        }

        /** Reads the stored values, or the defaults. */
        void load(boolean defaults) {
            this.enabled = defaults ? this.store.getDefaultBoolean(getEnabledKey()) : this.store.getBoolean(getEnabledKey());
            this.color = defaults ? this.store.getDefaultString(getColorKey()) : this.store.getString(getColorKey());
            this.style = defaults ? this.store.getDefaultInt(getStyleKey()) : this.store.getInt(getStyleKey());
            this.extraStyle = defaults ? this.store.getDefaultInt(getExtraStyleKey()) : this.store.getInt(getExtraStyleKey());
        }

        void save() {
            this.store.setValue(getEnabledKey(), this.enabled);
            this.store.setValue(getColorKey(), this.color);
            this.store.setValue(getStyleKey(), this.style);
            this.store.setValue(getExtraStyleKey(), this.extraStyle);
        }

        public String getLabel() {
            return this.label;
        }

        public String getColorKey() {
            return this.key + IPreferenceConstants.COLOR;
        }

        public String getStyleKey() {
            return this.key + IPreferenceConstants.STYLE;
        }

        public String getExtraStyleKey() {
            return this.key + IPreferenceConstants.EXTRA_STYLE;
        }

        public String getEnabledKey() {
            return this.key + IPreferenceConstants.ENABLED;
        }

        public boolean getBoolean(String name) {
            return name.equals(getEnabledKey()) && this.enabled;
        }

        public int getInt(String name) {
            return name.equals(getStyleKey()) ? this.style : name.equals(getExtraStyleKey()) ? this.extraStyle : 0;
        }

        public String getString(String name) {
            return name.equals(getColorKey()) ? this.color : "";
        }

        public boolean getDefaultBoolean(String name) {
            return this.store.getDefaultBoolean(name);
        }

        public int getDefaultInt(String name) {
            return this.store.getDefaultInt(name);
        }

        public String getDefaultString(String name) {
            return this.store.getDefaultString(name);
        }
    }
}

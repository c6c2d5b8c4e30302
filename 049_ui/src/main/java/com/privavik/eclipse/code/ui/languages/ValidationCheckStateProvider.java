/*
 * Supplies the check and gray states for a JFace checkbox viewer of languages and other entries,
 * reading every state from the validation settings passed in. A language is checked when
 * validation is enabled for all its extensions, checked and grayed when only some are enabled, and
 * unchecked when none are. Any other element is looked up by its string form.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.languages.AbstractValidationSettings;

import org.eclipse.jface.viewers.ICheckStateProvider;

public class ValidationCheckStateProvider implements ICheckStateProvider {

        /**
         * Read on every query and never cached, so each viewer refresh shows the current settings.
         */
        private AbstractValidationSettings settings;

        public ValidationCheckStateProvider(AbstractValidationSettings settings) {
            this.settings = settings;
        }

        @Override
        public boolean isChecked(Object element) {
            if (element instanceof SupportedLanguage) {
                for (String extension : ((SupportedLanguage) element).getExtensions()) {
                    boolean patternEnabled = settings.isValidationPatternEnabled(extension);
                    if (!patternEnabled) {
                        // partially enabled languages show as checked and grayed
                        return isGrayed(element);
                    }
                }
                // Reached when no extension is disabled, which includes a language with no
                // extensions at all.
                return true;
            }
            // Non-language elements use their toString value as the key for the settings lookup.
            return settings.isValidationPatternEnabled(element.toString());
        }

        @Override
        public boolean isGrayed(Object element) {
            if (element instanceof SupportedLanguage) {
                boolean oneOn = false;
                boolean oneOff = false;
                for (String extension : ((SupportedLanguage) element).getExtensions()) {
                    boolean patternEnabled = settings.isValidationPatternEnabled(extension);
                    if (patternEnabled) {
                        oneOn = true;
                    } else {
                        oneOff = true;
                    }

                    // Returns at the first mixed pair, e.g. extensions a (on) then b (off) give
                    // gray after b; all-on, all-off or empty lists give false.
                    if (oneOn && oneOff) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

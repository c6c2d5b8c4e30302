/*
 * Lets expressions ask whether an editor supports a feature, resolving the tested property name as
 * a LanguageCapability id.
 */
package com.privavik.eclipse.code.ui.languages;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IEditorPart;

public class LanguageServicePropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Any Boolean expected value passes; its value is never compared with the result.
        if (receiver instanceof IEditorPart && expectedValue instanceof Boolean) {
            LanguageCapability support = LanguageCapability.getById(property);
            if (support != null) {
                return support.isSupported((IEditorPart) receiver);
            }
        }
        return false;
    }

}

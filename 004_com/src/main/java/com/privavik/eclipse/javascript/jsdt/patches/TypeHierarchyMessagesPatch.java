/*
 * Returns one key and value pair, TypeHierarchyViewPart_empty and its replacement text, for the
 * inherited messages patch.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

public class TypeHierarchyMessagesPatch
    extends AbstractMessagesPatch
{

    protected String[] getReplacements()
    {
        return new String[] {"TypeHierarchyViewPart_empty",
            "To display the type hierarchy, select a type in the editor, and select the 'Open Type Hierarchy' menu option."};
    }

    
}

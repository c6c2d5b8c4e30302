/* Stand-in for the YEdit YAML editor plug-in (org.dadacoalition.yedit), which no registry serves: only the members this suite calls. */
package org.dadacoalition.yedit.editor.scanner;

import org.dadacoalition.yedit.editor.ColorManager;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.RGB;

/** Colours YAML text; this plain form marks only comments, and subclasses set their own rules. */
public class YAMLScanner extends RuleBasedScanner {

    protected ColorManager colorManager;

    public YAMLScanner(ColorManager colorManager) {
        this.colorManager = colorManager;
        Token comment = new Token(new TextAttribute(colorManager.getColor(new RGB(63, 127, 95))));
        setRules(new IRule[] { new EndOfLineRule("#", comment) });
    }
}

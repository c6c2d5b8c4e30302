package com.privavik.eclipse.typescript.text;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits a TypeScript document into the partitions of ITypeScriptPartitions.
 */
public final class FastTypeScriptPartitionScanner extends RuleBasedPartitionScanner {

    public FastTypeScriptPartitionScanner() {
        Token jsDoc = new Token(ITypeScriptPartitions.JSDOC);
        Token multiLineComment = new Token(ITypeScriptPartitions.MULTI_LINE_COMMENT);
        Token string = new Token(ITypeScriptPartitions.STRING);
        setPredicateRules(new IPredicateRule[] {
                new EndOfLineRule("//", new Token(ITypeScriptPartitions.SINGLE_LINE_COMMENT)),
                // "/**/" is an empty comment, not the start of a JSDoc block
                new EmptyCommentRule(multiLineComment),
                new MultiLineRule("/**", "*/", jsDoc, (char) 0, true),
                new MultiLineRule("/*", "*/", multiLineComment, (char) 0, true),
                new SingleLineRule("\"", "\"", string, '\\', true),
                new SingleLineRule("'", "'", string, '\\', true),
                new MultiLineRule("`", "`", new Token(ITypeScriptPartitions.TEMPLATE_STRING), '\\', true) });
    }

    /** Matches the empty comment, which the JSDoc rule would otherwise take for an opening. */
    private static final class EmptyCommentRule implements IPredicateRule {
        private static final String EMPTY_COMMENT = "/**/";
        private final IToken token;

        EmptyCommentRule(IToken token) {
            this.token = token;
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner) {
            for (int i = 0; i < EMPTY_COMMENT.length(); i++) {
                if (scanner.read() != EMPTY_COMMENT.charAt(i)) {
                    for (int j = 0; j <= i; j++) {
                        scanner.unread();
                    }
                    return Token.UNDEFINED;
                }
            }
            return this.token;
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner, boolean resume) {
            return evaluate(scanner);
        }

        @Override
        public IToken getSuccessToken() {
            return this.token;
        }
    }
}

package com.privavik.eclipse.editor.raml.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a resource line: it starts with '/', holds only the listed characters (never a comma)
 * and, trimmed, ends with ':'. Otherwise every character read is given back.
 */
public class ResourceRule implements IRule{

	private IToken token;
	private char firstCharacter = '/';
	private String otherCharRegex = "\\[ \\] ' \\w \\s + - / \\. \\\\ \\( \\) \\? \\@ \\$ < = > \\| \\{ \\} :";
	
	public ResourceRule(IToken token){
		this.token = token;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		
		if((char)c != firstCharacter){
			scanner.unread();
			return Token.UNDEFINED;
		}
		
		// the spaces in the character class are ignored because of the COMMENTS flag
		Pattern p = Pattern.compile("[" + otherCharRegex + "&&[^,]]", Pattern.COMMENTS);
		String totalString = "";
		// Reading stops at a line break, at the first character outside the class, or at EOF.
		while(c != ICharacterScanner.EOF){
			String character = new StringBuilder().append(((char)c)).toString();
			Matcher m = p.matcher(character);

			if('\n' == (char)c || '\r' == (char)c) break;
			
			if (m.matches()) {
				totalString = new StringBuilder(totalString).append(character).toString();
			} else {
				break;
			}
			
			c = scanner.read();
		}
		
		// The loop read length + 1 characters, since the leading '/' is also in totalString.
		if(!totalString.trim().endsWith(":")){
			// also unread the character that ended the loop
			for(int i = 0; i <= totalString.length(); i++){
				scanner.unread();
			}
			return Token.UNDEFINED;
		}
		
		// give back the character that ended the loop
		scanner.unread();
		return token;
	}


}

package com.privavik.eclipse.javascript.tern.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.parser.ParserHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;
import org.junit.Test;

/**
 * The syntax check both validators run: ParserHost hands each file context to the script host (J2V8 running
 * parser_host.js), whose messages come back as validation messages at document offsets.
 */
public class JavaScriptSyntaxTest {

	private static List<IMessage> validate(ITernFileContext context) {
		final List<IMessage> messages = new ArrayList<IMessage>();
		IReporter reporter = new IReporter() {
			public void addMessage(IValidator origin, IMessage message) {
				messages.add(message);
			}

			public List<IMessage> getMessages() {
				return messages;
			}
		};
		ParserHost.validate(context, reporter, new JavaScriptSyntaxSourceValidator(), true);
		return messages;
	}

	/** A context whose file options are given (a project's ECMAScript edition and source type). */
	private static ITernFileContext context(String contents, final Map<String, Object> options) {
		return new TernFileContext("test.js", contents) {
			@Override
			public Map<String, Object> getJavaScriptOptions() {
				return options;
			}
		};
	}

	@Test
	public void syntaxErrorIsReportedAtItsOffsetAsAnError() {
		String source = "var a = 1;\nfunction f() { return a + ; }\n";
		List<IMessage> messages = validate(new TernFileContext("test.js", source));
		assertEquals(1, messages.size());
		IMessage m = messages.get(0);
		assertEquals(source.indexOf(';', source.indexOf('+')), m.getOffset());
		assertEquals(1, m.getLength());
		assertEquals(IMessage.HIGH_SEVERITY, m.getSeverity());
		assertTrue(m.getText(), m.getText().startsWith("Unexpected token"));
	}

	@Test
	public void validModernCodeGivesNoMessage() {
		assertTrue(validate(new TernFileContext("test.js",
				"const f = (a, ...b) => `${a}`; class A extends Object { async m() { await 1; } }\n")).isEmpty());
	}

	@Test
	public void theProjectsEcmaVersionDecidesWhatParses() {
		Map<String, Object> es5 = new HashMap<String, Object>();
		es5.put("ecmaVersion", 5);
		es5.put("sourceType", "script");
		assertEquals(1, validate(context("var f = (a) => a;", es5)).size());
		Map<String, Object> es6 = new HashMap<String, Object>(es5);
		es6.put("ecmaVersion", 6);
		assertTrue(validate(context("var f = (a) => a;", es6)).isEmpty());
	}

	@Test
	public void modulesAreStrict() {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("ecmaVersion", 6);
		options.put("sourceType", "script");
		String sloppy = "with (Math) { var x = cos(0); }";
		assertTrue(validate(context(sloppy, options)).isEmpty());
		options.put("sourceType", "module");
		assertEquals(1, validate(context(sloppy, options)).size());
	}

	@Test
	public void errorAtTheEndOfTheTextStaysInsideIt() {
		String source = "function f() {";
		List<IMessage> messages = validate(new TernFileContext("test.js", source));
		assertEquals(1, messages.size());
		IMessage m = messages.get(0);
		assertTrue(m.getOffset() >= 0 && m.getOffset() + m.getLength() <= source.length());
		assertTrue(m.getLength() > 0);
	}
}

package com.privavik.eclipse.server.core.internal;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MergerTest {

	@Test
	public void argumentTheUserRemovedStaysRemoved() {
		assertEquals("-a -d", new ProgramArgumentMerger("-a -b", "-a", "-a -b -d").merge());
	}

	@Test
	public void changedSystemPropertyReplacesTheDefaultOne() {
		assertEquals("-Dport=9090 -Xms64m",
				new VMArgumentMerger("-Dport=8080", "-Dport=9090", "-Dport=8081 -Xms64m").merge());
		assertEquals("-XX:-UseG1GC", new VMArgumentMerger("-XX:+UseG1GC", "-XX:-UseG1GC", "-XX:+UseG1GC").merge());
	}

	@Test
	public void quotedArgumentsKeepTheirSpaces() {
		assertEquals("-x -Dhome=\"a b\"", new VMArgumentMerger("-x", "\"-Dhome=a b\" -x", "-x").merge());
	}

	@Test
	public void envVarsKeepUserRemovalsChangesAndAdditions() {
		Map<String, String> saved = map("A", "1", "B", "2", "C", "3");
		Map<String, String> cur = map("A", "1", "B", "20", "U", "u");
		Map<String, String> next = map("A", "10", "B", "2", "C", "3", "D", "4");
		assertEquals(map("A", "10", "B", "20", "D", "4", "U", "u"), new EnvVarsMerger(saved, cur, next).merge());
		assertEquals(next, new EnvVarsMerger(saved, null, next).merge());
		assertEquals(map("U", "u"), new EnvVarsMerger(null, map("U", "u"), null).merge());
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}
}

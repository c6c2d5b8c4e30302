package com.privavik.eclipse.javascript.debug.core.sourcemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.javascript.debug.core.sourcemap.internal.SourceMapFactory;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class SourceMapTest {

	private static final String MAP = "{\"version\":3,\"file\":\"app.js\",\"sources\":[\"app.ts\"],"
			+ "\"sourcesContent\":[\"let a = 1;\\nlet b = a;\"],\"names\":[],\"mappings\":\"AAAA;AACA,IAAI\"}";

	/** A script served by a local peer names its map; the map is fetched and positions map back. */
	@Test
	public void mapsGeneratedPositionsOfAServedScriptBackToItsSource() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/js/app.js.map", exchange -> {
			byte[] body = MAP.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			String script = "var a = 1;\nvar b = a;\n//# sourceMappingURL=app.js.map\n";
			SourceMap map = SourceMap.create(script, new URI(base + "/js/app.js"));

			SourceMapPosition pos = map.getOriginalPositionFor(2, 4, true);
			assertEquals(2, pos.getLine());
			assertEquals(4, pos.getColumn());
			assertEquals(base + "/js/app.ts", pos.getSource());
			assertEquals("let a = 1;\nlet b = a;", map.getSourceContentFor(base + "/js/app.ts"));

			SourceMapPosition gen = map.getGeneratedPositionFor(base + "/js/app.ts", 2, 4);
			assertEquals(2, gen.getLine());
			assertEquals(4, gen.getColumn());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void scriptWithoutMappingCommentHasNoMap() throws Exception {
		assertNull(SourceMap.create("var a = 1;\n", new URI("http://127.0.0.1/a.js")));
	}

	/** Negative deltas (sign bit) and multi-digit values (continuation bit) are decoded. */
	@Test
	public void decodesNegativeAndMultiDigitDeltas() throws Exception {
		// line 1: col 0 -> src 0 line 17 col 0 ("AAgBA": 'g','B' = 16 with continuation, +1 line)
		// line 2: col 0 -> line back by 15 ("AAfA": 'f' = -15) i.e. line 2 col 0
		JsonObject json = Json.parse("{\"version\":3,\"sources\":[\"/s.js\"],\"names\":[],\"mappings\":\"AAgBA;AAfA\"}").asObject();
		SourceMap map = SourceMapFactory.create(json);
		assertEquals(17, map.getOriginalPositionFor(1, 0, true).getLine());
		assertEquals(2, map.getOriginalPositionFor(2, 0, true).getLine());
	}

	@Test
	public void segmentWithSourceButNoLineIsRejected() throws Exception {
		JsonObject json = Json.parse("{\"version\":3,\"sources\":[\"/s.js\"],\"mappings\":\"AA\"}").asObject();
		try {
			SourceMapFactory.create(json);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Found a source, but no line and column", e.getMessage());
		}
	}

	/** A script saved with CRLF line endings still names its map. */
	@Test
	public void readsTheMapCommentOfAScriptWithCrlfLineEndings() throws Exception {
		String data = "data:application/json;base64," + Base64.getEncoder().encodeToString(MAP.getBytes(StandardCharsets.UTF_8));
		SourceMap map = SourceMap.create("var a = 1;\r\nvar b = a;\r\n//# sourceMappingURL=" + data + "\r\n", new URI("http://127.0.0.1/js/app.js"));
		assertEquals(2, map.getOriginalPositionFor(2, 4, true).getLine());
	}

	/** A line past the last mapping of one source has no generated position in another source. */
	@Test
	public void generatedPositionStaysWithinTheAskedSource() throws Exception {
		JsonObject json = Json.parse("{\"version\":3,\"sources\":[\"/a.ts\",\"/b.ts\"],\"names\":[],\"mappings\":\"AAAA;ACAA\"}").asObject();
		SourceMap map = SourceMapFactory.create(json);
		assertEquals(2, map.getGeneratedPositionFor("/b.ts", 1, 0).getLine());
		assertNull(map.getGeneratedPositionFor("/a.ts", 5, 0));
	}

	/** A segment with only a generated column maps to no original position. */
	@Test
	public void segmentWithOnlyAGeneratedColumnHasNoOriginalPosition() throws Exception {
		JsonObject json = Json.parse("{\"version\":3,\"sources\":[\"/s.js\"],\"names\":[],\"mappings\":\"AAAA;A\"}").asObject();
		SourceMap map = SourceMapFactory.create(json);
		assertEquals(1, map.getOriginalPositionFor(1, 0, true).getLine());
		assertNull(map.getOriginalPositionFor(2, 0, true));
	}

	/** An indexed map with an inline section loads without the optional base URI. */
	@Test
	public void loadsAnIndexedMapWithAnInlineSectionAndNoBaseUri() throws Exception {
		JsonObject json = Json.parse("{\"version\":3,\"sections\":[{\"offset\":{\"line\":1,\"column\":1},"
				+ "\"map\":{\"version\":3,\"sources\":[\"/s.js\"],\"names\":[],\"mappings\":\"AAAA\"}}]}").asObject();
		SourceMap map = SourceMapFactory.create(json);
		assertEquals(Arrays.asList("/s.js"), map.getSourceNames());
	}

	@Test(expected = SourceMapException.class)
	public void otherVersionsAreRejected() throws Exception {
		SourceMapFactory.create(Json.parse("{\"version\":2,\"sources\":[],\"mappings\":\"\"}").asObject());
	}
}

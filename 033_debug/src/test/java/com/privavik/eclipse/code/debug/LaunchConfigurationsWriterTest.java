package com.privavik.eclipse.code.debug;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Removing a configuration from launch.json keeps the rest of the file as it stands. */
public class LaunchConfigurationsWriterTest {

	@Test
	public void theLastConfigurationAfterABlankLineIsRemoved() throws Exception {
		String text = "{\n  \"version\": \"0.2.0\",\n  \"configurations\": [\n    {\n      \"name\": \"a\"\n    },\n\n"
				+ "    {\n      \"name\": \"b\"\n    }\n  ]\n}\n";
		File file = File.createTempFile("launch", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		LaunchConfigurations configurations = new LaunchConfigurations(JsonParser.parseString(text));

		String result = new LaunchConfigurationsWriter(configurations, configurations.getConfigurations()[1], file)
				.removeConfiguration();

		LaunchConfigurations left = new LaunchConfigurations(JsonParser.parseString(result));
		assertEquals(1, left.getConfigurations().length);
		assertEquals("a", left.getConfigurations()[0].getName());
	}
}

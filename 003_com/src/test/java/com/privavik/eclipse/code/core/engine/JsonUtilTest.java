package com.privavik.eclipse.code.core.engine;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.code.core.extensions.Setting;

import org.junit.Test;

public class JsonUtilTest {

	/** A setting description keeps its hint and its recommended value apart. */
	@Test
	public void settingKeepsHintAndRecommendedValue() {
		Setting setting = JsonUtil.getSettingsFromJson("{\"settings\":[{\"key\":\"python.pythonPath\","
				+ "\"hint\":\"Path to the Python interpreter\",\"recommended\":\"python3\"}]}").get("python.pythonPath");
		assertEquals("Path to the Python interpreter", setting.getHint());
		assertEquals("python3", setting.getRecommended());
	}
}

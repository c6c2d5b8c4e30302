package com.privavik.eclipse.code.ui.themes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the bundled theme mapping file (mappings/theme-mappings.json): one Mapping for each
 * language whose color preferences are passed on to the engine.
 */
public class ThemeMapper {

	@SerializedName("mappings")
	@Expose
	private List<Mapping> mappings = new ArrayList<>();

	public List<Mapping> getMappings() {
		return mappings;
	}
}

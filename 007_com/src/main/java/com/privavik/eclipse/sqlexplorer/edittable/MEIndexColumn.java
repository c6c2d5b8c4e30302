package com.privavik.eclipse.sqlexplorer.edittable;

/**
 * A column of an index, with its sort order ("A" ascending, "D" descending).
 */
public class MEIndexColumn {

	private String _name;

	private String _ascDesc;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getAscDesc() {
		return _ascDesc;
	}

	public void setAscDesc(String ascDesc) {
		_ascDesc = ascDesc;
	}

	public String toString() {
		return _name;
	}
}

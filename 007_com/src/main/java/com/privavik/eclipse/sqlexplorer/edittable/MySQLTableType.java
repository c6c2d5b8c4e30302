package com.privavik.eclipse.sqlexplorer.edittable;

/**
 * The array begins with an empty string ahead of the named types, so named types start at index 1,
 * and its order differs from the declaration order.
 */
public interface MySQLTableType {
	/**
	 * MyISAM table type.
	 */
	public static final String MyISAM = "MyISAM";

	/**
	 * ARCHIVE table type.
	 */
	public static final String ARCHIVE = "ARCHIVE";

	/**
	 * BDB table type.
	 */
	public static final String BDB = "DBD";

	/**
	 * CSV table type.
	 */
	public static final String CSV = "CSV";

	/**
	 * EXAMPLE table type.
	 */
	public static final String EXAMPLE = "EXAMPLE";

	/**
	 * FEDERATED table type.
	 */
	public static final String FEDERATED = "FEDERATED";

	/**
	 * HEAP table type.
	 */
	public static final String HEAP = "HEAP";

	/**
	 * InnoDB table type.
	 */
	public static final String InnoDB = "InnoDB";

	/**
	 * MEMORY table type.
	 */
	public static final String MEMORY = "MEMORY";

	/**
	 * MERGE table type.
	 */
	public static final String MERGE = "MERGE";

	/**
	 * NBDCLUSTER table type.
	 */
	public static final String NBDCLUSTER = "NBDCLUSTER";

	/**
	 * MySQL table types.
	 */
	public static final String mySQLTableTypes[] = {
			"",
			MyISAM,
			InnoDB,
			ARCHIVE,
			BDB,
			CSV,
			EXAMPLE,
			FEDERATED,
			HEAP,
			MEMORY,
			MERGE,
			NBDCLUSTER};			
}

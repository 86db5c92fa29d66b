// Stand-in for the host tool's API, which no registry serves: only what this plug-in uses.
package com.mia.metamodel;

public interface MetamodelConstants {
	/** The id of the host tool's plug-in, used in its statuses. */
	String MIA_NAMESPACE = "com.mia";
}

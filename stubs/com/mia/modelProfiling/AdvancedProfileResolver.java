// Stand-in for the host tool's API, which no registry serves: only what this plug-in uses.
package com.mia.modelProfiling;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public interface AdvancedProfileResolver {
	String getProfileMetaObjectName(EObject object);

	String getProfileMetaObjectName(EObject object, List usefulProfiles);
}

// Stand-in for the host tool's API, which no registry serves: only what this plug-in uses.
package com.mia.openapi.io;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.MIAModel;
import com.mia.openapi.MIAObjectFactory;
import com.mia.openapi.io.model.ModelReader;
import com.mia.openapi.io.model.ModelWriter;
import com.mia.openapi.reflect.RefMetaModel;

import org.eclipse.core.runtime.IExecutableExtension;

/** A model connector that the host tool declares through an extension. */
public interface MigratedConnector extends IExecutableExtension {
	Object createModelReader();

	Object createModelWriter();

	ModelReader createReader(Object reader) throws InstantiationException;

	ModelWriter createWriter(Object writer) throws InstantiationException;

	MIAObjectFactory createObjectFactory(MIAModel miaModel);

	void initializeMiaEnvironment();

	RefMetaModel getMetaModel();

	void setMetaModel(RefMetaModel metaModel);

	MetamodelDefinition getMetamodelDefinition();

	void setMetamodelDefinition(MetamodelDefinition metamodelDefinition);
}

/*
 * Acts as a connector that only produces resources: createResource hands every URI to the shared
 * UML22 resource factory instance instead of the inherited UML factory logic, while the connector
 * methods hold no state. Reader, object factory, metamodel and definition lookups return null,
 * their setters discard their arguments, and asking for a model writer throws.
 */
package metamodel.UML21.model.io.uml20;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.MIAModel;
import com.mia.openapi.MIAObjectFactory;
import com.mia.openapi.io.MigratedConnector;
import com.mia.openapi.io.model.ModelReader;
import com.mia.openapi.io.model.ModelWriter;
import com.mia.openapi.reflect.RefMetaModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.internal.resource.UMLResourceFactoryImpl;
import org.eclipse.uml2.uml.resource.UML22UMLResource;

/**
 * RSM model connector.
 * 
 *
 */
public class Uml20ExtensionPoint extends UMLResourceFactoryImpl implements
		MigratedConnector {

	/**
	 * An instance of the UML22 resource factory as delegate to handle transparently resources.
	 */
	private final UML22UMLResource.Factory delegateFactory = UML22UMLResource.Factory.INSTANCE;

	/**
	 * Returns a resource created by the delegate factory.
	 */
	public Resource createResource(URI uri) {
		// The resource type is chosen by the UML22 factory, so the inherited createResource
		// behaviour is bypassed.
		return delegateFactory.createResource(uri);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object createModelReader() {
		// Callers get no model reader from this connector and must handle null.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public MIAObjectFactory createObjectFactory(MIAModel miaModel) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void initializeMiaEnvironment() {
	}

	/**
	 * {@inheritDoc}
	 */
	public Object createModelWriter() {
		// Unlike the reader methods, which return null, writing fails here with an exception.
		throw new UnsupportedOperationException("There is no writer for RSM.");
	}

	/**
	 * {@inheritDoc}
	 */
	public RefMetaModel getMetaModel() {
		// Returns null even after setMetaModel, since that setter keeps nothing.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setMetaModel(RefMetaModel metaModel) {
	}

	/**
	 * {@inheritDoc}
	 */
	public MetamodelDefinition getMetamodelDefinition() {
		// Returns null even after setMetamodelDefinition, which stores nothing.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setMetamodelDefinition(MetamodelDefinition metamodelDefinition) {	
	}

	/**
	 * {@inheritDoc}
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
	}

	/**
	 * {@inheritDoc}
	 */
	public ModelReader createReader(Object reader) throws InstantiationException {
		// Returns null whatever reader object is passed.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public ModelWriter createWriter(Object writer)
			throws InstantiationException {
		// Returns null whatever writer object is passed.
		return null;
	}

}

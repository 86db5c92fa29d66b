// Small working replacement for the Enterprise Architect converter that EAResourceFactory loads by
// reflection, which no registry serves: it hands the work to UML2's OMG XMI import.
package fr.obeo.acceleo.bridge.spec.uml20EA;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.eclipse.uml2.uml.resource.XMI2UMLResource;

public class DefaultUml20EAXmiLoader {

	/**
	 * Reads the XMI 2.1 file and saves what it holds as a UML resource at the workspace path.
	 */
	public void convert(IFile xmiFile, String targetUmlWorkspacePath, IProgressMonitor monitor) throws IOException {
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource xmi = XMI2UMLResource.Factory.INSTANCE.createResource(URI.createFileURI(xmiFile.getLocation().toOSString()));
		resourceSet.getResources().add(xmi);
		xmi.load(null);
		String target = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(targetUmlWorkspacePath)).getLocation().toOSString();
		Resource uml = UMLResource.Factory.INSTANCE.createResource(URI.createFileURI(target));
		resourceSet.getResources().add(uml);
		uml.getContents().addAll(xmi.getContents());
		uml.save(null);
	}
}

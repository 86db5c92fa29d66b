package example;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import metamodel.UML21.UMLProfileResolver;
import metamodel.UML21.model.io.EA.EAResourceFactory;
import metamodel.UML21.model.io.uml20.Uml20ExtensionPoint;

import org.apache.felix.atomos.Atomos;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Does the host tool's part, and no more: starts the Eclipse runtime, loads a model file with a
 * connector's resource factory and prints each element with the profile found for it.
 */
public class ConnectorExample {

	private static Framework framework;

	/**
	 * Starts the Eclipse runtime from the class path, once, with its workspace in the given folder.
	 */
	public static synchronized void startRuntime(File workspace) throws BundleException {
		if (framework == null) {
			Map<String, String> props = new HashMap<String, String>();
			props.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
			props.put(Constants.FRAMEWORK_STORAGE, new File(workspace, ".osgi").getAbsolutePath());
			props.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			framework = Atomos.newAtomos().newFramework(props);
			framework.start();
			// The bundles share the class path's loader, so no class load activates a lazy bundle.
			for (Bundle bundle : framework.getBundleContext().getBundles()) {
				if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
					bundle.start();
				}
			}
		}
	}

	public static synchronized void stopRuntime() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
		framework = null;
	}

	/**
	 * Creates the file's resource with the connector's factory in a resource set, and loads it.
	 */
	public static Resource load(Resource.Factory factory, File file) throws IOException {
		Resource resource = factory.createResource(URI.createFileURI(file.getAbsolutePath()));
		new ResourceSetImpl().getResources().add(resource);
		resource.load(null);
		return resource;
	}

	/**
	 * Arguments: rsm|ea, the model file, then the useful profiles, if any.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2 || !Arrays.asList("rsm", "ea").contains(args[0])) {
			System.err.println("Usage: ConnectorExample rsm|ea MODEL_FILE [PROFILE...]");
			System.exit(2);
		}
		int status = 0;
		startRuntime(new File("target/workspace"));
		try {
			Resource.Factory factory = "rsm".equals(args[0]) ? new Uml20ExtensionPoint() : new EAResourceFactory();
			Resource resource = load(factory, new File(args[1]));
			List<String> usefulProfiles = Arrays.asList(args).subList(2, args.length);
			UMLProfileResolver resolver = new UMLProfileResolver();
			for (Iterator<EObject> it = resource.getAllContents(); it.hasNext();) {
				EObject object = it.next();
				if (!(object instanceof Element)) {
					continue;
				}
				String profile = usefulProfiles.isEmpty() ? resolver.getProfileMetaObjectName(object)
						: resolver.getProfileMetaObjectName(object, usefulProfiles);
				String name = object instanceof NamedElement ? ((NamedElement) object).getName() : null;
				System.out.println(object.eClass().getName() + " " + name + (profile == null ? "" : " <<" + profile + ">>"));
			}
		} catch (IOException e) {
			System.err.println(e.getMessage());
			status = 1;
		} finally {
			stopRuntime();
		}
		System.exit(status);
	}
}

package metamodel.UML21.model.io.EA;

import com.mia.metamodel.MetamodelConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.internal.resource.UMLResourceFactoryImpl;
import org.eclipse.uml2.uml.internal.resource.UMLResourceImpl;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.osgi.framework.Bundle;

/**
 * ResourceFactory for Enterprise Architect resources  
 * 
 *
 */
public class EAResourceFactory extends UMLResourceFactoryImpl {
	private static final String AUX_PROJECT = "AuxiliaryProject";

	/**
	 * Holds the latest conversion failure. It is set by the log listener and by createResource,
	 * and read by EAResource.load to explain why a converted file is missing.
	 */
	private static Throwable lastConversionError = null;

	/**
	 * A log listener : allows to detect any error that can occur in
	 * the Acceleo code executed by reflexivity (and which isn't intercepted
	 * by any try..catch).
	 */
	static {
		// Place here to avoid multiple initializations
		Bundle acceleoBundle = Platform.getBundle("fr.obeo.acceleo.bridge");
		// The listener is registered only when the bridge bundle is installed. Without it, errors
		// are recorded only by createResource.
		if (acceleoBundle != null) {
			ILog acceleoLog = Platform.getLog(acceleoBundle);
			acceleoLog.addLogListener(new ILogListener() {
				public void logging(IStatus status, String plugin) {
					if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.WARNING) {
						// Warnings overwrite the recorded error too. A status without an exception
						// sets this to null, and load then reports its placeholder message.
						lastConversionError = status.getException();
					}
				}
			});
		}
	}

	/**
	 * Creates an Enterprise Architect resource encoded in UTF-8.
	 */
	public Resource createResourceGen(URI uri) {
		UMLResource result = new EAResource(uri);
		result.setEncoding("UTF-8");
		return result;
	}

	/**
	 * The resource.
	 * 
	 */
	public class EAResource extends UMLResourceImpl {

		/**
		 * Constructor.
		 * @param uri URI.
		 */
		public EAResource(URI uri) {
			super(uri);
		}

		/**
		 * @see org.eclipse.emf.ecore.resource.impl.ResourceImpl#load(java.util.Map)
		 */
		public void load(Map<?, ?> options) throws IOException {
			// throws IOException if the converted UML file is missing, i.e. if the conversion has failed
			if (uri == null || (uri.isFile() && !(new File(uri.toFileString())).exists())) {
				// The message is taken from the error itself first, then from its cause, then from
				// this placeholder.
				String exceptionMessage = "(could not retrieve error)";
				if (lastConversionError != null) {
					if (lastConversionError.getMessage() != null) {
						exceptionMessage = lastConversionError.getMessage();
					} else if(lastConversionError.getCause() != null) {
						exceptionMessage = lastConversionError.getCause().getMessage();
					} 
				}
				throw new IOException("The conversion for the Enterprise Architect file has failed : \n" + exceptionMessage + "\n");
			}
			super.load(options);
		}

		/**
		 * Save is not supported for the UML21-EA format.
		 * @see org.eclipse.emf.ecore.resource.impl.ResourceImpl#save(java.util.Map)
		 */
		public void save(Map<?, ?> options) throws IOException  {
			// Saving always fails. EA files can only be read through conversion.
			throw new UnsupportedOperationException("There is no writer for the format UML21-EA.");
		}
	}

	/**
	 * @see org.eclipse.uml2.uml.internal.resource.UMLResourceFactoryImpl#createResource(URI)
	 */
	public Resource createResource(URI uri) {
		URI umlConvertedUri = null;
		// Only file URIs ending in .xml or .xmi are converted. All other URIs go to the UML
		// factory unchanged.
		if (uri.isFile() && ("xml".equals(uri.fileExtension()) || "xmi".equals(uri.fileExtension()))) {
			try {
				// Instantiate the Acceleo EA loader by reflexivity. If the plugin fr.obeo.acceleo.bridge
				// is not available, the exceptions are caught and reported as a conversion error.
				Class eaConverterClass = Class.forName("fr.obeo.acceleo.bridge.spec.uml20EA.DefaultUml20EAXmiLoader");
				Constructor constructor = eaConverterClass.getConstructor();
				Object eaConverter = constructor.newInstance();

				File xmiFile = new File(uri.toFileString());
				// The converter works on workspace files, so the input is copied into an auxiliary
				// project that is created on first use.
				IProject auxProject = ResourcesPlugin.getWorkspace().getRoot().getProject(AUX_PROJECT);
				if (!auxProject.exists()) {
					IProjectDescription description = auxProject.getWorkspace().newProjectDescription(AUX_PROJECT);
					if (!auxProject.exists()) {
						auxProject.create(description, null);
					}
				}
				if (!auxProject.isOpen()) {
					auxProject.open(null);
				}
				// The copy keeps the source file name, so model.xmi becomes
				// AuxiliaryProject/model.xmi, replacing any earlier copy with that name.
				IPath workspaceXmiFileCopy = auxProject.getLocation().append(xmiFile.getName());
				File targetCopy = workspaceXmiFileCopy.toFile();
				FileOutputStream fos = new FileOutputStream(targetCopy);
				try {
					copyWithFix(xmiFile, fos);
				} finally {
					// copyWithFix closes fos when it succeeds. A second close of a FileOutputStream
					// has no effect.
					fos.close();
				}
				// Create the IFile
				IFile ixmiFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(workspaceXmiFileCopy);

				// For example, .../AuxiliaryProject/model.xmi gives the absolute path
				// .../AuxiliaryProject/model.uml and the workspace path
				// /AuxiliaryProject/model.uml. convert writes to the workspace path, while the
				// resource is created from the absolute file URI.
				IPath targetUmlAbsoluteIPath = workspaceXmiFileCopy.removeFileExtension().addFileExtension("uml");
				String targetUmlAbsolutePath = targetUmlAbsoluteIPath.toString();
				String targetUmlWorkspacePath = "/" + AUX_PROJECT + "/" + targetUmlAbsoluteIPath.toFile().getName();
				umlConvertedUri = URI.createFileURI(targetUmlAbsolutePath);

				// UML conversion.
				Method convertMethod = eaConverterClass.getMethod(
						"convert", new Class[] {IFile.class, String.class, IProgressMonitor.class});
				convertMethod.invoke(eaConverter, new Object[] {ixmiFile, targetUmlWorkspacePath, null});
			} catch (CoreException e) {
				// Every failure branch resets the URI to null, which EAResource.load treats as a
				// failed conversion.
				umlConvertedUri = null;
				lastConversionError = e;
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				umlConvertedUri = null;
				lastConversionError = e;
				e.printStackTrace();
			} catch (IOException e) {
				umlConvertedUri = null;
				lastConversionError = e;
				e.printStackTrace();
			} catch(SecurityException e) {
				// Reflection failures are wrapped as a missing-plugin error. Workspace and I/O
				// failures are recorded as they are.
				umlConvertedUri = null;
				lastConversionError = acceleoPluginsNotFoundError(e);
				e.printStackTrace();
			} catch(NoSuchMethodException e){
				umlConvertedUri = null;
				lastConversionError = acceleoPluginsNotFoundError(e);
				e.printStackTrace();
			} catch(IllegalArgumentException e) {
				umlConvertedUri = null;
				lastConversionError = acceleoPluginsNotFoundError(e);
				e.printStackTrace();
			} catch(InstantiationException e) {
				umlConvertedUri = null;
				lastConversionError = acceleoPluginsNotFoundError(e);
				e.printStackTrace();
			} catch(IllegalAccessException e) {
				umlConvertedUri = null;
				lastConversionError = acceleoPluginsNotFoundError(e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// Failures while deleting resources are not treated as conversion errors
				if ((e.getTargetException() == null || e.getTargetException().getMessage() == null || e.getTargetException().getMessage().indexOf("while deleting resources") <= 0) 
						&& (e.getCause() == null || e.getCause().getMessage() == null || e.getCause().getMessage().indexOf("while deleting resources") <= 0)) {
					// Otherwise the URI stays set and the converted file is loaded despite the
					// exception.
					umlConvertedUri = null;
					lastConversionError = e;
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				umlConvertedUri = null;
				lastConversionError = acceleoPluginsNotFoundError(e);
				e.printStackTrace();
			}
		} else {
			umlConvertedUri = uri;
		}
		return super.createResource(umlConvertedUri);
	}

	/**
	 * This method returns an Exception when the fr.obeo.acceleo.bridge plugin is not available.
	 * @param e the initial exception
	 * @return A new CoreException
	 */
	private CoreException acceleoPluginsNotFoundError(Exception e) {
		// load shows this status message first, because it checks the exception's own message
		// before its cause.
		return new CoreException(new Status(IStatus.ERROR, MetamodelConstants.MIA_NAMESPACE, IStatus.ERROR,
				"Plugins for EnterpriseArchitect not found", e));
	}


	/**
	 *  
	 * This method allows to copy file content
	 *
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	public static final void copy(final File source, final OutputStream target) throws IOException {

		// The whole file is read into one array sized from source.length(). Unlike copyWithFix,
		// this leaves target open.
		byte[] buffer = new byte[(int) source.length()];
		InputStream input = new FileInputStream(source);
		input.read(buffer, 0, buffer.length);
		input.close();
		target.write(buffer);

	}

	/**
	 * 
	 * Copies the file content, renaming the source and target attributes of
	 * uml:InformationFlow lines to informationSource and informationTarget.
	 * The target stream is closed afterwards.
	 * 
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	private static final void copyWithFix(final File source, final OutputStream target) throws IOException {


		FileInputStream fis = null;
		StringBuffer sb = new StringBuffer();
		String line = null;

		// read the file
		fis = new FileInputStream(source);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

		try {
			while ((line = reader.readLine()) != null) {
				// On such lines every occurrence of "source=" and "target=" is renamed, including
				// inside longer attribute names.
				if(line.indexOf("uml:InformationFlow") > 0){
					line = line.replace("source=","informationSource=");	
					line = line.replace("target=", "informationTarget=");
				}
				// Lines are rejoined with "\n" whatever the original line endings were, and the output
				// always ends with a newline.
				sb.append(line + "\n");
			}  
		} finally {
			reader.close();
		}


		// InputStream for the string
		InputStream io = new ByteArrayInputStream(sb.toString().getBytes());

		byte[] buf = new byte[256];  
		int read = 0;  
		while ((read = io.read(buf)) > 0) {  
			target.write(buf, 0, read);  
		}  
		// Closes the caller's stream, so callers must not write to it afterwards.
		target.close();
		io.close();
	} 
}

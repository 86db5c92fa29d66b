package metamodel.UML21;

import com.mia.modelProfiling.AdvancedProfileResolver;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Specific implementation of a profile resolver for UML metamodel.
 * This implementation is used to figure out the stereotype (profile) of a UML element.
 * 
 */

public class UMLProfileResolver implements AdvancedProfileResolver {

	/**
	 * For the particular case of the UML metamodel, a profile can be extracted directly from
	 * the stereotype applied to the object or from the keywords assigned to the object.
	 */
	public String getProfileMetaObjectName(EObject object) {
		// Returns null for objects that are not UML Elements, and for elements with neither an
		// applied stereotype nor a keyword.
		String result = null;
		if (object instanceof Element) {
			EList<Stereotype> stereotypes = ((Element)object).getAppliedStereotypes();
			if (!stereotypes.isEmpty()) {
				// The first applied stereotype is used
				result = stereotypes.get(0).getName();
			}
			else {
				// Keywords are read only when no stereotype is applied, so a stereotype always
				// takes precedence over a keyword.
				EList<String> keywords = ((Element)object).getKeywords();
				if (!keywords.isEmpty()) {
					result = keywords.get(0);
				}
			}
		}
		return result;
	}
    
	/*
	 * Same as the previous method, restricted to the given list of useful profiles.
	 */
	public String getProfileMetaObjectName(EObject object, List usefulProfiles) {
		String result = null;
		if (object instanceof Element) {
			EList<Stereotype> stereotypes = ((Element)object).getAppliedStereotypes();
			if (!stereotypes.isEmpty()) {
				for (Stereotype aStereotype : stereotypes){
					// The first applied stereotype whose name is in usefulProfiles wins. For
					// example, stereotypes [A, B] with usefulProfiles [B] give "B".
					if (usefulProfiles.contains(aStereotype.getName())) {
						result = aStereotype.getName();
						break;
					}
				}
			}
			// Keywords are searched only when no stereotype matched, so a matching stereotype
			// takes precedence over a matching keyword.
			if (result == null){
				List<String> keywords = ((Element)object).getKeywords();
				if (!keywords.isEmpty()) {
					for (String keyword : keywords){
						if (usefulProfiles.contains(keyword)) {
							result = keyword;
							break;
						}
					}
				}
			}
		}
		return result;
	}

}

/*
 * Checks whether a named script or class exists under DB/_ontology and, if so, stores its path in
 * a belief. "GetScript" looks for DB/_ontology/<name>.rdf and "GetClass" for
 * DB/_ontology/classes/<name>.class. When that file is missing, the same path ending in .zip is
 * tried; if neither exists, success is set to false and no belief is added.
 */
package ralvabex.core.behaviors;

import java.io.File;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

public class OntologyLookupBehavior extends ReusableAtomicBehavior {

	public void action() {
		String searchType = getParameterValue("searchType");
		String ontName = getParameterValue("searchValue");
		String result = getParameterValue("resultTo");
		String path = "";
		String ending = "";
		
		if (searchType.equals("GetScript")) {
			path = "DB/_ontology/"+ontName;
			ending = ".rdf";
		} else if (searchType.equals("GetClass")) {
			path = "DB/_ontology/classes/"+ontName;
			ending = ".class";
		}
		
		File fileNameToCheck = new File(path+ending);
		if (!fileNameToCheck.exists()) {
			ending = ".zip";
			File fileNameToCheckNew = new File(path+ending);
			if (!fileNameToCheckNew.exists()) {
				success = false;
				return;
			}
		}
		
		// Only parts left undefined in the "resultTo" statement receive the path, e.g.
		// DB/_ontology/classes/A.zip when A.class is missing but A.zip exists.
		SemanticStatement what = new SemanticStatement(result);
		if (what.isSubjectUndefined()) what.subject = path+ending;
		if (what.isPredicateUndefined()) what.predicate = path+ending;
		if (what.isObjectUndefined()) what.object = path+ending;
		addBelief(what);
	}
}

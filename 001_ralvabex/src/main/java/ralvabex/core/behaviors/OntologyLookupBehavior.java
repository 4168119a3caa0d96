package ralvabex.core.behaviors;

import java.io.File;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

public class OntologyLookupBehavior extends ReusableAtomicBehavior {

	public void action() {
		String searchType = getParameterValue("searchType");
		String ontName = getParameterValue("searchValue");
		String result = getParameterValue("resultTo");
		String predicate = "";
		String ending = "";
		
		if (searchType.equals("GetScript")) {
			predicate = "DB/_ontology/"+ontName;
			ending = ".rdf";
		} else if (searchType.equals("GetClass")) {
			predicate = "DB/_ontology/classes/"+ontName;
			ending = ".class";
		}
		
		File fileNameToCheck = new File(predicate+ending);
		if (!fileNameToCheck.exists()) {
			ending = ".zip";
			File fileNameToCheckNew = new File(predicate+ending);
			if (!fileNameToCheckNew.exists()) {
				success = false;
				return;
			}
		}
		
		SemanticStatement what = new SemanticStatement(result);
		if (what.isSubjectUndefined()) what.subject = predicate+ending;
		if (what.isPredicateUndefined()) what.predicate = predicate+ending;
		if (what.isObjectUndefined()) what.object = predicate+ending;
		addBelief(what);
	}
}

package ralvabex.core;

import java.util.HashMap;
import java.util.Vector;

// Variables binding manager is responsible to store variables available in rules and their possible bindings to known facts
// For each binding it stores a HashMap, that maps variable names to their values
public class VariablesBindingManager {
	Vector bindings = new Vector(); // current variables' bindings
	Vector newBindings = new Vector(); // new bindings (extended, new, satisfied partially)
	public static final int TRUE_IF=0;
	public static final int FALSE_IF=1;
	
	// Method returns number of bindings available 
	public int getNumberOfBindings() {
		return bindings.size();
	}
	
	// Method returns variable bindings with specified index
	public HashMap getBinding(int i) {
		if ((i>-1)&&(i<bindings.size())) return (HashMap) bindings.elementAt(i); else return new HashMap();
	}
	
	// Method empties the new bindings vector
	public void emptyNewBindings() {
		newBindings = new Vector();
	}

	// Method makes current bindings equal to new bindings
	public void adoptNewBindings() {
		bindings = newBindings;
		emptyNewBindings();
	}
	
	/* Method finds bindings for variables available in the given statement
	 * It compares the statement against all known facts one by one and modifies the existing bindings
	 * and/or creates new bindings
	 */
	public boolean evaluate(SemanticStatement statement, Vector beliefs, int metaEvaluationType) {
		boolean assertedSatisfied = false;
		boolean negationSatisfied = false;
		if (bindings.size()==0) { // Variables bindings don't exist, let's check them against all the beliefs
			for (SemanticStatement si : (Vector<SemanticStatement>)beliefs) {
				if (statement.equals(si)) {
					if (!statement.hasVariables()) { // if statement doesn't contain variables, then it is satisfied
						assertedSatisfied = true;
						negationSatisfied = true;
					} else { // if statement contains variables, then new bindings must be created
						HashMap binding = new HashMap();
						boolean compliant = true;
						Object oldBinding = null;
						String subjVar = statement.getSubjectVariableName();
						if (subjVar != null) {
							binding.put(subjVar, si.subject);
						}
						String predVar = statement.getPredicateVariableName();
						if (predVar != null) {
							oldBinding = binding.put(predVar, si.predicate);
							if ((oldBinding != null)&&(!((String)oldBinding).equals(si.predicate))) compliant = false;
						}
						String objVar = statement.getObjectVariableName();
						if (objVar != null) {
							oldBinding = binding.put(objVar, si.object);
							if ((oldBinding != null)&&(!((String)oldBinding).equals(si.object))) compliant = false;
						}
						if (compliant) {
							newBindings.add(binding);
							assertedSatisfied=true;
							negationSatisfied=true;
						}
					}
				}
			}
			if (metaEvaluationType == FALSE_IF) {
				newBindings.clear();
			}
		} else { // Bindings for some variables already exist, lets find and update (if necessary) all of them
			negationSatisfied=true;
			for (HashMap binding : (Vector<HashMap>)bindings) {
				boolean oneFoundMatch = false;
				Vector foundBindings = new Vector();
				SemanticStatement bindedStatement = new SemanticStatement(statement);
				bindedStatement.bindVars(binding); // Bind variables using the currently available values
				for (SemanticStatement si : (Vector<SemanticStatement>)beliefs) {
					if (bindedStatement.equals(si)) {
						boolean compliant = true;
						HashMap newBinding = new HashMap(binding); // Create a new extended binding of all the variables
						if (bindedStatement.hasVariables()) {
							Object oldBinding = null;
							String subjVar = bindedStatement.getSubjectVariableName();
							if (subjVar != null) {
								oldBinding = newBinding.put(subjVar, si.subject);
								if ((oldBinding != null)&&(!((String)oldBinding).equals(si.subject))) compliant = false;
							}
							String predVar = bindedStatement.getPredicateVariableName();
							if (predVar != null) {
								oldBinding = newBinding.put(predVar, si.predicate);
								if ((oldBinding != null)&&(!((String)oldBinding).equals(si.predicate))) compliant = false;
							}
							String objVar = bindedStatement.getObjectVariableName();
							if (objVar != null) {
								oldBinding = newBinding.put(objVar, si.object);
								if ((oldBinding != null)&&(!((String)oldBinding).equals(si.object))) compliant = false;
							}
						}
						if (compliant) {
							foundBindings.add(newBinding);
							assertedSatisfied=true;
							oneFoundMatch=true;
						}
					}
				}
				// add all found bindings to new bindings list
				if (metaEvaluationType == TRUE_IF) newBindings.addAll(foundBindings);
				// if no bindings found for this valuation, the condition is not negatively satisfied
				if ((metaEvaluationType == FALSE_IF)&&(!oneFoundMatch)) {
					negationSatisfied=false;
					newBindings.add(new HashMap(binding));
				}
			}
		}
		if (metaEvaluationType == TRUE_IF) return assertedSatisfied;
			else return negationSatisfied;
	}
}

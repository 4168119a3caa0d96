/*
 * Selects one variable binding under which every input statement is true against the agent's
 * beliefs, fills the output template with that binding and adds the result as a new belief. The
 * input statements are evaluated one after another with the same local binding manager, and
 * adoptNewBindings is called after each one before the bindings are counted and read. When several
 * bindings remain, the criterion picks one: a random index, or the smallest or largest result of a
 * space-separated postfix expression computed separately for each binding. The chosen binding and
 * the criterion are then printed.
 */
package ralvabex.shared;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;
import ralvabex.core.RalvaBexAgent;
import ralvabex.core.VariablesBindingManager;

public class SimpleSelectBehavior extends ReusableAtomicBehavior{

	public void action(){
		// first of all, get input parameters
		Vector input = getParameterValues("input");
		String strInput = ((String)input.elementAt(0)).length() > 0 ? ((String)input.elementAt(0)) : null;
		// 'output' is a template whose *variables* are replaced by the selected binding
		String output = getParameterValue("output");
		String strOutput = (output.equals("") ? null : output);
		
		// criteria are: random, minimum and maximum (of the 'evaluate' expression)
		String criterion = getParameterValue("criterion");
		String strCriterion = (criterion == null || criterion.equals("")? null : criterion);
		
		// postfix expression evaluated for each binding
		String strExp = getParameterValue("evaluate");
		
		// a local binding manager to evaluate the content of agent's belief
		VariablesBindingManager bindingManager = new VariablesBindingManager();
		// Every input entry must hold; the first one that cannot be made true fails the behavior
		// before any belief is added.
		for(int i = 0; i < input.size(); i++){
			SemanticStatement ss = new SemanticStatement((String)input.elementAt(i));
			
			if( bindingManager.evaluate( ss, ((RalvaBexAgent)myAgent).beliefs, VariablesBindingManager.TRUE_IF ) ){
				// nothing happen. go ahead
			}else{
				// this element cannot be evaluated as true, so ...
				success = false; 
				return;
			}

			bindingManager.adoptNewBindings();
		}
		
		HashMap bind = null;
		
		int nSelections = bindingManager.getNumberOfBindings();
		// A single binding is used whatever the criterion was, and the label given here only feeds
		// the printed message.
		if(nSelections == 1){
			bind = bindingManager.getBinding(0);
			strCriterion = "the only available";
		}else if( strCriterion != null){
			if( strCriterion.equals("random")){
				bind = bindingManager.getBinding(new Random().nextInt(nSelections));
			}else
			if( strCriterion.equals("minimum") || strCriterion.equals("maximum") ){
				double minimum = Double.MAX_VALUE;
				double maximum = -Double.MAX_VALUE;
				String eminimum = "", emaximum = "";
				
				int bestIndex = -1;
				
				// One operand stack per binding; each token is applied to all stacks in step, so
				// after the last token the top of each stack holds that binding's result.
				Stack[] eval = new Stack[nSelections];
				for(int i = 0; i < nSelections; i++){
					eval[i] = new Stack();
				}
				StringTokenizer st = new StringTokenizer(strExp, " ");
				while(st.hasMoreTokens()){
					String token = st.nextToken();
					for(int i = 0; i < nSelections; i++){
						// remember each dependent variable has a binded value
						bind = bindingManager.getBinding(i);

						// Binary operators pop the right operand first, so "10 4 -" pushes "6.0";
						// values are kept as strings and parsed back with Double at each step.
						if(token.equals("+")){
							double v = (new Double((String)eval[i].pop())).doubleValue();
							v = (new Double((String)eval[i].pop())).doubleValue() + v;
						
							eval[i].push( (new Double(v)).toString() );
						}else if(token.equals("-")){
							double v = (new Double((String)eval[i].pop())).doubleValue();
							v = (new Double((String)eval[i].pop())).doubleValue() - v;
						
							eval[i].push( (new Double(v)).toString() );
						}else if(token.equals("*")){
							double v = (new Double((String)eval[i].pop())).doubleValue();
							v = (new Double((String)eval[i].pop())).doubleValue() * v;
						
							eval[i].push( (new Double(v)).toString() );
						}else if(token.equals("/")){
							double v = (new Double((String)eval[i].pop())).doubleValue();
							v = (new Double((String)eval[i].pop())).doubleValue() / v;
						
							eval[i].push( (new Double(v)).toString() );
						}else if(token.startsWith("*")){
							String v = token.substring(1, token.length() - 1);

							eval[i].push( bind.get(v) );
						}else{
							eval[i].push(token);
						}
					}
				}

				if(strCriterion.equals("minimum")){
					String sv1;
					for(int i = 0; i < nSelections; i++){
						sv1 = ((String)eval[i].pop());

						try{
							double v1 = (new Double(sv1)).doubleValue();
							if(v1 < minimum){
								minimum = v1;

								bestIndex = i;
							}
						}catch(java.lang.NumberFormatException ex){
							if(minimum == Double.MAX_VALUE){
								// so, we try to compare string values
								if(eminimum.equals("") || eminimum.compareTo(sv1) > 0){
									eminimum = sv1;

									bestIndex = i;
								}
							}
						}
					}

					bind = bindingManager.getBinding(bestIndex);
				}else
				if(strCriterion.equals("maximum")){
					String sv1;
					for(int i = 0; i < nSelections; i++){
						sv1 = ((String)eval[i].pop());

						try{
							double v1 = (new Double(sv1)).doubleValue();
							if(v1 > maximum){
								maximum = v1;

								bestIndex = i;
							}
						}catch(java.lang.NumberFormatException ex){
							// Mirrors the minimum case with the comparisons reversed.
							if(maximum == -Double.MAX_VALUE){
								// so, we try to compare string values
								if(emaximum.equals("") || emaximum.compareTo(sv1) < 0){
									emaximum = sv1;

									bestIndex = i;
								}
							}
						}
					}

					bind = bindingManager.getBinding(bestIndex);
				}
			}
		}
		// Null here means several bindings with a missing or unrecognized criterion.
		if(bind == null){
			// several bindings and no criterion to select one of them
			success = false;
			return;
		}
		
		String name = "";
		// so, retrieve variables' names
		for(Iterator i = bind.entrySet().iterator(); i.hasNext(); ){
			Map.Entry m = (Map.Entry)i.next();
			output = output.replaceAll("\\*" + m.getKey() + "\\*", Matcher.quoteReplacement((String)m.getValue()));
			
			name = name + "*" + m.getKey() + "*=" + m.getValue() + " ";
		}
		
		// add the above 'new' statement to the agent's belief base
		addBelief( new SemanticStatement(output) );
		
		name = name + "is selected as " + strCriterion;
		// strCriterion cannot be null here, because bind is only set when a criterion was given or
		// the single-binding label was assigned.
		if(strCriterion.equals("minimum") || strCriterion.equals("maximum")){
			name = name + " of (" + strExp + ")";
		}
		print(name);
	}	
}

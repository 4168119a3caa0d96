/*
 * Looks up agents in the JADE directory facilitator that offer a service named by the "search"
 * parameter and records the outcome as beliefs. The number of matches picks the branch. None adds
 * the "addIfNone" statement. One adds the "addIfOne" statement naming that agent. Several add one
 * "storeIfSeveral" statement per agent, followed by every "addIfSeveral" statement. A directory
 * failure sets success to false.
 */
package ralvabex.core.behaviors;

import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;

import java.util.Vector;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

public class DFLookupBehavior extends ReusableAtomicBehavior {

	public void action() {
		String search = getParameterValue("search");
		String ifNone = getParameterValue("addIfNone");
		String ifOne = getParameterValue("addIfOne");
		String ifSeveral = getParameterValue("storeIfSeveral");
		Vector addIfSeveral = getParameterValues("addIfSeveral");
		DFAgentDescription dfad = new DFAgentDescription();
		ServiceDescription sd = new ServiceDescription();
		sd.setName(search);
		dfad.addServices(sd);
		try {
			// The template carries only a service name, so any registered agent offering a service
			// of that name matches.
			DFAgentDescription[] foundDF = DFService.search(myAgent,dfad); 
			// if not found DF contains no description matching your requirement
			if (foundDF.length == 0) {
				print(search+" was not found in DF!");
				if (ifNone != null) addBelief(new SemanticStatement(ifNone));
			} else if (foundDF.length == 1) {
				if (ifOne == null) return; // nothing to add for one agent
				String agentName = foundDF[0].getName().getLocalName();
				// add kb
				SemanticStatement what = new SemanticStatement(ifOne);
				// The object part is overwritten with the agent's local name, whatever the
				// template statement held there.
				what.object = agentName;
				addBelief(what);
			} else {
				for (int i=0;i<foundDF.length;i++) {
					// A missing "storeIfSeveral" only ends this loop; the "addIfSeveral"
					// statements below are still added.
					if (ifSeveral == null) break; // nothing to store, addIfSeveral still holds
					String agentName = foundDF[i].getName().getLocalName();
					// add kb
					SemanticStatement what = new SemanticStatement(ifSeveral);
					what.object = agentName;
					addBelief(what);
				}
				for (int i=0;i<addIfSeveral.size();i++) {
					addBelief(new SemanticStatement((String)addIfSeveral.elementAt(i)));
				}
			}
		} catch (FIPAException e) {
			e.printStackTrace();
			success = false;
		}
	}
}

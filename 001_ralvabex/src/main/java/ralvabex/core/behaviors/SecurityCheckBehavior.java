/*
 * Authorizes the agent named by "agent" if its directory facilitator entry offers a service whose
 * name is in the "allowed" list. A directory failure sets success to false and returns without
 * printing. Otherwise the result is printed, and a refusal also sets success to false.
 */
package ralvabex.core.behaviors;

import jade.core.AID;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.util.leap.Iterator;

import java.util.Vector;

import ralvabex.core.ReusableAtomicBehavior;

public class SecurityCheckBehavior extends ReusableAtomicBehavior {
	public void action() {
		Vector allowedRoles = getParameterValues("allowed");

		String agentName = getParameterValue("agent");
		boolean authorized = false;
		
		DFAgentDescription template = new DFAgentDescription();
		// false marks the name as a local name rather than a full global identifier.
		template.setName(new AID(agentName, false));
		String authorizedAs="";
		try {
			DFAgentDescription[] result = DFService.search(myAgent, template); 
			// Zero entries, or several entries under that name, leave the agent unauthorized.
			if (result.length==1) {
				Iterator it = result[0].getAllServices();
				while (it.hasNext()) {
					ServiceDescription sd=(ServiceDescription)it.next();
					String serviceName=sd.getName();
					// When several of its services are allowed, the last one seen is the one
					// reported.
					if (allowedRoles.contains(serviceName)) {authorized = true; authorizedAs=serviceName;}
				}
			}
		} catch (FIPAException e) {
			e.printStackTrace();
			success = false;
			return;
		}
		
		if (authorized) { // Returning result TRUE
			print(agentName+" is authorized as an "+authorizedAs);
		} else {
			success = false;
			print(agentName+" has not been authorized!");
		}
	}
}

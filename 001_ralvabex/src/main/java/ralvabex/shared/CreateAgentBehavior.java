/*
 * Starts a new ralvabex.core.RalvaBexAgent in the current agent's container, named by "name". The
 * "scripts" value is its first argument, and "roles" is passed as a second argument only when
 * supplied. Any exception or error during creation or start sets success to false.
 */
package ralvabex.shared;

import jade.wrapper.AgentController;

import ralvabex.core.ReusableAtomicBehavior;

public class CreateAgentBehavior extends ReusableAtomicBehavior {
	public void action() {
		String agentName = getParameterValue("name");
		if (agentName.equals("")) {} // error TBI
		String workflowOnto = getParameterValue("scripts");
		if (workflowOnto.equals("")) {} // error TBI
		String roles = getParameterValue("roles");
		try {
			AgentController ac;
			if (roles == null) {
				Object[] arguments = new Object[1];
				arguments[0] = workflowOnto;
				ac = myAgent.getContainerController().createNewAgent(agentName,"ralvabex.core.RalvaBexAgent", arguments);
			} else {
				Object[] arguments = new Object[2];
				arguments[0] = workflowOnto;
				arguments[1] = roles;
				ac = myAgent.getContainerController().createNewAgent(agentName,"ralvabex.core.RalvaBexAgent", arguments);
			}
			ac.start();
		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		}
	}
}

package ralvabex.shared;

import jade.core.AID;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.util.leap.Iterator;

import java.util.Vector;

import ralvabex.core.ReusableAtomicBehavior;

/**
 * Checks if the given agent name is registered as one of the given agent types
 * in the DF
 */


public class SecurityCheckBehavior extends ReusableAtomicBehavior
{
  @Override
  public void action()
  {
    String agentName = getParameterValue("agent");
    // Throws if the parameter is missing
    agentName.equals("");

    // Check if agent has been authorized
    Vector authz = getParameterValues("authorized");
    boolean found = false;
    DFAgentDescription dfd = new DFAgentDescription();
    dfd.setName(new AID(agentName, false));

    String authzName = "";
    try
    {
      DFAgentDescription[] result = DFService.search(myAgent, dfd);

      // If only one agent is found then get the service in its DFD
      if (result.length == 1)
      {
        DFAgentDescription regAgent = result[0];
        Iterator services = regAgent.getAllServices();
        while (services.hasNext())
        {
          ServiceDescription s = (ServiceDescription) services.next();
          String sName = s.getName();
          if (authz.contains(sName))
          {
            found = true;
            authzName = sName;
          }
        }
      }
    }
    catch (FIPAException e)
    {
      e.printStackTrace();
      success = false;
      return;
    }

    if (found)
    {
      print(agentName + " is authorized as an " + authzName);
    }
    else
    {
      success = false;
      print(agentName + " has not been authorized!");
    }
  }
}

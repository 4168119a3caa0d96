/*
 * Sends one ACL message carrying the "request" content to the agent named by "receiver". When
 * addBeliefs is "true", the default, it also records the message as beliefs under a label built
 * from the agent's local name and the send time.
 */
package ralvabex.shared;

import jade.core.AID;
import jade.lang.acl.ACLMessage;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

/**
 * This behavior can be parameterized with request to be sent to another named
 * agent
 */


public class RequestSenderBehavior extends ReusableAtomicBehavior
{

  @Override
  public void action()
  {
    String receiver = getParameterValue("receiver");
    // Throws if the parameter is missing
    receiver.equals("");
    String request = getParameterValue("request");
    request.equals("");

    String convID = getParameterValue("conversationID");
    String perform = getParameterValue("performative");
    if (perform == null)
      perform = "request";
    int perfo = ACLMessage.REQUEST;
    // Any value other than "inform" sends a REQUEST, though the belief still records the string
    // that was given.
    if (perform.equals("inform"))
      perfo = ACLMessage.INFORM;
    String parameter = getParameterValue("parameter");

    String addBeliefs = getParameterValue("addBeliefs");
    if (addBeliefs == null)
      addBeliefs = "true";

    ACLMessage msg = new ACLMessage(perfo);
    // false marks the name as a local agent name rather than a full identifier.
    msg.addReceiver(new AID(receiver, false));
    msg.setContent(request);
    long tmStmp = System.currentTimeMillis();
    String reqLabel = myAgent.getLocalName() + "_request" + tmStmp;

    // Without a given ID, the label itself (for example "agent1_request1000") becomes the
    // conversation ID, so replies can be matched on it.
    if (convID == null)
      convID = reqLabel;

    // The timestamp is to uniquely identify the conversation
    msg.setConversationId(convID);

    // An empty or null parameter is not sent, though the belief below stores it as it is.
    if (parameter != null && !parameter.equals(""))
      msg.addUserDefinedParameter("requestParameter", parameter);
    myAgent.send(msg);
    // Ensure that next timestamp is different
    while (System.currentTimeMillis() == tmStmp)
    {
      myAgent.doWait(2);
    }
    if (addBeliefs.equals("true"))
    {
      this.addBelief(new SemanticStatement(reqLabel, "conversationID", convID));
      this.addBelief(new SemanticStatement(reqLabel, "performative", perform));
      this.addBelief(new SemanticStatement(reqLabel, "receiver", receiver));
      this.addBelief(new SemanticStatement(reqLabel, "request", request));
      this.addBelief(new SemanticStatement(reqLabel, "parameter", parameter));
    }
  }

}

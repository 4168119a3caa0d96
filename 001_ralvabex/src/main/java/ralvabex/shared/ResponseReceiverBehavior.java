/*
 * Waits for a reply in the conversation given by "conversationID" and stores its content in a
 * belief built from the "saveTo" pattern. action polls the queue and blocks between calls. It ends
 * when a reply arrives or when the optional maxWait deadline set in onStart passes, which counts
 * as a failure.
 */
package ralvabex.shared;

import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

/**
 * This behavior listens for incoming ACL responses
 */


public class ResponseReceiverBehavior extends ReusableAtomicBehavior
{
  String convID = "";
  String saveTo = "";
  String maxWait = "";
  String addBeliefs = "";
  long waitTill = 0;
  
  @Override
  public void onStart()
  {
    convID = getParameterValue("conversationID");
    saveTo = getParameterValue("saveTo");
    maxWait = getParameterValue("maxWait");
    if(maxWait != null) {
      long maxWaitLong = new Long(maxWait).longValue();
      waitTill = System.currentTimeMillis() + maxWaitLong;
    }      
    addBeliefs = getParameterValue("addBeliefs");
    if(addBeliefs == null) addBeliefs = "false";
  }
  
  @Override
  public void action()
  {
    // Throws if a parameter is missing
    saveTo.equals("");
    convID.equals("");

    // Cleared on each call, so it is true only after a call that gets a reply or hits the
    // deadline.
    finished = false;

    ACLMessage msg = myAgent.receive(MessageTemplate.MatchConversationId(convID));
    if (msg != null)
    {
      String rsp = msg.getContent();
      print("\"" + rsp + "\" from " + msg.getSender().getLocalName() + " received");
      SemanticStatement ss = new SemanticStatement(saveTo);
      // Each undefined part of the pattern is filled with the reply text, so a pattern whose
      // object alone is undefined gets the reply as its object.
      if (ss.isSubjectUndefined())
        ss.subject = rsp;
      if (ss.isPredicateUndefined())
        ss.predicate = rsp;
      if (ss.isObjectUndefined())
        ss.object = rsp;
      this.addBelief(ss);
      finished = true;
      // Off by default here; when on, the reply is logged under a "request<millis>" subject with
      // its conversation ID and sender.
      if(addBeliefs.equals("true")) {
        long tmStmp = System.currentTimeMillis(); 
        String reqRef = "request" + tmStmp;
        this.addBelief(new SemanticStatement(reqRef, "conversationID", convID));
        this.addBelief(new SemanticStatement(reqRef, "sender", msg.getSender().getLocalName()));
        this.addBelief(new SemanticStatement(reqRef, "inform", rsp));
      }
    }
    else
    {      
      if(maxWait != null) {
        long curTm = System.currentTimeMillis();
        if(curTm >= waitTill) {
          success = false;
          finished = true;
        } else {
          block(waitTill - curTm);
        }
      } else {
        block();
      }
    }
  }
  
}

/*
 * Waits for an incoming ACL message that matches the configured content, conversation ID and
 * performative, and can record that message as beliefs. onStart reads the parameters once and
 * fixes the deadline. action is then called repeatedly, polling the agent's queue and blocking
 * between polls. A received message ends the behaviour when waitOnlyFirst is "true" and otherwise
 * leads to onEnd. A passed deadline ends the behaviour as a failure.
 */
package ralvabex.shared;

import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

/**
 * This behavior listens for incoming ACL requests
 */


public class RequestReceiverBehavior extends ReusableAtomicBehavior
{
  String request_match = "";
  String convID = "";
  String perform = "";
  String waitOnlyFirst = "";
  String addBeliefs = "";
  String maxWait = "";
  long waitTill = 0;
  
  @Override
  public void onStart()
  {
    finished = false;
    request_match = getParameterValue("matchRequest");
    convID = getParameterValue("matchConversationID");
    perform = getParameterValue("matchPerformative");
    addBeliefs = getParameterValue("addBeliefs");
    if(addBeliefs == null) addBeliefs = "true";
    waitOnlyFirst = getParameterValue("waitOnlyFirst");
    if(waitOnlyFirst == null) waitOnlyFirst = "false";
    maxWait = getParameterValue("maxWait");
    // maxWait is in milliseconds from start, so "5000" at time 1000 sets waitTill to 6000; a
    // non-numeric value makes the Long constructor throw.
    if(maxWait != null) {
      long maxWaitLong = new Long(maxWait).longValue();
      waitTill = System.currentTimeMillis() + maxWaitLong;
    }
  }
  
  @Override
  public void action()
  {
    MessageTemplate mt = MessageTemplate.MatchAll();
    // A null parameter adds no condition, so with none of them set any message matches.
    if(request_match != null) 
      mt = MessageTemplate.and(mt, MessageTemplate.MatchContent(request_match));
    if(convID != null)
      mt = MessageTemplate.and(mt, MessageTemplate.MatchConversationId(convID));
    if(perform != null) {
      int perfo = -1;
      // Only "request" and "inform" are recognised; any other value leaves the performative
      // unconstrained.
      if(perform.equals("request")) perfo = ACLMessage.REQUEST;
      else if(perform.equals("inform")) perfo = ACLMessage.INFORM;
      
      if(perfo != -1) mt = MessageTemplate.and(mt, MessageTemplate.MatchPerformative(perfo));
    }
    
    ACLMessage msg = myAgent.receive(mt);
    if (msg != null) 
    {
      String param = msg.getUserDefinedParameter("requestParameter");
      print("\"" + msg.getContent() + (param == null ? "" : " " + param) + "\" from " + msg.getSender().getLocalName() + " received");
      if(addBeliefs.equals("true")) {
        // Timestamp here is for identifying the receipt of the request (for subsequent direct operations)
        // in the belief store
        long tmStmp = System.currentTimeMillis(); 
        String reqRef = "request" + tmStmp;
        this.addBelief(new SemanticStatement(reqRef, "conversationID", msg.getConversationId()));
        this.addBelief(new SemanticStatement(reqRef, "sender", msg.getSender().getLocalName()));
        this.addBelief(new SemanticStatement(reqRef, "request", msg.getContent()));
        this.addBelief(new SemanticStatement(reqRef, "parameter", msg.getUserDefinedParameter("requestParameter")));
        
        // REQUEST and INFORM are stored by name, and every other performative is stored as
        // "other".
        int perform = msg.getPerformative();
        String performative = "other";
        if(perform == ACLMessage.REQUEST) performative = "request";
        else if(perform == ACLMessage.INFORM) performative = "inform";
        this.addBelief(new SemanticStatement(reqRef, "performative", performative));
        
        // Ensure that next timestamp is different
        while(System.currentTimeMillis() == tmStmp) {
          myAgent.doWait(2);          
        }
      }
      if(waitOnlyFirst.equals("true"))
        this.finished = true;
      else
        this.onEnd();
    } 
    else 
    {      
      if(maxWait != null) {
        long curTm = System.currentTimeMillis();
        if(curTm >= waitTill) {
          success = false;
          finished = true;
        } else {
          // Blocks only for the time left: with waitTill 6000 at time 4000 it blocks for 2000 ms,
          // and a later call that still finds no message fails the behaviour.
          block(waitTill - curTm);
        }
      } else {
        block();
      }
    }
  }
}

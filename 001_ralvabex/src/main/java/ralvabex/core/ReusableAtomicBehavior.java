/*
 * Base JADE behaviour that reads its settings from a Vector of BehaviorStartParameter entries.
 * When it ends, it updates the owning RalvaBexAgent's beliefs and wakes the agent. Subclasses set
 * success, and also finished, which done() returns. Because finished defaults to true, action runs
 * once. All helpers cast myAgent to RalvaBexAgent, so the behaviour must be added to that kind of
 * agent.
 */
package ralvabex.core;

import jade.core.behaviours.SimpleBehaviour;

import java.util.Iterator;
import java.util.Vector;

public abstract class ReusableAtomicBehavior extends SimpleBehaviour implements ParametrizedAsset {
	// public
	
	public boolean finished=true;
	public boolean success=true;
	
	// package-private
	
	Vector startParameters;
	
	// parameters set by the instantiator
	
	public void setStartParameters(Vector v)
	{
		startParameters=v;
	}
	
	// post-action handler
	
	public int onEnd() {
		// Each lookup builds a new Vector, so the addAll calls below never alter the stored
		// parameters.
		Vector add,remove;
		
		if(success) {
			add=getParameterValues("addOnSuccess",RalvaBexAgent.APL_NS);
			remove=getParameterValues("removeOnSuccess",RalvaBexAgent.APL_NS);
		}
		else { // not success
			add=getParameterValues("addOnFail",RalvaBexAgent.APL_NS);
			remove=getParameterValues("removeOnFail",RalvaBexAgent.APL_NS);
		}
		add.addAll(getParameterValues("addOnEnd",RalvaBexAgent.APL_NS));
		remove.addAll(getParameterValues("removeOnEnd",RalvaBexAgent.APL_NS));
		
		// Removals run before additions, so a statement listed in both ends up present.
		for(int i=0;i<remove.size();i++) {
			removeBelief(new SemanticStatement((String)remove.elementAt(i)));
		}

		for(int i=0;i<add.size();i++) {
			addBelief(new SemanticStatement((String)add.elementAt(i)));
		}

		// force the agent to take action NOW!
		wakeAgent();

		return 0;
	}
	
	// default implementation
	
	public boolean done() { return finished; }

	// accessors for parameters
	
	public String getParameterValue(String name) { return getParameterValue(name,null); }
	
	public String getParameterValue(String name,String name_ns) {
		if(startParameters!=null) {
			for(Iterator myIterator=startParameters.iterator();myIterator.hasNext();) {
				BehaviorStartParameter thisParam=(BehaviorStartParameter)(myIterator.next());
				// A null namespace matches any namespace. The first matching entry wins, so
				// getParameterValue("input") returns the value of the first "input" in any
				// namespace.
				if((name.equals(thisParam.name)) && ((name_ns==null) || ((name_ns.equals(thisParam.name_ns)))))
					return thisParam.value;
			}
		}
		return null;
	}
	
	public Vector getParameterValues(String name) { return getParameterValues(name,null); }
	
	public Vector getParameterValues(String name,String name_ns) {
		Vector result=new Vector();
		if(startParameters!=null) {
			for(Iterator myIterator=startParameters.iterator();myIterator.hasNext();) {
				BehaviorStartParameter thisParam=(BehaviorStartParameter)(myIterator.next());
				if((name.equals(thisParam.name)) && ((name_ns==null) || ((name_ns.equals(thisParam.name_ns)))))
					result.add(thisParam.value);
			}
		}
		return result;
	}
	
	// utility routines
	
	public void print(String msg) { ((RalvaBexAgent)myAgent).print(msg); }
	/**
	 * Restarting the agent's cycle makes it react at once to the beliefs just changed.
	 */
	public void wakeAgent() { ((RalvaBexAgent)myAgent).restartLive(); }
	public void addBelief(SemanticStatement b) { ((RalvaBexAgent)myAgent).beliefs.add(b); }
	// remove all matching beliefs from holding agent
	public void removeBelief(SemanticStatement b) { while(((RalvaBexAgent)myAgent).beliefs.remove(b)); } 
	public boolean hasBelief(SemanticStatement b) { return ((RalvaBexAgent)myAgent).beliefs.contains(b); }
	/**
	 * Returns null when nothing matches. Otherwise it returns every matching belief in list order,
	 * collected by repeated indexOf calls that start just past the previous hit.
	 */
	public Vector getBeliefs(SemanticStatement b) {
		int index=((RalvaBexAgent)myAgent).beliefs.indexOf(b);
		if(index==-1) return null;
		else {
			Vector result=new Vector();
			result.add(((RalvaBexAgent)myAgent).beliefs.elementAt(index));
			index=((RalvaBexAgent)myAgent).beliefs.indexOf(b,index+1);
			while(index!=-1) {
				result.add(((RalvaBexAgent)myAgent).beliefs.elementAt(index));
				index=((RalvaBexAgent)myAgent).beliefs.indexOf(b,index+1);
			}
			return result;
		}
	}
}

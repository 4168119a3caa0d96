/*
 * Loads a role definition from an RDF/XML file into the owning RalvaBexAgent's beliefs, goals and
 * behaviour rules. It then re-registers the agent with the JADE directory facilitator, with one
 * service per role. Optional flags first replace the chosen stores with empty ones. The inner
 * statement handler only routes a subject's properties after that subject's rdf:type has been
 * seen, so type statements must arrive before the properties of the same subject. A parse failure
 * empties all four stores and reports failure.
 */
package ralvabex.core;

import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Vector;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.rio.ParseErrorListener;
import org.openrdf.rio.Parser;
import org.openrdf.rio.StatementHandler;
import org.openrdf.rio.rdfxml.RdfXmlParser;

// input=roleFile
// startup=true/false
// emptyBeliefs=true/false
// emptyGoals=true/false
// emptyRules=true/false

public class AssignRoleBehavior extends ReusableAtomicBehavior {
	public void action() {
		String input=getParameterValue("input");
		String startup=getParameterValue("startup");
		if(startup==null) startup="false";
		String clearBeliefs=getParameterValue("emptyBeliefs");
		if(clearBeliefs==null) clearBeliefs="false";
		String clearGoals=getParameterValue("emptyGoals");
		if(clearGoals==null) clearGoals="false";
		String clearRules=getParameterValue("emptyRules");
		if(clearRules==null) clearRules="false";
		
		// The agent's stores are replaced by new Vectors, not cleared in place.
		if(clearBeliefs.equals("true")) ((RalvaBexAgent)myAgent).beliefs=new Vector();
		if(clearGoals.equals("true")) {
			((RalvaBexAgent)myAgent).goals=new Vector();
			((RalvaBexAgent)myAgent).goals_under_work=new Vector();
		}
		if(clearRules.equals("true")) ((RalvaBexAgent)myAgent).activities=new Vector();
		
		// The role name is the file name with its directory and extension removed, so
		// "roles/Gardener.rdf" gives "Gardener". The path must contain a "." after its last "/",
		// otherwise substring throws before parsing starts.
		String roleName=input.substring(input.lastIndexOf("/")+1,input.lastIndexOf("."));
		
		RDFStatementHandler handler=new RDFStatementHandler();
		RDFErrorHandler errorhandler=new RDFErrorHandler();
		// This JVM-wide system property selects the SAX driver that the RDF/XML parser uses.
		System.setProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
		
		Parser p=new RdfXmlParser();
		p.setStatementHandler(handler);
		p.setParseErrorListener(errorhandler);
		p.setVerifyData(true);
		// The parser keeps going past errors. Each error only reaches RDFErrorHandler, which
		// prints it, so a partly broken file still loads whatever statements parse.
		p.setStopAtFirstError(false);

		try {
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
			// The base URI combines a fixed prefix with the agent's local name and the role name,
			// so relative resources in the file resolve to per-agent, per-role URIs.
			p.parse(in,"http://www.ralvabex.com/"+((RalvaBexAgent)myAgent).getLocalName()+"/"+roleName+"/");
		}
		catch(Exception e) {
			// Every store is emptied here, including anything already loaded before this call.
			e.printStackTrace();
			((RalvaBexAgent)myAgent).beliefs=new Vector();
			((RalvaBexAgent)myAgent).goals=new Vector();
			((RalvaBexAgent)myAgent).goals_under_work=new Vector();
			((RalvaBexAgent)myAgent).activities=new Vector();
			success=false;
			return;
		}

		// During startup the role is neither announced nor added to myRoles, but registration
		// below still runs with the roles already held.
		if(!startup.equals("true")) {
			print(roleName+" role is assigned");
			((RalvaBexAgent)myAgent).myRoles.add(roleName);
		}

		// (re)register itself
		
		DFAgentDescription dfDescription=new DFAgentDescription();
		dfDescription.setName(myAgent.getAID());
		// Each role becomes its own ServiceDescription, and every one has type "RalvaBex".
		for(int i=0;i<((RalvaBexAgent)myAgent).myRoles.size();i++) {
			ServiceDescription serviceDescription=new ServiceDescription();
			serviceDescription.setName((String)((RalvaBexAgent)myAgent).myRoles.elementAt(i));
			serviceDescription.setType("RalvaBex");
			dfDescription.addServices(serviceDescription);
		}

		try {
			// Failure is ignored here, for example when the agent was not yet registered.
			DFService.deregister(myAgent); // destroy old service descriptions
		}
		catch(FIPAException fe) {
		}
		try {
			DFService.register(myAgent,dfDescription); // create new descriptions
		}
		catch(FIPAException fe) {
			fe.printStackTrace();
		}
	}
	
	/**
	 * Reports parser problems on standard output and returns. Because stopAtFirstError is false,
	 * parsing then continues.
	 */
	class RDFErrorHandler implements ParseErrorListener {
		public void error(String msg ,int lineNo ,int columnNo) {
			System.out.println("error! "+msg);
			return;
		}
		public void fatalError(String msg,int lineNo,int columnNo) {
			System.out.println("fatal! "+msg);
			return;
		}
		public void warning(String msg,int lineNo,int columnNo) {
			System.out.println("warning! "+msg);
			return;
		}
	}
	
	/**
	 * Collects, for one parse, the subject URIs declared as beliefs, goals or behaviours. Later
	 * statements about those subjects are turned into agent beliefs, goals or rule settings.
	 */
	class RDFStatementHandler implements StatementHandler {
		Vector belief_uris=new Vector();
		Vector goal_uris=new Vector();
		Vector activities_uris=new Vector();
		String gui_uri;
		String server_uri;
		String today;
		
		public RDFStatementHandler() {
			Calendar cal=Calendar.getInstance();
			// Calendar months start at zero, hence the +1. The result is day, month and year
			// joined by dots, with no zero padding.
			today=String.valueOf(cal.get(Calendar.DATE))+"."+String.valueOf(cal.get(Calendar.MONTH)+1)+"."+String.valueOf(cal.get(Calendar.YEAR));
		}
		
		public void handleStatement(Resource subject,URI predicate ,Value value) {
		// subject: role/name
		// predicate: ns,localname
		// value: ns,label
			String subject_uri;
			String subject_localname=null;
			// Subjects that are not URIs, such as blank nodes, are skipped.
			if(subject instanceof URI) {
				subject_localname=((URI)subject).getLocalName();
				subject_uri=((URI)subject).getURI();
			}
			else return;
		
			String predicate_namespace=predicate.getNamespace();
			String predicate_localname=predicate.getLocalName();
		
			String value_namespace="";
			String value_name="";
		
			// A literal supplies its label. A URI supplies its local name and namespace. Any other
			// value leaves both strings empty.
			if(value instanceof Literal) {
				value_name=((Literal)value).getLabel();
			}
			else if(value instanceof URI) {
				value_name=((URI)value).getLocalName();
				value_namespace=((URI)value).getNamespace();
			}
		
			// The %AgentName% and %Today% placeholders are filled in before any routing, so they
			// work in every kind of value.
			value_name=value_name.replaceAll("%AgentName%",((RalvaBexAgent)myAgent).getLocalName());
			value_name=value_name.replaceAll("%Today%",today);

		// type definitions
		
			if((predicate_namespace.equals(RalvaBexAgent.RDF_NS)) && (predicate_localname.equals("type"))) {
				// Duplicates are checked against the agent's whole activities list, using
				// BehaviorRule equality by URI. A second definition is reported and not added.
				if(value_namespace.equals(RalvaBexAgent.APL_NS)) {
					if(value_name.equals("Behavior")) {
						if(!((RalvaBexAgent)myAgent).activities.contains(new BehaviorRule(subject_uri))) {
							activities_uris.add(subject_uri);
							BehaviorRule r=new BehaviorRule(subject_uri);
							((RalvaBexAgent)myAgent).activities.add(r);
						}
						else print("Defining twice "+subject_uri+"!");
					}
					else if(value_name.equals("Belief")) belief_uris.add(subject_uri);
					else if(value_name.equals("Goal")) goal_uris.add(subject_uri);
					// This return runs only for types in the APL namespace. An rdf:type with any
					// other namespace also ends handling, because the else-if branches below are
					// skipped.
					return;
				}
			}
			else if(belief_uris.contains(subject_uri)) {
				// Only apl:statement adds anything. Its value is parsed as a "subject predicate
				// object" string.
				if((predicate_namespace.equals(RalvaBexAgent.APL_NS)) && (predicate_localname.equals("statement"))) {
					((RalvaBexAgent)myAgent).beliefs.add(new SemanticStatement(value_name));
				}
				else print("Unknown predicate "+predicate_namespace+predicate_localname+" attached to "+subject_uri);
				return;
			}
			else if(goal_uris.contains(subject_uri)) {
				if((predicate_namespace.equals(RalvaBexAgent.APL_NS)) && (predicate_localname.equals("statement"))) {
					((RalvaBexAgent)myAgent).goals.add(new SemanticStatement(value_name));
				}
				else print("Unknown predicate "+predicate_namespace+predicate_localname+" attached to "+subject_uri);
				return;
			}
			else if(activities_uris.contains(subject_uri)) {
				// The lookup finds the rule object stored for this subject, because equality
				// compares URIs only.
				int ruleindex=((RalvaBexAgent)myAgent).activities.lastIndexOf(new BehaviorRule(subject_uri));
				if(ruleindex!=-1) {
					BehaviorRule current_rule=(BehaviorRule)((RalvaBexAgent)myAgent).activities.elementAt(ruleindex);
				
					if((predicate_namespace.equals(RalvaBexAgent.APL_NS))) {
						if(predicate_localname.equals("class")) current_rule.classFile=value_name;
						else if(predicate_localname.equals("inactive")) current_rule.inactive=value_name;
						else if(predicate_localname.equals("trueIf")) current_rule.startInContext.addElement(new SemanticStatement(value_name));
						else if(predicate_localname.equals("falseIf")) current_rule.doNotStartInContext.addElement(new SemanticStatement(value_name));
						else if(predicate_localname.equals("addOnStart")) current_rule.addStatements.addElement(new SemanticStatement(value_name));
						else if(predicate_localname.equals("removeOnStart")) current_rule.removeStatements.addElement(new SemanticStatement(value_name));
						else if(predicate_localname.equals("trueIfGoalAchieved")) current_rule.needs.addElement(new SemanticStatement(value_name));
						else if(predicate_localname.equals("achievesGoal")) current_rule.achieves.addElement(new SemanticStatement(value_name));
						else if(predicate_localname.equals("event")) current_rule.event=new SemanticStatement(value_name);
						else if(predicate_localname.equals("addOnSuccess")) ;
						else if(predicate_localname.equals("removeOnSuccess")) ;
						else if(predicate_localname.equals("addOnFail")) ;
						else if(predicate_localname.equals("removeOnFail")) ;
						else if(predicate_localname.equals("addOnEnd")) ;
						else if(predicate_localname.equals("removeOnEnd")) ;
						else print("Unknown predicate "+predicate_namespace+predicate_localname+" attached to "+subject_uri);
					}
					// every predicate is also passed on as a start parameter of the behaviour
					current_rule.startParams.add(new BehaviorStartParameter(predicate_namespace,predicate_localname,value_name));
				}
			}
		}
	}
}

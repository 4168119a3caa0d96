/*
 * Runs a JADE GUI agent that keeps beliefs, goals and a list of rules (activities), and reacts to
 * text events from its GUI or its HTTP server by running one rule pass. Each event becomes a
 * SemanticStatement in currentEvents, and Live.action runs once in the caller's thread. A
 * satisfied rule may create the class it names (event handler, GUI, server or behaviour) or run a
 * built-in "@" command, and its add and remove statements reach beliefs only after every rule has
 * been checked. Needs that no belief satisfies become goals. HTTP events arrive on server threads
 * through postServerEvent, are queued under a lock, and are consumed by ServerEventsHandler on the
 * agent thread, which writes each response to its socket.
 */
package ralvabex.core;

import jade.core.behaviours.Behaviour;
import jade.core.behaviours.CyclicBehaviour;
import jade.gui.GuiAgent;
import jade.gui.GuiEvent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.SwingUtilities;

import ralvabex.core.util.Logger;

/**
 * A UNIT OF THE ENVIRONMENT Provides handling of user interaction and
 * cooperation with other SMResources.
 */

public class RalvaBexAgent extends GuiAgent
{
	public static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public static final String APL_NS = "http://www.ralvabex.com/rgbdf#";
	public static final String RAB_NS = "http://www.ralvabex.com/atomic_behaviors#";
	public static final String SCRIPT_STATEMENT = "I MissingScript ";
	public static final String CLASS_STATEMENT = "I MissingClass ";
	/**
	 * Static, so System.out and System.err are sent to lastLog.txt only once per JVM, by the first
	 * agent whose setup runs.
	 */
	private static boolean logCreated = false;

	// An agent has beliefs (known), based on beliefs can next activities and set
	// goals.
	public Vector beliefs;
	public Vector myRoles;
	/**
	 * BehaviorRule objects checked in order on every Live pass.
	 */
	Vector activities;
	/**
	 * Statements some rule needs but no belief yet matches; Live.action drops any that have since
	 * become beliefs.
	 */
	Vector goals;
	/**
	 * Goals already claimed by a rule whose class was started, so they are not claimed again.
	 */
	Vector goals_under_work;

	Live live;
	ServerEventsHandler serverHandler;
	/**
	 * Names of rule classes that failed to load, so the missing message and the MissingClass
	 * belief appear once per class; a later successful load removes the name.
	 */
	Vector nonAvailableBehaviors;
	RalvaBexAgentGUI myGUI;
	RalvaBexAgentServer myServer;
	/**
	 * Filled by HTTP handler threads and drained by ServerEventsHandler; serverEventQueueLock is
	 * used only as the monitor for this queue.
	 */
	private Vector serverEventQueue;
	private Boolean serverEventQueueLock;
	/**
	 * Holds only the event being handled during one Live.action call, so rule event patterns match
	 * it only then.
	 */
	Vector currentEvents;

	@Override
	protected void onGuiEvent(GuiEvent e)
	{
		// The first GUI event parameter is the event text; the response is discarded because a GUI
		// event has no reply channel.
		handleInterfaceEvent((String) e.getParameter(0));
	}

	public void postServerEvent(ServerEvent e)
	{
		// Runs on an HTTP handler thread; log output is cut to 50 characters, e.g. a 120-character
		// message prints its first 50 characters then "...(120 chars)".
		String event_s = e.message.replaceAll("%20", " ");
		if (event_s.length() > 50)
		{
			print("Received by http: " + event_s.substring(0, 50) + "...(" + event_s.length() + " chars)");
		} else
		{
			print("Received by http: " + event_s);
		}
		synchronized (serverEventQueueLock)
		{
			serverEventQueue.add(e);
			// Restarting wakes ServerEventsHandler if it had blocked on an empty queue.
			serverHandler.restart();
		}
	}

	public boolean onServerEvent(ServerEvent e)
	{
		String response = handleInterfaceEvent(e.message.replaceAll("%20", " "));
		// A null response means no rule handled the event; the socket stays open and the caller
		// puts the event back on the queue.
		if (response == null)
		{
			return false; // Serwer event nierozpoznany
		} else if (response.equals(""))
		{

			// An empty response becomes a minimal HTTP 200 page that closes the browser window; a
			// non-empty response is written as is, so handlers must supply their own status line
			// and headers.
			response = "HTTP/1.0 200 OK \r\n"
					+ "Content-Type: text/html\r\n" + "\r\n"
					+ " <html><script type=\"text/javascript\">window.opener=self;window.close();</script></body></html>";
		}

		try
		{
			OutputStream outputS = e.socket.getOutputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(outputS));

			out.print(response);
			out.flush();
			out.close();
			e.socket.close();
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	public String processServerMessage(String event)
	{
		// Handles the message synchronously in the caller's thread, suspending the agent during
		// handling and activating it afterwards; null and empty responses both yield the default
		// page.
		doSuspend();
		String event_rdy = event.replaceAll("%20", " ");
		if (event_rdy.length() > 50)
		{
			print("Received by http: " + event_rdy.substring(0, 50) + "...(" + event_rdy.length() + " chars)");
		} else
		{
			print("Received by http: " + event_rdy);
		}
		String response = handleInterfaceEvent(event_rdy);
		if (response == null || response.equals(""))
		{
			response = "HTTP/1.0 200 OK \r\n"
					+ "Content-Type: text/html\r\n" + "\r\n"
					+ " <html><script type=\"text/javascript\">window.opener=self;window.close();</script></body></html>";
		}
		doActivate();
		return response;
	}

	/**
	 * Event can be http request or from GUI agent.
	 */
	private String handleInterfaceEvent(String event_rdy)
	{
		// Live.action runs directly here rather than through the scheduler, so rules see the event
		// at once.
		SemanticStatement event = new SemanticStatement(event_rdy);
		currentEvents.add(event);
		live.event = event_rdy;
		live.action();
		// Cleared so later scheduled Live passes cannot match the same event again.
		currentEvents.clear();
		// Restarting lets Live run again on the scheduler to act on beliefs and goals this pass
		// changed.
		restartLive();
		if (live.eventHandled)
		{
			return live.response;
		} else
		{
			return null;
		}
	}

	public void restartLive()
	{
		live.restart();
	}

	public void print(String m)
	{
		// Time fields are not zero-padded, e.g. 9:05:03 prints as 9:5:3.
		Calendar now = Calendar.getInstance();
		String time = String.valueOf(now.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(now.get(Calendar.MINUTE))
				+ ":" + String.valueOf(now.get(Calendar.SECOND));
		System.out.println("[" + time + "] " + getLocalName() + ": " + m);
	}

	@Override
	protected void setup()
	{
		PrintStream standard = System.out;
		if (!logCreated)
		{
			logCreated = true;
			try
			{
				FileOutputStream fos = new FileOutputStream("lastLog.txt");
				Logger ps = new Logger(fos);
				ps.oldOut = standard;
				System.setOut(ps);
				System.setErr(ps);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		serverEventQueue = new Vector<ServerEvent>();
		serverEventQueueLock = new Boolean(true);

		beliefs = new Vector();
		activities = new Vector();
		goals = new Vector();
		goals_under_work = new Vector();
		currentEvents = new Vector();
		nonAvailableBehaviors = new Vector();

		// args[0] must exist; it holds the service list and an optional roles list may follow.
		Object[] args = getArguments();
		String service_arg = "";
		myRoles = new Vector();

		// Initial statements setup.
		service_arg = args[0].toString();
		// With "a+b" as second argument and a startup.rdf service, the beliefs "I MissingScript a"
		// and "I MissingScript b" are added.
		if (service_arg.contains("startup.rdf") && args.length > 1)
		{
			String first_roles = args[1].toString();
			for (StringTokenizer roleTokenizer = new StringTokenizer(first_roles, "+"); roleTokenizer
					.hasMoreTokens();)
			{
				String role = roleTokenizer.nextToken();
				SemanticStatement statement = new SemanticStatement(SCRIPT_STATEMENT + role);
				beliefs.add(statement);
			}
		}

		// Each "*"-separated service gets its own AssignRoleBehavior, e.g. "x.rdf*startup.rdf"
		// gives two, and only the second gets startup=true.
		for (StringTokenizer serviceTokenizer = new StringTokenizer(service_arg, "*"); serviceTokenizer
				.hasMoreTokens();)
		{
			String input = serviceTokenizer.nextToken();
			ParametrizedAsset b = new AssignRoleBehavior();
			Vector params = new Vector();
			params.add(new BehaviorStartParameter(RAB_NS, "input", input));
			if (input.endsWith("startup.rdf"))
			{
				params.add(new BehaviorStartParameter(RAB_NS, "startup", "true"));
			}
			b.setStartParameters(params);
			addBehaviour((Behaviour) b);
		}

		// The live field must be set before any GUI or HTTP event arrives, since
		// handleInterfaceEvent calls it directly.
		addBehaviour((live = new Live()));
		addBehaviour((serverHandler = new ServerEventsHandler()));
	}

	@Override
	protected void takeDown()
	{
		print("NOOOOOO!!!!!!!");
		if (myServer != null)
		{
			// The server exists only if a rule started one.
			myServer.stop();
		}
	}

	/**
	 * Control behavior of UA. Execution of each request.
	 */
	private class Live extends CyclicBehaviour
	{
		/**
		 * Goals collected during one action pass and appended to goals at its end.
		 */
		Vector newGoals;
		// handled goals: used when a behavior is preformed
		Vector handledGoals;
		/**
		 * Event text, accumulated handler output and handled flag for the current pass, read by
		 * handleInterfaceEvent afterwards.
		 */
		String event;
		String response;
		boolean eventHandled;

		/**
		 * Return valid binding of first statement of the rule in case when the
		 * the rules is satisfied. Return null otherwise or if the rule is
		 * inactive.
		 */
		public HashMap evaluateRule(BehaviorRule r)
		{
			// Variable bindings build up in rm across the checks, in order: event, startInContext
			// (all must hold), achieves, needs, doNotStartInContext.
			if (r.inactive.equals("true"))
			{
				return null;
			}
			boolean ok = true;
			VariablesBindingManager rm = new VariablesBindingManager();

			if (r.event != null)
			{
				if (rm.evaluate(r.event, currentEvents, VariablesBindingManager.TRUE_IF))
				{
					rm.adoptNewBindings();
				} else
				{
					ok = false;
				}
			}

			if (ok)
			{
				for (int i = 0; i < r.startInContext.size(); i++)
				{
					if (rm.evaluate(new SemanticStatement(r.startInContext.elementAt(i)), beliefs, VariablesBindingManager.TRUE_IF))
					{
						rm.adoptNewBindings();
					} else
					{
						ok = false;
						break;
					}
				}
			}

			if (ok)
			{
				boolean achieves_ok = true;
				// When a rule lists goals, at least one must match an open goal; each match is
				// recorded in handledGoals.
				if (r.achieves.size() > 0)
				{
					achieves_ok = false;
					for (int i = 0; i < r.achieves.size(); i++)
					{
						SemanticStatement g = new SemanticStatement(r.achieves.elementAt(i));
						if (rm.evaluate(g, goals, VariablesBindingManager.TRUE_IF))
						{
							rm.adoptNewBindings();
							g.bindVars(rm.getBinding(0));
							int index_of_achieved_goal = goals.indexOf(g);
							handledGoals.add((SemanticStatement) goals.elementAt(index_of_achieved_goal));
							achieves_ok = true;
						}
					}
				}
				if (!achieves_ok)
				{
					ok = false;
				}
			}

			Vector needsNotFulfilled = new Vector();
			if (ok)
			{
				// The loop does not stop at the first unmet need, so every unmet need, bound with
				// the current binding, is collected unless it is already a goal or under work.
				for (int i = 0; i < r.needs.size(); i++)
				{
					SemanticStatement n = new SemanticStatement(r.needs.elementAt(i));
					if (rm.evaluate(n, beliefs, VariablesBindingManager.TRUE_IF))
					{
						rm.adoptNewBindings();
					} else
					{
						ok = false;
						n.bindVars(rm.getBinding(0));
						if (!goals.contains(n) && !goals_under_work.contains(n))
						{
							needsNotFulfilled.add(n);
						}
					}
				}
			}
			// Runs even when the rule already failed; any matching forbidden context also discards
			// the collected needs, so they do not become goals.
			for (int i = 0; i < r.doNotStartInContext.size(); i++)
			{
				if (rm.evaluate(new SemanticStatement(r.doNotStartInContext.elementAt(i)), beliefs, VariablesBindingManager.FALSE_IF))
				{
					ok = false;
					needsNotFulfilled.clear();
					break;
				} else
				{
					rm.adoptNewBindings();
				}
			}
			newGoals.addAll(needsNotFulfilled);

			if (ok)
			{
				return rm.getBinding(0);
			} else
			{
				return null;
			}
		}

		public Vector bindVarsInParameters(Vector params, HashMap bindings)
		{
			// Returns new parameters and leaves the rule's own list unchanged; each "*name*" is
			// replaced by its bound value, e.g. "file-*x*.txt" with x bound to "a$b" gives
			// "file-a$b.txt", since quoteReplacement keeps "$" and "\" literal.
			Vector newParams = new Vector();
			for (int i = 0; i < params.size(); i++)
			{
				BehaviorStartParameter p = (BehaviorStartParameter) params.elementAt(i);
				String v = p.value;
				for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) bindings.entrySet())
				{
					v = v.replaceAll("\\*" + entry.getKey() + "\\*", Matcher.quoteReplacement(entry.getValue()));
				}
				newParams.add(new BehaviorStartParameter(p.name_ns, p.name, v));
			}
			return newParams;
		}

		public void action()
		{
			// Goals that have become beliefs are dropped before any rule is checked.
			goals.removeAll(beliefs);
			goals_under_work.removeAll(beliefs);
			response = "";
			eventHandled = true;
			// Statement changes are buffered so every rule in a pass sees the same beliefs.
			Vector addStatements = new Vector();
			Vector removeStatements = new Vector();
			newGoals = new Vector();
			for (@SuppressWarnings("rawtypes")
			Iterator i = activities.iterator(); i.hasNext();)
			{
				handledGoals = new Vector();
				BehaviorRule r = (BehaviorRule) i.next();
				String cls = r.classFile;
				HashMap binding = evaluateRule(r);
				if (binding != null)
				{
					try
					{
						// A null class means the rule only changes statements.
						if (cls != null)
						{
							Vector params = bindVarsInParameters(r.startParams, binding);
							// Names starting with "@" are built-in commands, not classes.
							if (!cls.startsWith("@"))
							{
								// The class is loaded by name and needs a public no-argument
								// constructor.
								Object f = Class.forName(cls).newInstance();
								nonAvailableBehaviors.remove(cls);

								// Claimed goals move to goals_under_work before the class starts,
								// so no other rule claims them.
								goals.removeAll(handledGoals);
								goals_under_work.addAll(handledGoals);
								if (f instanceof InterfaceEventHandler)
								{
									InterfaceEventHandler g = (InterfaceEventHandler) f;
									g.setAgent((RalvaBexAgent) myAgent);
									g.setStartParameters(params);
									g.onStart();
									// The handler runs synchronously and its output is appended to
									// the HTTP response.
									response += g.handle(event);
									g.onEnd();
								} else if (f instanceof RalvaBexAgentGUI)
								{
									RalvaBexAgentGUI g = (RalvaBexAgentGUI) f;
									g.setAgent((RalvaBexAgent) myAgent);
									// Kept so @ModifyGUI can reach the frame later.
									myGUI = g;

									g.setStartParameters(params);
									g.construct();
									g.start();
								} else if (f instanceof RalvaBexAgentServer)
								{
									RalvaBexAgentServer g = (RalvaBexAgentServer) f;
									g.setAgent((RalvaBexAgent) myAgent);
									// Kept so takeDown can stop it.
									myServer = g;
									g.setStartParameters(params);
									g.start();
								} else if (f instanceof Behaviour)
								{
									if (f instanceof ParametrizedAsset)
									{
										((ParametrizedAsset) f).setStartParameters(params);
									}
									addBehaviour((Behaviour) f);
								}
							} else
							{
								goals.removeAll(handledGoals);
								goals_under_work.addAll(handledGoals);
								// When several "print" parameters exist, the last one is printed.
								if (cls.equals("@Print"))
								{
									String str = null;
									Iterator<BehaviorStartParameter> it = params.iterator();
									while (it.hasNext())
									{
										BehaviorStartParameter p = it.next();
										if (p.name.equals("print"))
											str = p.value;
									}
									if (str != null)
										print(str);
								} else if (cls.equals("@ModifyGUI"))
								{
									if (myGUI != null)
									{
										// Runs on the Swing event thread, since the frame must
										// change there.
										SwingUtilities.invokeLater(new Runnable()
										{
											public void run()
											{
												myGUI.setStartParameters(params);
												myGUI.modify();
											}
										});
									}
								}
							}
						}
						// Applied even for a null class; the rule's binding fills variables in
						// each statement.
						for (int x = 0; x < r.addStatements.size(); x++)
						{
							SemanticStatement s = new SemanticStatement(r.addStatements.elementAt(x));
							s.bindVars(binding);
							addStatements.add(s);
						}
						for (int x = 0; x < r.removeStatements.size(); x++)
						{
							SemanticStatement s = new SemanticStatement(r.removeStatements.elementAt(x));
							s.bindVars(binding);
							removeStatements.add(s);
						}

					} catch (ClassNotFoundException e)
					{
						// eventHandled false makes handleInterfaceEvent return null, so an HTTP
						// event is queued again; the rule's statements are skipped because this
						// exception comes before they are collected.
						eventHandled = false;
						if (!nonAvailableBehaviors.contains(cls))
						{
							print("atomic behavior " + cls + " is missing");
							nonAvailableBehaviors.add(cls);
							// A class "pkg.Foo" yields the belief "I MissingClass pkg/Foo".
							addStatements.add(new SemanticStatement(CLASS_STATEMENT + cls.replace('.', '/')));
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Removals come before additions, so a statement both removed and added stays; each
			// removal deletes every equal copy.
			for (int i = 0; i < removeStatements.size(); i++)
			{
				SemanticStatement s = (SemanticStatement) removeStatements.elementAt(i);
				while (beliefs.remove(s));
			}
			for (int i = 0; i < addStatements.size(); i++)
			{
				SemanticStatement s = (SemanticStatement) addStatements.elementAt(i);
				beliefs.add(s);
			}
			for (int i = 0; i < newGoals.size(); i++)
			{
				SemanticStatement s = (SemanticStatement) newGoals.elementAt(i);
				goals.add(s);
			}
			// Live waits only when the pass changed nothing; otherwise it runs again next cycle.
			if (addStatements.size() == 0 && removeStatements.size() == 0 && newGoals.size() == 0)
			{
				block();
			}
		}
	}

	/**
	 * Runs the oldest queued HTTP event; an unhandled one goes to the back of the queue and is
	 * tried again on a later cycle, and the behaviour blocks only when the queue is empty.
	 */
	private class ServerEventsHandler extends CyclicBehaviour
	{
		@Override
		public void action()
		{
			if (!serverEventQueue.isEmpty())
			{
				ServerEvent e = null;
				synchronized (serverEventQueueLock)
				{
					e = (ServerEvent) serverEventQueue.elementAt(0);
					serverEventQueue.removeElementAt(0);
				}
				if (!onServerEvent(e))
				{
					synchronized (serverEventQueueLock)
					{
						serverEventQueue.add(e);
					}
				}
			} else
			{
				block();
			}
		}
	}
}

/*
 * Starts two Watcher agents and one Lookup agent. It waits until each holds its single role, then
 * checks directory searches that find no holder, one holder or several holders of a role, and a
 * role-based security check.
 */
package ralvabex.core.behaviors;

import static ralvabex.AgentPlatform.*;

import org.junit.BeforeClass;
import org.junit.Test;

import ralvabex.core.RalvaBexAgent;

public class DirectoryTest {
	static RalvaBexAgent agent;

	@BeforeClass
	public static void startAgents() throws Exception {
		RalvaBexAgent watcher1 = startWith("watcher1", "Watcher");
		RalvaBexAgent watcher2 = startWith("watcher2", "Watcher");
		agent = startWith("lookup", "Lookup");
		// Each loop variable is effectively final, so the lambda can capture it.
		for (RalvaBexAgent a : new RalvaBexAgent[] { watcher1, watcher2, agent }) {
			waitFor("registered", () -> a.myRoles != null && a.myRoles.size() == 1);
		}
		// Extra time for the registrations to show up in the directory before any lookup.
		Thread.sleep(300);
	}

	@Test
	public void lookupFindsNoneOneOrSeveral() throws Exception {
		event(agent, "Look up");
		waitForBelief(agent, "Nobody found none");
		waitForBelief(agent, "Lookup servedBy lookup");
		waitForBelief(agent, "Watcher servedBy watcher1");
		waitForBelief(agent, "Watcher servedBy watcher2");
		waitForBelief(agent, "Watchers are several");
	}

	@Test
	public void securityChecksPassOnlyAgentsWithAnAllowedRole() throws Exception {
		// Both checks are posted before any waiting; their beliefs may arrive in any order, so
		// each is awaited on its own.
		event(agent, "Check watcher1");
		event(agent, "Check lookup");
		for (String result : new String[] { "watcher1 allowed yes", "watcher1 authorized yes", "lookup allowed no",
				"lookup authorized no" }) {
			waitForBelief(agent, result);
		}
	}
}

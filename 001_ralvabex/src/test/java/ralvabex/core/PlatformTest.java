/*
 * Checks how an agent takes its roles at startup: either from several test scripts given directly,
 * or from startup.rdf plus a '+'-separated role list in which a role that has no script is
 * dropped.
 */
package ralvabex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralvabex.AgentPlatform.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class PlatformTest {
	@Test
	public void scriptsGiveRolesThatTheDirectoryLists() throws Exception {
		RalvaBexAgent agent = startWith("twoRoles", "First", "Second");
		// Second's rule finds First's belief and, through the DF, the agent that holds First
		waitForBelief(agent, "First servedBy twoRoles");
		assertEquals(Arrays.asList("First", "Second"), agent.myRoles);
		// lastLog.txt in the working directory is the log where role assignment is recorded.
		assertTrue(new String(Files.readAllBytes(Paths.get("lastLog.txt"))).contains("twoRoles: Second role is assigned"));
	}

	@Test
	public void startupFindsAndAssignsTheScriptOfEachRole() throws Exception {
		// Absent has no script, so it must not appear in myRoles, and no MissingScript belief may
		// appear.
		RalvaBexAgent agent = start("greeter", "DB/_ontology/startup.rdf", "Greeter+Absent");
		waitForOutput("greeter: hello world from greeter");
		assertTrue(has(agent, "Greeter greets world"));
		// The pause lets late or repeated firings show up before the roles and counts are checked.
		Thread.sleep(500);
		assertEquals(Arrays.asList("Greeter"), agent.myRoles);
		assertFalse(beliefs(agent).toString(), beliefs(agent).toString().contains("MissingScript"));
		assertEquals(1, count(agent, "I greeted world"));
	}
}

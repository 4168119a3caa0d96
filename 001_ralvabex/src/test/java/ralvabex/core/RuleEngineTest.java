/*
 * Runs small rule scripts and judges the rule engine by the beliefs and printed lines they leave.
 * It covers conditions that share variables and fire once per binding, trueIf and falseIf filters,
 * inactive rules, a missing behaviour class, goals and posted events, and success, fail and end
 * actions.
 */
package ralvabex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralvabex.AgentPlatform.*;

import org.junit.Test;

public class RuleEngineTest {
	@Test
	public void conditionsShareVariablesAndFireOncePerBinding() throws Exception {
		RalvaBexAgent agent = startWith("feeders", "Feeders");
		waitForBelief(agent, "Feeder2 reported yes");
		waitForBelief(agent, "Feeder1 reported yes");
		// The pause gives any extra firing time to happen before the counts are checked.
		Thread.sleep(500);
		assertTrue(output().contains("feeders: report Feeder1 12") && output().contains("feeders: report Feeder2 7"));
		// a later trueIf that fails stops the rule; a falseIf blocks the bindings it matches
		assertFalse(output().contains("feeders: broken") || output().contains("feeders: report *"));
		// Exactly one, even though rules are evaluated again as beliefs change.
		assertEquals(1, count(agent, "Feeder2 alarm 7"));
		assertEquals(1, count(agent, "Feeder1 reported yes"));
		// No belief may hold a literal '*' or a Feeder1 alarm.
		assertFalse(beliefs(agent).toString(), beliefs(agent).toString().matches(".*(\\*|Feeder1 alarm).*"));
		// inactive rules never run, a missing class is reported once
		assertFalse(has(agent, "I slept yes"));
		// The missing class is named with slashes in the belief and with dots in the printed line.
		assertEquals(1, count(agent, "I MissingClass x/y/Z"));
		assertTrue(output().contains("feeders: atomic behavior x.y.Z is missing"));
	}

	@Test
	public void goalsAreAnsweredAndEventsHandled() throws Exception {
		RalvaBexAgent agent = startWith("goals", "Goals");
		waitForBelief(agent, "I drank tea");
		// The brewing line must come before the drinking line.
		assertTrue(output().indexOf("goals: brewing tea") < output().indexOf("goals: drinking tea"));
		// The belief must be absent until the event is posted, so only the event can trigger it.
		assertFalse(has(agent, "I heard Fire"));
		event(agent, "Alarm Fire");
		waitForBelief(agent, "I heard Fire");
		waitForOutput("goals: alarm Fire");
	}

	@Test
	public void successFailAndEndChangeBeliefsWhenABehaviourEnds() throws Exception {
		RalvaBexAgent agent = startWith("ends", "Ends");
		waitForBelief(agent, "Found ended anyway");
		waitForBelief(agent, "Absent ended failed");
		assertTrue(has(agent, "Found ended ok") && has(agent, "Greeter script DB/_ontology/Greeter.rdf"));
		assertFalse(has(agent, "Found ended failed") || has(agent, "Absent ended ok"));
		// The actions that ran must have removed all three old beliefs.
		assertFalse(has(agent, "Old belief 1") || has(agent, "Old belief 2") || has(agent, "Old belief 3"));
	}
}

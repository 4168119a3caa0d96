package ralvabex.abb;

import static ralvabex.AgentPlatform.*;

import org.junit.Test;

import ralvabex.core.RalvaBexAgent;

public class ExpertAgentGUITest {
	@Test
	public void buttonsPostEventsAndRulesModifyTheWindow() throws Exception {
		RalvaBexAgent agent = startWith("guiexpert", "ExpertWindow");
		// The cast requires the window shown under this title to be an ExpertAgentGUI.
		ExpertAgentGUI gui = (ExpertAgentGUI) window("Expert Agent guiexpert");
		// two @ModifyGUI rules on one click: the alert and the buttons both change
		click(gui.requestButton);
		waitForBelief(agent, "I clicked Google");
		// Rules change the window after the belief is added, so the labels and buttons are polled
		// too.
		waitFor("alert and buttons on", () -> gui.alertLabel.getText().startsWith("Fault in Feeder2 ")
				&& gui.fixButton.isEnabled() && gui.locButton.isEnabled());
		click(gui.geoButton);
		waitForBelief(agent, "I clicked GML");
		waitFor("data label", () -> gui.dataLabel.getText().startsWith("Network shown "));
		click(gui.locButton);
		waitForBelief(agent, "I clicked Localization");
		click(gui.fixButton);
		waitForBelief(agent, "I clicked Maintenance");
		// After maintenance the alert label holds a single space, not an empty string.
		waitFor("buttons off", () -> !gui.fixButton.isEnabled() && !gui.locButton.isEnabled()
				&& gui.alertLabel.getText().equals(" "));
	}
}

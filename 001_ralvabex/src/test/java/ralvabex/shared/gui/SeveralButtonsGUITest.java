/*
 * Opens the window the Buttons script builds with three buttons. It checks that a click becomes a
 * belief with the button's number, and that rules disable the clicked button and enable the one
 * clicked before.
 */
package ralvabex.shared.gui;

import static org.junit.Assert.assertEquals;
import static ralvabex.AgentPlatform.*;

import javax.swing.JButton;

import org.junit.Test;

import ralvabex.core.RalvaBexAgent;

public class SeveralButtonsGUITest {
	@Test
	public void eachButtonPostsItsNumberAndRulesDisableAndEnableThem() throws Exception {
		RalvaBexAgent agent = startWith("buttons", "Buttons");
		SeveralButtonsGUI gui = (SeveralButtonsGUI) window("Buttons of buttons");
		assertEquals(3, gui.buttons.size());
		// The list starts at 0, so index 1 holds the button numbered 2.
		JButton two = (JButton) gui.buttons.get(1), three = (JButton) gui.buttons.get(2);
		assertEquals("Two", two.getText());
		click(two);
		waitForBelief(agent, "I clicked 2");
		waitFor("two disabled", () -> !two.isEnabled());
		click(three);
		waitForBelief(agent, "I clicked 3");
		// Clicking three must disable it and enable two again.
		waitFor("three disabled, two enabled", () -> two.isEnabled() && !three.isEnabled());
	}
}

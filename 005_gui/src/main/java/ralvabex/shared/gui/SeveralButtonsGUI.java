/*
 * Builds a vertical column of buttons, one for each "button" parameter value, separated by
 * 10-pixel gaps, and reports each click to the owning agent as a GuiEvent. construct must run
 * before modify, because it fills the buttons list that modify and the click listener both index.
 */
package ralvabex.shared.gui;

import jade.gui.GuiEvent;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

import ralvabex.core.RalvaBexAgentGUI;

public class SeveralButtonsGUI extends RalvaBexAgentGUI {

	/**
	 * Buttons in creation order, so each button's 1-based id is its position here plus one.
	 */
	Vector buttons;

	public void construct() {
		Container window = getContentPane();

		setLayout(new BoxLayout(window, BoxLayout.Y_AXIS));

		// make some more room ...
		window.add(Box.createRigidArea(new Dimension(0, 10)));

		// One listener is shared by all the buttons and tells them apart by their position in
		// buttons.
		ActList al = new ActList();

		// put the buttons together ...

		buttons = new Vector();
		Vector blist = getParameterValues("button");
		Enumeration en = blist.elements();
		while (en.hasMoreElements()) {
			String label = (String) en.nextElement();
			JButton jb = new JButton(label);
			buttons.add(jb);
			window.add(jb);

			// just to get some space in between
			window.add(Box.createRigidArea(new Dimension(0, 10)));

			jb.addActionListener(al);
		}

		pack();

		// The packed size is read back so the width can be widened by 20, e.g. 180 becomes 200,
		// while the height is kept.
		int w = (int)getSize().getWidth();
		int h = (int)getSize().getHeight();

		// widen the packed window a little
		setSize(w + 20, h);
	}

	public void modify() {
		String modifier = getParameterValue("modify");
		String targetStr = getParameterValue("target");
		// target is 1-based, so "1" selects element 0, and a modifier other than "Enable" or
		// "Disable" changes nothing.
		int target = new Integer(targetStr).intValue();

		if (modifier.equals("Enable")) {
			((JButton) buttons.elementAt(target - 1)).setEnabled(true);
		} else if (modifier.equals("Disable")) {
			((JButton) buttons.elementAt(target - 1)).setEnabled(false);
		}

	}

	class ActList implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			Object src = ae.getSource();

			// the button ids start with "1" and not with 0
			int buttonID = (buttons.indexOf(src)) + 1;


			GuiEvent gevt = new GuiEvent(this, 0);
			// Clicking the third button, for example, posts "User ClickedButton 3".
			gevt.addParameter("User ClickedButton " + buttonID);
			myAgent.postGuiEvent(gevt);
			
		}
	}

}

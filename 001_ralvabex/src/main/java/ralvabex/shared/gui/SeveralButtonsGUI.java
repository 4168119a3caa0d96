/*
 * Builds a vertical column of buttons, one per "button" parameter value in the given order, and
 * reports each click to the agent as a GuiEvent naming the button's 1-based position. modify
 * enables or disables a button chosen by the same 1-based number, so it depends on construct
 * having filled the buttons list first.
 */
package ralvabex.shared.gui;

import jade.gui.GuiEvent;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

import ralvabex.core.RalvaBexAgentGUI;

public class SeveralButtonsGUI extends RalvaBexAgentGUI {

	/**
	 * Buttons in creation order; list index plus one is the number used in click events and in the
	 * modify target.
	 */
	Vector buttons;
	
	public void construct(){
		Container cp = this.getContentPane();
		this.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS)); // vertically
		cp.add(Box.createRigidArea(new Dimension(0,10)));
		
		ActList al = new ActList();
		buttons = new Vector();
		Vector names = getParameterValues("button");
		for(Iterator i = names.iterator(); i.hasNext(); ){
			String name = (String)i.next();

			JButton b = new JButton(name);
			buttons.add(b);
			
			cp.add(b);
			cp.add(Box.createRigidArea(new Dimension(0,10)));

			b.addActionListener(al);
		}
		
		pack();
		
		// widen the window a little
		setSize((int)getSize().getWidth() + 20, (int)getSize().getHeight() );
	}
	
	public void modify(){
		String oprt = getParameterValue("modify");
		String target = getParameterValue("target");
		// Target 1 addresses buttons.elementAt(0); a non-numeric target throws
		// NumberFormatException.
		int index = (new Integer(target)).intValue();
		// Any other operation name leaves the buttons unchanged.
		if(oprt.equals("Enable")){
			((JButton)buttons.elementAt(index - 1)).setEnabled(true);
		}else if(oprt.equals("Disable")){
			((JButton)buttons.elementAt(index - 1)).setEnabled(false);
		}
	}
	
	class ActList implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// tell the agent which button (1-based) was clicked
			Object o = evt.getSource();
			// indexOf locates the clicked button in the list, so the third button gives index 2
			// and the message "User ClickedButton 3".
			int index = buttons.indexOf(o);
			
			GuiEvent ev = new GuiEvent(this, 0);
			ev.addParameter("User ClickedButton " + (index + 1) );
			myAgent.postGuiEvent(ev);
		}
	}
}

/*
 * Builds a Swing window for an expert agent with an alert label, a status label and four buttons,
 * and carries traffic both ways between that window and the agent. construct stacks the widgets
 * top to bottom and must run before modify, since modify uses the labels and buttons that
 * construct creates. modify reads the "modify" and "value" parameters to put a timestamped text on
 * a label or to switch the maintenance and localization buttons on or off. The inner ActList
 * listener turns each button click into a GuiEvent and posts it to myAgent.
 */
package ralvabex.abb;

import jade.gui.GuiEvent;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

import ralvabex.core.RalvaBexAgentGUI;

public class ExpertAgentGUI extends RalvaBexAgentGUI {

  JLabel dataLabel;
  JLabel alertLabel;
  JButton requestButton;
  JButton fixButton;
  JButton geoButton;
  JButton locButton;
  
  public void construct(){
	Container c = getContentPane();
	setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
	dataLabel = new JLabel(". . .");
	alertLabel = new JLabel("");
	alertLabel.setForeground(Color.red);
	requestButton = new JButton("Show network in GoogleEarth");
	fixButton = new JButton("Send maintenance crew");
	// Maintenance and localization stay disabled until modify receives "ButtonOn".
	fixButton.setEnabled(false);
	geoButton = new JButton("Show network in GML");
	locButton = new JButton("Request localization service");
	locButton.setEnabled(false);
	
	// Each rigid area adds a fixed 10-pixel vertical gap between the stacked components.
	c.add(Box.createRigidArea(new Dimension(0, 10)));
	c.add(alertLabel);	
	
	c.add(Box.createRigidArea(new Dimension(0, 10)));
	c.add(dataLabel);
	
	c.add(Box.createRigidArea(new Dimension(0, 10)));
	c.add(geoButton);
	
	c.add(Box.createRigidArea(new Dimension(0, 10)));
	c.add(requestButton);

	c.add(Box.createRigidArea(new Dimension(0, 10)));	
	c.add(locButton);
	
	c.add(Box.createRigidArea(new Dimension(0, 10)));
	c.add(fixButton);
	
	c.add(Box.createRigidArea(new Dimension(0, 10)));
	// One listener instance serves all four buttons and tells them apart by the event source.
	ActList list = new ActList();
	requestButton.addActionListener(list);
	fixButton.addActionListener(list);
	geoButton.addActionListener(list);
	locButton.addActionListener(list);
	
	pack();
    // Enlarges the packed size by 20 pixels in width and 10 in height, e.g. a 300x200 pack becomes
    // 320x210.
    setSize((int) getSize().getWidth() + 20, (int) getSize().getHeight() + 10);
  }
  
  public void modify(){
	String variable = getParameterValue("modify");
	String value = getParameterValue("value");
	
	// A null "modify" parameter throws NullPointerException here, and a name matching no branch
	// leaves the window unchanged.
	if (variable.equals("DataLabel")) {
		// Hour, minute and second are not zero-padded, so 09:05:07 is shown as 9:5:7 after the
		// value.
		Calendar date = Calendar.getInstance();
		String time = String.valueOf(date.get(Calendar.HOUR_OF_DAY)) + ":" + 
					String.valueOf(date.get(Calendar.MINUTE)) + ":" +
					String.valueOf(date.get(Calendar.SECOND));
		dataLabel.setText(value + " " + time);
	}
	else if (variable.equals("AlertLabel")) {
		Calendar date = Calendar.getInstance();
		String time = String.valueOf(date.get(Calendar.HOUR_OF_DAY)) + ":" + 
					  String.valueOf(date.get(Calendar.MINUTE)) + ":" +
					  String.valueOf(date.get(Calendar.SECOND));
		alertLabel.setText(value + " " + time);
	}
	else if (variable.equals("ButtonOn")) {
		fixButton.setEnabled(true);
		locButton.setEnabled(true);
	}
	else if (variable.equals("ButtonOff")) {
		fixButton.setEnabled(false);
		locButton.setEnabled(false);
		// Switching the buttons off also replaces any alert text with a single space.
		alertLabel.setText(" ");
	}	
}

class ActList implements ActionListener {
	
	public void actionPerformed(ActionEvent e) {
	// Button control
	  Object source = e.getSource();
	  
	  if (source == geoButton){ 
		  // Every event uses type 0, so only the parameter text tells the agent which button was
		  // clicked.
		  GuiEvent ev = new GuiEvent(this,0);
		  ev.addParameter("User Clicked GML");
		  myAgent.postGuiEvent(ev);
	  }	 	  
	  if (source == requestButton){ 
		  GuiEvent ev = new GuiEvent(this,0);
		  ev.addParameter("User Clicked Google");
		  myAgent.postGuiEvent(ev);
	  }	  
	  else if (source == fixButton) {
		  GuiEvent ev = new GuiEvent(this,0);
		  ev.addParameter("User Clicked Maintenance");
		  myAgent.postGuiEvent(ev);
	  }
	  else if (source == locButton) {
		  GuiEvent ev = new GuiEvent(this,0);
		  ev.addParameter("User Clicked Localization");
		  myAgent.postGuiEvent(ev);
	  }
	}
  }
}

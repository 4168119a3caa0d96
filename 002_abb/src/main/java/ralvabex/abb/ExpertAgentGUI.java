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

/**
 * GUI for an Expert Agent. Allows the user to start agent actions, 
 * as well as provides a window on the agent's activities. For instance, it 
 * shows data and alert notifications coming from the agent. 
 *
 *
 */
public class ExpertAgentGUI extends RalvaBexAgentGUI {
	
	/**
	 * The label used to show data notifications coming from the agent. 
	 */
	JLabel dataLabel;
	/**
	 * Shows alert notifications in red; cleared to a single space when the buttons are switched
	 * off, so the row keeps its height.
	 */
	JLabel alertLabel;
	/**
	 * The request button, which is used to ask the agent to show the network in GoogleEarth. 
	 */
	JButton requestButton;
	/**
	 * The fix button, which is used to ask the agent to send a maintenance crew.
	 */
	JButton fixButton;
	
	JButton geoButton;
	JButton locButton;

	public ExpertAgentGUI(){
	}

	/**
	 * {@inheritDoc}
	 */
	public void construct() {
		Container contentPane = this.getContentPane();
		// Add a box layout.
		setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		dataLabel = new JLabel(". . .");

		alertLabel = new JLabel("");
		alertLabel.setForeground(Color.red);
		
		requestButton = new JButton("Show network in GoogleEarth");
		
		fixButton = new JButton("Send maintenance crew");
		// Starts disabled; only a "ButtonOn" modify message enables it, and "ButtonOff" disables
		// it again together with locButton.
		fixButton.setEnabled(false);
		
		geoButton = new JButton("Show network in GML");
		
		locButton = new JButton("Request localization service");
		locButton.setEnabled(false);

		contentPane.add(Box.createRigidArea(new Dimension(0,10)));
		contentPane.add(alertLabel);
		contentPane.add(Box.createRigidArea(new Dimension(0,10)));
		contentPane.add(dataLabel);
		contentPane.add(Box.createRigidArea(new Dimension(0,10)));
		contentPane.add(geoButton);
		contentPane.add(Box.createRigidArea(new Dimension(0,10)));
		contentPane.add(requestButton);
		contentPane.add(Box.createRigidArea(new Dimension(0,10)));
		contentPane.add(locButton);
		contentPane.add(Box.createRigidArea(new Dimension(0,10)));
		contentPane.add(fixButton);
		contentPane.add(Box.createRigidArea(new Dimension(0,10)));

		ActList list = new ActList(); 
		requestButton.addActionListener(list);
		fixButton.addActionListener(list);
		geoButton.addActionListener(list);
		locButton.addActionListener(list);
		
		pack();
		// Widens the packed size by 20 and heightens it by 10 pixels, e.g. a 300x200 packed frame
		// becomes 320x210.
		setSize((int)this.getSize().getWidth() + 20, (int)this.getSize().getHeight() + 10);
	}

	/**
	 * Implements the parent class's modify() method. 
	 * Updates the data or alert label with a timestamp, or enables or 
	 * disables the maintenance and localization buttons. 
	 */
	public void modify(){
		// Both parameters are expected to be present; a missing "modify" value makes equals throw
		// here, and an unrecognized one leaves the GUI unchanged.
		String modMesg = getParameterValue("modify");
		String value = getParameterValue("value");
		if(modMesg.equals("DataLabel")) {
			Calendar now = Calendar.getInstance();

			// Fields are not zero-padded, so 9:05:03 appears as "9:5:3".
			String timeS = String.valueOf(now.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(now.get(Calendar.MINUTE)) + ":" +String.valueOf(now.get(Calendar.SECOND));
			dataLabel.setText(value + " " + timeS);
		}

		else if(modMesg.equals("AlertLabel")) {
			Calendar now = Calendar.getInstance();
			
			String timeS = String.valueOf(now.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(now.get(Calendar.MINUTE)) + ":" +String.valueOf(now.get(Calendar.SECOND));
			alertLabel.setText(value + " " + timeS);
		}
		else if(modMesg.equals("ButtonOn")) {
			fixButton.setEnabled(true);
			locButton.setEnabled(true);
		}
		else if(modMesg.equals("ButtonOff")) {
			fixButton.setEnabled(false);
			locButton.setEnabled(false);
			// A space rather than an empty string keeps the label's preferred height in the box
			// layout.
			alertLabel.setText(" ");
		}
		

	}

	/**
	 * Implementation of ActionListener. Used to implement response to the button clicks. 
	 *
	 */
	class ActList implements ActionListener{

		public void actionPerformed(ActionEvent ev){
			Object source = ev.getSource();
			// Separate if rather than else-if; each button is a distinct source, so at most one
			// branch fires.
			if (source == geoButton) {
				// Every event uses type 0; the agent tells clicks apart only by the string
				// parameter.
				GuiEvent ge = new GuiEvent(this, 0);
				ge.addParameter("User Clicked GML");
				myAgent.postGuiEvent(ge);
			}
			
			if (source == requestButton) {
				GuiEvent ge = new GuiEvent(this, 0);
				ge.addParameter("User Clicked Google");
				myAgent.postGuiEvent(ge);
			}

			else if(source == fixButton) {
				GuiEvent ge = new GuiEvent(this, 0);
				ge.addParameter("User Clicked Maintenance");
				myAgent.postGuiEvent(ge);
			}
			else if(source == locButton) {
				GuiEvent ge = new GuiEvent(this, 0);
				ge.addParameter("User Clicked Localization");
				myAgent.postGuiEvent(ge);
			}
		}
	}
}

/*
 * Sends a whole file to one agent as a single INFORM message, using the format
 * DataReceiverBehavior reads: a conversation ID, the file extension as ontology and the encoding
 * "1 of 1". .class and .zip files are sent as hex text, and other files as plain text. When
 * "addBeliefs" is "true", four beliefs describing the send are added afterwards. An I/O failure
 * sets success to false.
 */
package ralvabex.shared;

import jade.core.AID;
import jade.lang.acl.ACLMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

// behavior is used to send short messages
public class DataSenderBehavior extends ReusableAtomicBehavior {
	public void action() {
		String receiver = getParameterValue("receiver");
		if (receiver.equals("")) {} // error TBI
		String loadFrom = getParameterValue("loadFrom");
		if (loadFrom.equals("")) {} // error TBI
		String addBeliefs = getParameterValue("addBeliefs");
		if (addBeliefs == null) addBeliefs = "false";
		String convID = getParameterValue("conversationID");
		if (convID == null) {
			long unID = System.currentTimeMillis();
			// Without a given ID, one is built from the local name and the current time in
			// milliseconds.
			convID = myAgent.getLocalName()+"_inform"+unID;
		}
		
		File f = new File(loadFrom);
        int length = (int)f.length();
        // The extension keeps its dot, e.g. "data/a.zip" gives ".zip".
        String fileExtension = loadFrom.substring(loadFrom.lastIndexOf("."));
        try {
		if ((loadFrom.endsWith(".class"))||(loadFrom.endsWith(".zip"))) {
			BufferedInputStream in = new BufferedInputStream (new FileInputStream(f));
			byte[] buf = new byte[length];
			int bytesRead = in.read(buf,0,length);
			StringBuffer stb = new StringBuffer();
			for (int i=0;i<bytesRead;i++) {
				// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
				// "ffffffff".
				String next = Integer.toHexString(0xFF & buf[i]);
				// Single digits are padded so every byte takes exactly two characters, e.g. 10
				// gives "0a", which the receiver splits back into pairs.
				if (next.length() == 1) next="0"+next; 
				stb.append(next);
			}
			String content = stb.toString();
			ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
            // ISGUID means receiver must hold the agent's full global name, not its local name.
            msg.addReceiver(new AID(receiver, AID.ISGUID));
            msg.setConversationId(convID);
            msg.setContent(content);
            msg.setOntology(fileExtension);
            msg.setEncoding("1 of 1");
            myAgent.send(msg);
            in.close();
		} else {
	       	char[] arr = new char[length];
	        InputStreamReader in = new InputStreamReader(new FileInputStream(f));
	        BufferedReader inr = new BufferedReader(in);
	        // Only the characters actually read go into the content.
	        int charsRead = inr.read(arr,0,length);
	        String content = new String(arr,0,charsRead);
            ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
            msg.addReceiver(new AID(receiver, AID.ISGUID));
            msg.setConversationId(convID);
            msg.setContent(content);
            msg.setOntology(fileExtension);
            msg.setEncoding("1 of 1");
            myAgent.send(msg);
            inr.close();
		}
        if (addBeliefs.equals("true")) {
			long unID = System.currentTimeMillis();
			String informID = myAgent.getLocalName()+"_inform"+unID;
			addBelief(new SemanticStatement(informID,"conversationID",convID));
			addBelief(new SemanticStatement(informID,"receiver",receiver));
			addBelief(new SemanticStatement(informID,"inform",loadFrom));
			addBelief(new SemanticStatement(informID,"ontology",fileExtension));
        }
        } catch (IOException e) {
			e.printStackTrace();
			success = false;
        }
	}
}

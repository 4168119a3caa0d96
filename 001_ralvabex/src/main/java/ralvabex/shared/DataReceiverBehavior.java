/*
 * Receives a file sent as one or more ACL messages and writes it to disk. onStart reads the
 * parameters and fixes an optional deadline. action then runs repeatedly, taking one matching
 * message per call and writing or appending its content. It finishes when the chunk number in the
 * encoding reaches the total, or fails once the deadline passes.
 */
package ralvabex.shared;

import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

// behavior is used to receive short messages
public class DataReceiverBehavior extends ReusableAtomicBehavior {
	/**
	 * Filled by onStart, which must run before action; onto holds space-separated ontology names
	 * that also serve as file extensions, such as ".txt .png".
	 */
	String convID = "", saveTo = "", onto = "", maxWait = "", addBeliefs = "";
	long waitTill = 0;

	public void onStart() {
		convID = this.getParameterValue("conversationID");
		saveTo = this.getParameterValue("saveTo");
		onto = this.getParameterValue("datatype"); // data types accepted: png, txt, etc
		maxWait = this.getParameterValue("maxWait");
		if (maxWait != null) {
			// The deadline is measured once from start, so it covers all chunks together rather
			// than each one.
			long mWait = new Long(maxWait).longValue();
			long currentTime = System.currentTimeMillis();
			waitTill = currentTime+mWait;
		}
		addBeliefs = this.getParameterValue("addBeliefs");
		if (addBeliefs == null) addBeliefs = "false";
	}

	public void action() {
		if (saveTo.equals("")) {} // error TBI
		if (convID.equals("")) {} // error TBI
		if (onto.equals("")) {} // error TBI
		// Reset on every call so the behavior keeps running until the last chunk or the deadline.
		finished = false;

		StringTokenizer tokenizer = new StringTokenizer(onto," ");
	    MessageTemplate mtx = MessageTemplate.MatchOntology(tokenizer.nextToken()); 
	    while (tokenizer.hasMoreTokens()) {
	    	mtx = MessageTemplate.or(mtx,MessageTemplate.MatchOntology(tokenizer.nextToken()));
	    }
		
		MessageTemplate mt = MessageTemplate.and(MessageTemplate.MatchConversationId(convID),mtx);
		ACLMessage msg = myAgent.receive(mt);
		if (msg != null) {
			String encoding = msg.getEncoding();
			// StringTokenizer treats each of space, o and f as a separator, so the encoding "2 of
			// 5" yields the tokens "2" and "5".
			tokenizer = new StringTokenizer(encoding," of ");
			String cCurrent = tokenizer.nextToken();
			String cTotal = tokenizer.nextToken();
			String fileExt = msg.getOntology();
			String content = msg.getContent();			
			try {
				File filename = new File(saveTo);
				// A target name without a dot gets the ontology appended, e.g. saveTo "in/report"
				// with ontology ".txt" becomes in/report.txt.
				if (filename.getName().indexOf(".")==-1) filename = new File(saveTo+fileExt);
				File dir = filename.getParentFile();
				if ((dir != null)&&(!dir.exists())) dir.mkdirs();
				if ((fileExt.equals(".class"))||(fileExt.equals(".zip"))) {
					BufferedOutputStream out;
					// Chunk 1 truncates the file and later chunks append to it.
					if (cCurrent.equals("1")) out = new BufferedOutputStream(new FileOutputStream(filename,false));
						else out = new BufferedOutputStream(new FileOutputStream(filename,true));
					byte[] bytes = new byte[content.length()/2];
					// Each pair of hex digits becomes one byte, e.g. "0aff" gives 0x0a then 0xff,
					// which the cast stores as -1.
					for (int i=0;i<bytes.length;i++) bytes[i] = (byte)Integer.parseInt(content.substring(i*2,i*2+2),16);
					out.write(bytes);
					out.close();
				} else {
					FileWriter fw;
					if (cCurrent.equals("1")) fw = new FileWriter(filename,false);
						else fw = new FileWriter(filename,true);
					BufferedWriter out = new BufferedWriter(fw);
					out.write(content,0,content.length());
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				return;
			}
			if (cCurrent.equals(cTotal)) {
				finished = true;
				if (addBeliefs.equals("true")) {
					long unID = System.currentTimeMillis();
					String informID = "request"+unID;
					// The beliefs record saveTo as given, not the name with any appended
					// extension.
					addBelief(new SemanticStatement(informID,"conversationID",convID));
					addBelief(new SemanticStatement(informID,"sender",msg.getSender().getLocalName()));
					addBelief(new SemanticStatement(informID,"inform",saveTo));
					addBelief(new SemanticStatement(informID,"ontology",fileExt));
				}
				print(fileExt+" from "+msg.getSender().getLocalName()+" received");
			}
		} else {
			if (maxWait != null) {
				long currentTime = System.currentTimeMillis();
				// Otherwise the behavior blocks only for the time left, so the deadline is checked
				// again if no message wakes it earlier.
				if (currentTime>=waitTill) {
					success = false;
					finished = true;
				} else block(waitTill-currentTime);
			} else block();
		}
	}
}

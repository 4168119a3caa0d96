/*
 * Sends an email through JavaMail without stalling the agent. action builds the message from the
 * parameters, hands the send to a separate thread and blocks. The thread records the outcome in
 * finished and success, or sets a retry time; it then clears sendIt and calls restart, which wakes
 * action. Later calls keep blocking while the thread runs, wait out a retry delay and rebuild the
 * message, or print the outcome once sending has ended.
 */
package ralvabex.shared;

import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ralvabex.core.ReusableAtomicBehavior;

// Behavior is used to send email messages
public class EmailSenderBehavior extends ReusableAtomicBehavior {
	/**
	 * Time in milliseconds before which a retry must not start; it is zero while no retry has been
	 * scheduled.
	 */
	long waitTill=0;
	Thread sendIt;
	MimeMessage msg;
	String receiver;
	boolean tried=false;
	
	public void action() {
		// The thread is still sending, and its restart call will wake this behavior again.
		if (sendIt != null) {
			block();
			return;
		}
		// Reached after the thread has ended the attempt, only to report the result.
		if ((tried)&&(finished)) {
			if (success) print("Email to "+receiver+" is sent");
				else print("Sending email to "+receiver+" is failed!");
			return;
		}
		if (waitTill != 0) {
			long currentTime = System.currentTimeMillis();
			// Once the retry time has passed, execution falls through, and the message is rebuilt
			// from the parameters and sent again.
			if (currentTime<waitTill) {
				block(waitTill-currentTime);
				return;
			}
		}
		finished = false;
		tried=true;
		String smtpAlias = getParameterValue("smtp");
		if (smtpAlias.equals("")) {} // error TBI
		receiver = getParameterValue("to");
		if ((receiver == null)||(receiver.equals(""))) {success =false;finished = true;return;}
		String sender = getParameterValue("from");
		if (sender == null) sender = "no@addr.ess";
		String cc = getParameterValue("cc");
		String bcc = getParameterValue("bcc");
		String msgSubject = getParameterValue("subject");
		if (msgSubject == null) msgSubject = "";
		String msgText = getParameterValue("message");
		if (msgText == null) msgText = "";
		String contentType = getParameterValue("contentType");
		if (contentType == null) contentType = "text/plain";
		String attachment = getParameterValue("attach"); 
		try {
			Properties props = System.getProperties();
			// The SMTP host is written into the JVM's system properties, which then serve as the
			// session configuration.
			props.put("mail.smtp.host", smtpAlias);

			Session session = Session.getDefaultInstance(props, null);
			msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(sender));
			InternetAddress[] address = InternetAddress.parse(receiver,false);
			msg.setRecipients(Message.RecipientType.TO, address);
			if (cc != null) {
				address = InternetAddress.parse(cc,false);
				msg.setRecipients(Message.RecipientType.CC, address);
			}
			if (bcc != null) {
				address = InternetAddress.parse(bcc,false);
				msg.setRecipients(Message.RecipientType.BCC, address);
			}
			msg.setSubject(msgSubject);
			if (attachment == null) {
				msg.setText(msgText);
				msg.setHeader("Content-Type",contentType);
			} else {
				MimeBodyPart mbp1 = new MimeBodyPart();
				mbp1.setText(msgText);
				mbp1.setHeader("Content-Type",contentType);
				Multipart mp = new MimeMultipart();
				mp.addBodyPart(mbp1);
				// "attach" holds comma-separated file paths, each added as its own part named
				// after the file.
				StringTokenizer stk = new StringTokenizer(attachment,",");
				while (stk.hasMoreTokens()) {
					String current = stk.nextToken();
					MimeBodyPart mbp2 = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(current);
					mbp2.setDataHandler(new DataHandler(fds));
					mbp2.setFileName(fds.getName());
					mp.addBodyPart(mbp2);
				}
				msg.setContent(mp);
			}					
			msg.setHeader("X-Mailer", "RalvaBex Platform EmailSenderBehavior");
			msg.setSentDate(new Date());
			SendEmail processEmail = new SendEmail();
			sendIt = new Thread(processEmail);
			sendIt.start();
			// Waits for the restart call from the sending thread.
			block();
		} catch (MessagingException mex) {
			mex.printStackTrace();
			success = false;
			finished = true;
			print("Sending email to "+receiver+" is failed!");
			return;
		}
	}
	
	private class SendEmail implements Runnable {
		public void run()  {
			try {
				Transport.send(msg);
				finished = true;
				sendIt = null;
				restart();
			} catch (MessagingException mex) {
				// In case of temporary errors wait for a while and try again
				String error = mex.getMessage();
				String waitOnFail = getParameterValue("waitOnFail");
				//waitOnFail == null then return error message
				if ((waitOnFail != null)&&((error.startsWith("451"))||(error.startsWith("452")))) {
					long waitThisTime = (new Long(waitOnFail)).longValue();
					long currentTime = System.currentTimeMillis();
					waitTill = currentTime + waitThisTime;
					// E.g. a waitOnFail of 90000 prints "Waiting 90 sec", and integer division
					// drops any remainder.
					print("Email sending error. Waiting "+(waitThisTime/1000)+" sec");
				} else {
					mex.printStackTrace();
					success = false;
					finished = true;					
				}
				sendIt = null;
				restart();
			}
		}
	}
}

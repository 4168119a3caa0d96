/*
 * Builds a MIME email from behavior parameters and sends it on a separate thread, so action() does
 * not wait on the network. action() works as a state machine across repeated calls: it blocks
 * while a send thread exists, reports the result once an attempt has finished, waits out any retry
 * delay, and otherwise builds the message and starts a send. The worker shares msg, sendIt,
 * waitTill and the finished and success flags with action(). When a send ends it clears sendIt and
 * calls restart().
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

public class EmailSenderBehavior extends ReusableAtomicBehavior {
	/**
	 * Time in epoch milliseconds before which a retry may not start; 0 means no wait is pending.
	 */
	long waitTill = 0;
	/**
	 * Non-null only while a send is in progress; the worker sets it back to null on both outcomes.
	 */
	Thread sendIt;
	MimeMessage msg;
	String receiver;
	/**
	 * Set once an attempt has begun, so a later call with finished set reports the result instead
	 * of sending again.
	 */
	boolean tried = false;

	public void action() {
		if (sendIt != null) {
			block();
			return;
		}
		
		if (tried && finished) {
			if (success)
				print("Email to "+receiver+" is sent");
			else
				print("Sending email to "+receiver+" is failed!");
			return;
		}

		if (waitTill != 0) {
			long now =  System.currentTimeMillis();
			// For example, if waitTill is now+5000, the behavior blocks for 5000 ms and is checked
			// again.
			if (now < waitTill) {
				block(waitTill - now);
				return;
			}
		}
		
		finished = false;
		tried = true;
		String smtp = getParameterValue("smtp");
		smtp.equals("");
		
		receiver = getParameterValue("to");
		// A missing recipient ends the attempt as a failure without contacting the server.
		if (receiver == null || receiver.equals("")) {
			success = false;
			finished = true;
			return;
		}
		
		String sender = getParameterValue("from");
		if (sender == null)
			sender = "no@addr.ess";
		String cc = getParameterValue("cc");
		String bcc = getParameterValue("bcc");
		String subj = getParameterValue("subject");

		if (subj == null)
			subj = "";
		String body = getParameterValue("message");
		if (body == null)
			body = "";
		String contentType = getParameterValue("contentType");
		if (contentType == null)
			contentType = "text/plain";
		String attach = getParameterValue("attach");
		try {
			Properties props = System.getProperties();
			props.put("mail.smtp.host", smtp);
			Session sess = Session.getDefaultInstance(props, null);
			msg = new MimeMessage(sess);
			msg.setFrom(new InternetAddress(sender));
			// The false argument selects non-strict parsing, and a comma-separated value yields
			// several addresses.
			InternetAddress[] address = InternetAddress.parse(receiver, false);
			msg.setRecipients(Message.RecipientType.TO, address);
			if (cc != null) {
				address = InternetAddress.parse(cc, false);
				msg.setRecipients(Message.RecipientType.CC, address);
			}
			if (bcc != null) {
				address = InternetAddress.parse(bcc, false);
				msg.setRecipients(Message.RecipientType.BCC, address);
			}
			msg.setSubject(subj);
			if (attach == null) {
				msg.setText(body);
				msg.setHeader("Content-Type", contentType);
			} else {
				MimeBodyPart mbp1 = new MimeBodyPart();
				mbp1.setText(body);
				mbp1.setHeader("Content-Type", contentType);

				Multipart mp = new MimeMultipart();
				mp.addBodyPart(mbp1);
				StringTokenizer st = new StringTokenizer(attach, ",");
				while (st.hasMoreTokens()) {
					String fn = st.nextToken();
					MimeBodyPart mbp2 = new MimeBodyPart();

					FileDataSource fds = new FileDataSource(fn);
					mbp2.setDataHandler(new DataHandler(fds));
					mbp2.setFileName(fds.getName());

					mp.addBodyPart(mbp2);
				}
				msg.setContent(mp);
			}
			msg.setHeader("X-Mailer", "RalvaBex Platform EmailSenderBehavior");
			msg.setSentDate(new Date());
			
			SendEmail se = new SendEmail();
			sendIt = new Thread(se);
			sendIt.start();
			
			block();
		} catch (MessagingException e) {
			e.printStackTrace();
			success = false;
			finished = true;
			print("Sending email to "+receiver+" is failed!");
		}
	}
	
	private class SendEmail implements Runnable {
		public void run() {
			try {
				Transport.send(msg);
				finished = true;
				sendIt = null;
				restart();
			} catch (MessagingException e) {
				String mess = e.getMessage();
				String waitOnFail = getParameterValue("waitOnFail");
				// Only replies starting with 451 or 452 are retried. For example, a waitOnFail of
				// "30000" sets waitTill to now+30000 and prints 30 sec. finished stays false, so
				// the next action() waits and then resends.
				if (waitOnFail != null && (mess.startsWith("451") || mess.startsWith("452"))) {
					long waitMillis = new Long(waitOnFail).longValue();
					long now = System.currentTimeMillis();
					waitTill = now + waitMillis;
					print("Email sending error. Waiting "+(waitMillis/1000)+" sec");
				} else {
					e.printStackTrace();
					success = false;
					finished = true;
				}
				sendIt = null;
				restart();
			}
		}	
	}	
}

/*
 * Runs agents that work together through messages: a file sender and a file receiver, a requester
 * and a responder that answers in the same conversation, and an agent that creates another agent
 * with its own scripts and roles.
 */
package ralvabex.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralvabex.AgentPlatform.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import ralvabex.core.RalvaBexAgent;

public class AgentsTogetherTest {
	@Test
	public void filesGoFromSenderToReceiver() throws Exception {
		RalvaBexAgent receiver = startWith("datareceiver", "DataReceiver");
		// The receiver must believe it receives files before the sender is started.
		waitForBelief(receiver, "I receive files");
		Path dir = Files.createDirectories(Paths.get("DB/datasender"));
		Files.write(dir.resolve("notes.txt"), "Feeder2 state faulty\nFeeder1 load 12\n".getBytes());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("all.bin"));
			// One entry holds every byte value from 0 to 255. The received zip is compared byte
			// for byte, so any charset conversion on the way would show.
			for (int b = 0; b < 256; b++) {
				out.write(b);
			}
		}
		// The stream has been closed by now, so the zip bytes are complete.
		Files.write(dir.resolve("pack.zip"), zip.toByteArray());
		startWith("datasender", "DataSender");
		waitForBelief(receiver, "Text arrived yes");
		waitForBelief(receiver, "Zip arrived yes");
		assertEquals("Feeder2 state faulty\nFeeder1 load 12\n",
				new String(Files.readAllBytes(Paths.get("DB/datareceiver/received/notes.txt"))));
		assertArrayEquals(zip.toByteArray(), Files.readAllBytes(Paths.get("DB/datareceiver/received/pack.zip")));
		String beliefs = beliefs(receiver).toString();
		// The request id varies, hence the \d+. matches needs the whole string, hence the
		// surrounding .*.
		assertTrue(beliefs, beliefs.matches(".*request\\d+ sender datasender.*")
				&& beliefs.matches(".*request\\d+ inform DB/datareceiver/received/notes.*"));
		waitForBelief(receiver, "Nothing arrived yes");
	}

	@Test
	public void requestsAreAnsweredInTheirConversation() throws Exception {
		RalvaBexAgent responder = startWith("responder", "Responder");
		waitForBelief(responder, "I listen yes");
		RalvaBexAgent requester = startWith("requester", "Requester");
		waitForBelief(requester, "Feeder2 status Feeder2-faulty");
		// The responder must have recorded the requester's conversation id.
		assertTrue(beliefs(responder).toString().matches(".*request\\d+ conversationID ask1.*"));
		waitForBelief(requester, "No answer yes");
	}

	@Test
	public void createdAgentRunsItsScriptsAndRoles() throws Exception {
		startWith("creator", "Creator");
		// The created agent, named child, must get its role and run the Greeter script under its
		// own name.
		waitForOutput("child: Greeter role is assigned");
		waitForOutput("child: hello world from child");
	}
}

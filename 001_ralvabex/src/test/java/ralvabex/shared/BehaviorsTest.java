/*
 * Exercises built-in behaviours through one worker agent, started once with the Behaviors script.
 * The behaviours are: mail to a local GreenMail SMTP server, reading an Excel sheet, starting an
 * external app, fetching pages from a local HTTP server, choosing among bindings, unzipping,
 * delaying, ontology lookups and role assignment at runtime. Each test posts events and waits for
 * the beliefs its rules derive, and checks files under DB/worker. All tests share the agent and
 * its beliefs, so each uses its own event words and belief texts.
 */
package ralvabex.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralvabex.AgentPlatform.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import ralvabex.core.RalvaBexAgent;

public class BehaviorsTest {
	/**
	 * The worker agent's folder; tests put input files here and expect its outputs here.
	 */
	static final Path DIR = Paths.get("DB/worker");
	static RalvaBexAgent agent;

	@BeforeClass
	public static void startWorker() throws Exception {
		Files.createDirectories(DIR);
		agent = startWith("worker", "Behaviors");
		// Events are only posted after the agent holds its one role.
		waitFor("worker", () -> agent.myRoles != null && agent.myRoles.size() == 1);
	}

	@Test
	public void emailsReachTheServerWithTheirTextOrAttachment() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The port is stored in the mail.smtp.port system property for the agent's mail sending to
		// use.
		System.setProperty("mail.smtp.port", String.valueOf(port));
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try {
			Files.write(DIR.resolve("report.txt"), "Feeder2 is faulty".getBytes());
			event(agent, "Mail plain");
			waitForBelief(agent, "Mail sent plain");
			// Two messages arrive for the plain mail, one for the To recipient and one for the CC
			// recipient.
			assertTrue(mail.waitForIncomingEmail(5000, 2));
			MimeMessage plain = mail.getReceivedMessages()[0];
			assertEquals("Feeder2 fault", plain.getSubject());
			assertEquals("boss@example.com", plain.getRecipients(Message.RecipientType.CC)[0].toString());
			assertEquals("Feeder2 is faulty", plain.getContent());
			event(agent, "Mail attach");
			waitForBelief(agent, "Mail sent attach");
			assertTrue(mail.waitForIncomingEmail(5000, 3));
			MimeMessage attached = null;
			for (MimeMessage message : mail.getReceivedMessages()) {
				// Keeps the last received message whose subject is "Report".
				attached = message.getSubject().equals("Report") ? message : attached;
			}
			// With an attachment the message is multipart: part 0 is the text and part 1 is the
			// file, which keeps its name.
			assertTrue(attached.getContentType(), attached.isMimeType("multipart/mixed"));
			MimeMultipart parts = (MimeMultipart) attached.getContent();
			assertEquals("See the report", parts.getBodyPart(0).getContent());
			assertEquals("report.txt", parts.getBodyPart(1).getFileName());
			assertEquals("Feeder2 is faulty", parts.getBodyPart(1).getContent());
			event(agent, "Mail noone");
			waitForBelief(agent, "Mail failed noone");
			// The failed mail adds nothing, so the count stays at the three from before.
			assertEquals(3, mail.getReceivedMessages().length); // the plain one went to and cc
		} finally {
			// Stopped in finally so that a failed assertion does not leave the SMTP port bound.
			mail.stop();
		}
	}

	@Test
	public void excelRowsBecomeBeliefsNamedByTheHeader() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		// A header row and two data rows. The null row is skipped, so the sheet has no row 2 and
		// Feeder2 sits in row 3.
		String[][] cells = { { "feeder", "current" }, { "Feeder1", "40" }, null, { "Feeder2", "55" } };
		for (int r = 0; r < cells.length; r++) {
			if (cells[r] == null) {
				continue; // a blank row between the data rows
			}
			HSSFRow row = sheet.createRow(r);
			row.createCell(0).setCellValue(cells[r][0]);
			if (r == 0) {
				row.createCell(1).setCellValue(cells[r][1]);
			} else {
				// Data values are numeric cells, so the beliefs show them as 40.0 and 55.0.
				row.createCell(1).setCellValue(Double.parseDouble(cells[r][1]));
			}
		}
		try (FileOutputStream out = new FileOutputStream("DB/worker/feeders.xls")) {
			workbook.write(out);
		}
		event(agent, "Read excel");
		// The last row's belief is awaited; the sheet id in "ws…" varies, so it is matched with
		// \d+.
		waitFor("rows", () -> beliefs(agent).toString().matches(".*ws\\d+_3 current 55.0.*"));
		String beliefs = beliefs(agent).toString();
		// The backreference \1 requires the row belief and both cell beliefs of row 1 to use the
		// same id, with the cells named by the header texts.
		assertTrue(beliefs, beliefs.matches(".*DB/worker/feeders.xls Row (ws\\d+)_1, \\1_1 feeder Feeder1, \\1_1 current 40.0.*"));
	}

	@Test
	public void externalAppIsStarted() throws Exception {
		event(agent, "Start app");
		// started.txt appearing in the folder is the only sign checked that the app ran.
		waitFor("started.txt", () -> Files.exists(DIR.resolve("started.txt")));
	}

	@Test
	public void pagesAreFetchedAndMissingOnesFail() throws Exception {
		// Port 0 lets the system pick a free port; only the path /weather is served.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html>weather</html>".getBytes();
			boolean found = exchange.getRequestURI().getPath().equals("/weather");
			// Length -1 sends a 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? page.length : -1);
			exchange.getResponseBody().write(found ? page : new byte[0]);
			exchange.close();
		});
		server.start();
		try {
			String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			event(agent, "Fetch " + site + "weather weather.html");
			event(agent, "Fetch " + site + "gone gone.html");
			waitForBelief(agent, "weather.html fetched yes");
			// The saved page ends with a line separator that the served page does not have.
			assertEquals("<html>weather</html>" + System.lineSeparator(), new String(Files.readAllBytes(DIR.resolve("weather.html"))));
			waitForBelief(agent, "gone.html fetched no");
			// A failed fetch must leave no file behind.
			assertFalse(Files.exists(DIR.resolve("gone.html")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void selectionTakesTheOnlyMinimumMaximumOrARandomBindingOrFails() throws Exception {
		// All five events are posted at once; each is answered by its own belief.
		for (String event : new String[] { "Select minimum", "Select maximum", "Select random", "Pick faulty", "Select first" }) {
			event(agent, event);
		}
		waitForBelief(agent, "Feeder1 selected minimum"); // 20 - load is least for the largest load
		waitForBelief(agent, "Feeder2 selected maximum");
		waitForBelief(agent, "Feeder2 selected only");
		waitFor("one random", () -> beliefs(agent).toString().matches(".*Feeder. selected random.*"));
		// The random choice must add exactly one belief.
		assertEquals(1, beliefs(agent).stream().filter(b -> b.endsWith(" selected random")).count());
		waitForBelief(agent, "first selection failed"); // several bindings and no criterion to choose by
	}

	@Test
	public void archivesAreUnzippedBesideThemAndDeleted() throws Exception {
		Path zips = Files.createDirectories(DIR.resolve("zips"));
		// The entry lies in a subfolder; it must be unpacked beside the archive with its sub path
		// kept, and the archive then deleted.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zips.resolve("pack.zip").toFile()))) {
			zip.putNextEntry(new ZipEntry("sub/notes.txt"));
			zip.write("unpacked".getBytes());
		}
		event(agent, "Unzip pack.zip");
		waitForBelief(agent, "pack.zip unzipped yes");
		assertEquals("unpacked", new String(Files.readAllBytes(zips.resolve("sub/notes.txt"))));
		assertFalse(Files.exists(zips.resolve("pack.zip")));
	}

	@Test
	public void delayerEndsAfterItsDelay() throws Exception {
		// Measured from before the event, so the delay must last at least 600 ms and must still be
		// running at 300 ms.
		long start = System.currentTimeMillis();
		event(agent, "Delay start");
		Thread.sleep(300);
		assertFalse(has(agent, "Delay over yes"));
		waitForBelief(agent, "Delay over yes");
		assertTrue(System.currentTimeMillis() - start >= 600);
	}

	@Test
	public void ontologyLookupFindsScriptsAndClassesOrFails() throws Exception {
		Files.createDirectories(Paths.get("DB/_ontology/classes"));
		// Only the paths of these files are expected in the beliefs; their content is a single
		// byte.
		Files.write(Paths.get("DB/_ontology/classes/Meter.class"), new byte[] { 1 });
		Files.write(Paths.get("DB/_ontology/Packed.zip"), new byte[] { 1 });
		// Greeter has a script but no class, so "GetClass Greeter" is expected to find none.
		for (String event : new String[] { "GetScript Greeter", "GetClass Meter", "GetScript Packed", "GetClass Greeter" }) {
			event(agent, "Find " + event);
		}
		waitForBelief(agent, "Greeter found DB/_ontology/Greeter.rdf");
		waitForBelief(agent, "Meter found DB/_ontology/classes/Meter.class");
		waitForBelief(agent, "Packed found DB/_ontology/Packed.zip");
		waitForBelief(agent, "Greeter found none");
	}

	@Test
	public void roleAssignedAtRuntimeReplacesTheRules() throws Exception {
		// A second agent, so that replacing its rules leaves the shared worker untouched.
		RalvaBexAgent assigner = startWith("assigner", "Behaviors");
		waitFor("assigner", () -> assigner.myRoles != null && assigner.myRoles.size() == 1);
		event(assigner, "Ping before");
		waitForBelief(assigner, "I pinged before");
		event(assigner, "Take Greeter");
		waitForOutput("assigner: hello world from assigner");
		// Greeter is added after Behaviors in myRoles.
		assertEquals("[Behaviors, Greeter]", assigner.myRoles.toString());
		event(assigner, "Ping after");
		Thread.sleep(300);
		// Behaviors still appears in myRoles, yet its Ping rule must no longer answer.
		assertFalse(has(assigner, "I pinged after"));
	}
}

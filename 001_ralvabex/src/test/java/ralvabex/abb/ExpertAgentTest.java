/*
 * Tests the expert agent's web server from outside, over raw HTTP on the fixed port 18090, and
 * also directly through processServerMessage. The agent is started once for the class and must
 * first believe its server started. Each test writes input files under DB/webexpert/received and
 * compares the exact raw reply, which is a header (KML or CLOSING_PAGE) followed by a body.
 */
package ralvabex.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralvabex.AgentPlatform.*;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import ralvabex.core.RalvaBexAgent;

public class ExpertAgentTest {
	/**
	 * Replies are compared byte for byte, so this header must match the server's exactly,
	 * including the space after "OK" and the HTTP/1.0 status line.
	 */
	static final String KML = "HTTP/1.0 200 OK \r\nContent-Type: text/xml\r\n\r\n";
	/**
	 * Reply to events that return nothing; its script closes the browser window that made the
	 * request.
	 */
	static final String CLOSING_PAGE = "HTTP/1.0 200 OK \r\nContent-Type: text/html\r\n\r\n"
			+ " <html><script type=\"text/javascript\">window.opener=self;window.close();</script></body></html>";
	/**
	 * The folder the server answers from, created before the agent starts.
	 */
	static final Path RECEIVED = Paths.get("DB/webexpert/received");
	static RalvaBexAgent agent;

	@BeforeClass
	public static void startExpert() throws Exception {
		Files.createDirectories(RECEIVED);
		agent = startWith("webexpert", "ExpertServer");
		waitForBelief(agent, "I ServerStarted yes");
	}

	static String get(String request) throws Exception {
		// Refused connections are retried with 100 ms pauses. The attempt with tries == 50
		// rethrows, so there are 51 attempts and about 5 s of waiting.
		for (int tries = 0;; tries++) {
			try (Socket socket = new Socket("127.0.0.1", 18090)) {
				OutputStream out = socket.getOutputStream();
				// Spaces in the event are sent percent-encoded, so "Get%20Network" stands for the
				// event "Get Network".
				out.write(("GET /" + request + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes());
				out.flush();
				// Reads until the server closes the connection and returns the whole raw reply,
				// headers included.
				return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			} catch (ConnectException e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	static void write(Path file, String text) throws Exception {
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	static String placemark(int feeder, String style) {
		return "<Placemark><name>Feeder" + feeder + "</name><styleUrl>#khStyle" + style + "</styleUrl></Placemark>\n";
	}

	@Test
	public void networkMarksTheLineAndPointOfEachFaultyFeeder() throws Exception {
		// Each feeder appears twice. The expected reply keeps every placemark in order and
		// switches only both Feeder2 entries to the Alert style.
		write(RECEIVED.resolve("network.kml"), "<kml>" + placemark(1, "Normal") + placemark(2, "Normal")
				+ placemark(3, "Normal") + placemark(1, "Normal") + placemark(2, "Normal") + placemark(3, "Normal") + "</kml>");
		assertEquals(KML + "<kml>" + placemark(1, "Normal") + placemark(2, "Alert") + placemark(3, "Normal")
				+ placemark(1, "Normal") + placemark(2, "Alert") + placemark(3, "Normal") + "</kml>", get("Get%20Network"));
	}

	@Test
	public void faultsAndAlertsAreTheirFileOrAnEmptyKml() throws Exception {
		// Each pair holds the event word and the file that the answer is read from.
		for (String[] answer : new String[][] { { "Faults", "location.kml" }, { "Alerts", "fire.kml" } }) {
			Files.deleteIfExists(RECEIVED.resolve(answer[1]));
			// With the file missing, the reply is an empty KML document; once the file is written,
			// its text comes back unchanged.
			assertEquals(KML + "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document></Document></kml>",
					get("Get%20" + answer[0]));
			write(RECEIVED.resolve(answer[1]), "<kml>" + answer[0] + "</kml>");
			assertEquals(KML + "<kml>" + answer[0] + "</kml>", get("Get%20" + answer[0]));
		}
	}

	@Test
	public void weatherPageIsAdaptedAndPutIntoTheWeatherKml() throws Exception {
		// Template whose empty description receives the adapted page.
		write(Paths.get("DB/webexpert/weather.kml"), "<kml><description></description></kml>");
		// A page without the expected markers must leave the belief "Weather adapted no".
		write(RECEIVED.resolve("fmi.html"), "<html>Service unavailable</html>");
		get("Weather%20fetched");
		waitForBelief(agent, "Weather adapted no");
		// Expected adaptation: the obs-text div is kept and the paragraph after it dropped. The
		// text from the forecast phrase up to the bold marker is wrapped in <P><B>…</P>, and the
		// image path is made absolute.
		write(RECEIVED.resolve("fmi.html"), "<html><div id=\"obs-text\">Helsinki 5 C</div><p>menu</p>"
				+ "5 vuorokauden ennuste <IMG SRC=\"/img/sun.gif\"> s\u00e4\u00e4<B>Havaintoasema</B></html>");
		assertEquals(CLOSING_PAGE, get("Weather%20fetched"));
		waitForBelief(agent, "Weather adapted yes");
		String weather = "<div id=\"obs-text\">Helsinki 5 C</div><P><B>5 vuorokauden ennuste "
				+ "<IMG SRC=\"http://www.fmi.fi/img/sun.gif\"> s\u00e4\u00e4</P>";
		assertEquals(weather, new String(Files.readAllBytes(RECEIVED.resolve("weather.htm")), StandardCharsets.UTF_8));
		// In the KML the adapted page sits in a CDATA section and each ä becomes &auml;.
		assertEquals(KML + "<kml><description><![CDATA[" + weather.replace("\u00e4", "&auml;") + "]]></description></kml>",
				get("Get%20Weather"));
	}

	@Test
	public void eventsWithoutAnAnswerGetTheClosingPage() throws Exception {
		// A direct call returns the same reply a socket would, and the test expects its rule to
		// have run already, so the belief is checked without waiting; the socket call below has to
		// wait.
		assertEquals(CLOSING_PAGE, agent.processServerMessage("Hello%20World"));
		assertTrue(has(agent, "I greeted World"));
		assertTrue(agent.processServerMessage("Get%20Faults").startsWith(KML));
		assertEquals(CLOSING_PAGE, get("Hello%20Web"));
		waitForBelief(agent, "I greeted Web");
	}
}

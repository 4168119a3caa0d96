/*
 * Runs one JADE main container that every test class shares, and starts RalvaBexAgent instances in
 * it the way jade.Boot would. The container is created lazily on the first call to container().
 * That same call tees System.out into a shared buffer, so output() holds everything printed
 * afterwards by any agent. Agents run their rules on their own threads, so the checks poll
 * beliefs, output or windows with waitFor rather than reading them once.
 */
package ralvabex;

import static org.junit.Assert.assertTrue;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.wrapper.ContainerController;

import jade.gui.GuiEvent;

import java.awt.Frame;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import ralvabex.core.RalvaBexAgent;

/**
 * One in-process JADE main container (loopback, no MTP, platform "test") for the whole test run.
 * Agents are started in it as jade.Boot starts them: a RalvaBexAgent with its scripts and roles as
 * arguments. Run from target/test-classes, where the scripts of src/test/resources and the
 * program's DB/_ontology/startup.rdf lie.
 */
public class AgentPlatform {
	/**
	 * Relative to the working directory; startWith puts it before each script name and ".rdf"
	 * after it.
	 */
	static final String SCRIPTS = "scripts/";
	/**
	 * StringBuffer is synchronized, so agent threads can append while a test thread reads. It is
	 * never cleared, so checked texts must be unique across the whole run, which is why they carry
	 * the agent's name as a prefix.
	 */
	static final StringBuffer output = new StringBuffer();
	/**
	 * Null until the first call to container(), and set only there.
	 */
	static ContainerController container;

	/**
	 * synchronized so that two first calls still create one container and install one stdout tee.
	 */
	static synchronized ContainerController container() throws Exception {
		if (container == null) {
			final PrintStream console = System.out;
			// Every byte still goes to the real console; the PrintStream is created with autoflush
			// on.
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					console.write(b);
					// A single byte is stored as one char. Bulk writes are decoded with the
					// platform default charset.
					output.append((char) b);
				}

				public void write(byte[] b, int off, int len) {
					console.write(b, off, len);
					output.append(new String(b, off, len));
				}
			}, true));
			int port;
			// Port 0 makes the operating system pick a free port; the socket is closed again so
			// JADE can bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			Profile profile = new ProfileImpl("127.0.0.1", port, "test");
			profile.setParameter(Profile.LOCAL_HOST, "127.0.0.1");
			// Starts no message transport protocol, so agents only talk inside this one platform.
			profile.setParameter("nomtp", "true");
			// Stops JADE from exiting the JVM when the container ends, which would end the test
			// run.
			Runtime.instance().setCloseVM(false);
			container = Runtime.instance().createMainContainer(profile);
		}
		return container;
	}

	/** Starts agent name with the arguments of jade.Boot's name:RalvaBexAgent(scripts[,roles]). */
	public static RalvaBexAgent start(String name, String... arguments) throws Exception {
		// Passing a ready-made instance through acceptNewAgent lets tests read its fields
		// (beliefs, myRoles) directly. start() only launches the agent, so its setup may not have
		// run yet when this returns.
		RalvaBexAgent agent = new RalvaBexAgent();
		agent.setArguments(arguments);
		container().acceptNewAgent(name, agent).start();
		return agent;
	}

	/** Starts agent name with the given test scripts of scripts/, joined by '*'. */
	public static RalvaBexAgent startWith(String name, String... scripts) throws Exception {
		// For example, startWith("a", "First", "Second") passes
		// "scripts/First.rdf*scripts/Second.rdf", and one script X gives "scripts/X.rdf".
		return start(name, SCRIPTS + String.join(".rdf*" + SCRIPTS, scripts) + ".rdf");
	}

	/** Posts an event to the agent's rules, as its window does. */
	public static void event(RalvaBexAgent agent, String event) {
		// The event type is 0 and the agent is the source; the text is the event's only parameter.
		GuiEvent guiEvent = new GuiEvent(agent, 0);
		guiEvent.addParameter(event);
		agent.postGuiEvent(guiEvent);
	}

	public static List<String> beliefs(RalvaBexAgent agent) {
		List<String> result = new ArrayList<String>();
		// beliefs may still be null before the agent has set it up. The loop works on a copy, and
		// each belief is reported by its toString.
		if (agent.beliefs != null) {
			for (Object belief : new ArrayList<Object>(agent.beliefs)) {
				result.add(belief.toString());
			}
		}
		return result;
	}

	/**
	 * Counts exact string matches, so duplicates count separately; tests use this to check that a
	 * rule fired only once.
	 */
	public static int count(RalvaBexAgent agent, String belief) {
		int n = 0;
		for (String b : beliefs(agent)) {
			if (b.equals(belief)) {
				n++;
			}
		}
		return n;
	}

	public static boolean has(RalvaBexAgent agent, String belief) {
		return count(agent, belief) > 0;
	}

	public static String output() {
		return output.toString();
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 100 polls 100 ms apart, about 10 s in all. A condition that already holds returns
		// at once. The final check makes the assertion message name what was awaited.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	public static void waitForBelief(RalvaBexAgent agent, String belief) throws InterruptedException {
		// The belief list in the message is taken when the wait starts, not when it fails.
		waitFor(belief + " in " + beliefs(agent), () -> has(agent, belief));
	}

	public static void waitForOutput(String text) throws InterruptedException {
		waitFor("output " + text, () -> output().contains(text));
	}

	/**
	 * The one-element array lets the lambda store its result. The title must match exactly, and
	 * the last showing frame with that title wins.
	 */
	public static Frame window(String title) throws InterruptedException {
		Frame[] found = new Frame[1];
		waitFor("window " + title, () -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame.isShowing() && title.equals(frame.getTitle())) {
					found[0] = frame;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static void click(AbstractButton button) throws Exception {
		// invokeAndWait runs the click on the Swing event thread and returns once its listeners
		// have run; the agent reacts later, on its own thread.
		SwingUtilities.invokeAndWait(button::doClick);
	}
}

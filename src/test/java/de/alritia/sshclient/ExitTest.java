/*
 * Runs ChildClient in a child JVM with the test's class path, the working directory DIR,
 * BASEDIR/target as library path and stderr merged into stdout, then checks how the program ended.
 * run fails unless the child exits within 60 seconds with code 0, showing its output in the
 * message. One test removes the stick while connected, the other closes the window, answers Yes
 * and reads the log file.
 */
package de.alritia.sshclient;

import static de.alritia.TestSite.*;
import static org.junit.jupiter.api.Assertions.*;

import de.alritia.TestSite;
import de.alritia.ui.UiMessages;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The paths that end the program, each run in a child JVM started like BuildStarter. */
class ExitTest extends TestSite {

	static String run(String mode) throws Exception {
		Process p = new ProcessBuilder("java", "-Djava.library.path=" + BASEDIR + "/target", "-cp", System.getProperty("java.class.path"),
				ChildClient.class.getName(), mode).directory(DIR).redirectErrorStream(true).start();
		// Reads all output before waiting, so a full pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	@Test
	void removedStickClosesConnectionAndEndsProgram() throws Exception {
		provision(sshd.getPort(), APPS, CODE, "");
		String line = run("removeStick").lines().filter(l -> l.startsWith("REMOVED ")).findFirst().orElseThrow();
		// Limit 3 keeps spaces inside the dialog message: "REMOVED false <message>" gives
		// "REMOVED", "false" and the whole message.
		String[] f = line.split(" ", 3);
		assertEquals("false", f[1], "the connection is closed before the dialog");
		assertEquals(new MessageFormat(new UiMessages("en").getString("Watchdog.Error.SecureStickRemoved")).format(new Object[] { "SiteClient" }), f[2]);
	}

	@Test
	void closingAfterYesDisconnectsExitsAndWritesScrambledLog() throws Exception {
		provision(sshd.getPort(), APPS, "code.log_to_file=true\n", "");
		File log = new File(DIR, "log");
		log.delete();
		assertTrue(run("close").contains("EXIT connected=false"));
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.length() > 100);
		// The written log must not hold this text readably.
		assertFalse(text.contains("Working Directory"));
	}
}

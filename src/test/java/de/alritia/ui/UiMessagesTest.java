package de.alritia.ui;

import static de.alritia.TestSite.BASEDIR;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class UiMessagesTest {

	/** Every key that the code reads as a getString("...") literal is in both bundles, and each text formats. */
	@Test
	void bothBundlesHoldEveryKey() throws Exception {
		Set<String> keys = new TreeSet<String>();
		Matcher m = Pattern.compile("getString\\(\\s*\"([^\"]+)\"").matcher("");
		try (Stream<Path> files = Files.walk(Paths.get(BASEDIR, "src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				for (m.reset(new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1)); m.find();)
					keys.add(m.group(1));
		}
		assertEquals(187, keys.size());
		for (String bundle : new String[] { "UIMessages", "UIMessages_de" }) {
			Properties texts = new Properties();
			texts.load(getClass().getResourceAsStream("/de/alritia/resources/" + bundle + ".properties"));
			for (String key : keys) {
				assertFalse(texts.getProperty(key, "").isEmpty(), bundle + ": " + key);
				new MessageFormat(texts.getProperty(key)).format(new Object[] { "a", "b" });
			}
		}
	}

	@Test
	void englishAlsoWhereTheSystemIsGerman() {
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		assertEquals("Connect", new UiMessages("en").getString("ClientFrame.Connect"));
		assertEquals("Verbinden", new UiMessages("de").getString("ClientFrame.Connect"));
	}
}

package de.alritia.ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

class UiMessagesTest {

	@Test
	void bothBundlesHoldEveryKey() throws Exception {
		File keys = new File(System.getProperty("basedir"), "../shared/message-keys.txt");
		assumeTrue(keys.exists(), "shared/ lies beside the project");
		UiMessages en = new UiMessages("en");
		UiMessages de = new UiMessages("de");
		int count = 0;
		for (String line : Files.readAllLines(keys.toPath())) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String key = line.split("\t")[0];
			for (UiMessages m : new UiMessages[] { en, de }) {
				String text = m.getString(key);
				assertFalse(text.isEmpty(), key);
				if (line.contains("MessageFormat"))
					new MessageFormat(text).format(new Object[] { "a", "b" });
			}
			count++;
		}
		assertEquals(187, count);
		assertNotEquals(en.getString("ClientFrame.Connect"), de.getString("ClientFrame.Connect"));
	}

	@Test
	void englishAlsoWhereTheSystemIsGerman() {
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		assertEquals("Connect", new UiMessages("en").getString("ClientFrame.Connect"));
		assertEquals("Verbinden", new UiMessages("de").getString("ClientFrame.Connect"));
	}
}

/*
 * Checks UiMessages and its resources: every key read through a literal getString call in the main
 * sources must have a non-empty text in both the English and German bundles. A branding file
 * holding a scrambled zip must yield the whole app icon. An explicitly requested language must win
 * over the system locale.
 */
package de.alritia.ui;

import static de.alritia.TestSite.BASEDIR;
import static org.junit.jupiter.api.Assertions.*;

import de.alritia.util.Scrambler;

import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class UiMessagesTest {

	/** Every key that the code reads as a getString("...") literal is in both bundles, and each text formats. */
	@Test
	void bothBundlesHoldEveryKey() throws Exception {
		Set<String> keys = new TreeSet<String>();
		// Captures the quoted key after getString( with optional whitespace; keys built at run
		// time are not found this way.
		Matcher m = Pattern.compile("getString\\(\\s*\"([^\"]+)\"").matcher("");
		try (Stream<Path> files = Files.walk(Paths.get(BASEDIR, "src/main/java"))) {
			// Decoding as ISO_8859_1 accepts any byte, so no source file can fail to decode.
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				for (m.reset(new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1)); m.find();)
					keys.add(m.group(1));
		}
		// An exact count, so adding or removing a literal key in the code fails here until the
		// number is changed.
		assertEquals(187, keys.size());
		for (String bundle : new String[] { "UIMessages", "UIMessages_de" }) {
			Properties texts = new Properties();
			texts.load(getClass().getResourceAsStream("/de/alritia/resources/" + bundle + ".properties"));
			for (String key : keys) {
				assertFalse(texts.getProperty(key, "").isEmpty(), bundle + ": " + key);
				// Both the MessageFormat constructor and format throw IllegalArgumentException on
				// a malformed pattern, so every text must parse and take up to two arguments.
				new MessageFormat(texts.getProperty(key)).format(new Object[] { "a", "b" });
			}
		}
	}

	/** An icon entry whose sizes stand in the local header, as zip tools write them, is read whole. */
	@Test
	void brandingIconLargerThanOneInflaterReadIsReadWhole() throws Exception {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		// Random pixels from a fixed seed keep the PNG large and poorly compressible, and the same
		// on every run.
		for (int i = 0; i < 64 * 64; i++)
			image.setRGB(i % 64, i / 64, random.nextInt());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ZipEntry entry = new ZipEntry("app_icon.png");
		// This pass writes to nowhere; it exists so that closeEntry fills in the entry's size, CRC
		// and compressed size.
		ZipOutputStream sizing = new ZipOutputStream(OutputStream.nullOutputStream());
		sizing.putNextEntry(entry);
		sizing.write(png.toByteArray());
		sizing.closeEntry();
		// With all sizes known before putNextEntry, ZipOutputStream writes them in the local
		// header instead of in a data descriptor after the data.
		ZipEntry sized = new ZipEntry(entry);
		sized.setCompressedSize(entry.getCompressedSize());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(sized);
			z.write(png.toByteArray());
		}
		byte[] data = zip.toByteArray();
		// The bytes are scrambled in place before being written, since initBrandingScrambled reads
		// the file in scrambled form.
		Scrambler.scramble(data);
		Path branding = Files.createTempFile("branding", ".dll");
		Files.write(branding, data);

		UiMessages messages = new UiMessages("en");
		messages.initBrandingScrambled(branding.toString());
		assertEquals("", messages.getErrors());
		// A complete load with width 64 shows that the whole icon entry was read.
		assertEquals(MediaTracker.COMPLETE, messages.getAppIcon().getImageLoadStatus());
		assertEquals(64, messages.getAppIcon().getIconWidth());
		Files.delete(branding);
	}

	@Test
	void englishAlsoWhereTheSystemIsGerman() {
		// The default locale is JVM-wide and stays German for anything that runs later in the same
		// JVM.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		assertEquals("Connect", new UiMessages("en").getString("ClientFrame.Connect"));
		assertEquals("Verbinden", new UiMessages("de").getString("ClientFrame.Connect"));
	}
}

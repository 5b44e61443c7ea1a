package de.alritia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * I/O Operations for RDP config files
 */
public class RDPSettingsIO {

	/**
	 * Writes RDPSettings object to config file
	 *
	 * @param settings RDPSettings object
	 * @param cfgFile File Handle of the target
	 * @throws java.io.IOException if the file cannot be written
	 */
	public static void write(RDPSettings settings, File cfgFile) throws IOException {
		OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(cfgFile), "x-UTF-16LE-BOM");

		Vector<RDPCfgEntry> entries = settings.getEntries();

		String lineBreak = System.getProperty("line.separator");

		try {
			for(RDPCfgEntry entry : entries) {
				output.write(entry.toString() + lineBreak);
			}
		} finally {
			output.close();
		}
	}

	/**
	 * Read RDP config file and adds the settings to an existing RDPSettings object
	 *
	 * @param settings Settings object where the methods writes to
	 * @param cfgFile File handle of the RDP config
	 * @throws IOException if the file cannot be read
	 */
	public static void read(RDPSettings settings, File cfgFile) throws IOException {
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(cfgFile), "UTF-16"));

		RDPCfgEntry entry = null;

		String line = null;
		try {
		while((line = reader.readLine()) != null) {
			try {
				/*
				 * Split up the line in it's fields:
				 *
				 * Description : DataType : Value
				 */
				String splits[] = line.split(":", -1);

				if(splits.length < 3)
					continue;

				String description = splits[0];
				String symType = splits[1];
				String value = line.substring(description.length() + symType.length() + 2, line.length());

				/* If a RDPCfgEntry already exits we simply fill it*/
				entry = settings.get(description);

				char sym = symType.charAt(0);

				/* Cretate new entry if no matching entry has been found*/
				if(entry == null) {
					if(sym == RDPCfgEntry.Type.INT.getSym()) {
						entry = new RDPCfgEntry(description, value, RDPCfgEntry.Type.INT);
					} else if(sym == RDPCfgEntry.Type.STRING.getSym()) {
						entry = new RDPCfgEntry(description, value, RDPCfgEntry.Type.STRING);
					} else if(sym == RDPCfgEntry.Type.BIN.getSym()) {
						entry = new RDPCfgEntry(description, value, RDPCfgEntry.Type.BIN);
					} else {
						throw new Exception("Unknown RDP datatype in line: " + line + "\n(" + reader.getLineNumber() + ")");
					}

					settings.add(entry);
				}

				if(entry.getType().getSym() != sym)
					throw new Exception("RDP data type conflict");

				entry.setValue(value);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		} finally {
			reader.close();
		}
	}
}

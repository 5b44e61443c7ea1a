package de.alritia.util;

/**
 * Utility methodes for obfuscation / de-obfuscation
 */
public class Scrambler {

	/**
	 * Default value for obfuscation algorythm
	 */
	private static final int REG_INIT = 0xffff;

	/**
	 * Methode scrambles el byte array result will be stored in byte array and
	 * must be read from there
	 *
	 * @param el Input byte array to be obfuscated
	 */
	public static void scramble(byte[] el) {
		int reg = Scrambler.REG_INIT;

		for(int i = 0; i < el.length; i++) {
			byte wrkByte = 0;

			for(int snb = 7; snb >= 0; snb--) {
				int nb = (reg >> 4) ^ (reg >> 8);
				nb = nb & 1;
				reg = reg << 1;
				reg = reg | nb;

				int ctb = (el[i] >> snb & 1) ^ nb;

				wrkByte = (byte)(wrkByte | (ctb << snb));
			}

			el[i] = wrkByte;
		}
	}

	/**
	 * Scrambles the character array in place, using the inverted regInit as start register
	 *
	 * @param el Input character array to be obfuscated
	 * @param regInit start value of the register
	 */
	public static void scramble(char[] el, int regInit) {
		int reg = ~regInit;

		for(int i = 0; i < el.length; i++) {
			char wrkChar = 0;

			for(int snb = 15; snb >= 0; snb--) {
				int nb = (reg >> 21) ^ (reg >> 4) ^ (reg >> 8);
				nb = nb & 1;
				reg = reg << 1;
				reg = reg | nb;

				int ctb = (el[i] >> snb & 1) ^ nb;

				wrkChar = (char)(wrkChar | (ctb << snb));
			}

			el[i] = wrkChar;
		}
	}
}

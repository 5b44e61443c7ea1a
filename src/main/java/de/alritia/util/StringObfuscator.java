package de.alritia.util;

/**
 * Response to encode and decode strings for storage in RDP 32Bit HEX or DEC format
 */
public class StringObfuscator {

	/**
	 * Obfuscates a string for saving it in RDPfile (as bindary)
	 * @param rawString String to be obfuscated
	 * @return obfuscated String, must be drcypted to restore original string
	 */
	public static final String obfuscate(String rawString) {
		byte[] rawStringBytes = rawString.getBytes();

		Scrambler.scramble(rawStringBytes);

		return StringObfuscator.encodeStringDec(rawStringBytes);
	}

	/**
	 * Decodes an RDP 32 bit HEX encoded string to its original form
	 * @param encodedString String in encoded form
	 * @return decodes raw string in a character array
	 * @throws java.lang.Exception
	 */
	public static char[] decodeString(String encodedString) throws Exception {
		int chars = encodedString.length();

		if(chars%4 != 0)
			throw new IllegalArgumentException("Stringlength must be multiply of 4!");

		char[] decodedString = new char[chars/4];

		int encChar = 0;
		for(int j = 0; j < chars; j = j+4) {
			decodedString[encChar++] = (char)Integer.parseInt(encodedString.substring(j, j+4), 16);
		}

		return decodedString;
	}

	/**
	 * Encodes a character array in HEX string which can writen into a RDP 32bit HEX field
	 * @param inputString Character to be encoded
	 * @return a HEX String to be stroed and read issued by RDP
	 */
	public static String encodeString(char[] inputString) {
		StringBuffer strBuf = new StringBuffer();

		String wrkItem;
		for(char item : inputString) {
			wrkItem = Integer.toHexString(item);

			switch(wrkItem.length()) {
				case 1:
					strBuf.append("0");
				case 2:
					strBuf.append("0");
				case 3:
					strBuf.append("0");
				case 4:
					// Noting
					break;
				default:
					throw new IllegalStateException("Omg!");
			}

			strBuf.append(wrkItem);
		}

		return strBuf.toString();
	}

	public static String encodeStringDec(byte[] inputString) {
		StringBuffer strBuf = new StringBuffer();

		String wrkItem;
		for(byte item : inputString) {
			wrkItem = Integer.toString((item+127)+1);

			switch(wrkItem.length()) {
				case 1:
					strBuf.append("0");
				case 2:
					strBuf.append("0");
				case 3:
					// Noting
					break;
				default:
					throw new IllegalStateException("Omg!");
			}

			strBuf.append(wrkItem);
		}

		return strBuf.toString();
	}
}

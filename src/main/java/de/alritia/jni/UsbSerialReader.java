/*
 * Reads the USB dongle's device count and serial number through the native getUsbDeviceInfo, which
 * fills caller-supplied arrays. DevInfo.create loads the native library, sends optional setup
 * requests through initUSBLibValues, then builds the result with createNoLoad, which needs the
 * library already loaded. createNoLoad decodes the returned bytes into serialNo and reads a marker
 * byte into savedValueFlag.
 */
package de.alritia.jni;

import de.alritia.sshclient.ClientContext;

/**
 * Instances of this class provide information about the USB dongle.
 */
public class UsbSerialReader {
	
	private static native void getUsbDeviceInfo(int[] iDevCount, byte[] buffer, int[] iRetVal);

	static public class DevInfo {
		private char[] serialNo;
		private int numDev = 0;
		private boolean savedValueFlag = false; 

		public final char[] getSerialNo() {
			return serialNo;
		}
		
		public int getNumDev() {
			return numDev;
		}
		
		public boolean isSavedValueFlag() {
			return savedValueFlag;
		}

		public static DevInfo create(boolean useSavedValue, boolean logToFile) throws Exception {
			System.loadLibrary("lib03");
			initUSBLibValues( useSavedValue, logToFile);
			return createNoLoad();
		}

		public static void initUSBLibValues(boolean useSavedValue, boolean logToFile) throws Exception {
			int[] iDevCount = new int[1];
			byte[] buffer = new byte[520];
			int[] iRetVal = new int[1];
			
			if ( logToFile) {
				buffer[0] = 'E';
				byte[] logPath = "c:/tmp/usbdll2.log".getBytes();
				// Copies the path after the request byte and zero-terminates it: a 17-byte path
				// fills buffer[1..17] and buffer[18] becomes 0.
				for (int i = 0; i < 256; ++i) {
					buffer[i + 1] = logPath[i];
					System.out.println("i: " + i + ": " + logPath[i]);
					if (logPath[i] == 0) {
						break;
					}
					if (i >= logPath.length - 1) {
						buffer[i + 1 + 1] = 0;
						break;
					}
				}
			}
			getUsbDeviceInfo(iDevCount, buffer, iRetVal);
			if ( useSavedValue) {
				buffer[0] = 'S';
				getUsbDeviceInfo(iDevCount, buffer, iRetVal);
			}
		}

		public static DevInfo createNoLoad() throws Exception {
			DevInfo devInfo = new DevInfo();

			int[] iDevCount = new int[1];
			byte[] buffer = new byte[520];
			int[] iRetVal = new int[1];
			
			
			getUsbDeviceInfo(iDevCount, buffer, iRetVal);
			// The byte three past the reported length sets savedValueFlag; any other value leaves
			// it false.
			if ( buffer[iRetVal[0] + 3] == 'S') {
				devInfo.savedValueFlag = true;
			} 
			if ( buffer[iRetVal[0] + 3] == 'N') {
				devInfo.savedValueFlag = false;
			}
			
			
			if (iRetVal[0] > buffer.length) {
				throw new Exception("USB module error");
			} else {
				int length;
				devInfo.numDev = iDevCount[0];
				char[] buf;
				length = iRetVal[0];
				// More than 16 bytes are read as little-endian 16-bit chars: 24 bytes give 12
				// slots, with the pair 0x31,0x00 giving '1'. Here length counts only the chars
				// before the first zero.
				if (length > 16) {
					// two bytes per character, little endian
					buf = new char[length / 2];
					length = 0;
					for (int i = 0; i < buf.length; ++i) {
						int lowByte = buffer[i << 1];
						int highByte = buffer[(i << 1) + 1];
						buf[i] = (char) ((highByte << 8 & 0xff00) | (lowByte & 0x00ff));
						if ( ClientContext.getInstance().isCodeDirective( ClientContext.CODE_DIRECTIVE_XNET_SERIAL_NUMBER) 
								&& buf[i] > 0) {
							// Maps each digit d to 9 - d, so '2' becomes '7'.
							buf[i] = (char)(('9' - buf[i]) + '0');
						}
						
						if (buf[i] == 0) {
							break;
						}
						++length;
					}
				}
				else {
					buf = new char[length];
					for (int i = 0; i < buf.length; ++i) {
						buf[i] = (char) buffer[i];
					}
				}
				// Trims serialNo to length, dropping the first zero char and everything after it.
				devInfo.serialNo = new char[length];
				System.arraycopy(buf, 0, devInfo.serialNo, 0, length);
			}

			return devInfo;
		}

	}

}

/*
 * Stand-in for the secure stick's native library "lib03" (the USB device can't be had here),
 * written for this project. The stick is a file named by the environment variable SECURE_STICK:
 * each non-empty line is one plugged-in stick, and the first line is the serial. No variable or no
 * file means no stick. The answer is written the way UsbSerialReader.DevInfo.createNoLoad reads
 * it: one byte a character up to 16 characters, UTF-16LE for longer serials, and 'N' (no saved
 * value) three bytes past the length. Calls with 'E' or 'S' in byte 0 get the same answer.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BUF_SIZE 520
#define MAX_SERIAL 255

JNIEXPORT void JNICALL Java_de_alritia_jni_UsbSerialReader_getUsbDeviceInfo(JNIEnv *env, jclass cls,
		jintArray devCount, jbyteArray buffer, jintArray length)
{
	jbyte out[BUF_SIZE];
	char serial[MAX_SERIAL + 1] = "";
	char line[1024];
	jint count = 0, len = 0;
	const char *path = getenv("SECURE_STICK");
	FILE *f = path ? fopen(path, "r") : NULL;

	memset(out, 0, sizeof(out));
	if (f) {
		while (fgets(line, sizeof(line), f)) {
			line[strcspn(line, "\r\n")] = 0;
			if (line[0] == 0)
				continue;
			if (count++ == 0) {
				strncpy(serial, line, MAX_SERIAL);
				serial[MAX_SERIAL] = 0;
			}
		}
		fclose(f);
	}
	if (count > 0) {
		size_t n = strlen(serial), i;
		if (n <= 16) {
			memcpy(out, serial, n);
			len = (jint) n;
		} else {
			for (i = 0; i < n; i++)
				out[2 * i] = serial[i];
			len = (jint) (2 * n);
		}
	}
	out[len + 3] = 'N';
	(*env)->SetByteArrayRegion(env, buffer, 0, BUF_SIZE, out);
	(*env)->SetIntArrayRegion(env, devCount, 0, 1, &count);
	(*env)->SetIntArrayRegion(env, length, 0, 1, &len);
}

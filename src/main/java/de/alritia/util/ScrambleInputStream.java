package de.alritia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream delivering the scrambled content of another stream
 */
public class ScrambleInputStream extends InputStream {

	private static final boolean IS_ENABLED = true;

	/* 1 Megabyte as maximum */
	private static final int MAX_IN_NUM_BYTES = 1000000;

	private final byte[] inBuffer;

	private int readPos;

	/**
	 * Reads the whole input stream, closes it and scrambles its content
	 *
	 * @param input stream to be read completely
	 * @throws Exception if input stream is larger than MAX_IN_NUM_BYTES
	 * @throws IOException
	 */
	public ScrambleInputStream(InputStream input) throws Exception  {
		if(input.available() > ScrambleInputStream.MAX_IN_NUM_BYTES)
			throw new Exception("Input stream too large");

		this.inBuffer = new byte[input.available()];
		input.read(this.inBuffer);
		input.close();

		if(!ScrambleInputStream.IS_ENABLED) return;

		/*
		 * If desired scrambele the whole input
		 */
		Scrambler.scramble(this.inBuffer);
	}

	/**
	 * Read an amount of bytes into buffer
	 * @see InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buffer, int offset, int len) throws IOException {
		/* End of stream */
		if(len > 0 && this.available() == 0)
			return -1;

		if(len > this.available())
			len -= (len - this.available());

		System.arraycopy(this.inBuffer, this.readPos, buffer, offset, len);
		this.readPos += len;
		return len;
	}

	/**
	 * Read one byte
	 * @see InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		byte[] buffer = new byte[1];
		if(this.read(buffer, 0, 1) < 0)
			return -1;
		return buffer[0] & 0xff;
	}

	/**
	 * Returns number of bytes available
	 * @see InputStream#available()
	 */
	@Override
	public int available() {
		return this.inBuffer.length - this.readPos;
	}

	/**
	 * Reset read position
	 * @see InputStream#reset()
	 */
	@Override
	public void reset() {
		this.readPos = 0;
	}
}

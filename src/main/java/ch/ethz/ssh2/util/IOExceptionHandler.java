/*
 * Abstract callback that receives an IOException; each subclass decides how to handle it.
 */
package ch.ethz.ssh2.util;

import java.io.IOException;

public abstract class IOExceptionHandler {
	
	public abstract void handleException(IOException ioe);
    
}

/*
 * Sink for log entries of any type, chosen by each implementation.
 */
package de.alritia.util;

public interface Logger
{
    public void log(Object p_data);
}

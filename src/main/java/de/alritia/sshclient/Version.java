package de.alritia.sshclient;

public class Version {
    public final static int MAJOR = 0;
    public final static int MINOR = 1;
    public final static int MICRO = 0;

    public static String get() {
        return MAJOR + "." + MINOR + "." + MICRO + ".575";
    }
}

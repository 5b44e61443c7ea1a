/*
 * Holds one settings line for a Remote Desktop session, made of a description, a type tag and a
 * value, which toString renders as "description:tag:value".
 */
package de.alritia.util;

/**
 * Base object for a configuration item for a Remote Desktop session.
 */

public class RDPCfgEntry
{
    public enum Type
    {
        /**
         * These tag characters are what toString places between the description and the value.
         */
        INT('i'), STRING('s'), BIN('b');

        private final char m_T;

        Type(char p_sym)
        {
            this.m_T = p_sym;
        }

        public final char getSym(){return this.m_T;}
    };

    private          String m_Val;
    private final   String m_Desc;
    private         Type   m_T;


    public RDPCfgEntry(String p_desc, String p_value, Type p_type)
    {
        this(p_desc, p_type);
        this.setValue(p_value);
    }

    public RDPCfgEntry(String p_desc, Type p_type)
    {
        this.m_Desc    = p_desc;
        this.m_T    = p_type;
        // Starts empty, so toString on an entry with no value set ends with a colon.
        this.m_Val  = "";
    }

    /**
     * This super deep clone constructor exists, so no POINTER into other objects are possible
     */
    public RDPCfgEntry(RDPCfgEntry p_clone)
    {
        this.m_Desc = new String(p_clone.m_Desc);
        this.m_Val = new String(p_clone.m_Val);
        this.m_T = p_clone.m_T;
    }

    public Type getType(){return this.m_T;}

    public String toString()
    {
        // Example: description "screen mode id", Type.INT and value "2" give "screen mode id:i:2".
        return this.m_Desc + ":" + this.m_T.getSym() + ":" + this.m_Val;
    }

    public void setValue(String p_val){this.m_Val = p_val;}
    public String getValue(){return this.m_Val;}
    public String getDescription(){return this.m_Desc;}
}

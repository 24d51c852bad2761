/*
 * Stand-in for the edi2k message library (an outside jar no registry serves): the text body
 * shared by the OTX and SIP message classes of this stub. A body is ISO-8859-1 text: the message
 * type on the first line, then one "key=value" line per field that was set, in the order set.
 * Values hold no line breaks. OtxMessage and SIPMessage frame these bodies on their sockets.
 */
package edi2k.otxmessage;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A typed set of named text fields with its one-line-per-field text form.
 */
public abstract class FieldMessage
{
    private final String sType;
    private final Map<String, String> mapFields = new LinkedHashMap<String, String>();

    /**
     * @param sType the message type written on the first line
     */
    protected FieldMessage(String sType)
    {
        this.sType = sType;
    }

    /**
     * Returns the message type.
     */
    public String getType()
    {
        return sType;
    }

    /**
     * Returns a field's value, or null when it was not set. Servers read requests with it.
     */
    public String getField(String sKey)
    {
        return mapFields.get(sKey);
    }

    /**
     * Sets a field; null removes it.
     */
    protected void setField(String sKey, String sValue)
    {
        if (sValue == null)
        {
            mapFields.remove(sKey);
        }
        else
        {
            mapFields.put(sKey, sValue);
        }
    }

    /**
     * Returns the text form: the type line, then one key=value line per field.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(sType).append('\n');
        for (Map.Entry<String, String> entry : mapFields.entrySet())
        {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Replaces the fields with those of a text form made by toString; its type line is skipped.
     */
    protected void setText(String sText)
    {
        mapFields.clear();
        String[] sarrLines = sText.split("\n");
        for (int nIdx = 1; nIdx < sarrLines.length; nIdx++)
        {
            String sLine = sarrLines[nIdx];
            int nEq = sLine.indexOf('=');
            if (nEq > 0)
            {
                mapFields.put(sLine.substring(0, nEq), sLine.substring(nEq + 1));
            }
        }
    }

    /**
     * Returns the type line of a text form.
     */
    protected static String typeOf(String sText)
    {
        int nEnd = sText.indexOf('\n');
        return (nEnd < 0) ? sText : sText.substring(0, nEnd);
    }

    /**
     * Converts text to bytes in ISO-8859-1.
     */
    protected static byte[] toBytes(String sText)
    {
        return sText.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Converts the first nLength bytes, in ISO-8859-1, to text.
     */
    protected static String toText(byte[] barrData, int nLength)
    {
        return new String(barrData, 0, nLength, StandardCharsets.ISO_8859_1);
    }
}

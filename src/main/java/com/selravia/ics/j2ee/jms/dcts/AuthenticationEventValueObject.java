/*
 * Extends the basic event value object with one extra public string, sAccessMethod.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class AuthenticationEventValueObject extends BasicEventValueObject {
    static final long serialVersionUID = 2005080500000000000L;

    /**
     * The inherited toString does not print this field.
     */
    public String sAccessMethod = null; // CBT, BSC, AS2, ...
}

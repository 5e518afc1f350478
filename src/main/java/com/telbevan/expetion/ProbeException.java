/*
 * Checked exception carrying only the fixed Message text; the probe listener in DeviceProbeHelper
 * acts on a failure only when it is of this type.
 */
package com.telbevan.expetion;

public class ProbeException extends Exception {

    private static final long serialVersionUID = -1854230288200786553L;
    public static final String Message = "No information was received within 6 seconds";
    public ProbeException() {
        super(Message);
    }
}

/*
 * Checked exception whose message is always the fixed Message text, since the only constructor
 * takes no details.
 */
package com.telbevan.expetion;

public class ConfigureException extends Exception {

    private static final long serialVersionUID = 7358028322497509051L;
    public static final String Message = "Configure timeout exception";
    public ConfigureException() {
        super(Message);
    }
}

/*
 * Gson fills these fields straight from the config server's JSON, so every value, ports included,
 * arrives as a String.
 */
package com.obralix.email2018.data.model;

import java.io.Serializable;

/** IMAP and SMTP settings of a mail domain; useSsl is "1" for SSL. */
public class ServerConfig implements Serializable {
    public String imapHost;
    public String imapPort;
    public String smtpHost;
    public String smtpPort;
    public String useSsl;
}

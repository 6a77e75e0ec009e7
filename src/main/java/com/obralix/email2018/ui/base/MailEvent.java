package com.obralix.email2018.ui.base;

/** Posted on EventBus when a mail job ends, e.g. SendTimeUtils.SEND_MAIL_EVENT after sending. */
public class MailEvent {
    public int type;
    public boolean success;

    public MailEvent(int type, boolean success) {
        this.type = type;
        this.success = success;
    }
}

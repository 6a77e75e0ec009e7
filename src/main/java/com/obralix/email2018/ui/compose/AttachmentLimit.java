package com.obralix.email2018.ui.compose;

/** The most that the attachments of one mail may weigh together, as mail servers accept it. */
public class AttachmentLimit {
    private static final long LIMIT_BYTES = 25L * 1024 * 1024;

    public static boolean isAllowed(long bytes) {
        return bytes <= LIMIT_BYTES;
    }

    public static String getLimitText() {
        return "25 MB";
    }
}

/*
 * Names the four ways a mail list narrows its folder.
 */
package com.obralix.email2018.common;

/** What a mail list shows of its folder. */
public enum FilterType {
    ALL, UN_READ, FLAGGED, WITH_ATTACHMENTS
}

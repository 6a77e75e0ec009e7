/*
 * A plain data holder with public mutable fields and no checks; any field may be null.
 */
package com.obralix.email2018.data.entity;

/**
 * A mail rule: a new mail whose field ("From" or "Subject") contains the value, ignoring case, gets
 * the action ("Move" into mailActionFolderName).
 */
public class Rule {
    public String conditionRule;
    public String conditionValue;
    public String actionRule;
    public String mailActionFolderName;
}

package com.obralix.email2018.ui.base;

/** The screen that opened compose. */
public enum TypeFrom {
    LIST_MAIL(1), MAIL_DETAIL(2);

    private final int value;

    TypeFrom(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Two constants each carry a code string, which toString returns instead of the constant name;
 * getAll returns both in declaration order.
 */
package com.custom.android.app2pay.dao;

import androidx.annotation.NonNull;

public enum Flavour {
    CUSTOM("custom"),
    PAX("pax");

    public String code;

    Flavour(String code) {
        this.code = code;
    }

    public static Flavour[] getAll() {
        return new Flavour[] {CUSTOM, PAX};
    }

    @NonNull
    @Override
    public String toString() {
        return this.code;
    }
}

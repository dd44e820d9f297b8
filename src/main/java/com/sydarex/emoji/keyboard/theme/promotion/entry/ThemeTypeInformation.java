package com.sydarex.emoji.keyboard.theme.promotion.entry;

/**
 * The theme's type (a ModifierCombos.Combo name) and the packages of the keyboard and message
 * apps; field names match the keys of the server's package list.
 */
public class ThemeTypeInformation {
    /**
     * Any field may stay null until it is filled. toString then prints null for it.
     */
    public String type;
    public String keyboard;
    public String message;

    @Override
    public String toString() {
        return "ThemeTypeInformation{type=" + type + ", keyboard=" + keyboard + ", message=" + message + "}";
    }
}

/*
 * Enumerates every ordered arrangement of one, two or three distinct letters K, M and C.
 */
package com.sydarex.emoji.keyboard.theme.constants;

public final class ModifierCombos {
    public enum Combo {
        K, M,C,
        KM, KC,
        MK, MC,
        CK, CM,
        KMC, KCM, MKC,MCK,  CKM, CMK
    }
}

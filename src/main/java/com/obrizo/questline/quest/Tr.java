package com.obrizo.questline.quest;

/**
 * Helpers de FORMATAGE DE TEXTE LOCALISE.
 *
 * Construit des placeholders {t:cle} (sans argument) et {ta:cle§§arg...}
 * (avec arguments), sans les resoudre.
 */
public final class Tr {
    private Tr() {}

    /**
     * This separator goes between the key and each argument.
     */
    private static final String SEP = "§§";

    /** Placeholder d'une cle locale, sans argument. */
    public static String key(String localKey) {
        return "{t:" + localKey + "}";
    }

    /** Placeholder d'une cle locale avec arguments (null devient une chaine vide). */
    public static String args(String localKey, Object... args) {
        // For example, args("k", 3, null) gives "{ta:k§§3§§}", and args("k") gives "{ta:k}".
        StringBuilder sb = new StringBuilder("{ta:").append(localKey);
        for (Object a : args) {
            sb.append(SEP).append(a == null ? "" : a.toString());
        }
        return sb.append("}").toString();
    }
}

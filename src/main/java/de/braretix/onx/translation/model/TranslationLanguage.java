package de.braretix.onx.translation.model;

/**
 * The languages a person can have texts translated into (DeepL target languages).
 */
public enum TranslationLanguage {
    BG, CS, DA, DE, EL, EN, ES, ET, FI, FR, HU, ID, IT, JA, KO, LT, LV, NB, NL, PL, PT, RO, RU, SK, SL, SV, TR, UK, ZH
}

/*
 * Describes a selectable app language as a locale string paired with Android resource ids for its
 * display name and flag image. getLanguages builds the fixed list of 32 entries in display order
 * and records its size in LANGUAGE_COUNT. getFromLocale looks a language up in that list by the
 * first two letters of a locale string. Each call to either method builds a fresh list.
 */
package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Language {

    /**
     * Locale codes in mixed forms, some with a region and some language only. getFromLocale
     * compares only their first two letters, so two entries sharing a prefix would leave the later
     * one unreachable.
     */
    public static final String ARABIC = "ar_AR";
    public static final String BULGARIAN = "bg";
    public static final String CHINESE = "zh_TW";
    public static final String CROATIAN = "hr";
    public static final String CZECH = "cs";
    public static final String DANISH = "da_DK";
    public static final String DUTCH = "nl_NL";
    public static final String ENGLISH = "en_US";
    public static final String FINNISH = "fi_FI";
    public static final String FRENCH = "fr_FR";
    public static final String GERMAN = "de_DE";
    public static final String GREEK = "el_EL";
    public static final String HEBREW = "he_HE";
    public static final String HINDI = "hi_IN";
    public static final String HUNGARIAN = "hu";
    public static final String INDONESIAN = "in_ID";
    public static final String ITALIAN = "it_IT";
    public static final String JAPANESE = "ja_JP";
    public static final String KOREAN = "ko_KO";
    public static final String MALAY = "ms_MY";
    public static final String NORVEGIAN = "no_NO";
    public static final String POLISH = "pl_PL";
    public static final String PORTUGUESE = "pt_PT";
    public static final String ROMANIAN = "ro_RO";
    public static final String RUSSIAN = "ru_RU";
    public static final String SLOVAK = "sk";
    public static final String SPANISH = "es_ES";
    public static final String SWEDISH = "sv_SE";
    public static final String THAI = "th_TH";
    public static final String TURKISH = "tr_TR";
    public static final String UKRAINIAN = "uk_UA";
    public static final String VIETNAMESE = "vi";

    /**
     * Stays 0 until getLanguages first runs, then holds the list size, 32; the static is
     * reassigned on every call.
     */
    public static int LANGUAGE_COUNT = 0;

    private String locale;
    private int nameResourceId;
    private int flagResourceId;

    public Language(String locale, int nameResourceId, int flagResourceId) {
        this.locale = locale;
        this.nameResourceId = nameResourceId;
        this.flagResourceId = flagResourceId;
    }

    public int getFlagResourceId() {
        return flagResourceId;
    }

    public String getLocale() {
        return locale;
    }

    public int getNameResourceId() {
        return nameResourceId;
    }

    /**
     * The order here is the order callers receive, and it decides which entry getFromLocale finds
     * first.
     */
    public static List<Language> getLanguages() {
        List<Language> ret = new ArrayList<>();

        ret.add(new Language(GERMAN, R.string.language_german, R.drawable.ic_flag_germany));
        ret.add(new Language(ENGLISH, R.string.language_english, R.drawable.ic_flag_uk));
        ret.add(new Language(SPANISH, R.string.language_spanish, R.drawable.ic_flag_spain));
        ret.add(new Language(FRENCH, R.string.language_french, R.drawable.ic_flag_france));
        ret.add(new Language(ITALIAN, R.string.language_italian, R.drawable.ic_flag_italy));
        ret.add(new Language(JAPANESE, R.string.language_japanese, R.drawable.ic_flag_japan));
        ret.add(new Language(PORTUGUESE, R.string.language_portuguese, R.drawable.ic_flag_portugal));
        ret.add(new Language(HINDI, R.string.language_hindi, R.drawable.ic_flag_india));
        ret.add(new Language(RUSSIAN, R.string.language_russian, R.drawable.ic_flag_russia));
        ret.add(new Language(ARABIC, R.string.language_arabic, R.drawable.ic_flag_arab));
        ret.add(new Language(KOREAN, R.string.language_korean, R.drawable.ic_flag_korea));
        ret.add(new Language(DUTCH, R.string.language_dutch, R.drawable.ic_flag_netherlands));
        ret.add(new Language(POLISH, R.string.language_poland, R.drawable.ic_flag_pologne));
        ret.add(new Language(TURKISH, R.string.language_turkish, R.drawable.ic_flag_turkey));
        ret.add(new Language(GREEK, R.string.language_greek, R.drawable.ic_flag_greece));
        ret.add(new Language(INDONESIAN, R.string.language_indonesian, R.drawable.ic_flag_indonesie));
        ret.add(new Language(MALAY, R.string.language_malay, R.drawable.ic_flag_malaisie));
        ret.add(new Language(ROMANIAN, R.string.language_romanian, R.drawable.ic_flag_roumanie));
        ret.add(new Language(THAI, R.string.language_thai, R.drawable.ic_flag_thai));
        ret.add(new Language(UKRAINIAN, R.string.language_ukrainian, R.drawable.ic_flag_ukraine));
        ret.add(new Language(NORVEGIAN, R.string.language_norwegian, R.drawable.ic_flag_norway));
        ret.add(new Language(DANISH, R.string.language_dansk, R.drawable.ic_flag_denmark));
        ret.add(new Language(SWEDISH, R.string.language_swedish, R.drawable.ic_flag_sweden));
        ret.add(new Language(FINNISH, R.string.language_finnish, R.drawable.ic_flag_finland));
        ret.add(new Language(BULGARIAN, R.string.language_bulgarian, R.drawable.ic_flag_bulgaria));
        ret.add(new Language(CZECH, R.string.language_czech, R.drawable.ic_flag_czech));
        ret.add(new Language(HEBREW, R.string.language_hebrew, R.drawable.ic_flag_israel));
        ret.add(new Language(CROATIAN, R.string.language_croatian, R.drawable.ic_flag_croatie));
        ret.add(new Language(SLOVAK, R.string.language_slovak, R.drawable.ic_flag_slovak));
        ret.add(new Language(HUNGARIAN, R.string.language_hungarian, R.drawable.ic_flag_hongrie));
        ret.add(new Language(CHINESE, R.string.language_chinese, R.drawable.ic_flag_china));
        ret.add(new Language(VIETNAMESE, R.string.language_vietnamese, R.drawable.ic_flag_vietnam));

        LANGUAGE_COUNT = ret.size();

        return ret;
    }

    /**
     * Matches by the first two letters only, ignoring case, so "pt_BR" returns PORTUGUESE and
     * "EN_gb" returns ENGLISH. Returns null when no prefix matches; a string shorter than two
     * characters makes substring throw.
     */
    public static Language getFromLocale(String locale) {
        List<Language> languages = getLanguages();
        String prefix = locale.toLowerCase(Locale.US).substring(0, 2);
        // Java's Locale reports Hebrew with the legacy code "iw"; mapping it lets "iw_IL" find
        // HEBREW ("he_HE").
        if (prefix.equals("iw"))
            prefix = "he";
        for (Language language : languages) {
            if (language.getLocale().toLowerCase(Locale.US).substring(0, 2).equals(prefix))
                return language;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Language=[");
        builder.append("locale=");
        builder.append(locale);
        builder.append(" nameResourceId=");
        builder.append(nameResourceId);
        builder.append(" flagResourceId=");
        builder.append(flagResourceId);
        builder.append("]");
        return builder.toString();
    }
}

/*
 * Holds one app language as a display name and a language code, exposed both as public fields and
 * through getters and setters.
 */
package com.dalmerel.model;

import java.io.Serializable;

/**
 * The Language object holds the details of the Language
 *
 */

@SuppressWarnings("serial")
public class AppLanguage extends BaseModel implements Serializable {

    private static final long serialVersionUID = 7855202781800691971L;
    public String LanguageName;
    public String LangaugeCode;

    public String getLanguageName() {
        return LanguageName;
    }

    public void setLanguageName(String languageName) {
        LanguageName = languageName;
    }

    public String getLangaugeCode() {
        return LangaugeCode;
    }

    public void setLangaugeCode(String langaugeCode) {
        LangaugeCode = langaugeCode;
    }

    /**
     * This is the only constructor, so each instance needs both values up front.
     */
    public AppLanguage(String name, String code) {
        super();
        this.LanguageName = name;
        this.LangaugeCode = code;
    }
}

package com.pelreria.kaybee.model;

/**
 * A country and its dialing code, e.g. "Thailand" and "+66".
 */
public class Country {

    private String name;
    private String code;

    /**
     * Both values are kept as given. ParsePlist passes null for any key a dict lacks.
     */
    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Turns a plist XML string into Country objects with a pull parser. It walks the tags once,
 * remembers the text of the last key element, and fills name or code from the string element that
 * follows. It emits one Country at each closing dict tag.
 */
package com.pelreria.kaybee.utility;

import android.util.Xml;

import com.pelreria.kaybee.model.Country;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the countries from assets/CountryCode.plist: an array of dicts, each with a "name" and
 * a "code" string.
 */
public class ParsePlist {

    public ParsePlist() {
    }

    /**
     * A parse error ends the list at the countries read so far.
     */
    public List<Country> parsePlist(String xml) {
        List<Country> list = new ArrayList<>();
        // The key carries over to the next string element. A string that follows any key other
        // than "name" or "code" is dropped.
        String key = null;
        String name = null;
        String code = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("dict")) {
                        // Resetting both values at each opening dict means a dict without "name"
                        // or "code" yields null there, not the previous country's value.
                        name = null;
                        code = null;
                    } else if (parser.getName().equals("key")) {
                        key = parser.nextText();
                    } else if (parser.getName().equals("string")) {
                        String value = parser.nextText();
                        if ("name".equals(key)) name = value;
                        else if ("code".equals(key)) code = value;
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("dict")) {
                    // The country is added even when both values are null.
                    list.add(new Country(name, code));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}

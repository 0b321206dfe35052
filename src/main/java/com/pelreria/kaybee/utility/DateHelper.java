/*
 * Date conversions for server strings. One method reformats between two configured patterns; the
 * other moves the leading year back by 543 before parsing into a Date.
 */
package com.pelreria.kaybee.utility;

import com.pelreria.kaybee.manager.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper {

    /**
     * Joda's parseDateTime throws IllegalArgumentException when the input does not match
     * IN_DATE_FORMAT, and that exception propagates.
     */
    public static  String getDateStrFormat(String in){
        DateTimeFormatter inFormat = DateTimeFormat.forPattern(Constants.IN_DATE_FORMAT);
        DateTime dateTime = inFormat.parseDateTime(in);
        DateTimeFormatter outFormat = DateTimeFormat.forPattern(Constants.OUT_DATE_FORMAT);
        return outFormat.print(dateTime);
    }

    public static Date strToDateTime(String in){
        // the input year is in the Buddhist era; convert it to the Gregorian year
        String[] in_arr = in.replace("T", " ").split("-",2);
        int yearBe = Integer.parseInt(in_arr[0]);
        int yearAd = yearBe - 543;
        String outStr = yearAd + "-" + in_arr[1];

        Date date = null;
        // Parse failures here return null, but a non-numeric year has already thrown
        // NumberFormatException above.
        try{
            SimpleDateFormat format = new SimpleDateFormat(Constants.COMMON_DATE_FORMAT);
            date = format.parse(outStr);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return date;

    }



}

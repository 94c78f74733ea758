package com.pelvavik.phone.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Returns 0 when strTime does not parse. A null strTime throws NullPointerException, which is
     * not caught. The fallback format uses HH, the 0-23 hour the robot's times carry.
     */
    public static long parseTimeMillis(String strTime, String format) {

        long mls = 0L;

        try {

            if(TextUtils.isEmpty(format)) {
                format = "yyyy/MM/dd HH:mm:ss";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

            mls = sdf.parse(strTime).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mls;
    }
    
    /**
     * 根据时间返回的字符串
     * @param date
     * @param pattern 1: yyyyMMddHHmmss型，其他值返回null
     * @return
     */
    public static String formatTimestamp( Date date , int pattern ){

        SimpleDateFormat sdf = null;

        // Only pattern 1 is handled, and any other value yields null.
        switch ( pattern ) {

            case 1:
                sdf  =   new  SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
                break;

        }

        return ( sdf == null )? null : sdf.format(date);
    }

}

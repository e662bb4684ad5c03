/*
 * Converts between Date and epoch milliseconds held in a Long for Room columns, mapping null to
 * null both ways.
 */
package app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateTypeConverter {

    @TypeConverter
    public static Date toDate(Long dateLong){
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }
}

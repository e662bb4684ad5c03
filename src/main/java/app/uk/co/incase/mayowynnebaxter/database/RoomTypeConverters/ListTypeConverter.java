/*
 * Stores a list of strings in one column as JSON array text through Gson, and reads it back with a
 * TypeToken so Gson knows the element type, which erasure would otherwise hide.
 */
package app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ListTypeConverter {

    @TypeConverter
    public static List<String> fromString(String stringListString) {
        Type type = new TypeToken<List<String>>() {}.getType();
        return new Gson().fromJson(stringListString, type);
    }

    @TypeConverter
    public static String fromArrayList(List<String> stringList) {
        Gson gson = new Gson();
        return gson.toJson(stringList);
    }

}

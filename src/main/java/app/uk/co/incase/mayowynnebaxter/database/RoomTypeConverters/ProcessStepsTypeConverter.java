/*
 * Stores a ProcessSteps object in one column as JSON text through Gson and rebuilds it from that
 * text; a null column reads back as null without calling Gson.
 */
package app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters;

import androidx.room.TypeConverter;

import app.uk.co.incase.mayowynnebaxter.apimodel.Processes.ProcessSteps;

import com.google.gson.Gson;

public class ProcessStepsTypeConverter {

    @TypeConverter
    public static ProcessSteps stringToProcessSteps(String data) {
        if (data == null) {
            return null;
        }

        return new Gson().fromJson(data, ProcessSteps.class);
    }

    @TypeConverter
    public static String processStepsToString(ProcessSteps processSteps) {
        return new Gson().toJson(processSteps);
    }
}

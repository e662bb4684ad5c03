package app.uk.co.incase.mayowynnebaxter.apimodel.Processes;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The child steps of a process step as the server sends them; Room keeps them whole as one JSON
 * column through ProcessStepsTypeConverter.
 */
public class ProcessSteps extends ArrayList<JsonObject> {
}

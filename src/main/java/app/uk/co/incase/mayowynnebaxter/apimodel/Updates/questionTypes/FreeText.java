/*
 * Private-field shape of a free-text question, with its answer held in a FreeTextValue; the class
 * declares no accessors.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates.questionTypes;

import java.util.List;

public class FreeText {

    private String id;
    private String name;
    private List<String> tags;
    private String question;
    private String type;
    private FreeTextValue value;
    private String information;
    private boolean required;
}

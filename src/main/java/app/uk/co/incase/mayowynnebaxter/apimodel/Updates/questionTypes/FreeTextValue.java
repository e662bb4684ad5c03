/*
 * Wraps the answer text of a free-text question in one private field.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates.questionTypes;

public class FreeTextValue {
    
    private String text;

}

/*
 * One selectable choice of a radio question: its label and whether it is chosen.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

public class QuestionValueOption {
    public String name;
    public boolean selected;
}

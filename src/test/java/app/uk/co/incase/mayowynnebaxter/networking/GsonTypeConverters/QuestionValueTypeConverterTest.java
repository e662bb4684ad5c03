/*
 * Parses question JSON through a Gson that has QuestionValueTypeConverter registered for
 * QuestionValue. It checks which subclass each type string yields and how missing, null or unusual
 * fields come out. The question helper wraps a type and a value object in a full question with the
 * same id, tag, text, required flag and skipToYes each time, so each test varies only the type and
 * value.
 */
package app.uk.co.incase.mayowynnebaxter.networking.GsonTypeConverters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.DateQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.FreetextQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.MoneyQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.MultiSelectQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.PhoneNumberQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionValueTypeConverterTest {

    /**
     * The adapter is registered only for the base type, and parse always asks for QuestionValue,
     * so the converter alone chooses the subclass.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(QuestionValue.class, new QuestionValueTypeConverter()).create();

    private QuestionValue parse(String json) {
        return gson.fromJson(json, QuestionValue.class);
    }

    private static String question(String type, String value) {
        return "{\"id\":\"q1\",\"name\":\"n\",\"type\":\"" + type + "\",\"tags\":[\"a\"],\"question\":\"Q?\","
                + "\"required\":false,\"skipToYes\":\"q3\",\"value\":" + value + "}";
    }

    @Test
    public void picksTheSubclassByTypeAndFallsBackToFreeText() {
        // phone-number maps to its own subclass, and the shared fields are filled from the outer
        // object. skipToNo is absent from the JSON and comes back null.
        QuestionValue phone = parse(question("phone-number", "{}"));
        assertTrue(phone instanceof PhoneNumberQuestionValue);
        assertEquals("q1", phone.getId());
        assertEquals("Q?", phone.getQuestion());
        assertFalse(phone.isRequired());
        assertEquals("q3", phone.getSkipToYes());
        assertNull(phone.getSkipToNo());

        // The unknown type "signature" falls back to a free-text value that reads the value's text
        // field, yet keeps "signature" as its type.
        QuestionValue unknown = parse(question("signature", "{\"text\":\"hello\"}"));
        assertTrue(unknown instanceof FreetextQuestionValue);
        assertEquals("hello", ((FreetextQuestionValue) unknown).getTextValue());
        assertEquals("signature", unknown.getType());
    }

    @Test
    public void missingTagsAndNullFieldsKeepTheQuestionWithItsDefaults() {
        // Explicit nulls for required and isEnabled come out as true, and a missing tags array
        // comes out as an empty list rather than null.
        QuestionValue bare = parse("{\"id\":\"q1\",\"type\":\"freetext\",\"required\":null,\"isEnabled\":null,"
                + "\"skipToYes\":null,\"skipToNo\":null}");
        assertEquals("q1", bare.getId());
        assertTrue(bare.getTags().isEmpty());
        assertTrue(bare.isRequired());
        assertTrue(bare.isEnabled());
        assertNull(bare.getSkipToYes());
        assertNull(bare.getSkipToNo());
    }

    @Test
    public void moneyKeepsANullAmountNull() {
        // A null amount stays null instead of becoming 0.
        MoneyQuestionValue empty = (MoneyQuestionValue) parse(question("money", "{\"currency\":\"GBP\",\"amount\":null}"));
        assertEquals("GBP", empty.getCurrency());
        assertNull(empty.getAmount());

        // With no currency in the JSON, the currency is the empty string.
        MoneyQuestionValue paid = (MoneyQuestionValue) parse(question("money", "{\"amount\":12.5}"));
        assertEquals("", paid.getCurrency());
        assertEquals(12.5, paid.getAmount(), 0.0);
    }

    @Test
    public void multiSelectChoiceIsSelectedOnlyWhenOne() {
        // Four choices yield three options. Of those checked, selected is true only where the JSON
        // value is 1; the values 2 and 0 both give false.
        MultiSelectQuestionValue value = (MultiSelectQuestionValue) parse(question("multiselect",
                "{\"choices\":[{\"name\":\"a\",\"selected\":1},{\"name\":\"b\",\"selected\":2},"
                        + "{\"name\":\"c\",\"selected\":0},{\"name\":\"d\"}]}"));
        assertEquals(3, value.getOptions().size());
        assertTrue(value.getOptions().get(0).selected);
        assertFalse(value.getOptions().get(1).selected);
        assertFalse(value.getOptions().get(2).selected);
    }

    @Test
    public void dateReadsIsoUtcAndLeavesNullAlone() {
        DateQuestionValue value = (DateQuestionValue) parse(question("date", "{\"date\":\"2021-03-04T10:20:30.000Z\"}"));
        // Read back in UTC, so the hour is 10 whatever the machine's zone; Calendar months start
        // at 0, so MARCH is 2.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(value.getDate());
        assertEquals(2021, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(10, calendar.get(Calendar.HOUR_OF_DAY));

        // A null date stays null rather than failing the parse.
        assertNull(((DateQuestionValue) parse(question("date", "{\"date\":null}"))).getDate());
    }
}

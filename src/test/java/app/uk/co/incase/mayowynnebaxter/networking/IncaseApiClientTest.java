package app.uk.co.incase.mayowynnebaxter.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.uk.co.incase.mayowynnebaxter.apimodel.Login.LoginCredentialsDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateQuestionnairesDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.MoneyQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.RadioQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.UpdateCaseDto;
import com.google.gson.JsonObject;
import java.util.Date;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncaseApiClientTest {

    private final MockWebServer server = new MockWebServer();
    private final String givenBaseUrl = NetworkConfiguration.INCASE_API_BASEURL;

    @Before
    public void start() throws Exception {
        server.start();
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
    }

    @After
    public void stop() throws Exception {
        NetworkConfiguration.INCASE_API_BASEURL = givenBaseUrl;
        server.shutdown();
    }

    private static final String CASE = "{\"id\":7,\"title\":\"Purchase\",\"case_type\":\"conveyancing\","
            + "\"outstanding_updates\":2,\"organisation\":{\"id\":1,\"features\":{\"signature_name\":1}},"
            + "\"updates\":[{\"id\":2,\"type\":\"document\",\"todo\":1,\"read_at\":null,"
            + "\"created_at\":\"2026-01-02T03:04:05.678Z\","
            + "\"documents\":[{\"id\":1,\"filename\":\"contract.pdf\",\"actions\":{"
            + "\"signatures\":[{\"id\":\"sig-1\",\"user_id\":1,\"signed_at\":\"2026-01-03T00:00:00.000Z\"}],"
            + "\"witnesses\":[{\"id\":\"wit-1\",\"signature_id\":\"sig-1\",\"address\":{\"town\":\"Lewes\"}}]}}],"
            + "\"questionnaires\":[{\"id\":1,\"required_signatures\":1,"
            + "\"questionnaire_signatures\":[{\"id\":4,\"user_id\":9,\"signed\":true}],"
            + "\"questions\":[{\"id\":\"q1\",\"type\":\"money\",\"tags\":[],\"value\":{\"currency\":\"GBP\",\"amount\":12.5}},"
            + "{\"id\":\"q2\",\"type\":\"radio\",\"tags\":[],\"value\":{\"choices\":[{\"name\":\"Web\",\"selected\":1}]}}]}],"
            + "\"videocalls\":[{\"id\":3,\"session_id\":\"s-1\",\"call_active\":true,"
            + "\"updated_at\":\"2026-01-04T10:00:00.000Z\"}]}]}";

    @Test
    public void caseDataParsesIntoTheModels() throws Exception {
        server.enqueue(new MockResponse().setBody(CASE));

        UpdateCaseDto body = IncaseApiClient.getAuthorizedInstance("t0k3n", false).getUsersApi()
                .getDataForCase(7).execute().body();

        assertEquals("/api/v1/cases/7", server.takeRequest().getPath());
        assertEquals(2, body.outstandingUpdates);
        assertEquals(1, body.organisation.getFeatures().getSignature_name());
        CaseUpdateDto update = body.updates.get(0);
        assertEquals(new Date(1767323045678L), update.created_at);
        assertNull(update.read_at);
        assertEquals(new Date(1767398400000L), update.documents.get(0).actions.signatures.get(0).signed_at);
        assertEquals("Lewes", update.documents.get(0).actions.witnesses.get(0).address.town);

        CaseUpdateQuestionnairesDto questionnaire = update.questionnaires.get(0);
        assertEquals(9, questionnaire.getQuestionnaire_signatures().get(0).getUserId());
        assertTrue(questionnaire.getQuestionnaire_signatures().get(0).isSigned());
        assertEquals(12.5, ((MoneyQuestionValue) questionnaire.getQuestions().get(0)).getAmount(), 0.0);
        assertTrue(((RadioQuestionValue) questionnaire.getQuestions().get(1)).getOptions().get(0).selected);

        assertEquals("s-1", update.videocalls.get(0).getSession_id());
        assertTrue(update.videocalls.get(0).getCall_active());
        assertEquals(new Date(1767520800000L), update.videocalls.get(0).getUpdated_at());
    }

    @Test
    public void onlyTheAuthorizedClientSendsTheTokenAndDatesGoAsIso() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"id\":1,\"email\":\"a@b.c\",\"token\":\"t0k3n\"}"));
        server.enqueue(new MockResponse().setBody("[]"));

        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", "a@b.c");
        LoginCredentialsDto login = IncaseApiClient.getAnonymousInstance(false).getUsersApi()
                .login(credentials).execute().body();
        assertEquals("t0k3n", login.token);
        assertNull(server.takeRequest().getHeader("Authorization"));

        IncaseApiClient.getAuthorizedInstance(login.token, true).getMessagingApi()
                .getMessages(7, new Date(1767323045678L)).execute();
        RecordedRequest messages = server.takeRequest();
        assertEquals("Bearer t0k3n", messages.getHeader("Authorization"));
        assertEquals("2026-01-02T03:04:05.678Z", messages.getRequestUrl().queryParameter("createdAtDate"));
    }
}

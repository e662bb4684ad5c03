package app.uk.co.incase.mayowynnebaxter.networking;

import android.os.Handler;
import android.os.Looper;

import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionValue;
import app.uk.co.incase.mayowynnebaxter.networking.GsonTypeConverters.QuestionValueTypeConverter;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

/**
 * Retrofit client of the firm's server at NetworkConfiguration.INCASE_API_BASEURL. The JSON is
 * snake_case, dates are ISO 8601 in UTC (also in query parameters), and questionnaire answers are
 * read into their QuestionValue subclass.
 */
public class IncaseApiClient {

    /**
     * Built once per instance; every Api getter below creates its proxy from it.
     */
    private final Retrofit retrofit;

    /**
     * With a null token, no Authorization header is added, as for the calls made before login.
     */
    private IncaseApiClient(String token, boolean logCalls) {
        OkHttpClient.Builder http = new OkHttpClient.Builder();
        if (token != null) {
            // header() replaces any Authorization header already on the request instead of adding
            // a second one.
            http.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + token).build()));
        }
        // Added after the token interceptor, so it sees the request with the token set. It logs
        // only the method, URL and status code, never headers. If proceed throws, nothing is
        // logged.
        if (logCalls) {
            http.addInterceptor(chain -> {
                Request request = chain.request();
                okhttp3.Response response = chain.proceed(request);
                Timber.d("%s %s -> %d", request.method(), request.url(), response.code());
                return response;
            });
        }
        // The Date converter comes first because Retrofit asks factories in order. Without it, a
        // Date in a path or query would go out through toString() rather than ISO 8601.
        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkConfiguration.INCASE_API_BASEURL)
                .client(http.build())
                .addConverterFactory(new DateQueryConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson()))
                // Callbacks run on the main thread, as Retrofit runs them on a device: the screens
                // update their views from them.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * A client for the calls made before login. logCalls: when true, each call and its status
     * code are logged.
     */
    public static IncaseApiClient getAnonymousInstance(boolean logCalls) {
        // Each call builds a new OkHttpClient and Retrofit; keep the returned client and reuse it.
        return new IncaseApiClient(null, logCalls);
    }

    /**
     * A client that sends the login token with every request. logCalls: when true, each call and
     * its status code are logged.
     */
    public static IncaseApiClient getAuthorizedInstance(String token, boolean logCalls) {
        return new IncaseApiClient(token, logCalls);
    }

    private static Gson gson() {
        // LOWER_CASE_WITH_UNDERSCORES maps a field such as createdAt to created_at in both
        // directions.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(QuestionValue.class, new QuestionValueTypeConverter())
                .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                    @Override
                    public void write(JsonWriter out, Date value) throws IOException {
                        // nullSafe() below writes JSON null for a null Date, so value is never
                        // null here.
                        out.value(DateUtils.toISO8601UTC(value));
                    }

                    @Override
                    public Date read(JsonReader in) throws IOException {
                        // nullSafe() reads JSON null as null before this runs; any other token is
                        // taken as a string.
                        return DateUtils.fromISO8601UTC(in.nextString());
                    }
                }.nullSafe())
                .create();
    }

    /**
     * Dates in paths and queries (the messages cursor) go in the same ISO 8601 form as in JSON.
     */
    private static class DateQueryConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Matches Date exactly. Returning null hands every other type, and Date subclasses, on
            // to later factories.
            if (type == Date.class) {
                return (Converter<Date, String>) DateUtils::toISO8601UTC;
            }
            return null;
        }
    }

    /**
     * Each getter returns a new proxy over the shared Retrofit.
     */
    public UsersApi getUsersApi() {
        return retrofit.create(UsersApi.class);
    }

    public CaseUpdatesApi getCaseUpdatesApi() {
        return retrofit.create(CaseUpdatesApi.class);
    }

    public MessageApi getMessagingApi() {
        return retrofit.create(MessageApi.class);
    }

    public QuestionnaireApi getQuestionnaireApi() {
        return retrofit.create(QuestionnaireApi.class);
    }

    public AttachmentsApi getAttachmentsApi() {
        return retrofit.create(AttachmentsApi.class);
    }

    public OrganisationApi getOrganisationApi() {
        return retrofit.create(OrganisationApi.class);
    }

    public CaseProcessApi getCaseProcessApi() {
        return retrofit.create(CaseProcessApi.class);
    }

    public DevicesApi getDevicesApi() {
        return retrofit.create(DevicesApi.class);
    }

    public DocumentsApi getDocumentsApi() {
        return retrofit.create(DocumentsApi.class);
    }

    public VideoCallApi getVideoCallApi() {
        return retrofit.create(VideoCallApi.class);
    }

    public WitnessApi getWitnessApi() {
        return retrofit.create(WitnessApi.class);
    }
}

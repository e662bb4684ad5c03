package com.cyvazo.sdk.smartlook.analytics;

import android.app.Activity;
import android.view.View;

import com.cyvazo.sdk.smartlook.analytics.data.MultitouchEvent;
import com.cyvazo.sdk.smartlook.analytics.data.ScreenEvent;
import com.cyvazo.sdk.smartlook.analytics.data.SessionListener;
import com.cyvazo.sdk.smartlook.di.ServiceLocator;
import com.cyvazo.sdk.smartlook.interceptors.model.InterceptedRequest;
import com.cyvazo.sdk.smartlook.network.model.CheckResponse;
import com.cyvazo.sdk.smartlook.network.model.InitResponse;
import com.cyvazo.sdk.smartlook.util.FileUtils;
import com.cyvazo.sdk.smartlook.util.IdGenerator;
import com.cyvazo.sdk.smartlook.util.Prefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One recording session: its id and start, the screens and touches seen in it, and the server's
 * check and init answers for it. Its files live in the cache folder named after the session.
 */
@SuppressWarnings("WeakerAccess")
public class Session {

    /**
     * Counts the sessions made in this process.
     */
    private static int sessionCount;

    private final String sessionId = IdGenerator.INSTANCE.generate();
    /**
     * 0 for the first session of the process, 1 for the next, and so on.
     */
    private final int sessionIndex = sessionCount++;
    /**
     * Starts as the id. The name picks the cache folder, so setSessionName changes where later
     * files go.
     */
    private String sessionName = sessionId;
    /**
     * 0 until start runs.
     */
    private long startTime;
    /**
     * Time of the latest activity change or touch; only toString reads it.
     */
    private long timestamp;
    private boolean background;

    /**
     * Weak so the session never keeps an activity alive; getCurrentActivity and getCurrentView can
     * return null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private CheckResponse checkResponse;
    /**
     * Init answers by key; lastInitResponse stands in for any key not seen.
     */
    private final HashMap<String, InitResponse> initResponses = new HashMap<>();
    private InitResponse lastInitResponse;

    /** Keys this session files events under: its own id and the id of every screen it tracked. */
    private final Set<String> screens = new HashSet<>();
    /**
     * Screen title to its current id; a title gets a new id each time it starts.
     */
    private final HashMap<String, String> screenIds = new HashMap<>();
    private final HashMap<String, Long> screenStarts = new HashMap<>();

    private final List<ScreenEvent> events = new ArrayList<>();
    private final List<MultitouchEvent> touches = new ArrayList<>();
    private final List<SessionListener> sessionListeners = new ArrayList<>();

    public Session(boolean background) {
        this.background = background;
        // The session's own id counts as a screen, so events filed under it pass hasScreen.
        screens.add(sessionId);
    }

    /** Asks the server whether and where to record; the answers come back to the session handler. */
    public void start() {
        startTime = System.currentTimeMillis();
        timestamp = startTime;
        ServiceLocator.obtainRecorderApiHandler().sendCheckRequest(false);
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        background = false;
    }

    public void onActivityPaused(Activity activity, long time) {
        // Stays true until the next resume.
        background = true;
        timestamp = time;
    }

    public void onActivityStateChanged(Activity activity, int state, long time) {
        timestamp = time;
    }

    /**
     * A "start" opens the screen under a new id; any other state closes it with the same id and
     * creation time.
     */
    public void trackScreen(String title, String className, String method) {
        String id = screenIds.get(title);
        // A state other than start for a title never seen also opens it, so the tracker always
        // gets an id and a start time.
        if (id == null || method.equals("start")) {
            id = IdGenerator.INSTANCE.generate();
            screenIds.put(title, id);
            screenStarts.put(title, System.currentTimeMillis());
            // Earlier ids of a title stay in screens, so late events for an earlier showing still
            // pass hasScreen.
            screens.add(id);
        }
        ServiceLocator.obtainTracker().trackViewEvent(id, title, screenStarts.get(title), className, method);
    }

    public void trackEvent(ScreenEvent screenEvent) {
        addEvent(screenEvent);
    }

    public void trackMultitouchEvent(MultitouchEvent multitouchEvent) {
        touches.add(multitouchEvent);
    }

    public void trackTouchEvent(boolean isSwipe, float x, float y) {
        // Only the activity time is updated; the position and swipe flag are not kept.
        timestamp = System.currentTimeMillis();
    }

    public void addSessionListener(SessionListener sessionListener) {
        sessionListeners.add(sessionListener);
    }

    public void trackInterceptedRequest(InterceptedRequest interceptedRequest) {
        sessionListeners.add(interceptedRequest);
    }

    public boolean hasData() {
        // Any event, touch or listener counts as data to send.
        return !events.isEmpty() || !touches.isEmpty() || !sessionListeners.isEmpty();
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSessionIndex() {
        return sessionIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isBackground() {
        return background;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public View getCurrentView() {
        Activity activity = currentActivity.get();
        return (activity == null) ? null : activity.getWindow().getDecorView();
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    /** Also kept in the session's folder, for the upload of a session cached by an earlier launch. */
    public void setCheckResponse(CheckResponse checkResponse) {
        this.checkResponse = checkResponse;
        // Written under the name at the time of the call, so a later rename leaves this file in
        // the old folder.
        FileUtils.saveToFile(checkResponse.toJson(), FileUtils.getCheckFilePath(true, sessionName));
    }

    public CheckResponse getCheckResponse() {
        return checkResponse;
    }

    public void setInitResponse(InitResponse initResponse, String key) {
        initResponses.put(key, initResponse);
        lastInitResponse = initResponse;
        FileUtils.saveToFile(initResponse.toJson(), FileUtils.getInitFilePath(true, sessionName, key));
        // Events are filed under the session id, where an upload from the cache looks for their init.
        FileUtils.saveToFile(initResponse.toJson(), FileUtils.getInitFilePath(true, sessionName, sessionId));
    }

    /**
     * Event batches are filed under the session's own keys rather than a record order; they
     * belong to the latest recording.
     */
    public InitResponse getInitResponse(String key) {
        InitResponse initResponse = initResponses.get(key);
        // Null until any init has arrived.
        return (initResponse != null) ? initResponse : lastInitResponse;
    }

    public String getRecordingId() {
        // Null until an init has arrived.
        return (lastInitResponse == null) ? null : lastInitResponse.getRid();
    }

    public boolean isRecordingEnabled() {
        // False until the check has answered.
        return checkResponse != null && checkResponse.isRecordingAllowed();
    }

    /** Analytics run when setup asked for them and the server's check has not refused them. */
    public boolean isAnalyticsEnabled() {
        // Before the check answers, analytics follow the setup alone.
        return Prefs.isAnalyticsEnabled() && (checkResponse == null || checkResponse.isAnalyticsAllowed());
    }

    /** Data can be sent once the server has answered the check and the init. */
    public boolean isUploadPending() {
        return checkResponse != null && lastInitResponse != null;
    }

    public boolean hasScreen(String screenId) {
        return screens.contains(screenId);
    }

    /** The kinds are the consent kinds of the check: 0 ip, 1 api, 2 forms. */
    public boolean isPermitted(int kind) {
        if (checkResponse == null) {
            return false;
        }
        CheckResponse.Consent consent = checkResponse.getConsent();
        // Any other kind is never permitted.
        return (kind == 0 && consent.getIp()) || (kind == 1 && consent.getApi()) || (kind == 2 && consent.getForms());
    }

    public boolean isBlocked(int kind) {
        // Before the check answers, every kind is blocked.
        return !isPermitted(kind);
    }

    public int getEventCount() {
        return events.size();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void addEvent(ScreenEvent event) {
        events.add(event);
    }

    public void removeEvent(ScreenEvent event) {
        // Removes only the first equal event.
        events.remove(event);
    }

    @Override
    public String toString() {
        return "Session{sessionId='" + sessionId + "', sessionName='" + sessionName + "', startTime=" + startTime
                + ", lastActivity=" + timestamp + ", background=" + background + ", events=" + events.size() + '}';
    }
}

/*
 * Owns the live recording Session and a map of archived sessions. It passes lifecycle, screen,
 * touch, event and network-response calls to the live session, and most of those calls return
 * quietly when there is none. start creates a Session only when none is live. closeSession flushes
 * the tracker, archives the session under its id and stops recording, which leaves session null
 * until the next start. It also keeps the masking lists: views are held by weak reference, and
 * EditText and WebView are blacklisted from the start.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cyvazo.sdk.smartlook.analytics.data.MultitouchEvent;
import com.cyvazo.sdk.smartlook.analytics.data.ScreenEvent;
import com.cyvazo.sdk.smartlook.analytics.data.SessionListener;
import com.cyvazo.sdk.smartlook.analytics.masking.ViewBounds;
import com.cyvazo.sdk.smartlook.di.Recorder;
import com.cyvazo.sdk.smartlook.di.ServiceLocator;
import com.cyvazo.sdk.smartlook.interceptors.model.InterceptedRequest;
import com.cyvazo.sdk.smartlook.network.model.CheckResponse;
import com.cyvazo.sdk.smartlook.network.model.InitResponse;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.Prefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class SessionManager {

    private final String tag = SessionManager.class.getSimpleName();

    private Session session;

    /**
     * Caches the last index read from the live session, so getSessionIndex still has an answer
     * after the session is archived.
     */
    private int sessionIndex; // last known session index

    /**
     * Set to true by closeSession and back to false only when start actually creates a new
     * session.
     */
    private boolean sending;

    /**
     * Keyed by the id the session reported when archiveSession ran. A later session with the same
     * id replaces the earlier entry.
     */
    private HashMap<String, Session> archivedSessions = new HashMap<>();

    // Validator values

    private List<WeakReference<View>> whitelistedViews = new ArrayList<>();
    private List<WeakReference<View>> blacklistedViews = new ArrayList<>();
    /**
     * A set, so adding the same class twice has no effect. Its getter returns a copy, while the
     * view-list getters return the live lists.
     */
    private Set<Class> blacklistedClasses = new HashSet<>();

    public SessionManager() {
        blacklistedClasses.add(EditText.class);
        blacklistedClasses.add(WebView.class);
    }

    // Session managing actions

    public void start() {
        // Calling start while a session is live does nothing: the tracker is not resumed and
        // sending is not reset.
        if (session == null) {
            ServiceLocator.obtainTracker().resume();
            sending = false;

            session = new Session(false);

            session.start();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (session == null) {
            return;
        }
        session.onActivityResumed(activity);
    }

    public void trackActivity(Activity activity, String name) {
        trackScreen(ViewBounds.getActivityName(activity), "activity", name);
    }

    public void trackFragment(Fragment fragment, String name) {
        trackScreen(ViewBounds.getFragmentName(fragment), "fragment", name);
    }


    /** Screen state change methods delegation */

    public void trackScreen(String title, String className, String method) {
        if (session == null) {
            return;
        }
        session.trackScreen(title, className, method);
    }

    public void onActivityPaused(Activity activity) {
        if (session == null) {
            return;
        }
        // The pause time is taken here, when the call arrives.
        session.onActivityPaused(activity, System.currentTimeMillis());
    }

    public void onActivityStateChanged(Activity activity, int state) {
        if (session == null) {
            return;
        }
        session.onActivityStateChanged(activity, state, System.currentTimeMillis());
    }

    public void trackEvent(ScreenEvent screenEvent) {
        if (session == null) {
            return;
        }
        session.trackEvent(screenEvent);
    }

    public void trackMultitouchEvent(MultitouchEvent multitouchEvent) {
        if (session == null) {
            return;
        }
        session.trackMultitouchEvent(multitouchEvent);
    }

    public void addSessionListener(SessionListener sessionListener) {
        // A listener added while no session is live is dropped, not kept for the next session.
        if (session == null) {
            return;
        }
        session.addSessionListener(sessionListener);
    }

    // Validator

    public void addWhitelistedView(View view) {
        // Duplicates are allowed. removeView removes only the first match, so a view added twice
        // needs two removals.
        whitelistedViews.add(new WeakReference<>(view));
    }

    public void removeWhitelistedView(View view) {
        removeView(view, whitelistedViews);
    }

    public void addBlacklistedView(View view) {
        blacklistedViews.add(new WeakReference<>(view));
    }

    public void removeBlacklistedView(View view) {
        removeView(view, blacklistedViews);
    }

    public void addBlacklistedClass(Class clazz) {
        blacklistedClasses.add(clazz);
    }

    public void removeBlacklistedClass(Class clazz) {
        blacklistedClasses.remove(clazz);
    }

    public List<WeakReference<View>> getWhitelistedViews() {
        return whitelistedViews;
    }

    public List<WeakReference<View>> getBlacklistedViews() {
        return blacklistedViews;
    }

    public List<Class> getBlacklistedClasses() {
        return new ArrayList<>(blacklistedClasses);
    }

    public void trackTouchEvent(boolean isSwipe, float x, float y) {
        if (session == null) {
            return;
        }
        session.trackTouchEvent(isSwipe, x, y);
    }

    public boolean hasSessions() {
        // The live session is null once closeSession has archived it.
        return (session != null && session.hasData()) || archivedSessions.size() > 0;
    }

    /** Archives the current session as soon as it is stopped */
    public void archiveSession() {
        // Needs a live session, because its id is read without a null check. Afterwards every
        // guarded delegate returns early until start runs again.
        archivedSessions.put(session.getSessionId(), session); // move session to archivedSessions hashMap
        session = null;


        Logger.log(-1, tag, "Session cleaned");

        // This loop only logs the archived entries and changes nothing.
        Set<Map.Entry<String, Session>> set = archivedSessions.entrySet();
        Iterator<Map.Entry<String, Session>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Session> mapEntry = iterator.next();
            Logger.log(-1, tag, String.format("Session cleaned: hashmapObjects=[%s]", mapEntry.getValue().toString()));
        }
    }

    public Session getSession() {
        return getSessionByKey("");
    }

    public Session getSessionByKey(String key) {
        // An archived session stored under the key takes precedence. Otherwise the live session is
        // returned, which may be null.
        Session session = archivedSessions.get(key);
        if (session != null) {
            return session;
        } else {
            return this.session;
        }
    }

    public boolean hasSession() {
        return getSession() != null;
    }

    public int getSessionIndex() {
        if (session != null) {
            // Refreshes the cached index only while a session is live. After archiving, the last
            // copied value is returned.
            this.sessionIndex = session.getSessionIndex(); // copy value over
        }
        return sessionIndex;
    }

    public long getSessionStartTime() {
        return (session == null) ? 0 : session.getStartTime();
    }

    public String getSessionId() {
        return (session == null) ? "" : session.getSessionId();
    }

    /**
     * Unlike most delegates here, this and the next two methods dereference session without a
     * check, so they may only be called while a session is live.
     */
    public View getCurrentView() {
        return session.getCurrentView();
    }

    public Activity getCurrentActivity() {
        return session.getCurrentActivity();
    }

    public String getSessionName() {
        return session.getSessionName();
    }

    /**
     * True from closeSession until the next start, while the closed session's data is on its way.
     */
    public boolean isSending() {
        return sending;
    }

    /**
     * Record order "0" repeats the whole start with the check; a later order asks for its init
     * only.
     */
    public void retryStart(String recordOrder) {
        if (recordOrder.equals("0")) {
            ServiceLocator.obtainRecorderApiHandler().sendCheckRequest(false);
        } else {
            ServiceLocator.obtainRecorderApiHandler().sendRecordOrder(false, recordOrder);
        }
    }

    public String getLastSid() {
        // Returns null both when no session is live and when the session has no init response.
        InitResponse initResponse = (session == null) ? null : session.getInitResponse(null);
        return (initResponse == null) ? null : initResponse.getSid();
    }

    public void setSessionName(String toSet) {
        // No null guard: calling this after closeSession or before start fails.
        session.setSessionName(toSet);
    }

    public void setSessionConfig(CheckResponse checkResponse) {
        if (session == null) {
            return;
        }
        session.setCheckResponse(checkResponse);
    }

    public CheckResponse getSessionConfig() {
        if (session == null) {
            return null;
        }
        return session.getCheckResponse();
    }

    public void setSessionInitResponse(InitResponse initResponse, String key) {
        if (session == null) {
            return;
        }
        session.setInitResponse(initResponse, key);
    }

    public InitResponse getSessionInitResponse(String key) {
        if (session == null) {
            return null;
        }
        return session.getInitResponse(key);
    }

    public String getRecordingId() {
        if (session == null) {
            return null;
        }
        return session.getRecordingId();
    }

    public boolean isRecordingEnabled() {
        if (session == null) {
            return false;
        }
        return session.isRecordingEnabled();
    }

    public boolean isAnalyticsEnabled() {
        if (session == null) {
            return false;
        }
        return session.isAnalyticsEnabled();
    }

    public boolean isUploadPending() {
        if (session == null) {
            return false;
        }
        return session.isUploadPending();
    }

    public boolean hasScreen(String screenId) {
        if (session == null) {
            return false;
        }
        return session.hasScreen(screenId);
    }

    /**
     * This method and the two below it also need a live session, because session is used without a
     * check.
     */
    public boolean isPermitted(int kind) {
        return session.isPermitted(kind);
    }

    public boolean isBlocked(int kind) {
        return session.isBlocked(kind);
    }

    public int getEventCount() {
        return session.getEventCount();
    }

    public void setTimestamp(long timestamp) {
        if (session == null) {
            return;
        }
        session.setTimestamp(timestamp);
    }

    public void closeSession(String reason) {
        Logger.log(-1,tag, "Closing session");
        // Set first, so isSending already reports true while the flush below runs.
        sending = true;

        // Retrieve the current session id before the session is archived
        String sessionId = getSessionId();

        ServiceLocator.obtainTracker().cancelAllTimedEvents(reason);
        // The crash flag comes from the reason string. The id captured above is passed because
        // getSessionId would no longer return it once archiveSession clears session.
        ServiceLocator.obtainTracker().flush(true, reason.equals("crash"), sessionId);

        InitResponse storedInit = Prefs.getLastInitResponse();
        if (storedInit != null) {
            // Clears the play URL on the stored last init response and saves it back, so later
            // reads of it carry no play URL.
            storedInit.setPlayUrl(null);
            Prefs.storeInitResponse(storedInit);
        }

        // Must come after the flush, which used the live session. From here on, session is null
        // and the guarded delegates become no-ops.
        archiveSession();

        // archive video Files to upload
        ServiceLocator.obtainVideoCaptureHandler().archiveVideos(reason.equals("crash"), sessionId, true);
        Recorder.getInstance().stopRecording();

    }


    public void addEvent(ScreenEvent event) {
        if (session == null) {
            return;
        }
        session.addEvent(event);
    }

    public void removeEvent(ScreenEvent event) {
        if (session == null) {
            return;
        }
        session.removeEvent(event);
    }


    private void removeView(View view, List<WeakReference<View>> views) {
        for (int i = 0; i < views.size(); i++) {
            // References whose view has been collected are skipped. The loop stops at the first
            // match, so removing from the list never shifts an index it still has to visit.
            if (views.get(i).get() != null &&
                    views.get(i).get().equals(view)) {
                views.remove(i);
                break;
            }
        }
    }

    public void trackInterceptedRequest(InterceptedRequest interceptedRequest) {
        if (session == null) {
            return;
        }
        session.trackInterceptedRequest(interceptedRequest);
    }
}

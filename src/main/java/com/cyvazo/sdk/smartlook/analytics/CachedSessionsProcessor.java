/*
 * Works through the session folders that earlier app runs left in the cache directory, one at a
 * time. checkCachedSessions builds a queue of folder names, skipping the folder of the live
 * session, and processNextCachedSession takes the head of that queue, wraps it in a new
 * CachedSession held in currentSession and starts it. Check and init responses, upload results and
 * errors are passed to that current session. The session moves from recordings to analytics, and
 * once it deletes its folder it asks for the next one.
 */
package com.cyvazo.sdk.smartlook.analytics;

import com.cyvazo.sdk.smartlook.di.ServiceLocator;
import com.cyvazo.sdk.smartlook.network.model.CheckResponse;
import com.cyvazo.sdk.smartlook.network.model.InitResponse;
import com.cyvazo.sdk.smartlook.util.FileUtils;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Handle all cached analytics data and recording data that
 *      weren't uploaded before app was finalized
 */

@SuppressWarnings("WeakerAccess")
public class CachedSessionsProcessor {

    private final String tag = CachedSessionsProcessor.class.getSimpleName();

    SessionManager sessionManager = ServiceLocator.obtainSessionHandler();

    /**
     * Stays null when the cache directory is missing or cannot be listed, and
     * processNextCachedSession then does nothing.
     */
    private ArrayList<String> cachedSessions;
    private CachedSession currentSession;
    private boolean started = false;

    public void checkCachedSessions() {
        // do this only once per app launch
        if (started) {
            return;
        }

        // The flag is set before listing, so a second call does nothing even when the first found
        // no directory.
        started = true;
        File dir = FileUtils.cacheDir();
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                // collect all cached session directories except the current session
                cachedSessions = new ArrayList<>();
                for (File file : files) {
                    Logger.log(-1,tag, String.format("checkCachedSessions(): looking at file=[%s]", file.getName()));
                    // Leaves out the folder of the session being recorded now, so its files are
                    // not treated as leftovers from an earlier run.
                    if (!file.getName().equals(sessionManager.getSessionId())) {
                        cachedSessions.add(file.getName());
                    }
                }
            }
        }

        processNextCachedSession();
    }


    /** Go through all cached files sessions and upload data. When finished, move to the next session */
    public void processNextCachedSession() {
        if (cachedSessions != null && cachedSessions.size() > 0) {
            // Removing the head means each name is handed out once, and the chain stops when the
            // list is empty.
            String sessionName = cachedSessions.remove(0);
            processCachedSession(sessionName);
        }
    }


    private void processCachedSession(String sessionName) {
        Logger.log(-1,tag, String.format("processCachedSession(): would handle sessionName=[%s]", sessionName));
        currentSession = new CachedSession(sessionName);
        currentSession.start();
    }

    /** Response if session data exists */
    public void processCacheResult(boolean exists) {
        // When false, the recordings are dropped and the session goes straight on to analytics
        // upload.
        if (exists) {
            currentSession.uploadRecordingData();
        } else {
            currentSession.deleteCachedRecordings();
            currentSession.uploadAnalyticsData();
        }
    }

    public void recordingDataUploaded(boolean exists) {
        Logger.log(-1,tag, "recordingDataUploaded()");
        if (currentSession != null) {
            // When true, the session's whole folder is deleted and the next cached session starts.
            // Otherwise uploadRecordingData runs again to carry on with the remaining videos.
            if (exists) {
                currentSession.deleteCachedDataAndNotify();
            } else {
                currentSession.uploadRecordingData();
            }
        }
    }

    public void analyticsDataUploaded() {
        Logger.log(-1,tag, "analyticsDataUploaded()");
        if (currentSession != null) {
            // Runs uploadAnalyticsData again, which ends the session through
            // deleteCachedDataAndNotify once no bundle has events left.
            currentSession.uploadAnalyticsData();
        }
    }

    public void setCheckResponse(CheckResponse checkResponse) {
        Logger.log(-1,tag, "setCheckResponse()");
        if (currentSession != null) {
            currentSession.setConfig(checkResponse);
        }
    }

    public void setInitResponse(InitResponse initResponse, String key) {
        Logger.log(-1,tag, "setInitResponse()");
        if (currentSession != null) {
            // addInitResponse saves the response to the session folder and runs
            // checkRecordSettings again, which either asks for the next missing init or starts the
            // upload.
            currentSession.addInitResponse(initResponse, key);
        }
    }

    public CheckResponse getCheckResponse() {
        if (currentSession == null) {
            return null;
        }
        return currentSession.getConfig();
    }

    public InitResponse getInitResponse(String key) {
        if (currentSession == null) {
            return null;
        }
        return currentSession.getInitResponse(key);
    }

    public String getSessionId() {
        return currentSession.getSessionId();
    }

    public void uploadError() {
        Logger.log(-1,tag, "uploadError()");
        // Moves on without deleting the current session's folder, so its files stay on disk.
        processNextCachedSession();
    }
}

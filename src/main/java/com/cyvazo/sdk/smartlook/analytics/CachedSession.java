package com.cyvazo.sdk.smartlook.analytics;

import android.os.Build;

import com.cyvazo.sdk.smartlook.analytics.event.Event;
import com.cyvazo.sdk.smartlook.di.ServiceLocator;
import com.cyvazo.sdk.smartlook.network.model.CheckResponse;
import com.cyvazo.sdk.smartlook.network.model.EventsRequest;
import com.cyvazo.sdk.smartlook.network.model.InitResponse;
import com.cyvazo.sdk.smartlook.util.FileUtils;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds information about one cached session
 */
@SuppressWarnings("WeakerAccess")
public class CachedSession {

    private static final String TAG = "b";

    private String sessionName;

    private CheckResponse config;
    private HashMap<String, InitResponse> initResponses = new HashMap<>();

    private String sid = null;

    private Set<String> cachedFileNames = new HashSet<>();

    // name of the cached session directory
    public CachedSession(String name) {
        // The config and init responses are read from disk before start() decides whether the
        // server must be asked.
        sessionName = name;
        loadConfigFiles();
    }

    public void start() {
        // With no cached check response, a check is requested. The answer is expected back through
        // setCheckResponse, which calls setConfig.
        if (config == null) {
            ServiceLocator.obtainRecorderApiHandler().sendCheckRequest(true);
        } else {
            checkRecordSettings();
        }
    }

    private void loadConfigFiles() {
        Logger.log(-1, TAG, "loadConfigFiles()");
        config = (CheckResponse)FileUtils.loadObject(FileUtils.getCheckFilePath(false, sessionName), CheckResponse.class);

        // this gets all files that don't end with txt:
        File[] files = FileUtils.getInitDir(true, true, sessionName).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.getName().endsWith("txt");
            }
        });

        // Files whose names end in "txt" are filtered out. A null listing counts as empty.
        int length = (files != null) ? files.length : 0;
        for (int i = 0; i < length; i++) {
            InitResponse tempInitResponse = (InitResponse)FileUtils.loadObject(FileUtils.getInitFilePath(false, sessionName, files[i].getName()), InitResponse.class);
            Logger.log(-1, TAG, String.format("Adding initResponses to hash: name=[%s] path=[%s]", files[i].getName(), files[i].getPath()));
            // Files that fail to load are skipped, so their key stays missing and will trigger an
            // init request.
            if (tempInitResponse != null) {
                initResponses.put(files[i].getName(), tempInitResponse);
            }
        }
    }

    /**
     * Collects every cached video and analytics file name. Each name needs an init response under
     * the same key before uploading can begin.
     */
    private void checkRecordSettings() {
        // check if video or analytics files exist
        if (FileUtils.hasFiles(FileUtils.getVideoDir(true, false, sessionName))) {
            File[] files = FileUtils.getVideoDir(false, true, sessionName).listFiles();
            int length = (files != null) ? files.length : 0;
            for (int i = 0; i < length; i++) {
                Logger.log(-1, TAG, String.format("Adding video to hash: name=[%s] path=[%s]", files[i].getName(), files[i].getPath()));
                cachedFileNames.add(files[i].getName());
            }
        }

        if (FileUtils.hasFiles(FileUtils.getAnalyticsDir(true, false, sessionName))) {
            File[] files = FileUtils.getAnalyticsDir(true, true, sessionName).listFiles();
            int length = (files != null) ? files.length : 0;
            for (int i = 0; i < length; i++) {
                Logger.log(-1, TAG, String.format("Adding analytics to hash: name=[%s] path=[%s]", files[i].getName(), files[i].getPath()));
                cachedFileNames.add(files[i].getName());
            }
        }

        // If we have an init response for a file we want to upload, we can upload it right away.
        // Otherwise we need to ask the server for it by calling INIT
        boolean readyForUpload = true;
        // Only the first missing key is requested, then the loop stops. addInitResponse re-runs
        // this check, so missing keys are fetched one per round trip.
        for (String key : cachedFileNames) {
            Logger.log(-1, TAG, String.format("checkRecordSetting(): checking key=[%s]", key));
            if (!initResponses.containsKey(key)) {
                Logger.log(-1, TAG, String.format("checkRecordSetting(): there is no recording setting for key=[%s] ", key));
                ServiceLocator.obtainRecorderApiHandler().sendRecordOrder(true, key);
                readyForUpload = false;
                break;
            }
        }

        if (readyForUpload) {
            uploadRecordingData();
        }
    }

    public void uploadRecordingData() {
        // Each call does one step: start one merge, or start one upload. Progress depends on later
        // callbacks calling this method again.
        boolean finished = false;
        // Check if we are allowed to upload recording data and if there are any files related to the recording data
        if (!isRecordingSupported() || !FileUtils.hasFiles(FileUtils.getVideoDir(true, false, sessionName))) {
            // if we can't continue in uploading recording data, delete all recording data and continue with uploading analytics data
            deleteCachedRecordings();
            uploadAnalyticsData();
            return;
        }

        // this is dir with video files
        File videoDir = FileUtils.getVideoDir(true, true, sessionName);
        File videos[] = videoDir.listFiles();
        int length = (videos != null) ? videos.length : 0;
        for (int i = 0; i < length; i++) {
            String videoName = videos[i].getName();
            // Any video without a merged file is merged first, and no upload starts until every
            // video has been merged.
            if (!FileUtils.exists(FileUtils.getMergedVideoPath(false, sessionName, videoName))) {

                // pass input video name
                // The video files have their names set as video index
                ServiceLocator.obtainVideoCaptureHandler().mergeVideo(sessionName, true, Integer.parseInt(videoName));

                // Video file names must parse as integers; any other name throws
                // NumberFormatException.
                finished = true;
                break;
            }
        }
        if (finished) {
            // we have started mp4 merging process => end this function
            return;
        }

        // now all video files should be merged (into .mp4), proceed in upload
        for (int i = 0; i < length; i++) {
            String videoName = videos[i].getName();
            // Only the first merged video is uploaded per call.
            if (FileUtils.exists(FileUtils.getMergedVideoPath(false, sessionName, videoName))) {
                ServiceLocator.obtainUploadApiHandler().uploadRecording(sessionName, true, videoName);
                break;
            }
        }
    }

    /** List all files from session directory and start sending analytics data */
    public void uploadAnalyticsData() {
        boolean finished = false;
        // Check if we are allowed to upload analytics data
        if (!isAnalyticsAllowed() || !FileUtils.hasFiles(FileUtils.getAnalyticsDir(true, false, sessionName))) {
            deleteCachedDataAndNotify();
            return;
        }

        // list all event files
        File bundleDir = FileUtils.getAnalyticsDir(true, true, sessionName);
        File bundles[] = bundleDir.listFiles();
        int length = (bundles != null) ? bundles.length : 0;
        // Only the first event file that holds events is uploaded per call. Empty event files are
        // passed over, not deleted here.
        for (int i = 0; i < length; i++) {
            // get all event files
            File eventFile = FileUtils.getAnalyticsDir(true, true, sessionName, bundles[i].getName());
            // read events from event file
            ArrayList<Event> events = FileUtils.readEvents(eventFile);
            // if event file doesn't contain any events, don't upload, move to the next event file
            if (events.size() > 0) {
                ServiceLocator.obtainUploadApiHandler().uploadEvents(eventFile, null, new EventsRequest(events), true, bundles[i].getName());
                finished = true;
                break;
            }
        }
        // When no event file holds events, the whole session directory is removed and the next
        // cached session starts.
        if (!finished) {
            deleteCachedDataAndNotify();
        }
    }

    public void deleteCachedRecordings() {
        FileUtils.deleteFile(FileUtils.getVideoDir(true, false, sessionName));
    }

    public void deleteCachedDataAndNotify() {
        Logger.log(-1, TAG, "deleteCachedDataAndNotify()");
        // Removes the entire session directory, including recordings and analytics that were never
        // uploaded.
        FileUtils.deleteFile(FileUtils.getSessionDir(true, false, sessionName));
        // all data have been uploaded (or canceled, therefore deleted)
        // move to upload another cachedSession
        cachedSessionsProcessor.processNextCachedSession();
    }


    public void setConfig(CheckResponse config) {
        this.config = config;
        String filePath = FileUtils.getCheckFilePath(true, sessionName);
        FileUtils.saveToFile(config.toJson(), filePath);
    }

    public void addInitResponse(InitResponse initResponse, String key) {
        // The sid of the latest response becomes this session's id returned by getSessionId.
        initResponses.put(key, initResponse);
        sid = initResponse.getSid();
        String filePath = FileUtils.getInitFilePath(true, sessionName, key);
        FileUtils.saveToFile(initResponse.toJson(), filePath);
        // Re-runs the check, so the next missing init response is requested or the upload begins.
        checkRecordSettings();
    }

    public CheckResponse getConfig() {
        return config;
    }

    public InitResponse getInitResponse(String key) {
        return initResponses.get(key);
    }

    public String getSessionId() {
        return sid;
    }


    private CachedSessionsProcessor cachedSessionsProcessor = ServiceLocator.obtainCacheHandler();

    private boolean isRecordingSupported() {
        // With no check response, recording counts as allowed. It also requires API level 18
        // (JELLY_BEAN_MR2) or newer.
        boolean recordingAllowedFromCheck = (config == null) ? true : config.isRecordingAllowed();
        return (recordingAllowedFromCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    private boolean isAnalyticsAllowed() {
        // With no check response, analytics counts as allowed.
        return (config == null) ? true : config.isAnalyticsAllowed();
    }
}

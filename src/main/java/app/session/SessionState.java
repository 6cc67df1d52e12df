package app.session;

/**
 * Mode and recording flags of one recorder instance. Manual mode is set at init; a manual start
 * must then be accepted before tracking begins.
 */
public class SessionState {
    private volatile boolean manualMode;
    private volatile boolean triggerMode;
    private volatile boolean manualStartAccepted;
    private volatile boolean markedToUpload;
    private volatile boolean sessionRecording;

    public void setManualMode(boolean manualMode) {
        this.manualMode = manualMode;
    }

    public boolean isManualSessionMode() {
        return manualMode;
    }

    /**
     * Manual start and stop calls are only honoured in manual session mode.
     */
    public boolean isManualControlAllowed() {
        return manualMode;
    }

    public void onManualStart() {
        manualStartAccepted = true;
    }

    public void onManualStop() {
        manualStartAccepted = false;
    }

    public boolean isManualStartAccepted() {
        return manualStartAccepted;
    }

    public void setTriggerMode(boolean triggerMode) {
        this.triggerMode = triggerMode;
    }

    public boolean isTriggerMode() {
        return triggerMode;
    }

    /**
     * The trigger-mode flag: a finalized stream is marked for upload only in trigger mode.
     */
    public boolean getCurrentSession() {
        return triggerMode;
    }

    public void setMarkedToUpload(boolean markedToUpload) {
        this.markedToUpload = markedToUpload;
    }

    public boolean isMarkedToUpload() {
        return markedToUpload;
    }

    public void setSessionRecording(boolean sessionRecording) {
        this.sessionRecording = sessionRecording;
    }

    public boolean isSessionRecording() {
        return sessionRecording;
    }

    /**
     * The session-recording flag; the stream drops events in manual mode while it is false.
     */
    public boolean isRecordingInProcess() {
        return sessionRecording;
    }

    /**
     * Video must be allowed, and with manual video control on, a manual video start must be in
     * effect, so a manual video stop is not undone by the next resume.
     */
    public boolean isScreenRecordingAllowed() {
        return PreferencesStore.isAllowSaveVideo()
                && (!PreferencesStore.isManualVideoRecordEnabled() || UserX.screenRecording.get());
    }
}

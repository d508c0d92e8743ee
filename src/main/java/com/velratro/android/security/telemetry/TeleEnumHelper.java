package com.velratro.android.security.telemetry;

/**
 * Codes stored in EventMaster: the event type (eventType column) and the event status (status
 * column). A completed event has status 2, which is what EventDetailsDao.loadAllEvents reads.
 */
public enum TeleEnumHelper {
    RealTimeURLSCan(1),
    ScanInprogressStatus(1),
    ScanCompleteStatus(2);

    private final int position;

    TeleEnumHelper(int position) {
        this.position = position;
    }

    public int toPosition() {
        return position;
    }
}

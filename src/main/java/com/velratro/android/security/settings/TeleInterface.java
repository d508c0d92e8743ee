package com.velratro.android.security.settings;

import com.velratro.android.security.db_manager.entities.TeleFieldsList;

import java.util.List;

/**
 * Receives the telemetry field list once it has been read from the database.
 */
public interface TeleInterface {
    void responseTeleField(List<TeleFieldsList> teleFieldsLists);
}

/*
 * Remote commands: DoNothing, then lock, unlock, wipe, locate, alarm, photo, backup and restore
 * actions.
 */
package com.velratro.android.security.type;

public enum RemoteCommand {
    DoNothing, LockDevice, UnlockDevice, WipeDevice, GetLocation, ScreamAlarm, LockAndScream, DisableAntiTheft,
    TakePhoto, BackupAll, BackupSMS, BackupContacts, BackupCallLog, RestoreAll
}

/*
 * None, or a repeat period from one hour up to monthly.
 */
package com.velratro.android.security.type;

public enum ScheduleInterval {
    None, OneHour, FourHours, Daily, Weekly, Monthly
}

package com.velratro.android.security.antitheft;

import java.util.concurrent.Callable;

/** Tells the screens how the last forgot-PIN request (ForgotPinTask) went. */
public class ForgotPINTaskCallable implements Callable<ForgotPINTaskCallable.Status> {

    public enum Status {
        InProgress, Success, Failed
    }

    private volatile Status status = Status.Failed;

    @Override
    public Status call() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}

package com.mm.mediasdk.dynamicresources.handlers;

public final class HandlerResult {
    public boolean success;
    public int code;
    /**
     * the reason of handling success or failed
     */
    public String message;
    /**
     * some handling step cause an exception
     */
    public Throwable error;
    /**
     * the step in handling process
     */
    int step;

    /**
     * Sets only code and message; success and error are left unchanged.
     */
    public final void setStatus(int errorCode, String message) {
        this.code = errorCode;
        this.message = message;
    }

}

package com.mm.mediasdk.dynamicresources;

/**
 * A LoadCallback that does the same whether the load succeeded or not; onComplete checks the files.
 */
public abstract class ResourceCallback implements LoadCallback {

    public abstract void onComplete();

    @Override
    public void onSuccess() {
        onComplete();
    }

    @Override
    public void onFailed(String reason) {
        // The reason is dropped, so onComplete has to look at the files itself.
        onComplete();
    }
}

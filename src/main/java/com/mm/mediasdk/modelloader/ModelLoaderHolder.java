package com.mm.mediasdk.modelloader;

/**
 * Mutable box shared by the load callbacks, so the loader can be set or cleared after they are
 * created; a null loader makes every callback do nothing.
 */
public final class ModelLoaderHolder {

    public ModelLoader loader;

    public ModelLoaderHolder(ModelLoader loader) {
        this.loader = loader;
    }
}

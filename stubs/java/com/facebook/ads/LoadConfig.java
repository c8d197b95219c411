// Stand-in for the load configs of Facebook Audience Network's ads (com.facebook.ads): holds the listener.
package com.facebook.ads;

public class LoadConfig<L extends AdListener> {
    L listener;

    public LoadConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadConfig<L> build() {
        return this;
    }
}

/*
 * Single callback signalling that a web view has finished loading.
 */
package cn.com.qualezo.sdk.show.conListener;

public interface MplusWebViewLoadedListener {
    
    public void onWebViewLoaded();
}

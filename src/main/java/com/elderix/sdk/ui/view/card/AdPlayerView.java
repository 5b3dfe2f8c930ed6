package com.elderix.sdk.ui.view.card;

/**
 * A component that follows a card's playback: it gets the position while playing, the stop, and
 * the card being shown or hidden. Each component overrides only the calls it reacts to.
 */
public interface AdPlayerView {

    default void onProgress(int position) {
    }

    default void onStop() {
    }

    default void onShown() {
    }

    default void onHidden() {
    }
}

package com.elderix.sdk;

/**
 * Sessions of shown ads; AdManager2.getCurrentSession returns the one open now.
 */
public class AdSessionManager {

    public interface IAdSession {
        /**
         * Ends the session when its ad is closed.
         */
        void close();
    }
}

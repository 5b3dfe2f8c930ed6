package io.cynoto.service;

/**
 * Thread complete listener.
 */
interface ThreadCompleteListener {
    /**
     * Receives the thread that finished, which lets one listener tell several worker threads
     * apart.
     */
    void onComplete(Thread thread);
}

/*
 * Keeps app-open steps in registration order and exposes them to the base Initializer through
 * getInitializeList.
 */
package io.cynoto.initial.app.open;

import io.cynoto.initial.Initialize;
import io.cynoto.initial.Initializer;

import java.util.ArrayList;
import java.util.List;

public class OpenAppInitializer extends Initializer<OpenAppInitialize> {

    /**
     * Per-instance list; registering the same step twice keeps both entries.
     */
    private final List<OpenAppInitialize> initalizerList = new ArrayList<OpenAppInitialize>();

    @Override
    protected List<? extends Initialize> getInitializeList() {
        return initalizerList;
    }
    
    @Override
    public void register(OpenAppInitialize initialize) {
        initalizerList.add(initialize);
    }

}

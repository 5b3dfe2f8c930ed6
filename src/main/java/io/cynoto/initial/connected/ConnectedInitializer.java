/*
 * Holds connected-state steps in registration order for the base Initializer to read through
 * getInitializeList.
 */
package io.cynoto.initial.connected;

import io.cynoto.initial.Initialize;
import io.cynoto.initial.Initializer;

import java.util.ArrayList;
import java.util.List;

public class ConnectedInitializer extends Initializer<ConnectedInitialize> {

    /**
     * Static, so every ConnectedInitializer instance shares and appends to this same list.
     */
    private static List<ConnectedInitialize> initalizerList = new ArrayList<ConnectedInitialize>();
    
    @Override
    public void register(ConnectedInitialize initialize) {
        initalizerList.add(initialize);
    }
    
    @Override
    protected List<? extends Initialize> getInitializeList() {
        return initalizerList;
    }
}

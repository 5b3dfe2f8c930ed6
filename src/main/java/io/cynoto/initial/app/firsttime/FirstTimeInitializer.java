package io.cynoto.initial.app.firsttime;

import io.cynoto.initial.Initialize;
import io.cynoto.initial.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * initializer that invoked at first time to open the app after installed
 * 
 *
 */
public class FirstTimeInitializer extends Initializer<Initialize> {
    private static List<Initialize> initalizerList = new ArrayList<Initialize>();

    @Override
    public void register(Initialize initialize) {
        initalizerList.add(initialize);

    }

    @Override
    protected List<? extends Initialize> getInitializeList() {
        return initalizerList;
    }

}

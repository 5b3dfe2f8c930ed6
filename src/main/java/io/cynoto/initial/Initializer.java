package io.cynoto.initial;

import java.util.List;

/**
 * initializer abstract class
 * 
 * 
 */
public abstract class Initializer<T extends Initialize> {
    /**
     * register initialize
     * 
     * @param initialize initialize
     */
    public abstract void register(T initialize);

    /**
     * get initialize list
     * 
     * @return initialize list
     */
    protected abstract List<? extends Initialize> getInitializeList();

    /**
     * call initialize
     */
    public void call(){
    	List<? extends Initialize> initalizeList = getInitializeList();
    	if(initalizeList != null){
    		for(Initialize initializer : initalizeList){
    			initializer.initialize();
    		}
    	}
    }
}

package io.cynoto.initial.app.firsttime;

import io.cynoto.initial.Initialize;

/**
 * initialize interface invoked at first time you opening the app after installed
 * 
 * 
 */
public interface FirstTimeInitialize extends Initialize {

}

/*
 * App-open step that fires the APP_OPEN post call.
 */
package io.cynoto.initial.app.open;

import io.cynoto.api.Post;

public class SendOpenSignal implements OpenAppInitialize {
    
    @Override
	public void initialize() {
		Post.APP_OPEN.call();
	}

}

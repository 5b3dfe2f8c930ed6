/*
 * Comment detail screen that inherits all behavior from CommentActivity and adds nothing.
 */
package io.cynoto.ui.activity.appinfo;

import io.cynoto.ui.activity.base.CommentActivity;

public class CommentDetailActivity extends CommentActivity{
	
}

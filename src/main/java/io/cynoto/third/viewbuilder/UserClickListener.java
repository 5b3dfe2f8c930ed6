/*
 * Callback that UserClickSpan invokes with the stored id and name of the clicked user.
 */
package io.cynoto.third.viewbuilder;

public interface UserClickListener {
  public void onUserClick(int user_id, String user_name);
}

package io.cynoto.bean.dataobject;

/**
 * Answer of /user/app/auth (an app asking for the user). No field of it is read yet.
 */
public class OpenAuthApp {
}

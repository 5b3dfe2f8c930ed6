package io.cynoto.bean.dataobject;

/**
 * Comments of a resource (/comment/[resource_id]). No field of it is read yet.
 */
public class Comments {
}

/*
 * Keeps a single CommentParser created by init, whose context must be a CommentActivity because
 * the constructor casts it. getInstance returns null before init, and each init replaces the
 * instance. The list parse builds a new list by passing each comment through the single parse,
 * which returns the same object, so the result holds the input objects in their order.
 */
package io.cynoto.utils;

import android.content.Context;

import io.cynoto.bean.Comment;
import io.cynoto.ui.activity.base.CommentActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentParser {

	private static CommentParser instance;
	private Context mContext;
	CommentActivity activity;

	private CommentParser(Context context) {
		mContext = context;
		activity = (CommentActivity) mContext;
	}

	public static CommentParser getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new CommentParser(context);
	}

	/**
	 * 解析单条评论，目前原样返回
	 * 
	 * @param originComment
	 * @return Comment
	 */
	public Comment parse(Comment originComment) {
		originComment.getContent();
		return originComment;
	}

	/**
	 * 逐条解析评论列表
	 * 
	 * @param comments
	 *            评论列表
	 * @return List<Comment> 解析后的评论
	 */
	public List<Comment> parse(List<Comment> comments) {
		List<Comment> commentList = new ArrayList<Comment>();
		for (Comment comment : comments) {
			Comment parseComment = parse(comment);
			commentList.add(parseComment);
		}
		return commentList;
	}
}

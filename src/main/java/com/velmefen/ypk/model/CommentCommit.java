package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * Reply to posting a comment: data is true on success.
 */
public class CommentCommit implements Serializable {
	private boolean data;

	public boolean getData() {
		return data;
	}
}

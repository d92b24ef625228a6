package com.garbetra;

/**
 * Interface implemented by any component (activity or fragment) that
 * has an option for commenting on entries or even comments.
 */
public interface BlogCommentConversation {

    /**
     * Request a comment to be added to the current/selected blog post.
     */
    public void onComment();

    /**
     * Request a reply to be added to the given comment, via its id.
     * @param id The comment id.
     */
    public void onReply(long id);

}

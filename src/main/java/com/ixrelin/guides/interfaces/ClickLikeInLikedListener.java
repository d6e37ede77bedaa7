package com.ixrelin.guides.interfaces;

/**
 * One-method callback; the caller passes the lesson's new like state (is_like, 1 for liked).
 */
public interface ClickLikeInLikedListener {
    void setLikedLiked(int isLike);
}

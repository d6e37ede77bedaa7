package com.ixrelin.guides.interfaces;

/**
 * One-method callback; the caller passes an int resource id.
 */
public interface ClickLikeInLikedListener {
    void setLikedLiked(int resId);
}

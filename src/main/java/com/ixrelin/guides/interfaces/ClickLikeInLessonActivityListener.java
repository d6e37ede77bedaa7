package com.ixrelin.guides.interfaces;

/**
 * One-method callback; the caller passes an int resource id.
 */
public interface ClickLikeInLessonActivityListener {
    void setLikedInLessonActivity(int resId);
}

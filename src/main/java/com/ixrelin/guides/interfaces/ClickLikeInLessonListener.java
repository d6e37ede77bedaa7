package com.ixrelin.guides.interfaces;

/**
 * One-method callback; the caller passes an int resource id.
 */
public interface ClickLikeInLessonListener {
    void setLikedLesson(int resId);
}

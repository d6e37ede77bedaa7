/*
 * Receives the lesson bound to a tapped row in LessonListAdapter.
 */
package com.ixrelin.guides.interfaces;

import com.ixrelin.guides.models.LessonObj;

public interface LessonListAdapterListener {
    // For LessonListAdapter
    void clickOnLesson(LessonObj lessonObj);
}

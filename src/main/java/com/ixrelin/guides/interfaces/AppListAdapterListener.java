/*
 * AppListAdapter calls these: see-more taps pass the app, and lesson taps pass the lesson.
 */
package com.ixrelin.guides.interfaces;

import com.ixrelin.guides.models.AppObj;
import com.ixrelin.guides.models.LessonObj;

public interface AppListAdapterListener {
    void clickedSeeMore(AppObj appObj);
    void clickOnLessonInApp(LessonObj lessonObj);
}

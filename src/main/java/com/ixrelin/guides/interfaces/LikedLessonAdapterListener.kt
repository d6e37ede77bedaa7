/*
 * Callback contract for reacting when a liked lesson is clicked.
 */
package com.ixrelin.guides.interfaces

import com.ixrelin.guides.models.LessonObj

interface LikedLessonAdapterListener {
    /**
     * Default body is empty, so implementers need not override it.
     */
    fun onClickLikedLesson(
        likedLesson: LessonObj
    ) {
    }

}

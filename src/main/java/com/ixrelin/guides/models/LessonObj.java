package com.ixrelin.guides.models;

import java.io.Serializable;

/**
 * One lesson of a topic: images step_00.png to step_NN.png, NN = steps. is_like is 1 for a
 * saved lesson. Travels in intents under "LESSONSELECTED".
 */
public class LessonObj implements Serializable {
    private final int lesson_id;
    private final int app_id;
    private final String name;
    private final int steps;
    private int is_like;

    public LessonObj(int lesson_id, int app_id, String name, int steps, int is_like) {
        this.lesson_id = lesson_id;
        this.app_id = app_id;
        this.name = name;
        this.steps = steps;
        this.is_like = is_like;
    }

    public int getLesson_id() {
        return lesson_id;
    }

    public int getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }

    public int getSteps() {
        return steps;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }
}

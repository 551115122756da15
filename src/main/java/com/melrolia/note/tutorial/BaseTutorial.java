/*
 * Common supertype that lets TutorialContainer close any tutorial overlay by calling dismiss.
 */
package com.melrolia.note.tutorial;

public abstract class BaseTutorial {

    public abstract void dismiss();
}

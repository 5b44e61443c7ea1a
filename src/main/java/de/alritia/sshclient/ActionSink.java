package de.alritia.sshclient;

/**
 * addAction appends a step. update redisplays after setState has changed an existing step.
 */
public interface ActionSink {

    public void addAction(Action a);

    /**
     * This function updates the display to the latest added state without adding
     * a new action.
     * I.e. the last action (which has been modified by setState()) is redisplayed.
     */
    public void update();
}

/*
 * Records one user-visible step with a description, a mutable outcome state and its creation time
 * in milliseconds since the epoch.
 */
package de.alritia.sshclient;

import java.util.Date;

public class Action {

    public enum ActionState {

        INIT, SUCCESS, FAILED
    };
    private String descr;
    private ActionState state;
    private long timestamp;

    /**
     * New actions start in INIT until setState reports SUCCESS or FAILED.
     */
    public Action(String descr) {
        this(descr,ActionState.INIT);
    }

    public Action(String descr, ActionState state) {
        this.descr = descr;
        this.state = state;
        timestamp = new Date().getTime();
    }

    public String getDescription() {
        return descr;
    }

    public ActionState getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setState(ActionState state) {
        this.state = state;
    }
}

/*
 * Keeps every added Action in order and notifies the registered ChangeListeners after each add,
 * clear or update, passing a null event.
 */
package de.alritia.sshclient;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.event.ChangeListener;

public class ActionHistory implements ActionSink {

    private final Vector <Action> actions = new Vector<Action>(0);
    private final LinkedList<ChangeListener> listeners = new LinkedList<ChangeListener>();

    public void addHistoryChangedListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeHistoryChangedListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in registration order on the caller's thread and must not rely on an
     * event source.
     */
    private void fireNewActionEvent() {
        for (ChangeListener l : listeners) {
            l.stateChanged(null);
        }
    }

    @Override
    public void addAction(Action action) {
        actions.add(action);
        fireNewActionEvent();
    }

    @Override
    public void update() {
        fireNewActionEvent();
    }

    /**
     * Returns the live vector, not a copy, so later adds and clears show through it.
     */
    public Vector<Action> getVector() {
        return actions;
    }

    public void clear() {
        actions.clear();
        fireNewActionEvent();
    }
}

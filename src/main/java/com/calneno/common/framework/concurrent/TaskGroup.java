/*
 * Task whose work does nothing and returns null, so its result callback receives null.
 */
package com.calneno.common.framework.concurrent;

public class TaskGroup extends Task {

    public TaskGroup(){

    }
    @Override
    protected Object doWork() {
        return null;
    }
}

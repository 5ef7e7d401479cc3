package com.baidu.cloudenterprise.transfer.base;

/**
 * Base for work run by process(); both listeners stay null until their setters are called.
 */
public abstract class Processor {

    protected OnProcessListener processListener;

    protected OnAddTaskListener addTaskListener;

    public void setOnProcessListener(OnProcessListener processListener) {
        this.processListener = processListener;
    }

    public void setOnAddTaskListener(OnAddTaskListener addTaskListener) {
        this.addTaskListener = addTaskListener;
    }

    public abstract void process();

    /**
     * Consulted before a task is added; false means no task should be added.
     */
    public interface OnAddTaskListener {
        /**
         * @return whether a task can be added
         */
        public boolean canAddTask();
    }
}

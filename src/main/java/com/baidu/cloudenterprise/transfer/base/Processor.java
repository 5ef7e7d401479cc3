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
     * Consulted before a task is added; true means the Wi-Fi-only prompt was raised, so the task
     * is stored without starting.
     */
    public interface OnAddTaskListener {
        /**
         * @return whether the Wi-Fi-only prompt was raised
         */
        public boolean showsWifiOnlyPrompt();
    }
}

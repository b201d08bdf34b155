package com.obvilio.script;


public class ScriptStep {
    public ScriptStep(ScriptReader reader, ScriptBase base) {
    }
    public void execute() {
    }
    public void update(ScriptBase base) {
    }
    public boolean isFinished() {
        return false;
    }
    public void setFinished(boolean finished) {
    }
    public void release() {
    }
}

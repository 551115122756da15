/*
 * Adds a two-state mode, 0 for normal and 1 for special, to the base activity; outside code can
 * only switch it through setNormalMode and setSpecialMode, which pass values checkMode accepts.
 */
package com.melrolia.note;

public abstract class NoteBaseActivity extends BaseNoteActivity {
	
    // 0: normal mode, 1: special mode
    private int mode = 0;
    
    public int getMode(){
        return mode;
    }
    
    private void setMode(int mode) {
        checkMode(mode);
        int oldMode = this.mode;
        if (oldMode != mode) {
            this.mode = mode;
        }
    }
    
    private void checkMode(int mode) {
        if (mode != 0 && mode != 1) {
            throw new IllegalArgumentException("unsupport mode: " + mode);
        }
    }
    
    public boolean isNormalMode() {
        return mode == 0;
    }
    
    public boolean isSpecialMode() {
        return 1 == mode;
    }
    
    public void setNormalMode() {
        setMode(0);
    }
    
    public void setSpecialMode() {
        setMode(1);
    }
	
}

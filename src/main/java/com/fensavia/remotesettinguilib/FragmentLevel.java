/*
 * Keeps a counter that never goes below zero: enterFragment raises it, leaveFragment lowers it
 * only while it is positive, and clearFragment resets it.
 */
package com.fensavia.remotesettinguilib;

public class FragmentLevel {
	
	private int level;
	
	public FragmentLevel() {
		level = 0;
	}
	
	public int level() {
		return level;
	}
	
	public boolean inFragment() {
		return (level > 0);
	}
	
	public void enterFragment() {
		level++;
	}
	
	public void leaveFragment() {
		if (level > 0) {
			level--;
		}
	}
	
	public void clearFragment() {
		level = 0;
	}

}

/*
 * Stand-in for the Nokia UI API's Sound. The speaker is a device this machine lacks, so each
 * tone played is written as one line to standard output.
 */
package com.nokia.mid.sound;

public class Sound {
	private int frequency;
	private long duration;
	private int gain = 255;

	public Sound(int frequency, long duration) {
		init(frequency, duration);
	}

	public void init(int frequency, long duration) {
		this.frequency = frequency;
		this.duration = duration;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loop) {
		System.out.println("tone: " + frequency + " Hz, " + duration + " ms, gain " + gain + ", " + loop + " time(s)");
	}
}

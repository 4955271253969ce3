package com.torrelix.jcompass.helper;

/**
 * Smooths raw sensor readings. Each call moves the previous output a quarter of the way towards
 * the new input, so a jump from 0 to 100 gives 25, then 43.75, and so on.
 */
public class LowPassFilter {

	/** Share of the new reading taken on each call; smaller values smooth more. */
	private static final float ALPHA = 0.25f;

	public LowPassFilter() {
	}

	/**
	 * With no previous output the input is returned as a copy, so the caller's array is never the
	 * sensor event's own array. Otherwise output is updated in place and returned.
	 */
	public float[] filter(float[] input, float[] output) {
		if (output == null)
			return input.clone();

		for (int i = 0; i < input.length; i++) {
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;
	}
}

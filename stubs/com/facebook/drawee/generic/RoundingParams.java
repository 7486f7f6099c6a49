/* Stand-in for Fresco (image library), which is not present: rounding settings, kept for the callers to read. */
package com.facebook.drawee.generic;

public class RoundingParams {
	private boolean mRoundAsCircle;

	public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
		mRoundAsCircle = roundAsCircle;
		return this;
	}

	public boolean getRoundAsCircle() {
		return mRoundAsCircle;
	}
}

package bravoro.sbrc;

/**
 * A client device's identity, written and read by Identity.java's Parcelable methods.
 */
parcelable Identity;

package com.millennialmedia.android;

/** Stand-in for the ad SDK's ad request (stubs/): carries nothing. */
public class MMRequest {
}

package com.google.ads;

/**
 * Stand-in for the ad service's request: the real service is not available here, so a request
 * carries nothing.
 */
public class AdRequest {
}

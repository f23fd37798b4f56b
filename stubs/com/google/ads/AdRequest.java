/*
 * Stand-in for the ad service's request (the real ad SDK is not rebuilt here): it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}

package com.google.ads;

/**
 * Stand-in for AdMob's ad request, which can't be had here: a request asks for nothing.
 */
public class AdRequest {
}

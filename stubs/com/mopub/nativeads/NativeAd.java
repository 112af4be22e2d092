// Stand-in for MoPub's native ad (not served): a type only.
package com.mopub.nativeads;

public class NativeAd {
}

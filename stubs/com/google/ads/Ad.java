// Stand-in for the AdMob SDK (an ad service, not rebuilt): the type of an ad that a listener hears of.
package com.google.ads;

public interface Ad {
}

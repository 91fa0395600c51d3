// Stand-in for AdMob's VideoOptions (play-services-ads is not served): how video ads start.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /**
         * Dropped here; AdMob's builder keeps it.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

package com.shuyu.gsyvideoplayer.builder;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (the library is not served by the registry):
 * the two options the app sets, kept for a player to read.
 */
public class GSYVideoOptionBuilder {

    public int dismissControlTime = 2500;
    public boolean cacheWithPlay;

    public GSYVideoOptionBuilder setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }
}

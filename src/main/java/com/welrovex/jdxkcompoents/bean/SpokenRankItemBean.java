/*
 * One entry of a spoken ranking: score, nick, avatar, rank and the voices array.
 */
package com.welrovex.jdxkcompoents.bean;

import java.io.Serializable;

public class SpokenRankItemBean implements Serializable {

    public int score;
    public String nick;
    public String avatar;
    public int rank;
    public SpokenVoice voices[];
}

package com.dalvevan.api.vnd.mirror;

import com.dalvevan.api.vnd.Key;

import java.io.Serializable;

/**
 * A model element (node or device) suggested for correlation with a discovered device, with the
 * score of the match.
 */
public class Suggestion implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Key key;
    private final Double score;

    public Suggestion(Key key, Double score) {
        this.key = key;
        this.score = score;
    }

    public Key getKey() {
        return key;
    }

    public Double getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "Suggestion[" + key + " " + score + "]";
    }
}

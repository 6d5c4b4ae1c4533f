package com.ixrotro.reader.bean;

/**
 * Scores of one evaluated recording, built from the evaluation result rather than parsed from
 * the backend.
 */
public class RecordResultBean {

    private int overall;    //总分
    private int speed;      //流利度
    private int tone;       //声调
    private int integrity;  //完整度
    private int accuracy;   //准确度

    /**
     * The fluency score is kept as the speed score.
     */
    public RecordResultBean(int overall, int fluency, int tone, int integrity, int accuracy) {
        // All five arguments are ints, so swapping two compiles silently; the order is overall,
        // fluency, tone, integrity, accuracy.
        this.overall = overall;
        this.speed = fluency;
        this.tone = tone;
        this.integrity = integrity;
        this.accuracy = accuracy;
    }

    public int getOverall() {
        return overall;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTone() {
        return tone;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getAccuracy() {
        return accuracy;
    }
}

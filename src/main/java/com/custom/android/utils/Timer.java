/*
 * Measures milliseconds from Start to Stop, or to now while running, and compares that against a
 * timeout given to Set.
 */
package com.custom.android.utils;

public class Timer {

    public boolean running;
    public long startTime, stopTime, timeout;

    public Timer(){
        timeout = 0;
        running = false;
    }

    public final double GetElapsedTime() {
        if(running)
            return  System.currentTimeMillis()-startTime;
        else
            return stopTime-startTime;
    }
    public final double GetElapsedTimeSecs() {
        // Same computation as GetElapsedTime, so the result is in milliseconds, not seconds.
        if(running)
            return  System.currentTimeMillis()-startTime;
        else
            return stopTime-startTime;
    }
    public final void Start() {
        startTime= System.currentTimeMillis();
        running = true;
    }
    public final void Stop() {
        stopTime= System.currentTimeMillis();
        running = false;
    }
    public final void Set(long value){
        timeout = value;
    }
    public final boolean Expired() {
        // Strictly greater: with timeout 500 and exactly 500 ms elapsed it is not yet expired.
        return (timeout<GetElapsedTime());
    }
}

/*
 * Contract for setting a float or int target, a duration and an end callback, then calling start.
 */
package com.renvora.profit.view;

public interface IRiseNumber {

    public void withNumber(float number);
    public void withNumber(int number);

    public void setDuration(long duration);

    public void setOnEndListener(RiseNumberTextView.EndListener callback);

    public void start();
}

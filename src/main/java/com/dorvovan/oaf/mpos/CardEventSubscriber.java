package com.dorvovan.oaf.mpos;

/**
 * The shared EventBus subscriber behind CardAPI: it forwards the reader's card events to the
 * callback as CardAPICallBack does.
 */
public class CardEventSubscriber extends CardAPICallBack {
}

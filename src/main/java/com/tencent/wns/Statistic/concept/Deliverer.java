package com.tencent.wns.Statistic.concept;

/**
 * Where collected statistics are handed on.
 */
public interface Deliverer {
}

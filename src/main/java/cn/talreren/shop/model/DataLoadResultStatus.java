/*
 * A load starts as LOADING and then moves to SUCCESS or ERROR.
 */
package cn.talreren.shop.model;

/**
 * State of a load: still running, finished with data, or failed.
 */
public enum DataLoadResultStatus {
    LOADING,
    SUCCESS,
    ERROR
}

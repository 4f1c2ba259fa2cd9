/*
 * Lets observers stay on one LiveData while its upstream is swapped, so values still emitted by a
 * replaced upstream no longer reach them.
 */
package cn.talreren.shop.lifecycle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

/**
 * Passes on the values of one source at a time: a new source replaces the last.
 */
public class OnlyOneSourceLiveData<T> extends MediatorLiveData<T> {
    private LiveData<T> lastSource;

    public void setSource(LiveData<T> source) {
        if (lastSource != null) {
            // Removing first matters: each call builds a new observer, and MediatorLiveData throws
            // when a source already added is added again with a different observer.
            removeSource(lastSource);
        }
        lastSource = source;
        addSource(source, this::setValue);
    }
}

/*
 * Lets observers stay on one LiveData while its upstream is swapped, converting each upstream
 * value with the given function before setting it.
 */
package cn.talreren.shop.lifecycle;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

/**
 * Like OnlyOneSourceLiveData, with each value of the source mapped on its way.
 */
public class OnlyOneSourceMapLiveData<S, T> extends MediatorLiveData<T> {
    private final Function<S, T> function;
    private LiveData<S> lastSource;

    public OnlyOneSourceMapLiveData(Function<S, T> function) {
        this.function = function;
    }

    public void setSource(LiveData<S> source) {
        if (lastSource != null) {
            // Removing first lets the same source be set again, since MediatorLiveData rejects
            // re-adding a source with a new observer.
            removeSource(lastSource);
        }
        lastSource = source;
        // The function runs on the main thread for each upstream value, null included, among them
        // the current value delivered once the mediator is observed.
        addSource(source, value -> setValue(function.apply(value)));
    }
}

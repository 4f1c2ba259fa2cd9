/*
 * Shared base for the app's fragments. onCreateView inflates the subclass layout, then calls
 * onInitView and onInitViewModel in that order, so views exist before view models start observing.
 * Clicks on views registered through findView(id, true) arrive at onClick(view, id). Loading
 * dialogs go to the host activity when it is a BaseActivity. One main-thread handler runs delayed
 * work, and onDestroyView clears it.
 */
package cn.talreren.shop.window.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import cn.talreren.shop.window.activity.BaseActivity;

/**
 * Base of the app's fragments: the subclass gives its layout, finds its views (findView(id, true)
 * also makes this fragment the view's click listener, reported to onClick(view, id)), then sets up
 * its view models. Loading dialogs are the host activity's.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared by delayExec and the fallback in dismissLoadingDialog. Because everything queued here
     * is dropped in onDestroyView, nothing runs after the view is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;

    protected abstract int getLayoutResId();

    protected abstract void onInitView(Bundle savedInstanceState, Intent intent);

    protected void onInitViewModel() {
    }

    protected void onClick(View v, int viewId) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // Receives the host activity's intent, or null when the fragment is not attached.
        onInitView(savedInstanceState, getActivity() == null ? null : getActivity().getIntent());
        onInitViewModel();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        onClick(v, v.getId());
    }

    /**
     * Works only after onCreateView has inflated rootView, which means from onInitView onward.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected <T extends View> T findView(int id, boolean clickable) {
        T view = findView(id);
        // A view that is not found is returned as null without a listener, rather than throwing.
        if (clickable && view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    public void showToast(String text) {
        // Does nothing when the fragment has no context, such as after it is detached.
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showLoadingDialog(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog(msg);
        }
    }

    public void dismissLoadingDialog() {
        dismissLoadingDialog(null);
    }

    public void dismissLoadingDialog(Runnable afterDismiss) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog(afterDismiss);
        } else if (afterDismiss != null) {
            handler.post(afterDismiss);
        }
    }

    public void delayExec(Runnable runnable, int millis) {
        handler.postDelayed(runnable, millis);
    }

    @Override
    public void onDestroyView() {
        // Removes every pending runnable and message so none touches a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}

package com.dornebex.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dornebex.util.widget.ViewHolder;

/**
 * A dialog screen of the SDK: its layout, its views through a ViewHolder and its presenter (none
 * where CreatePresenter returns null). The content is built in onCreate, once subclass fields are
 * set.
 */
public abstract class BaseDialog<V extends BaseView, P extends BasePresenter> extends Dialog implements BaseView {

    protected P mPresenter;
    /**
     * Kept because Dialog.getContext can be a theme wrapper, while BaseView casts the view context
     * to Activity.
     */
    private final Context context;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * savedInstanceState is ignored.
     */
    public BaseDialog(Context context, Bundle savedInstanceState, int theme) {
        this(context, theme);
    }

    protected abstract int getLayoutResId();

    protected abstract void init(ViewHolder holder);

    protected abstract P CreatePresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's layout params are not applied.
        View content = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        setContentView(content);
        // The presenter is created after the content is set and before init, so init may use it.
        mPresenter = CreatePresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        init(new ViewHolder(content));
    }

    @Override
    public Context getViewContext() {
        return context;
    }

    @Override
    public void showProgressDialog() {
        BaseView.super.showProgressDialog();
    }

    @Override
    public void showProgressDialog(String message) {
        BaseView.super.showProgressDialog(message);
    }

    @Override
    public void dismissProgressDialog() {
        BaseView.super.dismissProgressDialog();
    }

    @Override
    public void showToast(String message) {
        BaseView.super.showToast(message);
    }

    @Override
    public void showToastRes(String name) {
        BaseView.super.showToastRes(name);
    }

    /** Closes the dialog; answers still on their way are dropped. */
    public void dismissDiglogView() {
        // Detached first, so an answer arriving during dismissal is dropped.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        dismiss();
    }
}

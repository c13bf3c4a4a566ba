/*
 * Links a framed screen to its presenter for the life of the Activity. onCreate creates and
 * attaches the presenter before initViews, and onDestroy detaches it so late answers are dropped.
 * Subclasses put their layout into the frame through baseSetContentView.
 */
package com.dornebex.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dornebex.usercenter.BaseUserActivity;
import com.dornebex.util.ResourceUtil;

/**
 * A framed user-center screen with a presenter: the subclass's layout goes into the frame's
 * content through baseSetContentView.
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter> extends BaseUserActivity implements BaseView {

    protected P presenter;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be attached before initViews, because views set up there may send
        // requests right away.
        presenter = createPresenter();
        presenter.attachView(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy makes sendRequest's callback see a null view and skip
        // handleResponse for answers that arrive after the screen is gone.
        presenter.detachView();
        super.onDestroy();
    }

    /** Puts view, or when null the subclass's layout, in place of the frame's content. */
    protected void baseSetContentView(View view) {
        // The frame's layout must contain a ViewGroup named ll_content, or content is null here.
        ViewGroup content = findViewById(ResourceUtil.getId(this, "ll_content"));
        content.removeAllViews();
        // Inflating against content without attaching gives the subclass layout its layout params
        // from content's type; addView then attaches it exactly once.
        content.addView(view != null ? view : getLayoutInflater().inflate(getLayoutId(), content, false));
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showProgressDialog() {
        // Calling BaseView.super makes the interface defaults run, even where the superclass
        // declares methods with the same signature.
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
}

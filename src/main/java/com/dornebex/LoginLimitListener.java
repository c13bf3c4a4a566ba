/*
 * Single-method callback passed to LoginHelper.requestShowUnderAgeView and called with a
 * login-limit flag.
 */
package com.dornebex;

/**
 * 类描述：是否未成年回调
 */
public interface LoginLimitListener {
    public void isLoginLimit(boolean isLoginLimit);
}

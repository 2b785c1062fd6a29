package com.lormera.jkjaipurnews.interfaces;

/**
 * Told whether a login has finished with the right OTP code.
 */
public interface LoginCallBack
{
    void isSuccess(boolean isSuccess);
}

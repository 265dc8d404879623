/*
 * Callback contract whose implementers receive one String result through processFinish.
 */
package com.telteza.doctorapp.service;

public interface mAsyncResponse {
    void processFinish(String output);
}

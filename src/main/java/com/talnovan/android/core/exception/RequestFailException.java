/*
 * Checked exception that carries no state beyond what Exception provides.
 */
package com.talnovan.android.core.exception;

public class RequestFailException extends Exception {
}

/*
 * Serializable wrapper around a single search keyword string.
 */
package com.talnovan.android.core.net.api.bean;

import java.io.Serializable;

public class MostSearch implements Serializable {

    public String keyword;
}

package com.dalnezo.makefont.core.callback;

import com.dalnezo.makefont.network.ResultCallback;

/** Callback of a presenter's server call: the data of a CommonResponse, or an error message. */
public interface ApiCallback<D> extends ResultCallback<D> {
}

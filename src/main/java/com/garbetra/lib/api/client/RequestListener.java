/*
 * Callbacks a ClientRequest task calls on the main thread: the parsed result, the failure, or a
 * cancellation.
 */
package com.garbetra.lib.api.client;

import com.garbetra.lib.api.client.model.BaseResult;

public interface RequestListener<T extends BaseResult<?>> {
	
	void onSuccess(T result);

	void onFail(Throwable throwable);
	
	void onCancel();
}

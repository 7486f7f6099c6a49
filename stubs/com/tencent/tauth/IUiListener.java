/* Stand-in for the QQ SDK (com.tencent.tauth / com.tencent.connect), which is not present: every request ends as cancelled. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

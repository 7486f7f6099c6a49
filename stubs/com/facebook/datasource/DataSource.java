/* Stand-in for Fresco (image library), which is not present: the data source its image pipeline returns. */
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
	void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);

	Throwable getFailureCause();
}

/* Stand-in for Fresco (image library), which is not present: the subscriber of a data source. */
package com.facebook.datasource;

public interface DataSubscriber<T> {
	void onFailure(DataSource<T> dataSource);
}

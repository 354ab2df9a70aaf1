/*
 * Holds an AsyncImageViewLoader task through a weak reference, so the task can sit in an ImageView
 * tag without the view keeping it reachable.
 */
package com.torralia.viewer.utils;

import java.lang.ref.WeakReference;

public class AsyncDrawableTaskContainer {
	/**
	 * A reference to the asynchronous task.
	 */
	private final WeakReference<AsyncImageViewLoader.AsyncDrawableTask> mAsyncDrawableTaskReference;

	public AsyncDrawableTaskContainer(
			AsyncImageViewLoader.AsyncDrawableTask task) {
		mAsyncDrawableTaskReference = new WeakReference<>(task);
	}

	public AsyncImageViewLoader.AsyncDrawableTask getAsyncDrawableTask() {
		// Null once the task has been garbage collected.
		return mAsyncDrawableTaskReference.get();
	}
}

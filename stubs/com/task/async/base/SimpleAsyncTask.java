// Stand-in for the async helper library's com.task.async.base.SimpleAsyncTask: the untyped form of
// com.common.async.base.BackgroundTask.
package com.task.async.base;

import com.common.async.base.BackgroundTask;

public abstract class SimpleAsyncTask extends BackgroundTask<Object> {
}

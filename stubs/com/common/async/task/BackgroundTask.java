// Stand-in for the async helper library's com.common.async.task.BackgroundTask: the untyped form of
// com.common.async.base.BackgroundTask.
package com.common.async.task;

public abstract class BackgroundTask extends com.common.async.base.BackgroundTask<Object> {
}

// Stand-in for the async helper library's background task under the obfuscated name com.c.a.a.d: the
// untyped form of com.common.async.base.BackgroundTask.
package com.c.a.a;

import com.common.async.base.BackgroundTask;

public abstract class d extends BackgroundTask<Object> {
}

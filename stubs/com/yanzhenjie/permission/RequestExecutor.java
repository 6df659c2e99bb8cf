// Stand-in for AndPermission's RequestExecutor (com.yanzhenjie.permission): handed to a Rationale.
package com.yanzhenjie.permission;

public interface RequestExecutor {

    /** Asks the system for the permissions. */
    void execute();

    /** Gives up: the denied action runs. */
    void cancel();
}

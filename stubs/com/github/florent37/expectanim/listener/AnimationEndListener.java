// Stand-in for ExpectAnim's AnimationEndListener (com.github.florent37.expectanim.listener).
package com.github.florent37.expectanim.listener;

import com.github.florent37.expectanim.ExpectAnim;

public interface AnimationEndListener {
    void onAnimationEnd(ExpectAnim expectAnim);
}

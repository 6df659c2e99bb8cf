// Stand-in for ExpectAnim's AnimationStartListener under the obfuscated name
// com.github.florent37.expectanim.b.b (renamed b_2 by the decompiler): a(anim) = onAnimationStart.
package com.github.florent37.expectanim.b;

import com.github.florent37.expectanim.ExpectAnim;

public interface b_2 {
    void a(ExpectAnim expectAnim);
}

// Stand-in for ExpectAnim's AnimationEndListener under the obfuscated name
// com.github.florent37.expectanim.b.a (renamed a_2 by the decompiler); its method keeps its name.
package com.github.florent37.expectanim.b;

import com.github.florent37.expectanim.listener.AnimationEndListener;

public interface a_2 extends AnimationEndListener {
}

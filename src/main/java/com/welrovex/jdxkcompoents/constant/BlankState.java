/*
 * Three states a blank can be in, including one while animating.
 */
package com.welrovex.jdxkcompoents.constant;

public enum  BlankState {
    unselect,//未填空的答案状态
    selected,//填空后答案状态
    animating
}

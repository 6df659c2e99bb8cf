/*
 * Integer exercise mode codes from 0 to 6, compared by value rather than as an enum.
 */
package com.welrovex.jdxkcompoents.constants;

public class ExerciseMode {
	/* 正常模式练习 */
	public static final int NORMAL = 0;
	public static final int DIALOG = 1;
	/* 重练模式 */
	public static final int RELEARN = 2;
	/* 镜像模式 */
	public static final int MIRROR = 3;
	/* 复习模式 */
	public static final int REVISE = 4;
	/* 问题组模式 */
	public static final int QUESTION_GROUP = 5;
	/* 全宽模式 */
	public static final int FULL_WIDTH = 6;
}

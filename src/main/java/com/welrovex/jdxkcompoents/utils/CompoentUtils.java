/*
 * Keeps app-wide course version lists and an exercise image scale. It also has two helpers: a bit
 * check that every version bit of a course is covered by a supported list, and a parser that
 * splits fill-in question text into text, spacer and blank items.
 */
package com.welrovex.jdxkcompoents.utils;

import com.welrovex.jdxkcompoents.bean.BlankItem;
import com.welrovex.jdxkcompoents.constant.BlankState;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompoentUtils {
	// 表示的是该app支持的课程版本有哪些
	public static final int COURSE_MAIN_PAGE_VERSION[] = { 1, 2, 4 };
	//活动跳转中支持的课程类型
	public static final int COURSE_SPLITE_PAGE_VERSION[] = {1};
	//课时练习支持的图片缩放
	public static final float EXERCISE_PAGE_SCALE=0.853F;

	/**
	 * @return true：表示当前版本支持，false:表示当前version中有不支持的选项
	 */
	public static boolean isSupportVersion(int[] versions, int valueBits) {
		// Each listed version that shares a bit with what is left is subtracted, and the result is
		// true when nothing remains; needUpdate actually holds the supported result. With {1, 2,
		// 4}, 3 loses 1 then 2 and ends at 0, so true; 8 shares no bit and stays 8, so false.
		boolean needUpdate = false;
		int tempValue = valueBits;
		for (int i = 0; i < versions.length; i++) {
			if ((versions[i] & tempValue) > 0) {
				tempValue -= versions[i];
			}
		}
		needUpdate = (tempValue <= 0);
		return needUpdate;
	}

	// 所有的填空相关的方法都走的这
	public static ArrayList<BlankItem> parseBlankItems(String orgin) {
		ArrayList<BlankItem> items = new ArrayList<BlankItem>();
		// Example: "I #am# a #boy#." yields text " I ", blank "am", text " a ", blank "boy", text
		// " .", because text that does not start with a space gets one prepended.
		Pattern pattern = Pattern.compile("(#[^#]*#)");
		Matcher matcher = pattern.matcher(orgin);
		int start = 0;
		// 上一个填空的结束位置
		int end = 0;
		while (matcher.find()) {
			start = matcher.start();

			if (start > end) {
				BlankItem textItem = new BlankItem();
				textItem.type = 0;
				textItem.content = orgin.substring(end, start);
				if (textItem.content != null && textItem.content.length() > 0 && !textItem.content.startsWith(" ")) {
					textItem.content = " " + textItem.content;
				}
				items.add(textItem);
			} else if (end != 0 && start == end) {
				BlankItem textItem = new BlankItem();
				textItem.type = -1;
				textItem.content = " ";
				items.add(textItem);
			}

			BlankItem blankItem = new BlankItem();
			blankItem.type = 1;
			blankItem.rightAnswer = orgin.substring(matcher.start() + 1, matcher.end() - 1);
			blankItem.state = BlankState.unselect;
			items.add(blankItem);
			end = matcher.end();
		}
		if (end <= orgin.length() - 1) {
			BlankItem textItem = new BlankItem();
			textItem.type = 0;
			textItem.content = orgin.substring(end);
			if (textItem.content != null && textItem.content.length() > 0 && !textItem.content.startsWith(" ")) {
				textItem.content = " " + textItem.content;
			}
			items.add(textItem);
		}
		return items;
	}

}

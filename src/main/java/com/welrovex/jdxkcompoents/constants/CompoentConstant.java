/*
 * String type names for course components, with a check that tells whether a type string has a
 * matching view.
 */
package com.welrovex.jdxkcompoents.constants;

public class CompoentConstant{
    public static final String  COMPOSING = "composing";
    public static final String  QUESTION = "question";
    public static final String  VEDIO = "video";
    public static final String  TITLE = "title";
    public static final String  STAR = "star";
    public static final String  IMAGE = "image";
    public static final String  VOICE = "voice";
    public static final String  TEXT = "text";
    public static final String  RECTANGLE = "rectangle";//矩形
    public static final String  CIRCLE = "circle";//圆形
    public static final String  DIALOG = "dialog";
    public static final String  BLAK_QUESTION = "blank_question";//填空题
    public static final String  VOICE_REVIEW = "voice_review";//录音复述
    public static final String  GROUP = "group";//题集
    
    /**
     * Case-sensitive match against the fourteen type strings above, and every one of them is
     * accepted. For example "video" returns true, while "Video", null or any unlisted string
     * returns false, since equals on a constant never throws.
     */
    public static boolean isSupportView(String type){
    	if ( TITLE.equals(type) ||
    	STAR.equals(type) ||
    	IMAGE.equals(type) ||
    	VOICE.equals(type) ||
    	TEXT.equals(type) ||
    	RECTANGLE.equals(type) ||//矩形
    	CIRCLE.equals(type) ||//圆形
    	DIALOG.equals(type) ||
    	QUESTION.equals(type) ||
		BLAK_QUESTION.equals(type) ||//填空题
		VOICE_REVIEW.equals(type) ||//录音复述
		GROUP.equals(type) ||//题集
		VEDIO.equals(type)||
			COMPOSING.equals(type)
        ){
    		return true;
    	}
    	
    	return false;
    }
}

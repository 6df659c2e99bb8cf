/*
 * Holds a course as loaded data, plus the learner's progress through it. While pages are studied,
 * answers and notes gather in the nested LearnStatus maps keyed by string ids. saveAnswers and
 * saveNotes then flatten those maps into arrays on Course, so setLearnStatus must be called before
 * either of them. Each CoursePage collects its question ids with initQuestions, and checkFinished
 * then tests those ids against an answer map. PageAttr keeps a page's remaining time as text in
 * two slots: one for type 2 and one for every other type.
 */
package com.welrovex.jdxkcompoents.bean;

import com.welrovex.jdxkcompoents.constants.CompoentConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程公用数据结构
 */
public class Course implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it stops earlier serialized Course
     * objects from being read back.
     */
    private static final long serialVersionUID = 3L;

    public boolean activity;

    public long id;
    public String name;
    public String author;
    public long contentLength;
    public PageItem[] descJSON;
    public Integer[] pages;
    /**
     * Page numbers rebuilt by saveNotes from the keys of the LearnStatus notes map.
     */
    public Integer[] inNotePages;
    public int type;
    public int status;
    public String tags;
    public String studyStatus;
    public long createTime;
    public long teacherId;
    public int time;
    public String cover;
    public String previewCover;
    public int price;
    public Sail sail;
    public long updateTime;
    public long orderId;
    public double averageStar;// 平均分
    public double grade;// 满分
    public long albumId;
    public String categoryName;
    public int commentsCount;
    public int viewCount;
    public boolean albumHasBought;
    public boolean freeStudy;
    public int noteCount;
    public long collectTime;
    public boolean newCourse;
    public boolean hasCollect;
    public long firstPubTime;
    public String teacherAvatar;
    public int totalStudentNum;
    public boolean hasBought;// 是否购买了课

    public CoursePage[] coursePages;// 课程页
    public CoursePage[] courseSubPages;// 分页中的子页

    /**
     * Filled by saveAnswers when its type is not 2. answers comes from the LearnStatus answer map
     * and subAnswers from its group answer map.
     */
    public Answer[] answers;
    public Answer[] subAnswers;

    private int costTime;
    private int currentPage;
    private int releanPage;// 复习时的课程页
    /**
     * Filled by saveAnswers when its type is 2, in place of the public answers and subAnswers
     * arrays.
     */
    private Answer[] relearnAnswers;// 复习时的答案
    private Answer[] relearnGroupAnswers;// 复习分页时的答案

    /**
     * 单页学习的信息
     */
    private LearnStatus learnStatus;


    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * 获取复习时的答案
     *
     * @return
     */
    public Answer[] getRelearnAnswers() {
        // Creates an empty array on first read, so this getter does not return null.
        // getRelearnGroupAnswers has no such default and returns null until a value is set.
        if (relearnAnswers == null) {
            relearnAnswers = new Answer[]{};
        }
        return relearnAnswers;
    }


    /**
     * 设置复习答案
     *
     * @param answer
     */
    public void setRelearnAnswers(Answer[] answer) {
        this.relearnAnswers = answer;
    }

    public void setRelearnGroupAnswers(Answer[] answer) {
        this.relearnGroupAnswers = answer;
    }

    public Answer[] getRelearnGroupAnswers() {
        return relearnGroupAnswers;
    }

    public int getReleanPage() {
        return releanPage;
    }

    public void setReleanPage(int page) {
        this.releanPage = page;
    }

    /**
     * 获取学习答案信息
     *
     * @return
     */
    public LearnStatus getLearnStatus() {
        return learnStatus;
    }


    /**
     * 设置学习答案信息
     *
     * @param learnStatus
     */
    public void setLearnStatus(LearnStatus learnStatus) {
        this.learnStatus = learnStatus;
    }


    /**
     * 保存当前答案
     *
     * @param type 当前页面类型
     */
    public void saveAnswers(int type) {
        // Copies the values of each LearnStatus map into an array of the same size. The order
        // follows HashMap iteration, not question order. For example, 3 answers and 1 group answer
        // give arrays of length 3 and 1. Throws NullPointerException if no LearnStatus was set.
        Iterator it = learnStatus.getAnswers().entrySet().iterator();
        Answer[] ansList = new Answer[learnStatus.getAnswers().size()];
        int j = 0;
        int i = 0;
        while (it.hasNext()) {
            Map.Entry<String, Answer> entry = (Map.Entry) it.next();
            ansList[j] = entry.getValue();
            j++;
        }
        Iterator git = learnStatus.getQuestionGroupAnswers().entrySet().iterator();
        Answer[] groupAnsList = new Answer[learnStatus.getQuestionGroupAnswers().size()];
        while (git.hasNext()) {
            Map.Entry<String, Answer> entry = (Map.Entry) git.next();
            groupAnsList[i] = entry.getValue();
            i++;
        }
        // Type 2 stores both arrays in the private relearn fields. Every other type overwrites the
        // public answers and subAnswers.
        if (type == 2) {
            setRelearnGroupAnswers(groupAnsList);
        } else {
            subAnswers = groupAnsList;
        }
        if (type == 2) {
            setRelearnAnswers(ansList);
        } else {
            answers = ansList;
        }
    }


    /**
     * 保存当前笔记信息
     */
    public void saveNotes() {
        // Each note key is parsed as an integer page number, so keys "3" and "7" give [3, 7] in
        // map order. A key that is not numeric throws NumberFormatException.
        Integer notes[] = new Integer[learnStatus.getNotes().size()];
        int i = 0;
        Iterator it = learnStatus.getNotes().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = (Map.Entry) it.next();
            String key = entry.getKey();
            notes[i] = Integer.parseInt(key);
            i++;
        }
        inNotePages = notes;
    }

    //重置所有页的复习剩余时间，让所有页都能重学。
    public void clearLimitRelearnTime() {
        if (coursePages != null) {
            for (CoursePage coursePage : coursePages) {
                if (coursePage != null && coursePage.attr != null) {
                    // Stores "-1.0" in relearnLastTime. getLastTime(2) then returns -1, which
                    // isTimeOut never counts as timed out.
                    coursePage.attr.setLastTime(-1, 2);
                }
            }
        }
    }

    /**
     * 获取学习者的答案
     */
    public static class LearnStatus implements Serializable {

        /**
         * 是否需要保存数据
         */
        private boolean needSave = false;
        /**
         * 是否需重复刷新数据
         */
        private boolean clearRelearn = false;

        /**
         * putNote only ever stores true, so a key being present means that page is noted.
         */
        private HashMap<String, Boolean> notes = new HashMap<String, Boolean>();
        /**
         * 学习者的答案
         */
        private HashMap<String, Answer> answers = new HashMap<String, Answer>();
        /**
         * 学习者的答案
         */
        private HashMap<String, Answer> questionGroupAnswers = new HashMap<String, Answer>();


        public boolean isClearRelearn() {
            return clearRelearn;
        }

        public void setClearRelearn(boolean clearRelearn) {
            this.clearRelearn = clearRelearn;
        }

        public boolean isNeedSave() {
            return needSave;
        }

        public void setNeedSave(boolean needSave) {
            this.needSave = needSave;
        }

        public void putNote(String id) {
            notes.put(id, true);
        }

        public boolean getNote(String id) {
            // An id never noted yields false instead of a null unboxing error.
            return notes.get(id) == null ? false : notes.get(id);
        }

        public HashMap<String, Boolean> getNotes() {
            return notes;
        }

        public void putAnswer(String id, Answer answer) {
            answers.put(id, answer);
            // Only per-question answers mark the status as needing a save. Group answers put below
            // leave needSave unchanged.
            needSave = true;
        }

        public Answer getAnswer(String id) {
            return answers.get(id);
        }

        public HashMap<String, Answer> getAnswers() {
            return answers;
        }

        public void putQuestionGroupAnswers(String id, Answer answer) {
            questionGroupAnswers.put(id, answer);
        }

        public void putQuestionGroupAnswers(HashMap<String, Answer> map) {
            // putAll replaces any existing group answer that has the same key.
            questionGroupAnswers.putAll(map);
        }

        public Answer getQuestionGroupAnwer(String id) {
            return questionGroupAnswers.get(id);
        }

        public HashMap<String, Answer> getQuestionGroupAnswers() {
            return questionGroupAnswers;
        }

    }


    public static class Sail implements Serializable {
        public long activityId;
        public int type;
        public long startTime;
        public long id;
        public int activityType;
        public long endTime;
        public long objId;
        public int leftCount;
    }


    /**
     * 答案,传给服务器的数据结构
     */
    public static class Answer implements Serializable {

        private static final long serialVersionUID = 2L;

        public int status;

        public long questionId; // 题的id

        public int answer;

        public String result;
        public String[] blankAnswer;// 填空题答案
        public boolean[] blankAnswersIsRight;// 竖式填空答案是否正确
        public String blankAnswers; // 填空题答案
        public boolean isRight; // 答题正确？正确则为true错误为false

        public double score;    //得分

        public int type;

        /**
         * Kept private with accessors, unlike the other public fields of Answer.
         */
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }

    /**
     * 课程项
     */
    public static class PageItem implements Serializable {

        private static final long serialVersionUID = 2L;

        /**
         * 课件类型
         */
        public String type;
        public String content; // json对象，或纯文本

        /**
         * Stores the shuffled order of positions for this item.
         */
        public int[] randomedPos;//随机过的序列

    }

    public static class PageAttr implements Serializable {
        public Long[] slideSplit;
        public int timeLimit;
        public int version;
        public String lastTime;
        public String relearnLastTime;
        /**
         * The float is stored as its string form, so 30f becomes "30.0" and -1 becomes "-1.0".
         * Type 2 writes relearnLastTime; any other type writes lastTime.
         */
        public void setLastTime(float time, int type) {
            if (type == 2){
                relearnLastTime = time + "";
            }else {
                lastTime = time + "";
            }
        }

        /**
         * Parses the chosen slot back to a float. A null or unparseable value prints a stack trace
         * and yields -1, so -1 stands both for never set and for cleared.
         */
        public float getLastTime(int type) {
            if (type == 2){
                try {
                    return Float.parseFloat(relearnLastTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return -1;
            }else {
                try {
                    return Float.parseFloat(lastTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return -1;
            }

        }
    }

    /**
     * 课程页
     */
    public static class CoursePage implements Serializable {

        private static final long serialVersionUID = 2L;

        public long id;
        public long courseId;
        public String name; // 页名
        public PageItem[] items; // 课程件列表

        public long createTime;
        public long teacherId;
        public long updateTime;
        public PageAttr attr;
        private ArrayList<String> questions;

        private ArrayList<CoursePage> subPages;// 子页列表
        private boolean right = true; // 页内所有题都对
        private boolean needSupport = false; // 本页是否需要增加支持
        /**
         * 获取子页列表
         */
        public ArrayList<CoursePage> getPageList() {
            return subPages;
        }

        /**
         * 设置子页列表
         * @param list 子页列表
         */
        public void setPageList(ArrayList<CoursePage> list) {
            this.subPages = list;
        }

        /**
         * 获取滑动拆分的时间节点
         * @return
         */
        public Long[] getSubPages() {
            // Returns an empty array instead of null when there is no attr or no split list, so
            // callers can iterate the result directly.
            if(attr!=null&&attr.slideSplit!=null){
                return attr.slideSplit;
            }
            return new Long[]{};
        }

        public int getTimeLimit() {
            if(attr!=null){
                return attr.timeLimit;
            }
            // A page without attr reports 0, and isTimeOut treats 0 as having no time limit.
            return 0;
        }

        public boolean isNeedSupport() {
            return needSupport;
        }

        public void setNeedSupport(boolean need) {
            this.needSupport = need;
        }

        /**
         * 是否全对
         */
        public boolean isRight() {
            return right;
        }

        /**
         * 设置全对标志
         * @param right 是否全对
         */
        public void setRight(boolean right) {
            this.right = right;
        }

        /**
         * 收集页内所有题的id
         * @param answers 学生的答案
         */
        public void initQuestions(HashMap<String, Answer> answers) {
            // Rebuilt on each call, so ids from an earlier call are dropped.
            questions = new ArrayList<String>();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    PageItem item = items[i];
                    // These four item types are counted as questions. Their content must be JSON
                    // with a numeric "id".
                    if (item.type.equals("question") || item.type.equals(
                            "blank_question") || item.type.equals(
                            "blank_select_question") || item.type.equals("group_question")) {
                        try {
                            // Content that does not parse, or has no id, is skipped silently, so
                            // that question never counts toward checkFinished.
                            JSONObject object = new JSONObject(item.content);
                            long questionId = object.getLong("id");
                            questions.add("" + questionId);
                        } catch (Exception e) {

                        }
                    } else {
                        //是否识别的课件
                        boolean isUnSupport = !CompoentConstant.isSupportView(item.type);
                        // Stops the scan at the first unsupported item, so questions after it are
                        // not collected. checkFinished returns true for such a page in any case.
                        if (isUnSupport) {
                            needSupport = true;
                            break;
                        }
                    }
                }
            }
        }

        /**
         * 检查所有题是否做完
         * @param answers 学生答案
         */
        public boolean checkFinished(HashMap<String, Answer> answers) {
            // A page needing support always counts as finished, whatever answers exist.
            if (needSupport) {
                return true;
            }
            // If initQuestions was never called, questions is null and the page counts as
            // finished. Otherwise every collected id needs an entry in answers; answers must not
            // be null.
            if (questions != null) {
                for (String questionId : questions) {
                    Answer ans = answers.get("" + questionId);
                    if (ans == null) {
                        return false;
                    }
                }
            }
            return true;
        }


        /**
         * index is passed as the type argument of getLastTime, so 2 reads relearnLastTime and any
         * other value reads lastTime.
         */
        public boolean isTimeOut(int index) {
            if(attr!=null){
                // Times out only when a positive limit exists and the stored time is exactly 0.
                // Unset or cleared times read as -1 and do not count.
                if(attr.timeLimit>0&&attr.getLastTime(index)==0){
                    return true;
                }
            }
            return false;
        }
    }


}

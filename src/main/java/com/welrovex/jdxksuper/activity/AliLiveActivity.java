/*
 * Plays one live lesson, either as a live stream or as an on-demand replay, and hosts its chat,
 * discussion and optional PPT tabs. onCreate wires the views and calls animatePointCountIn, which
 * requests the live address; the response is passed through handler to handleMessage, and
 * requestSettingPermission then picks the player and builds the tab fragments. When the live is
 * still current, login and enterChatRoom run with 2-second retries, and entering the room loads
 * the manager status and the message history. Outgoing messages are added to every chat fragment
 * at once, and the send callback later updates their status. The fields liveAddress, liveManager
 * and fragments are shared by the send methods, page changes and keyboard callbacks, so
 * liveAddress must be loaded before any of those run.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.NotchUtil;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.VideoPlayerSettingBean;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.callback.KeyboardListener;
import com.welrovex.jdxksuper.helper.ChatRoomManager;
import com.welrovex.jdxksuper.util.InputTextHelper;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.ScreenUtil;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.fragment.AliLiveChatFragment;
import com.welrovex.jdxksuper.fragment.AliLiveChatHistoryFragment;
import com.welrovex.jdxksuper.fragment.AliLiveManagerChatFragment;
import com.welrovex.jdxksuper.fragment.AliLiveManagerChatHistoryFragment;
import com.welrovex.jdxksuper.fragment.AliLivePptFragment;
import com.welrovex.jdxksuper.fragment.BaseAliLiveChatFragment;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.SpeakerHelper;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.im.CourseAttachment;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.DoLiveSearchData;
import com.welrovex.jdxksuper.net.data.GetLiveAddressData;
import com.welrovex.jdxksuper.net.data.GetLiveManagerData;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.widget.AliLiveVideoPlayer;
import com.welrovex.jdxksuper.widget.BusinessView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;
import com.welrovex.jdxksuper.widget.alivideo.VideoAllCallBack;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Page-change events are forwarded to tabStrip, MessageCallback lets the chat fragments report
 * their oldest message and ask for history, and KeyboardListener drives the attach panel and the
 * ad view.
 */
public class AliLiveActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MessageCallback, KeyboardListener, ChatRoomManager.ChatRoomListener {

    /**
     * Only one of the two players is made visible by requestSettingPermission; onPause, onResume
     * and onDestroy pick the player to act on with isShown().
     */
    private AliLiveVideoPlayer liveVideoPlayer;
    private AliDemandVideoPlayer demandVideoPlayer;

    /**
     * Holds the live-stream player; it is visible only when liveAddress has no videoId.
     */
    private FrameLayout liveFrame;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;

    private TextView showInSpeakerText;
    private ImageView showInSpeakerImage;
    private ImageView moreButton;
    private LinearLayout inputLayout;
    private LinearLayout showInSpeakerLayout;
    /**
     * Attach panel with the image, course, book and recommend entries. Its height is set to the
     * keyboard height in onKeyboardShown, and it is hidden on any touch release, on back press and
     * after each entry is chosen.
     */
    private LinearLayout moreLayout;
    private BusinessView businessView;
    private EditText inputEdit;
    private TextView sendButton;

    /**
     * Tab titles, kept in the same order as fragments: index 0 is the speaker chat, 1 is the
     * discussion and 2, when present, is the PPT. Both lists are cleared and rebuilt in
     * requestSettingPermission.
     */
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;

    /**
     * Null until the first response with clientCode 0. The send methods, login, enterChatRoom and
     * loadMsgHistory dereference it without a check.
     */
    private GetLiveAddressData.LiveAddressResponse liveAddress;
    /**
     * Non-null only when the saved login uid matches a userId in the manager list. It gates the
     * admin extension on sent messages, the more button and the input row on tab 0.
     */
    private GetLiveManagerData.LiveManager liveManager;

    private RoundCornerDrawable sendActiveBackground;
    private RoundCornerDrawable sendInactiveBackground;

    private EmptyView emptyView;

    /**
     * Falls back to -1 when the intent has no "id" extra.
     */
    private long liveId;
    /**
     * Lesson index from the intent, default 0. actionToAliLiveActivity reports it to analytics as
     * day index + 1.
     */
    private int index;
    private String albumTitle;
    private String courseTitle;

    private ChatRoomManager chatRoomManager;

    /**
     * Earliest message seen so far, used as the time anchor when pulling older history;
     * checkFirstMessage keeps it at the minimum time.
     */
    private ChatRoomMessage firstMessage;
    /**
     * Lets only one history pull run at a time; every callback of that pull clears it again.
     */
    private boolean loadingHistory;
    /**
     * Set on successful room entry; until then the send button ignores clicks and keeps the typed
     * text.
     */
    private boolean roomEntered = false;

    /**
     * Set in onDestroy so that queued loginTask or enterRoomTask runs stop retrying.
     */
    private boolean destroyed = false;

    /**
     * Whether admin messages carry showInSpeaker = 1 in their remote extension. The check control
     * toggles it, and results from the search and photo screens overwrite it.
     */
    private boolean showInSpeaker = true;

    /**
     * Type filter passed to pullMessageHistoryExType, so history only returns these message kinds.
     */
    private MsgTypeEnum[] messageTypes = new MsgTypeEnum[]{
            MsgTypeEnum.text,
            MsgTypeEnum.image,
            MsgTypeEnum.audio,
            MsgTypeEnum.custom,
            MsgTypeEnum.file,
            MsgTypeEnum.location,
            MsgTypeEnum.robot,
            MsgTypeEnum.custom
    };

    /**
     * animatePointCountIn sends the what codes 0 and 1 through this handler; handleMessage below
     * acts on them.
     */
    private Handler handler = new GlobalHandlers.ActivityHandler(this);

    @Override
    public void handleMessage(Message msg) {
        // Code 0 follows a stored address: the empty view changes state and the players and tabs
        // are built. Any other code leaves only a different empty-view state.
        if (msg.what == 0) {
            emptyView.setState(2);
            requestSettingPermission();
        } else {
            emptyView.setState(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before super.onCreate and setContentView, so it is already in
        // place when the player views are inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_live);
        ScreenUtil.setup(this);
        touchHideKeyboard = false;
        liveVideoPlayer = (AliLiveVideoPlayer) this.findViewById(R.id.ali_videoview);
        demandVideoPlayer = (AliDemandVideoPlayer) this.findViewById(R.id.aal_vodview);
        liveFrame = (FrameLayout) this.findViewById(R.id.aal_frame_live);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.aal_tab);
        pager = (ViewPager) findViewById(R.id.aal_pager);
        tabStrip.indicatorColor = Color.parseColor("#0099ff");
        tabStrip.textColor = Color.parseColor("#2e374d");
        // These extra keys must match the ones written by actionToAliLiveActivity, including the
        // "coureseTitle" spelling used for the course title.
        liveId = getIntent().getLongExtra("id", -1);
        index = getIntent().getIntExtra("index", 0);
        albumTitle = getIntent().getStringExtra("albumTitle");
        courseTitle = getIntent().getStringExtra("coureseTitle");
        // Starts the Sensors timer for the lessonStudyTime event when the screen is created.
        SensorsDataAPI.sharedInstance().trackTimerBegin("lessonStudyTime");

        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        showInSpeakerText = (TextView) findViewById(R.id.aal_tv_show_in_speaker);
        showInSpeakerImage = (ImageView) findViewById(R.id.aal_iv_show_in_speaker);
        moreButton = (ImageView) findViewById(R.id.aal_iv_more);
        inputLayout = (LinearLayout) findViewById(R.id.aal_ll_input);
        showInSpeakerLayout = (LinearLayout) findViewById(R.id.aal_ll_show_in_speaker);
        moreLayout = (LinearLayout) findViewById(R.id.aal_ll_more);
        businessView = (BusinessView) findViewById(R.id.aal_businessview);

        inputEdit = (EditText) this.findViewById(R.id.aal_et_input);
        RoundCornerDrawable input = new RoundCornerDrawable(Color.parseColor("#F3F5F7"));
        inputEdit.setBackground(input);
        sendInactiveBackground = new RoundCornerDrawable(Color.parseColor("#C7CAD0"));
        sendActiveBackground = new RoundCornerDrawable(Color.parseColor("#0099FF"));

        sendButton = (TextView) findViewById(R.id.aal_tv_send);
        sendButton.setBackground(sendInactiveBackground);
        // onTextChanged saves the start and count of the changed range so that afterTextChanged
        // can pass them to InputTextHelper.handleInput, since afterTextChanged receives only the
        // Editable.
        inputEdit.addTextChangedListener(new TextWatcher() {
            private int start, count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text swaps the more button for an active send button. Empty text hides
                // send and brings back the more button only for a live manager, so other users
                // never see it.
                if (inputEdit.getText() != null && inputEdit.getText().length() > 0) {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setBackground(sendActiveBackground);
                } else {
                    if (liveManager != null) {
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    sendButton.setVisibility(View.GONE);
                    sendButton.setBackground(sendInactiveBackground);
                }
                InputTextHelper.handleInput(AliLiveActivity.this, s, start, count);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the room is entered do nothing and leave the text in place.
                if (!roomEntered) {
                    return;
                }
                // The box is cleared right after handing the text to sendTextMessage; delivery is
                // reported later through the send callback.
                if (inputEdit.getText() != null && inputEdit.getText().toString().length() > 0) {
                    sendTextMessage(inputEdit.getText().toString());
                    inputEdit.setText("");
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the attach panel. Closing tells the chat fragments the panel closed;
                // opening tells them first, then hides the keyboard.
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.setVisibility(View.GONE);
                    animatePointCountToEdge();
                } else {
                    animatePointCountOut();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pager.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The panel appears 50 ms later so the keyboard hide request can take effect
                    // before it shows.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreLayout.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                }
            }
        });
        // Shared by the label and the icon. Switching off dims the check and shows a
        // SpeakerHelper; switching on restores full alpha and the selected color without showing
        // it.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showInSpeaker) {
                    showInSpeaker = false;
                    showInSpeakerImage.setImageResource(R.drawable.pay_check_false);
                    showInSpeakerImage.setAlpha(0.3f);
                    showInSpeakerText.setTextColor(Color.parseColor("#999999"));
                    new SpeakerHelper(AliLiveActivity.this).show();
                } else {
                    showInSpeaker = true;
                    showInSpeakerImage.setAlpha(1.0f);
                    showInSpeakerText.setTextColor(AliLiveActivity.this.getResources().getColor(R.color.selected));
                    showInSpeakerImage.setImageResource(R.drawable.pay_check_true);

                }
            }
        };
        showInSpeakerText.setOnClickListener(clickListener);
        showInSpeakerImage.setOnClickListener(clickListener);
        findViewById(R.id.aal_ll_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo picker with request code 2001 and the current showInSpeaker
                // value; onActivityResult reads back "selects" and "liveSyn".
                PhotoPickerActivity.actionToStartPhotoPickerActivity(AliLiveActivity.this, false, true, 9, 1, false, 2001, 0, 1, showInSpeaker);
                moreLayout.setVisibility(View.GONE);
                animatePointCountToEdge();
            }
        });
        // The course, book and recommend entries differ only in the "type" and "title" extras. All
        // use request code 1000, whose result list comes back under "courses".
        findViewById(R.id.aal_ll_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AliLiveActivity.this, LiveSearchActivity.class);
                intent.putExtra("type", "ALBUM");
                intent.putExtra("title", "课程");
                intent.putExtra("showInSpeaker", showInSpeaker);
                startActivityForResult(intent, 1000);
                moreLayout.setVisibility(View.GONE);
                animatePointCountToEdge();
            }
        });
        findViewById(R.id.aal_ll_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AliLiveActivity.this, LiveSearchActivity.class);
                intent.putExtra("type", "BOOK");
                intent.putExtra("title", "听好书");
                intent.putExtra("showInSpeaker", showInSpeaker);
                startActivityForResult(intent, 1000);
                moreLayout.setVisibility(View.GONE);
                animatePointCountToEdge();
            }
        });
        findViewById(R.id.aal_ll_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AliLiveActivity.this, LiveSearchActivity.class);
                intent.putExtra("type", "REC");
                intent.putExtra("title", "推荐页");
                intent.putExtra("showInSpeaker", showInSpeaker);
                startActivityForResult(intent, 1000);
                moreLayout.setVisibility(View.GONE);
                animatePointCountToEdge();
            }
        });

        // The empty view covers the content root until the address loads; its refresh button
        // reruns animatePointCountIn, which repeats both the address request and the study-record
        // upload.
        emptyView = new EmptyView(this);
        emptyView.attachTo(findViewById(android.R.id.content));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                if (view.getId() == R.id.empty_ll_refresh_layout) {
                    animatePointCountIn();
                }
            }
        });
        // Initial empty-view state is shown while the first address request is in flight.
        emptyView.setState(3);
        animatePointCountIn();

        // Created after the views and the first request, with this activity registered as its room
        // listener.
        chatRoomManager = new ChatRoomManager(this);
        chatRoomManager.setChatRoomListener(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Any finger release anywhere closes an open attach panel before the event is dispatched
        // normally, so the touch still reaches its target.
        if(ev.getAction()==MotionEvent.ACTION_UP){
            if(moreLayout.getVisibility()==View.VISIBLE){
                moreLayout.setVisibility(View.GONE);
                animatePointCountToEdge();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 上报直播学习记录
     */
    private void createPlayerWindow() {
        // The record is tagged targetType "LIVE" with liveId and index, so it identifies the
        // lesson day, not a single video.
        GetStudyRecordUploadData uploadData = new GetStudyRecordUploadData();
        uploadData.targetType = "LIVE";
        uploadData.liveId = liveId;
        uploadData.indexId = index;
        UserSession.getInstance().uploadStudyRecord(uploadData);
    }


    /**
     * Requests the live address for liveId and index. Only clientCode 0 stores the result and
     * posts message 0, so player and tab setup run through handleMessage. Any other code posts
     * message 1. The study record is uploaded immediately, without waiting for the response, and is
     * uploaded again on every refresh click.
     */
    private void animatePointCountIn() {
        GetLiveAddressData data = new GetLiveAddressData();
        data.index = index;
        data.liveId = liveId;
        addRequest(ApiClient.getInstance().getLiveAddress(data, new BaseRequest.BaseResponseListener<GetLiveAddressData.LiveAddressResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int clientCode, String msg, BaseResponse<GetLiveAddressData.LiveAddressResponse> baseResponse) {
                if (clientCode == 0) {
                    // The data is stored before the message is sent, so handleMessage and
                    // requestSettingPermission always read the new liveAddress.
                    liveAddress = baseResponse.data;
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }));
        createPlayerWindow();
    }


    /**
     * Sends one picked search item as a custom message with a CourseAttachment. showInSpeaker
     * comes from the search result, not from the field.
     */
    private void sendCourseMessage(DoLiveSearchData.SearchItem item, boolean showInSpeaker) {
        final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage("" + liveAddress.roomid, new CourseAttachment(item));
        // Only a manager's messages get the extension: isAdmin = 1, adminName and, when requested,
        // showInSpeaker = 1. Messages from other users carry no extension.
        if (liveManager != null) {
            HashMap<String, Object> remoteExt = new HashMap<>();
            remoteExt.put("isAdmin", 1);
            remoteExt.put("adminName", liveManager.name);
            if (showInSpeaker) {
                remoteExt.put("showInSpeaker", 1);
            }
            message.setRemoteExtension(remoteExt);
        }

        // The false argument is the resend flag, so each call is a fresh send of a new message
        // object.
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The status is changed on the same message object already held by the
                        // fragments, then they are told to redraw it.
                        message.setStatus(MsgStatusEnum.success);
                        schedulePointCountHide();
                    }

                    @Override
                    public void onFailed(int code) {
                        message.setStatus(MsgStatusEnum.fail);
                        schedulePointCountHide();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        message.setStatus(MsgStatusEnum.fail);
                        schedulePointCountHide();
                    }
                });

        // The message is shown at once, before the server answers, and its status changes later in
        // the callback.
        addMessageToFragments(message);
        // A manager sending with showInSpeaker off while on tab 0 is moved to tab 1. For example,
        // sending a course with the check cleared from the speaker tab lands the sender on the
        // discussion tab.
        if (liveManager != null && !showInSpeaker && pager.getCurrentItem() == 0) {
            pager.setCurrentItem(1);
        }
    }


    /**
     * Unlike the course and image senders, this one reads the showInSpeaker field, which reflects
     * the current state of the check control.
     */
    private void sendTextMessage(String text) {

        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pager.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The room id from liveAddress is turned into its string form for the SDK builder.
        final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage("" + liveAddress.roomid, text);

        if (liveManager != null) {
            HashMap<String, Object> remoteExt = new HashMap<>();
            remoteExt.put("isAdmin", 1);
            remoteExt.put("adminName", liveManager.name);
            if (showInSpeaker) {
                remoteExt.put("showInSpeaker", 1);
            }
            message.setRemoteExtension(remoteExt);
        }

        NIMClient.getService(ChatRoomService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        message.setStatus(MsgStatusEnum.success);
                        schedulePointCountHide();
                    }

                    @Override
                    public void onFailed(int code) {
                        message.setStatus(MsgStatusEnum.fail);
                        schedulePointCountHide();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        message.setStatus(MsgStatusEnum.fail);
                        schedulePointCountHide();
                    }
                });
        addMessageToFragments(message);
        if (liveManager != null && !showInSpeaker && pager.getCurrentItem() == 0) {
            pager.setCurrentItem(1);
        }
    }


    /**
     * Builds an image message from a local file path taken from the photo picker result; each
     * selected path becomes its own message.
     */
    private void sendImageMessage(String path, boolean showInSpeaker) {

        File file = new File(path);

        final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomImageMessage("" + liveAddress.roomid, file, "");

        // Same admin extension rules as the other senders, using the showInSpeaker passed in by
        // the picker result.
        if (liveManager != null) {
            HashMap<String, Object> remoteExt = new HashMap<>();
            remoteExt.put("isAdmin", 1);
            remoteExt.put("adminName", liveManager.name);
            if (showInSpeaker) {
                remoteExt.put("showInSpeaker", 1);
            }
            message.setRemoteExtension(remoteExt);
        }

        // Status handling matches the text and course senders: success or failure is written onto
        // the message and the chat fragments redraw.
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        message.setStatus(MsgStatusEnum.success);
                        schedulePointCountHide();
                    }

                    @Override
                    public void onFailed(int code) {
                        message.setStatus(MsgStatusEnum.fail);
                        schedulePointCountHide();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        message.setStatus(MsgStatusEnum.fail);
                        schedulePointCountHide();
                    }
                });

        // Added to the lists before delivery is known, like the other senders.
        addMessageToFragments(message);
        if (liveManager != null && !showInSpeaker && pager.getCurrentItem() == 0) {
            pager.setCurrentItem(1);
        }
    }

    /**
     * Fans the new message out to every fragment that extends BaseAliLiveChatFragment; the PPT
     * fragment is skipped by the instanceof check.
     */
    private void addMessageToFragments(ChatRoomMessage message) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseAliLiveChatFragment) {
                ((BaseAliLiveChatFragment) fragment).addMessage(message);
            }
        }
    }

    /**
     * Called from every send callback so each chat fragment redraws the status change.
     */
    private void schedulePointCountHide() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseAliLiveChatFragment) {
                ((BaseAliLiveChatFragment) fragment).notifyMessageUpdated();
            }
        }
    }

    /**
     * Runs after room entry: it starts an async pull of older history anchored at firstMessage or
     * now, then asks the fragments to reload at once, before that pull returns.
     */
    private void cancelPointCountHide() {
        loadMsgHistory(true, 0);
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseAliLiveChatFragment) {
                ((BaseAliLiveChatFragment) fragment).reloadMessages();
            }
        }
    }


    /**
     * Tells each chat fragment that the attach panel is opening.
     */
    private void animatePointCountOut() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseAliLiveChatFragment) {
                ((BaseAliLiveChatFragment) fragment).onPanelOpened();
            }
        }
    }


    /**
     * Tells each chat fragment that the attach panel has closed; every path that hides moreLayout
     * calls this.
     */
    private void animatePointCountToEdge() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseAliLiveChatFragment) {
                ((BaseAliLiveChatFragment) fragment).onPanelClosed();
            }
        }
    }

    /**
     * 根据直播地址初始化播放器和页签
     */
    private void requestSettingPermission() {

        // One play bean is filled for whichever player is chosen below.
        GetVideoDetailData.VideoDetail.ListBean videoBean = new GetVideoDetailData.VideoDetail.ListBean();
        // An empty videoId means live-stream mode: the live frame is shown and the first m3u8 url
        // is played, so m3u8Urls must have at least one entry here.
        if (TextUtils.isEmpty(liveAddress.videoId)) {
            videoBean.isPlayUrlMode = true;
            liveFrame.setVisibility(View.VISIBLE);
            demandVideoPlayer.setVisibility(View.GONE);
            videoBean.title = liveAddress.title;
            videoBean.targetUrl = liveAddress.m3u8Urls[0];
            // The live player gets the data with false and auto-play off; its onPrepared reports
            // the start of the video.
            liveVideoPlayer.setPlayData(videoBean, false);
            liveVideoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onPrepared(GetVideoDetailData.VideoDetail.ListBean videoBean, Object... objects) {
                    super.onPrepared(videoBean, objects);
                    onVideoStarted();
                }
            });
            liveVideoPlayer.setAutoPlay(false);
        } else {
            // With a videoId the replay player is used, with videoId and playAuth, and an audio
            // url picked from playUrls by CommonUtils.findMp3Url.
            videoBean.isPlayUrlMode = false;
            liveFrame.setVisibility(View.GONE);
            demandVideoPlayer.setVisibility(View.VISIBLE);
            videoBean.targetUrl = CommonUtils.findMp3Url(liveAddress.playUrls);
            videoBean.videoId = liveAddress.videoId;
            videoBean.playAuth = liveAddress.playAuth;
            VideoPlayerSettingBean settingBean = new VideoPlayerSettingBean();
            settingBean.url = liveAddress.topUrl;
            settingBean.cover = liveAddress.coverUrl;
            // The audio option is marked available only when findMp3Url returned a non-empty url.
            settingBean.haveAudioFile = EmptyUtils.isNotEmpty(videoBean.targetUrl);
            settingBean.isTouchWiget = true;
            settingBean.isTouchWigetFull = true;
            settingBean.showShare = false;
            CommonUtils.setupVideoPlayer(demandVideoPlayer, settingBean);
            // The replay player is configured from settingBean first and then given the data with
            // true.
            demandVideoPlayer.setPlayData(videoBean, true);
            demandVideoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onPrepared(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    super.onPrepared(listBean, objects);
                    onVideoStarted();
                }

                @Override
                public void onPlayStart(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    super.onPlayStart(listBean, objects);
                    // The replay callbacks only report play state to EventTracker under the "直播"
                    // label with the album and course titles; the prepared callback also reports
                    // the start.
                    EventTracker.trackPlayState(true, "直播", albumTitle, courseTitle);
                }

                @Override
                public void onClickResume(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    super.onClickResume(listBean, objects);
                    EventTracker.trackPlayState(true, "直播", albumTitle, courseTitle);
                }

                @Override
                public void onClickPause(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    EventTracker.trackPlayState(false, "直播", albumTitle, courseTitle);
                }

                @Override
                public void onPlayStop(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    EventTracker.trackPlayState(false, "直播", albumTitle, courseTitle);
                }

                @Override
                public void onPlayError(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    EventTracker.trackPlayState(false, "直播", albumTitle, courseTitle);
                    EventTracker.trackPlayError("直播", albumTitle, courseTitle);
                }

                @Override
                public void onAutoComplete(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    EventTracker.trackPlayState(false, "直播", albumTitle, courseTitle);
                }

                @Override
                public void onBuffering(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    super.onBuffering(listBean, objects);
                    EventTracker.trackPlayState(false, "直播", albumTitle, courseTitle);
                }

                @Override
                public void onSeek(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    super.onSeek(listBean, objects);
                    // objects[1] and objects[2] are read as ints and compared. For example, method
                    // 30 and duration 90 give "快进" (forward), while equal values or duration 20
                    // give "回退" (back).
                    int method = (int) objects[1];
                    int duration = (int) objects[2];
                    EventTracker.trackSeek("直播", albumTitle, courseTitle, method, duration > method ? "快进" : "回退");
                }

                @Override
                public void onSeekFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    super.onSeekFullscreen(listBean, objects);
                    int method = (int) objects[1];
                    int duration = (int) objects[2];
                    EventTracker.trackSeek("直播", albumTitle, courseTitle, method, duration > method ? "快进" : "回退");
                }

                @Override
                public void onQuitFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
                    super.onQuitFullscreen(listBean, objects);
                    EventTracker.trackPlayState(true, "直播", albumTitle, courseTitle);
                    EventTracker.trackPlayContinue("直播", albumTitle, courseTitle);
                }
            });
        }

        // Both lists are emptied so that a second successful address load, from the refresh
        // button, rebuilds the tabs instead of appending to them.
        if (!titles.isEmpty()) {
            titles.clear();
        }
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        // Live chat is used only in stream mode and only while the live has not ended or ended
        // today. For example, an endTime earlier today with the current time past it still passes
        // through IsToday, while an endTime on a previous day falls through to the history tabs.
        if (TextUtils.isEmpty(liveAddress.videoId) && (DateUtils.getCurrentTime() <= liveAddress.endTime || IsToday(new SimpleDateFormat("yyyy-MM-dd").format(new Date(liveAddress.endTime))))) {
            Bundle bundle = new Bundle();
            bundle.putString("account", "" + liveAddress.neteaseImAccount);
            bundle.putString("roomId", "" + liveAddress.roomid);
            // Fragments receive a start time 600 * 1000 ms, that is ten minutes, before
            // liveAddress.startTime.
            bundle.putLong("startTime", liveAddress.startTime - 600 * 1000);
            bundle.putSerializable("ads", liveAddress.ads);
            AliLiveManagerChatFragment managerChatFragment = new AliLiveManagerChatFragment();
            managerChatFragment.setArguments(bundle);
            managerChatFragment.setChatCallback(this);
            fragments.add(managerChatFragment);

            AliLiveChatFragment chatFragment = new AliLiveChatFragment();
            chatFragment.setArguments(bundle);
            chatFragment.setChatCallback(this);
            fragments.add(chatFragment);

            // Only the live branch logs in to the chat service; the history fragments get liveId
            // and index instead of roomId and have no chat callback set.
            login();

        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("liveId", liveId);
            bundle.putInt("index", index);
            bundle.putString("account", "" + liveAddress.neteaseImAccount);
            bundle.putLong("startTime", liveAddress.startTime - 600 * 1000);
            bundle.putSerializable("ads", liveAddress.ads);
            AliLiveManagerChatHistoryFragment managerChatFragment = new AliLiveManagerChatHistoryFragment();
            managerChatFragment.setArguments(bundle);
            fragments.add(managerChatFragment);

            AliLiveChatHistoryFragment chatFragment = new AliLiveChatHistoryFragment();
            chatFragment.setArguments(bundle);
            fragments.add(chatFragment);
        }
        // The ad view gets the ad list whichever branch was taken.
        businessView.setDataBean(liveAddress.ads);
        boolean showPPTTab = false;
        // The PPT tab exists only when ppt is non-null and non-empty. Titles are added in the
        // order 主讲, 互动讨论, PPT, matching the fragment order.
        if (liveAddress.ppt != null && liveAddress.ppt.length > 0) {
            showPPTTab = true;
        }
        tabStrip.setVisibility(View.VISIBLE);
        titles.add("主讲");
        titles.add("互动讨论");
        if (showPPTTab) {
            titles.add("PPT");
            AliLivePptFragment pptFragment = AliLivePptFragment.newInstance(liveAddress.ppt);
            fragments.add(pptFragment);
        }
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitleList(titles);
        // The offscreen limit is 2 or 3, the full tab count, so every tab stays alive when the
        // user switches pages.
        pager.setOffscreenPageLimit(Math.min(fragments.size(), 3));
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Called after room entry. It looks for the saved uid under "last_login"/"uid" (default -1) in
     * the manager list and stores the first match.
     */
    private void loadLiveManager() {
        GetLiveManagerData data = new GetLiveManagerData();
        data.liveId = this.liveId;
        ApiClient.getInstance().getLiveManager(data, new BaseRequest.BaseResponseListener<GetLiveManagerData.LiveManagerResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int clientCode, String msg, BaseResponse<GetLiveManagerData.LiveManagerResponse> baseResponse) {
                if (clientCode == 0 && baseResponse != null && baseResponse.data != null) {
                    // liveManager is reset before the search, so a successful response with no
                    // matching entry clears manager rights.
                    liveManager = null;
                    if (baseResponse.data.list != null && baseResponse.data.list.size() > 0) {
                        long uId = PreferenceHelper.getInstance().getLong("last_login", "uid", -1l);
                        for (GetLiveManagerData.LiveManager liveManager : baseResponse.data.list) {
                            if (uId == liveManager.userId) {
                                AliLiveActivity.this.liveManager = liveManager;
                                break;
                            }
                        }
                    }
                    if (liveManager != null) {
                        // Only a found manager changes the UI here, showing the input row and the
                        // more button through handler; non-managers keep the current visibility.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputLayout.setVisibility(View.VISIBLE);
                                moreButton.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Logs in with the account and token from liveAddress. Success goes on to enterChatRoom; a
     * failure or exception tries again after 2000 ms through loginTask.
     */
    public void login() {
        LoginInfo info = new LoginInfo("" + liveAddress.neteaseImAccount, liveAddress.neteaseImToken);
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        enterChatRoom();
                    }

                    @Override
                    public void onFailed(int code) {
                        handler.postDelayed(loginTask, 2000L);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        handler.postDelayed(loginTask, 2000L);
                    }
                });
    }


    /**
     * Retry step for enterChatRoom, dropped once destroyed is set or when onDestroy removes it
     * from handler.
     */
    private Runnable enterRoomTask = new Runnable() {

        @Override
        public void run() {
            if (!destroyed) {
                enterChatRoom();
            }
        }
    };

    /**
     * Retry step for login, with the same destroyed check.
     */
    private Runnable loginTask = new Runnable() {

        @Override
        public void run() {
            if (!destroyed) {
                login();
            }
        }
    };

    /**
     * Enters the room given by liveAddress.roomid. A failure or exception schedules enterRoomTask
     * 2000 ms later, so attempts repeat until one succeeds or the activity is destroyed.
     */
    private void enterChatRoom() {
        EnterChatRoomData enterRoomData = new EnterChatRoomData("" + liveAddress.roomid);
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(enterRoomData, 1)
                .setCallback(new RequestCallback<EnterChatRoomResultData>() {
                    @Override
                    public void onSuccess(EnterChatRoomResultData param) {
                        // Order on entry: sending is allowed, then manager rights are requested,
                        // then history is refreshed and the fragments reload.
                        roomEntered = true;
                        loadLiveManager();
                        cancelPointCountHide();
                    }

                    @Override
                    public void onFailed(int code) {
                        handler.postDelayed(enterRoomTask, 2000L);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        handler.postDelayed(enterRoomTask, 2000L);
                    }
                });
    }

    /**
     * Runs from either player's onPrepared: it broadcasts a refresh of this lesson and reports the
     * state "START" for liveId and index.
     */
    private void onVideoStarted() {
        broadcastLiveRefresh(this.liveId, index);
        AliVideoManagers.reportLiveState(this.liveId, index, "START");
    }

    /**
     * Sends an app-wide broadcast with action "com.welrovex.jdxk.refreshlivemark" carrying liveId
     * and index.
     */
    private void broadcastLiveRefresh(long liveId, int index) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.welrovex.jdxk.refreshlivemark");
        localIntent.putExtra("liveId", liveId);
        localIntent.putExtra("index", index);
        /*发送广播*/
        MyApplication.getInstance().sendBroadcast(localIntent);
    }

    /**
     * Starts this screen with the extras onCreate reads, then tracks learnCourse with day = index
     * + 1, so index 0 is reported as day 1. JSON errors are printed and otherwise ignored.
     */
    public static void actionToAliLiveActivity(Context context, long liveId, int index, String albumTitle, String courseTitle) {
        Intent intent = new Intent(context, AliLiveActivity.class);
        intent.putExtra("id", liveId);
        intent.putExtra("index", index);
        intent.putExtra("albumTitle", albumTitle);
        intent.putExtra("coureseTitle", courseTitle);
        context.startActivity(intent);
        try {
            JSONObject object = new JSONObject();
            object.put("liveId", liveId);
            object.put("day", index + 1);
            object.put("liveName", courseTitle);
            SensorsDataAPI.sharedInstance().track("learnCourse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when day parses as yyyy-MM-dd and has the same year and day-of-year as
     * DateUtils.getCurrentTime(). A parse failure returns false.
     */
    public static boolean IsToday(String day) {
        // Both calendars use the default time zone; days are compared by year and then day of
        // year, so the same day of year in another year is not today.
        boolean flag = false;
        try {
            Calendar pre = Calendar.getInstance();
            Date predate = new Date(DateUtils.getCurrentTime());
            pre.setTime(predate);
            Calendar cal = Calendar.getInstance();
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day);
            cal.setTime(date);
            if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
                int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                        - pre.get(Calendar.DAY_OF_YEAR);
                if (diffDay == 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * ViewPager scroll events are passed straight to tabStrip so the indicator follows the swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabStrip.onPageScrollStateChanged(state);
    }

    /**
     * Each selected fragment is cast to BaseFragment to start page tracking, so every tab fragment
     * must extend it.
     */
    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);
        ((BaseFragment) fragments.get(position)).trackPageStart();

        // Speaker tab: ads come back unless the user closed them, and the input row is shown only
        // to a manager.
        if (position == 0) {
            if (EmptyUtils.isNotEmpty(liveAddress) && EmptyUtils.isNotEmpty(liveAddress.ads) && !businessView.isClosed()) {
                businessView.setVisibility(View.VISIBLE);
            }
            if (liveManager != null) {
                inputLayout.setVisibility(View.VISIBLE);
            } else {
                inputLayout.setVisibility(View.GONE);
            }


        } else if (position == 1) {
            if (EmptyUtils.isNotEmpty(liveAddress) && EmptyUtils.isNotEmpty(liveAddress.ads) && !businessView.isClosed()) {
                businessView.setVisibility(View.VISIBLE);
            }
            if (liveAddress != null && !TextUtils.isEmpty(liveAddress.videoId)) {
                inputLayout.setVisibility(View.GONE);
            } else {
                inputLayout.setVisibility(View.VISIBLE);
            }


        } else if (position == 2) {
            businessView.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);


        }


    }

    @Override
    public void initStatusBar() {
        // On notched screens the status bar is painted black; otherwise it is made translucent.
        if (!NotchUtil.isNotch(this)) {
            StatusBarUtils.setTranslucentStatus(this);
        } else {
            StatusBarUtils.setStatusBarColor(this, "#000000");
        }
    }

    /**
     * Pauses whichever player is visible through its getCurrentPlayer(); pausePlayback is called
     * with false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (liveVideoPlayer.isShown()) {
            ((AliLiveVideoPlayer) liveVideoPlayer.getCurrentPlayer()).pausePlayback(false);
        } else if (demandVideoPlayer.isShown()) {
            ((AliDemandVideoPlayer) demandVideoPlayer.getCurrentPlayer()).pausePlayback(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visible player resumes after a 100 ms delay; the page view is tracked right away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liveVideoPlayer.isShown()) {
                    ((AliLiveVideoPlayer) liveVideoPlayer.getCurrentPlayer()).resume();
                } else if (demandVideoPlayer.isShown()) {
                    ((AliDemandVideoPlayer) demandVideoPlayer.getCurrentPlayer()).resume();
                }
            }
        }, 100);
        EventTracker.trackPageView(albumTitle, courseTitle);
    }


    @Override
    public void onBackPressed() {
        // AliVideoManagers gets the back press first; if it takes it, nothing else happens.
        if (AliVideoManagers.handleBackPressed((Context) this)) {
            return;
        }
        // Otherwise an open attach panel is closed, and only a back press with the panel already
        // hidden leaves the screen.
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
            animatePointCountToEdge();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Reports the page leave with the "直播" and "普通课" labels before the retry flags and player
        // cleanup below.
        super.onDestroy();
        EventTracker.trackPageLeave("直播", albumTitle, courseTitle, "普通课");
        // Stops the login and enter-room retry loops after destroy. Only the visible player is
        // released, and only when it reports isActive.
        destroyed = true;
        handler.removeCallbacks(loginTask);
        handler.removeCallbacks(enterRoomTask);
        if (liveVideoPlayer.isShown()) {
            AliLiveVideoPlayer currentPlayer = (AliLiveVideoPlayer) liveVideoPlayer.getCurrentPlayer();
            if (currentPlayer.isActive()) {
                currentPlayer.release();
            }
        } else if (demandVideoPlayer.isShown()) {
            AliDemandVideoPlayer currentPlayer = (AliDemandVideoPlayer) demandVideoPlayer.getCurrentPlayer();
            if (currentPlayer.isActive()) {
                currentPlayer.release();
            }
        }
    }

    /**
     * Keeps the message with the smallest time as firstMessage; an equal time keeps the earlier
     * one.
     */
    @Override
    public void checkFirstMessage(ChatRoomMessage message) {
        if (firstMessage == null) {
            firstMessage = message;
        } else {
            if (message.getTime() < firstMessage.getTime()) {
                firstMessage = message;
            }
        }
    }

    /**
     * Pulls up to 100 older messages before the anchor and gives the result, or the failure, to
     * every chat fragment with refresh and position unchanged. A call made while a pull is running
     * is dropped without any callback.
     */
    @Override
    public void loadMsgHistory(final boolean refresh, final int position) {
        if (loadingHistory) {
            return;
        }
        loadingHistory = true;
        long currentTs = System.currentTimeMillis();
        // With no message seen yet, the anchor is the current device time, so the first pull
        // returns the newest history.
        long anchor = firstMessage != null ? firstMessage.getTime() : currentTs;
        NIMClient.getService(ChatRoomService.class).pullMessageHistoryExType("" + liveAddress.roomid, anchor, 100, QueryDirectionEnum.QUERY_OLD, messageTypes)
                .setCallback(new RequestCallback<List<ChatRoomMessage>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMessage> param) {
                        loadingHistory = false;
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof BaseAliLiveChatFragment) {
                                ((BaseAliLiveChatFragment) fragment).appendHistory(refresh, position, param);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        loadingHistory = false;
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof BaseAliLiveChatFragment) {
                                ((BaseAliLiveChatFragment) fragment).onHistoryFailed(refresh, position);
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        loadingHistory = false;
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof BaseAliLiveChatFragment) {
                                ((BaseAliLiveChatFragment) fragment).onHistoryFailed(refresh, position);
                            }
                        }
                    }
                });
    }

    /**
     * The panel takes the keyboard height so that opening it later fills the same space; for
     * example, a 700-pixel keyboard gives a 700-pixel panel.
     */
    @Override
    public void onKeyboardShown(int innerKeyboardHeight) {
        moreLayout.getLayoutParams().height = innerKeyboardHeight;
        moreLayout.setVisibility(View.GONE);
        animatePointCountToEdge();
        // The speaker toggle appears with the keyboard only for managers, and the ads are hidden
        // while the keyboard is up.
        if (liveManager != null) {
            showInSpeakerLayout.setVisibility(View.VISIBLE);
        }
        if (!EmptyUtils.isEmpty(liveAddress) && !EmptyUtils.isEmpty(liveAddress.ads)) {
            businessView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardClosed() {
        // Ads come back after the keyboard closes unless the user closed the ad view.
        showInSpeakerLayout.setVisibility(View.GONE);
        if (!EmptyUtils.isEmpty(liveAddress) && !EmptyUtils.isEmpty(liveAddress.ads)) {
            if(businessView.isClosed()){
                return;
            }
            businessView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Course picks: each item is sent as its own message with showInSpeaker from the result
        // (default true), and the check icon is updated to match.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data.getSerializableExtra("courses") != null) {
                ArrayList<DoLiveSearchData.SearchItem> searchItems = (ArrayList<DoLiveSearchData.SearchItem>) data.getSerializableExtra("courses");
                boolean showInSpeaker = data.getBooleanExtra("showInSpeaker", true);
                this.showInSpeaker = showInSpeaker;
                for (DoLiveSearchData.SearchItem item : searchItems) {
                    sendCourseMessage(item, showInSpeaker);
                }
                if (showInSpeaker) {
                    showInSpeakerImage.setAlpha(1f);
                    showInSpeakerImage.setImageResource(R.drawable.pay_check_true);

                } else {
                    showInSpeakerImage.setImageResource(R.drawable.pay_check_false);
                    showInSpeakerImage.setAlpha(0.3f);
                }
            }

        } else if (requestCode == 2001 && resultCode == RESULT_OK) {
            if (data == null || data.getStringArrayListExtra("selects") == null) {
                return;
            }
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra("selects");
            boolean showInSpeaker = data.getBooleanExtra("liveSyn", false);
            this.showInSpeaker = showInSpeaker;
            for (String path : selectedPhotos) {
                sendImageMessage(path, showInSpeaker);
            }
            if (showInSpeaker) {
                showInSpeakerImage.setAlpha(1f);
                showInSpeakerImage.setImageResource(R.drawable.pay_check_true);

            } else {
                showInSpeakerImage.setImageResource(R.drawable.pay_check_false);
                showInSpeakerImage.setAlpha(0.3f);
            }
        }
    }

}

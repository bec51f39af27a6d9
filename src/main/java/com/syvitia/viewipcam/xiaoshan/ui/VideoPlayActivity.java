/*
 * Plays one camera's video, either live or as recorded playback, depending on the play mode in the
 * launch extras. Starting checks or opens an SDK session and calls play on a worker thread, then
 * posts the login result back to the main thread. There the picture is shown, or the negative
 * result is mapped to an error message, with one retry for live play using the view-channel flag.
 * Stopping pauses playback but keeps the session, so the next start resumes it. Main-thread
 * count-down timers close the wait dialog at the first frame, end each camera move, keep the
 * playback date controls matched to the picture and rebuild the screen after rotation. Touch on
 * the picture zooms or pans it, or, unzoomed during live play, turns a swipe into a camera move.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.syvitia.viewipcam.buffer.RecordInfoStore;
import com.syvitia.viewipcam.util.PlayView;
import com.syvitia.viewipcam.util.RDSDKAdapt;
import com.syvitia.viewipcam.xiaoshan.R;

import java.util.Calendar;
import java.util.Date;

public class VideoPlayActivity extends Activity {

   private static final String TAG = "VideoPlayActivity ";

   /**
    * Used only for cameras reached through the server; LAN cameras log in by m_szLANIP instead.
    */
   private long     m_nServerID      = 0;
   private long     m_nCameraID      = 0;
   /**
    * 0 selects live play and the real-time layout. Any other value selects playback, and
    * m_nPlayMode - 1 is passed as the record source, so 1 gives source 0. The -1 default is
    * replaced in onCreate.
    */
   private long     m_nPlayMode      = -1;
   private boolean  m_bLanCamera     = true;
   private String   m_szLANIP        = null;
   private String   m_szCameraName;
   /**
    * Positive while an SDK session is open. Zero and -1 to -4 are failure codes left by login and
    * decoded in StartResult. A failed check of an old session also resets it to 0, so the next
    * start logs in again.
    */
   private long     m_nLoginID       = 0;
   /**
    * True from a successful StartResult until StopVideo; the button handlers check it before
    * acting.
    */
   private boolean  m_bIsVideo       = false;
   private boolean  m_bIsAudio       = false;
   /**
    * Whether the control panel under the picture is shown; the PTZ and date-time toggles share
    * this flag.
    */
   private boolean  m_bIsControl     = false;
   /**
    * Once set by a PTZ command it stays true, so every later command is preceded by a stop.
    */
   private boolean  m_bIsPTZCtrl     = false;
   /**
    * Set after a seek; the playback timer then calls SeekVideo on its next tick instead of syncing
    * the date controls. m_nSetRecordTimeCount counts those ticks and is reset when it reaches 1.
    */
   private boolean  m_bIsSetRecordTime  = false;

   private long     m_nSetRecordTimeCount  = 0;

   private PlayView m_playView;
   /**
    * Starts false; a failed live start sets it, so the single retry passes true to
    * LoginServerCamera and shows the web-video wait text.
    */
   private boolean  m_bTryViewChannel      = false;
   private boolean  m_bFullScreen          = false;
   /**
    * Orientation accepted at the last rebuild. While connecting or stopped, rotations are locked
    * back to it; m_bFullScreen follows it and makes InitUI hide the title bar and tab row.
    */
   private boolean  m_bConfigurationLandscape = false;

   /**
    * Created with the activity on the main thread, so its posts run there; each start's worker
    * thread uses it to deliver StartResult.
    */
   private Handler  m_handler              = new Handler();
   private ProgressDialog m_connectProgress     = null;
   private MyCountTimerPTZ       m_mcTimerPTZ          = null;
   private MyCountTimerProgress  m_mcTimerProgress     = null;
   private MyCountTimerPlayback  m_mcTimerPlayback     = null;
   private MyCountTimerConfiguration m_mcTimerConf         = null;

   private PowerManager.WakeLock m_wakeLock = null;

   @SuppressLint("Wakelock")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.e(TAG, "VideoPlayActivity onCreate");

      // The extras are assumed present; a missing long reads as 0, which selects live mode.
      Intent intent = this.getIntent();
      Bundle bundle = intent.getExtras();

      m_nServerID = bundle.getLong("serverID");
      m_nCameraID = bundle.getLong("cameraID");
      m_bLanCamera = bundle.getBoolean("lanCamera");
      m_nPlayMode = bundle.getLong("playmode");
      m_szLANIP = bundle.getString("ip");
      m_szCameraName = bundle.getString("cameraName");

      InitUI();

      // The screen-bright wake lock keeps the display on for the whole stay and is released only
      // in onDestroy.
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayActivity");
      m_wakeLock.acquire();

     // m_bIsVideo is still false here, so this toggle starts the video.
     onBtnPlay(null);
   }

   /**
    * Builds the screen from scratch. It is called from onCreate and again after a rotation, once
    * the old PlayView has been taken out of videoPanel. Each call makes a new PlayView and touch
    * listener. The control panel always starts hidden, which matches m_bIsControl because stopping
    * closes the panel first.
    */
   protected void InitUI() {
         setContentView(
                  m_nPlayMode == 0 ? R.layout.activity_videorealtime : R.layout.activity_videoplayback);

      RelativeLayout homeTitleBar = (RelativeLayout) findViewById(R.id.homeTitleBar);
      homeTitleBar.setVisibility( m_bFullScreen ? View.GONE : View.VISIBLE);

      LinearLayout main_radio = (LinearLayout) findViewById(R.id.main_radio);
      main_radio.setVisibility( m_bFullScreen ? View.GONE : View.VISIBLE);

      Button titleText = (Button) findViewById(R.id.btn_back);
      titleText.setText(m_szCameraName);

      m_playView = new PlayView(this);
      LinearLayout videoPanel = (LinearLayout) findViewById(R.id.videoPanel);
      videoPanel.addView(m_playView);
      m_playView.setOnTouchListener(new ImageTouchListener());

      Log.e(TAG, "VideoPlayActivity InitUI: getWidth=" + m_playView.getWidth()
               + ", getHeight=" + m_playView.getHeight());

      TableLayout controllPanel = (TableLayout) findViewById(R.id.controllPanel);
      controllPanel.setVisibility(View.GONE);
   }

   @Override
   protected void onPause() {
      Log.e(TAG, "VideoPlayActivity onPause:");
      super.onPause();
   }

   @Override
   protected void onResume() {
      Log.e(TAG, "VideoPlayActivity onResume:");
      super.onResume();
   }

   @SuppressLint("Wakelock")
   @Override
   protected void onDestroy() {
      Log.e(TAG, "VideoPlayActivity onDestroy:");

      // Clearing the dialog first makes a start still running on its worker see null in
      // StartResult and log out the session it opened.
      if (m_connectProgress != null) {
         m_connectProgress.dismiss();
         m_connectProgress = null;
      }

      // Stops through the same toggle as the play button, so audio, panel, timers and the stream
      // are closed in order.
      if (m_bIsVideo) {
         onBtnPlay(null);
      }

      RDSDKAdapt.LogoutCamera(m_nLoginID);
      m_nLoginID = 0;

      if(m_wakeLock != null) {
         m_wakeLock.release();
         m_wakeLock = null;
      }

      super.onDestroy();
   }

   public void onBtnBack(View view) {
      finish();
   }

   /**
    * Single start/stop toggle, used by the play button, onCreate, onDestroy, rotation and the end
    * of playback.
    */
   public void onBtnPlay(View view) {
      Log.e(TAG, "VideoPlayActivity onBtnPlay: m_bIsVideo=" + m_bIsVideo);

      // 当前视频已播
      if (m_bIsVideo) {
         StopAudio();
         // The panel is closed before StopVideo because its toggles only show a toast once
         // m_bIsVideo is false.
         if(m_bIsControl)
            onBtnControl();
         StopVideo();
      } else {
         StartVideo();
      }
   }

   /**
    * Shows a wait dialog that can be left only through its Cancel button. It then runs the session
    * check, login and play call on a new thread and posts StartResult back to the main thread.
    */
   private void StartVideo() {
      Log.e(TAG, "VideoPlayActivity StartVideo: m_nLoginID=" + m_nLoginID);

      // Raised for each try so that an earlier cancel does not carry over.
      RDSDKAdapt.SetRunFlag(true);
      m_connectProgress = new ProgressDialog(this);
      m_connectProgress.setTitle(getString(R.string.waitting));
      m_connectProgress.setMessage(m_bTryViewChannel ? getString(R.string.loadWebVideo) : getString(R.string.loadVideo));
      m_connectProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      m_connectProgress.setCanceledOnTouchOutside(false);
      m_connectProgress.setCancelable(false);
      m_connectProgress.setIndeterminate(false);
      m_connectProgress.setButton(getString(R.string.cancel),
               new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // Cancel clears the SDK run flag and the dialog, so StartResult neither
                     // retries nor plays.
                     RDSDKAdapt.SetRunFlag(false);
                     m_connectProgress = null;
                  }
               });
      m_connectProgress.show();
      if (m_nPlayMode != 0) {
         // 432000000 ms = 5 days, ticking every 1500 ms; it works as a repeating poller until
         // StopVideo, or StartResult for a start that failed or was cancelled, cancels it.
         m_mcTimerPlayback = new MyCountTimerPlayback(432000000, 1500);
         m_mcTimerPlayback.start();
      }
      new Thread(new Runnable() {
         public void run() {
            Log.e(TAG, "VideoPlayActivity StartVideo::run()");

            // An existing session is kept only if the SDK still reports it logged in; otherwise it
            // is dropped to force a new login.
            if(m_nLoginID > 0) {
               boolean bLogin = RDSDKAdapt.IsLoginCameraSucess(m_nLoginID);
               Log.e(TAG, "VideoPlayActivity StartVideo:run: bLogin=" + bLogin);

               if(!bLogin)
                  m_nLoginID = 0;
            }

            // True only when an old playback session survives, as it does after StopVideo paused
            // it; Playback then receives true.
            boolean bJustContinue = m_nLoginID > 0 && m_nPlayMode != 0;

            // 已经登陆时越过登陆阶段
            if (m_nLoginID <= 0) {
               LoginCamera();
            }

            // A failed login leaves 0 or a negative code, so no play call is made and StartResult
            // reports the code.
            if (m_nLoginID > 0) {
               if (m_nPlayMode == 0) {
                  RDSDKAdapt.RealPlay(m_nLoginID);
               } else {
                  RDSDKAdapt.Playback(m_nLoginID, bJustContinue);
               }
            }

            m_handler.post(new Runnable() {
               public void run() {
                  StartResult();
               }
            });
         }
      }).start();
   }

   /**
    * Runs on the worker thread and leaves its whole result in m_nLoginID. LAN cameras log in by
    * address, others through the server with the play mode and retry flag. For playback it also
    * selects the record source and loads the recording index. If either fails, it logs out and
    * replaces the ID with -3 (source) or -4 (index).
    */
   private void LoginCamera() {
      Log.e(TAG, "VideoPlayActivity LoginCamera: m_bLanCamera=" + m_bLanCamera
               + "m_nPlayMode=" + m_nPlayMode);
      if (m_bLanCamera) {
         m_nLoginID = RDSDKAdapt.LoginCamera(m_szLANIP);
      } else {
         m_nLoginID = RDSDKAdapt.LoginServerCamera(m_nServerID, m_nCameraID, m_nPlayMode, m_bTryViewChannel);
      }
      Log.e(TAG, "VideoPlayActivity LoginCamera: m_nLoginID=" + m_nLoginID);

      if(m_nLoginID > 0 && m_nPlayMode != 0) {
         boolean bRet = RDSDKAdapt.SetRecordSource(m_nLoginID, m_nPlayMode - 1);
         boolean bDateRet = bRet ? RecordInfoStore.getInstance().QueryRecordInfo(m_nLoginID) : false;
         if(!bDateRet) {
            RDSDKAdapt.LogoutCamera(m_nLoginID);
            // -3为设置录像源失败 -4为 获取录像信息(录像段)失败
             m_nLoginID = bRet ? -4 : -3;
         }
         Log.e(TAG, "VideoPlayActivity LoginCamera: 回放录像 bDateRet=" + bDateRet);
      }
   }

   /**
    * Runs on the main thread after each worker pass and is the only place where a start succeeds
    * or fails.
    */
   private void StartResult() {
      Log.e(TAG, "VideoPlayActivity StartResult: m_nLoginID=" + m_nLoginID);
      // The dialog is null here only if the cancel button or onDestroy cleared it while the
      // worker thread ran; the session it opened is then closed.
      if (m_connectProgress == null) {
         if(m_mcTimerPlayback != null) {
            m_mcTimerPlayback.cancel();
            m_mcTimerPlayback = null;
         }
         RDSDKAdapt.LogoutCamera(m_nLoginID);
         ShowInfo(R.string.connectCameraFailure);
         return;
      }

      // On success the playback controls are filled before the picture starts. The dialog stays up
      // with a new message until MyCountTimerProgress sees a frame.
      if(m_nLoginID > 0) {
         if (m_nPlayMode != 0) {
            InitControlPanel();
         }
         m_playView.StartPlayVideo();
         Button playBtn = (Button) findViewById(R.id.btn_play);
         playBtn.setBackgroundResource(R.drawable.stop);
         m_bIsVideo = true;
         m_connectProgress.setMessage(getString(R.string.receiveMedia));
         // 收到首帧后关闭进度框
         m_mcTimerProgress = new MyCountTimerProgress(432000000,300);
         m_mcTimerProgress.start();
      }else {
         m_connectProgress.dismiss();
         m_connectProgress = null;
         if(m_mcTimerPlayback != null) {
            m_mcTimerPlayback.cancel();
            m_mcTimerPlayback = null;
         }

         // Live starts get one retry: the first failure sets m_bTryViewChannel and calls
         // StartVideo again, and because the flag stays set, a second failure reaches the message
         // branch. Playback failures are reported at once. A code outside 0 to -4 shows nothing.
         if (m_bTryViewChannel || m_nPlayMode != 0) {
            if (m_nLoginID == 0)
               ShowInfo(R.string.networkFailure);
            else if (m_nLoginID == -1)
               ShowInfo(R.string.connectCameraFailure);
            else if (m_nLoginID == -2)
               ShowInfo(R.string.getCameraIPPortFailure);
            else if (m_nLoginID == -3) { // 设置回放录像源错误
               ShowInfo(R.string.setCameraRecordFailure);
            } else if (m_nLoginID == -4) { // 获取录像信息（录像段）SDK错误
               ShowInfo(R.string.getCameraRecordInfoFailure);
            }
         } else {
            // 第一次 使用WebLogin进入
            m_bTryViewChannel = true;
            StartVideo();
         }
      }
   }

   /**
    * Does nothing unless video is playing. All four timers are cancelled first, so none fires
    * against a stopped stream. Live play is stopped, but playback is only paused and m_nLoginID is
    * kept, which lets the next StartVideo resume with bJustContinue.
    */
   private void StopVideo() {
      Log.e(TAG, "VideoPlayActivity StopVideo");
      if (m_bIsVideo) {
         if (m_connectProgress != null) {
            m_connectProgress.dismiss();
            m_connectProgress = null;
         }
         if(m_mcTimerPTZ != null) {
            m_mcTimerPTZ.cancel();
            m_mcTimerPTZ = null;
         }
         if(m_mcTimerProgress != null) {
            m_mcTimerProgress.cancel();
            m_mcTimerProgress = null;
         }
         if(m_mcTimerPlayback != null) {
            m_mcTimerPlayback.cancel();
            m_mcTimerPlayback = null;
         }
         if(m_mcTimerConf != null) {
            m_mcTimerConf.cancel();
            m_mcTimerConf = null;
         }

         if (m_nPlayMode == 0)
            RDSDKAdapt.StopRealPlay(m_nLoginID);
         else
            RDSDKAdapt.PausePlayback(m_nLoginID);

         m_playView.StopPlayVideo();
         Button playBtn = (Button) findViewById(R.id.btn_play);
         playBtn.setBackgroundResource(R.drawable.play);
         m_bIsVideo = false;
         // A pending seek is dropped together with the stream.
         m_bIsSetRecordTime = false;
      }
   }

   /**
    * Sound can be toggled only while video plays; SDK sound, PlayView audio and the button image
    * always switch together.
    */
   public void onBtnAudio(View view) {
      if (m_bIsVideo) {
         if (m_bIsAudio)
            StopAudio();
         else
            StartAudio();
      } else {
         ShowInfo(R.string.pleasePlayFirst);
      }
   }

   private void StartAudio() {
      RDSDKAdapt.OpenSound(m_nLoginID);
      m_playView.StartPlayAudio();
      Button audioBtn = (Button) findViewById(R.id.btn_audio);
      audioBtn.setBackgroundResource(R.drawable.sound_open);
      m_bIsAudio = true;
   }

   private void StopAudio() {
      if (m_bIsAudio) {
         RDSDKAdapt.CloseSound(m_nLoginID);
         m_playView.StopPlayAudio();
         Button audioBtn = (Button) findViewById(R.id.btn_audio);
         audioBtn.setBackgroundResource(R.drawable.sound_close);
         m_bIsAudio = false;
      }
   }

   // ------------------------------------------------------------
   public void onBtnControl() {
      // Picks the panel toggle for the layout: PTZ buttons for live play, date and time controls
      // for playback.
      if(m_nPlayMode == 0) {
         onBtnControlPTZ(null);
      }else {
         onBtnControlDateTime(null);
      }
   }

   /**
    * Flips panel visibility and m_bIsControl in one step so the two never disagree, then updates
    * the button image and the picture height.
    */
   public void onBtnControlPTZ(View view) {
      if(m_bIsVideo) {
         TableLayout controllPanel = (TableLayout) findViewById(R.id.controllPanel);
         controllPanel.setVisibility(m_bIsControl ? View.GONE : View.VISIBLE);
         m_bIsControl = !m_bIsControl;
         Button controlBtn = (Button) findViewById(R.id.btn_control_ptz);
         controlBtn.setBackgroundResource(m_bIsControl ? R.drawable.zoomin : R.drawable.zoomout);
         m_playView.ChangeHeight();
      }else {
         ShowInfo(R.string.pleasePlayFirst);
      }
   }

   public void onBtnControlDateTime(View view) {
      if(m_bIsVideo) {
         TableLayout controllPanel = (TableLayout) findViewById(R.id.controllPanel);
         controllPanel.setVisibility(m_bIsControl ? View.GONE : View.VISIBLE);
         m_bIsControl = !m_bIsControl;
         Button controlBtn = (Button) findViewById(R.id.btn_control_datetime);
         controlBtn.setBackgroundResource(m_bIsControl ? R.drawable.btn_time_press : R.drawable.btn_time);
         m_playView.ChangeHeight();
      }else {
         ShowInfo(R.string.pleasePlayFirst);
      }
   }
   // ------------------------------------------------------------

   public void onBtnSnapshot(View view) {
      // Saves the current frame to the media store, titled with the camera name. Any exception
      // while grabbing or inserting is shown as a failed snapshot instead of being thrown.
      if (m_bIsVideo) {
         try {
            Bitmap bitmap = m_playView.GetSnapshot();
            MediaStore.Images.Media.insertImage(this.getContentResolver(),
                     bitmap, m_szCameraName, "");

            ShowInfo(R.string.snapshotSuccess);
         } catch (Exception e) {
            ShowInfo(R.string.snapshotFailure);
         }
      } else {
         ShowInfo(R.string.pleasePlayFirst);
      }
   }

   /**
    * Video quality can be set only on LAN cameras and only while playing; the open session ID is
    * handed to the settings screen.
    */
   public void onBtnSet(View view) {
      if (m_bIsVideo) {
         if (!m_bLanCamera) {
            ShowInfo(R.string.cannotSetVideoQuality);
         } else {
            Intent intent = new Intent();
            intent.setClass(this, CameraVideoQualityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("loginID", m_nLoginID);
            bundle.putBoolean("direct", m_bLanCamera);
            intent.putExtras(bundle);
            startActivity(intent);
         }
      } else {
         ShowInfo(R.string.pleasePlayFirst);
      }
   }

   // ----------- PTZ控制部分
   public void onBtnPTZ(View view) {
      // The button's tag holds the command number as decimal text; a missing or non-numeric tag
      // makes parseInt throw NumberFormatException.
      String szCommand = (String) view.getTag();
      int nCommand = Integer.parseInt(szCommand);
      PTZControl(nCommand);
   }

   /**
    * Ignored unless video plays. Both the PTZ buttons and swipe gestures, through TouchControl,
    * come through here.
    */
   public void PTZControl(int commandNumber) {
      if (m_bIsVideo) {
         if(m_bIsPTZCtrl){
            RDSDKAdapt.StopPTZControl(m_nLoginID);
         }
         m_bIsPTZCtrl = true;
         Log.e(TAG, "VideoPlayActivity PTZControl: nCommand=" + commandNumber);
         RDSDKAdapt.PTZControl(m_nLoginID, commandNumber);
         // Each command is followed by a stop after 500 ms, so one button press moves the camera
         // for about half a second; the stop of an earlier command is dropped.
         if(m_mcTimerPTZ != null)
            m_mcTimerPTZ.cancel();
         m_mcTimerPTZ = new MyCountTimerPTZ(500,500);
         m_mcTimerPTZ.start();
      }
   }

   /**
    * The four selector buttons open the same picker, told apart by item type: 0 speed, 1 day, 2
    * hour, 3 minute.
    */
   public void onBtnSpeed(View view) {
      Log.e(TAG, "VideoPlayActivity onBtnSpeed");
      SelectComboBox(0);
   }

   public void onBtnDay(View view) {
      Log.e(TAG, "VideoPlayActivity onBtnDay");
      SelectComboBox(1);
   }

   public void onBtnHour(View view) {
      Log.e(TAG, "VideoPlayActivity onBtnHour");
      SelectComboBox(2);
   }

   public void onBtnMinute(View view) {
      Log.e(TAG, "VideoPlayActivity onBtnMinute");
      SelectComboBox(3);
   }

   /**
    * The item type doubles as the request code, which onActivityResult uses to tell a speed pick
    * from a time pick.
    */
   public void SelectComboBox(long nItemType){
      Log.e(TAG, "VideoPlayActivity SelectComboBox:nItemType=" + nItemType);
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putLong("loginID", m_nLoginID);
      bundle.putLong("itemtype", nItemType);
      intent.putExtras(bundle);
      intent.setClass(this, VideoPlayComboBoxActivity.class);
      startActivityForResult(intent, (int) nItemType);
      overridePendingTransition(R.drawable.enter_alpha, R.drawable.out_alpha);
   }

   /**
    * Only RESULT_OK is handled, and its extras must then be present. A speed pick only relabels
    * the button. A day, hour or minute pick jumps the video, marks a seek for the playback timer
    * and locks the date controls until the timer's next date sync enables them again.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (resultCode == RESULT_OK) {
         Bundle bundle = data.getExtras();
         boolean bChange = bundle.getBoolean("change");
         if (bChange) {
            if (requestCode == 0) {
               Button btnSpeed = (Button) findViewById(R.id.btn_speed);
               String szSpeed = bundle.getString("speed");
               btnSpeed.setText(szSpeed);
            } else {
               m_playView.SeekVideo();
               m_bIsSetRecordTime = true;
               EnableDateButtonControl(false);
            }
         }
      }
   }

   /**
    * Called at each successful playback start. It resets the speed label and binds the seconds bar
    * before filling the date controls from RecordInfoStore.
    */
   public void InitControlPanel() {
      Button btnSpeed = (Button) findViewById(R.id.btn_speed);
      btnSpeed.setText(getString(R.string.normalSpeed));
      SeekBar seekSecond = (SeekBar) findViewById(R.id.seek_second);
      seekSecond.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         // Seeks only when the thumb is released, not while dragging. The progress is taken as the
         // second within the day, hour and minute currently held by RecordInfoStore; for example,
         // progress 42 seeks to second 42 of that minute.
         public void onStopTrackingTouch(SeekBar seekBar) {
            int nProgress = seekBar.getProgress();
            Log.e(TAG, "VideoPlayActivity InitControlPanel: onStopTrackingTouch nProgress=" + nProgress);
            long nDay = RecordInfoStore.getInstance().GetCurrentDay();
            long nHour = RecordInfoStore.getInstance().GetCurrentHour();
            long nMinute = RecordInfoStore.getInstance().GetCurrentMinute();
            RDSDKAdapt.SeekPlayback(m_nLoginID, nDay, nHour, nMinute, nProgress);
            m_playView.SeekVideo();
            m_bIsSetRecordTime = true;
         }
         public void onStartTrackingTouch(SeekBar seekBar) {
         }
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         }
      });
      UpdateControlPanel();
   }

   /**
    * Shows RecordInfoStore's current day, hour and minute as button labels, with unit strings
    * after the hour and minute, and its second as the bar position.
    */
   public void UpdateControlPanel() {
      String szDate = RecordInfoStore.getInstance().GetCurrentDayString();
      String szHour = RecordInfoStore.getInstance().GetCurrentHourString();
      String szMinute = RecordInfoStore.getInstance().GetCurrentMinuteString();
      long nCurrentSecond = RecordInfoStore.getInstance().GetCurrentSecond();
      Button btnDay = (Button) findViewById(R.id.btn_day);
      Button btnHour = (Button) findViewById(R.id.btn_hour);
      Button btnMinute = (Button) findViewById(R.id.btn_minute);
      SeekBar seekSecond = (SeekBar) findViewById(R.id.seek_second);

      btnDay.setText(szDate);
      btnHour.setText(szHour + getString(R.string.hour));
      btnMinute.setText(szMinute + getString(R.string.minute));
      seekSecond.setProgress((int) nCurrentSecond);
   }

   /**
    * Locks or unlocks all five playback selectors together.
    */
   private void EnableDateButtonControl(boolean bEnable){
      Button btnDay = (Button)findViewById(R.id.btn_day);
      Button btnHour = (Button)findViewById(R.id.btn_hour);
      Button btnMinute = (Button)findViewById(R.id.btn_minute);
      Button btnSpeed = (Button)findViewById(R.id.btn_speed);
      SeekBar seekSecond = (SeekBar) findViewById(R.id.seek_second);
      btnDay.setEnabled(bEnable);
      btnHour.setEnabled(bEnable);
      btnMinute.setEnabled(bEnable);
      btnSpeed.setEnabled(bEnable);
      seekSecond.setEnabled(bEnable);
   }

   /**
    * Short toast shown in the middle of the screen, made with the application context.
    */
   private void ShowInfo(int nInfo) {
      Toast toast = Toast.makeText(getApplicationContext(), nInfo,
               Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
   }

   /**
    * Direction codes produced by swipes and passed unchanged to PTZControl as command numbers.
    */
   public static final int GESTURE_LEFT = 0;
   public static final int GESTURE_UP = 1;
   public static final int GESTURE_RIGHT = 2;
   public static final int GESTURE_DOWN = 3;
   public static final int GESTURE_LEFT_UP = 4;
   public static final int GESTURE_RIGHT_UP = 5;
   public static final int GESTURE_LEFT_DOWN = 6;
   public static final int GESTURE_RIGHT_DOWN = 7;

   /**
    * Turns touch on the picture into zoom, pan or a camera move. mode counts the fingers down:
    * ACTION_DOWN sets 1 (DRAG), each extra finger adds 1 and each lift subtracts 1. Pinching
    * therefore works with exactly two fingers, and while a third is down neither case applies.
    */
   private class ImageTouchListener implements View.OnTouchListener {
      private static final int DRAG = 1;
      private static final int ZOOM = 2;
      private int mode;
      /**
       * Start of the current drag step. It is reset after each pan step but kept for a swipe, so
       * the final delta spans the whole gesture.
       */
      private PointF startPoint = new PointF(0, 0);
      /**
       * Set during an unzoomed live drag and used on ACTION_UP; fPTZDx and fPTZDy hold the last
       * delta.
       */
      private boolean bPTZ = false;
      private float fPTZDx = 0.0f;
      private float fPTZDy = 0.0f;
      /**
       * Finger spacing at the previous move, clamped to at least 10 when the pinch starts so the
       * first ratio never divides by a near-zero distance.
       */
      private float startDistance;
      /**
       * Product of the spacing ratios since the last applied zoom step.
       */
      private float oldscale = 1.0f;

      private long m_nCount = 0;
      private long m_nFirClick = 0;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
               mode = DRAG;
               startPoint.x = event.getX();
               startPoint.y = event.getY();
               break;
            case MotionEvent.ACTION_POINTER_DOWN: // 多点 每一长按之后 多点之一起效
               mode++;
               // A second finger cancels any pending swipe, so lifting after a pinch sends no
               // camera move.
               bPTZ = false;
               if (mode == ZOOM) {
                  startDistance = GetDistance(event);//计算两点的距离
                  if (startDistance < 10) {
                     startDistance = 10;
                  }
                  oldscale = 1.0f;
               }
               break;
            case MotionEvent.ACTION_POINTER_UP:
               mode--;
               oldscale = 1.0f;
               break;
            case MotionEvent.ACTION_MOVE:
               switch (mode) {
                  case DRAG: {
                     // Deltas are start minus current, so moving the finger left or up gives
                     // positive values. Each axis under 15 px is zeroed as jitter; for example, a
                     // move from (300, 400) to (250, 410) gives dx 50 and dy -10, and dy becomes
                     // 0.
                     float dx = startPoint.x - event.getX();
                     float dy = startPoint.y - event.getY();
                     if (dx >= 15 || dx <= -15) {
                     } else {
                        dx = 0;
                     }
                     if (dy >= 15 || dy <= -15) {
                     } else {
                        dy = 0;
                     }
                     if (dx == 0 && dy == 0)
                        break;

                     // When zoomed, the view pans by the step and the step restarts here. When
                     // unzoomed during live play, only the delta from touch-down is recorded, and
                     // the move is sent on lift.
                     if (m_playView.GetScale() > 1.0) {
                        m_playView.SetDrag(dx, dy);
                        startPoint.x = event.getX();
                        startPoint.y = event.getY();
                     } else if (m_nPlayMode == 0 && m_bIsVideo) {
                        bPTZ = true;
                        fPTZDx = dx;
                        fPTZDy = dy;
                     }
                     break;
                  }
                  case ZOOM: {
                     float enddistance = GetDistance(event);
                     // Ratios compound across moves, so small steps add up. Spacing 100 then 105
                     // gives 1.05 and no change; then 116 gives 1.05 * 116 / 105 = 1.16, past the
                     // 10 % band, so the image scale is multiplied by 1.16 around the pinch
                     // midpoint.
                     oldscale = oldscale * enddistance / startDistance;
                     if (oldscale > 1.1 || oldscale < 0.9) {
                        float newScale = m_playView.GetScale() * oldscale;
                        // Shrinking below 1 snaps back to the unzoomed view instead of scaling
                        // down.
                        if (newScale < 1.0) {
                           m_playView.ResetScale();
                        } else {
                           PointF mid = GetMid(event);
                           m_playView.SetScale(newScale, mid.x, mid.y);
                        }
                        oldscale = 1.0f;
                     }
                     startDistance = enddistance;
                  }
                  break;
               }
               break;
            case MotionEvent.ACTION_UP:
               // A swipe is sent only if the view is still unzoomed, live video is playing and a
               // swipe was recorded; for example, dx 50 and dy 0 becomes GESTURE_RIGHT.
               mode = 0;
               oldscale = 1.0f;
               Log.e(TAG, "ACTION_UP mode=" + mode);
               if (!(m_playView.GetScale() > 1.0) && m_nPlayMode == 0 && m_bIsVideo && bPTZ) {
                  bPTZ = false;
                  TouchControl(fPTZDx, fPTZDy);// 云台控制
               }
               break;
         }
         // Consumes every event; returning true for ACTION_DOWN is what keeps the later move and
         // up events coming to this listener.
         return true;
      }
   }

   /**
    * Straight-line spacing between the first two pointers; the event must contain at least two.
    */
   public static float GetDistance(MotionEvent event) {
      float x = event.getX(1) - event.getX(0);
      float y = event.getY(1) - event.getY(0);
      return (float) Math.sqrt(x * x + y * y);
   }

   @SuppressLint("FloatMath")
   public PointF GetMid(MotionEvent event) {
      float x = (event.getX(1) + event.getX(0)) / 2;
      float y = (event.getY(1) + event.getY(0)) / 2;

      int nPlayViewWidth = m_playView.GetViewWidth();
      int nPlayViewHeight = m_playView.GetViewHeight();
      int nBitmapHeight = m_playView.GetBitmapHeight();
      int nBitmapWidth = m_playView.GetBitmapWidth();

      // Compares the aspect ratios by cross-multiplying. For a 1080x1620 view and a 1280x720
      // picture, 1280*1620 > 1080*720 takes this branch: marginY = (1620 - 1080*720/1280)/2 =
      // (1620 - 607)/2 = 506, y is clamped to 506..1114 and moved so 0 is the picture's top edge.
      // The picture's width and height must be nonzero, or the division throws.
      if (nBitmapWidth * nPlayViewHeight > nPlayViewWidth * nBitmapHeight) {
         float marginY = (nPlayViewHeight - (nPlayViewWidth * nBitmapHeight / nBitmapWidth)) / 2;
         if (y < marginY)
            y = marginY;
         if (y > nPlayViewHeight - marginY)
            y = nPlayViewHeight - marginY;

         y -= marginY;
      } else {
         // For a 1080x600 view and a 1280x720 picture, 1280*600 = 768000 is not above 1080*720 =
         // 777600, so this branch runs. marginX = (1080 - 600*1280/720)/2 = (1080 - 1066)/2 = 7,
         // computed in integer arithmetic before the float assignment.
         float marginX = (nPlayViewWidth - (nPlayViewHeight * nBitmapWidth / nBitmapHeight)) / 2;
         if (x < marginX)
            x = marginX;
         if (x > nPlayViewWidth - marginX)
            x = nPlayViewWidth - marginX;

         x -= marginX;
      }

      return new PointF(x, y);
   }

   /**
    * Maps the sign of each delta to one of eight directions: positive dx gives RIGHT and positive
    * dy gives DOWN. Since the listener's deltas are start minus current, a swipe to the left sends
    * GESTURE_RIGHT. Both deltas at zero send nothing.
    */
   public void TouchControl(float dx, float dy) {
      if( (dx > 0) && (dy > 0) ) {
         PTZControl(GESTURE_RIGHT_DOWN);
      }else if( (dx > 0) && (dy < 0) ) {
         PTZControl(GESTURE_RIGHT_UP);
      }else if( (dx > 0) && (dy == 0) ) {
         PTZControl(GESTURE_RIGHT);
      }else if( (dx < 0) && (dy > 0) ) {
         PTZControl(GESTURE_LEFT_DOWN);
      }else if( (dx < 0) && (dy < 0) ) {
         PTZControl(GESTURE_LEFT_UP);
      }else if( (dx < 0) && (dy == 0) ) {
         PTZControl(GESTURE_LEFT);
      }else if( (dx == 0) && (dy > 0) ) {
         PTZControl(GESTURE_DOWN);
      }else if( (dx == 0) && (dy < 0) ) {
         PTZControl(GESTURE_UP);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Finishes on the first Back press and ignores auto-repeats; false is returned for every
      // key.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
         finish();
      }
      return false;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {

      Log.e(TAG, "VideoPlayActivity onConfigurationChanged: m_bConfigurationLandscape="
                  + m_bConfigurationLandscape);

      // Rebuilds only when video is playing and the wait dialog is gone. It stops playback,
      // detaches the old play view, records whether the new orientation is landscape (which
      // becomes full screen) and leaves the rebuild and restart to a 50 ms timer.
      if( m_connectProgress == null && m_bIsVideo) {
         onBtnPlay(null);

         while(m_playView.GetViewWidth() != 0) {
            try {
               Thread.sleep(500);
            }catch(InterruptedException e) {
               Log.e(TAG, "VideoPlayActivity onConfigurationChanged() sleep catch=" + e);
            }
         }

         LinearLayout videoPanel = (LinearLayout) findViewById(R.id.videoPanel);
         videoPanel.removeView(m_playView);

         if(m_mcTimerConf != null) {
            m_mcTimerConf.cancel();
            m_mcTimerConf = null;
         }

         m_bConfigurationLandscape = this.getResources().getConfiguration().orientation
                  == Configuration.ORIENTATION_LANDSCAPE;
         m_bFullScreen = m_bConfigurationLandscape;

         m_mcTimerConf = new MyCountTimerConfiguration(50,50);
         m_mcTimerConf.start();
      } else {
         // Otherwise the screen is locked to the orientation of the last rebuild, which is
         // portrait until a rebuild has happened.
         if (m_bConfigurationLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
      }

      super.onConfigurationChanged(newConfig);
   }

   // --------------------------------------------------------------------------
   class MyCountTimerConfiguration extends CountDownTimer {

      public MyCountTimerConfiguration(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      /**
       * Fires once, after onConfigurationChanged has returned, to build the new layout and start
       * the video again.
       */
      @Override
      public void onFinish() {
         Log.e(TAG, "VideoPlayActivity MyCountTimerConfiguration::onFinish");
         InitUI();
         onBtnPlay(null);
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
   }

   /**
    * Sends the stop that ends each camera move; PTZControl cancels and replaces it on every new
    * command, so only the latest command's stop fires.
    */
   class MyCountTimerPTZ extends CountDownTimer {

      public MyCountTimerPTZ(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish() {
         Log.e(TAG, "VideoPlayActivity MyCountTimerPTZ::onFinish");
         RDSDKAdapt.StopPTZControl(m_nLoginID);
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
   }

   /**
    * Polls every 300 ms for the first frame, seen as a nonzero bitmap height, then closes the wait
    * dialog. After that it keeps ticking with nothing to do until StopVideo cancels it.
    */
   class MyCountTimerProgress extends CountDownTimer {

      public MyCountTimerProgress(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish() {
      }

      @Override
      public void onTick(long millisUntilFinished) {
         if (m_connectProgress != null) {
            int nBitmapHeight = m_playView.GetBitmapHeight();
            Log.e(TAG, "VideoPlayActivity MyCountTimerProgress::onTick: m_connectProgress != null nBitmapHeight=" + nBitmapHeight);

            if (nBitmapHeight!=0) {
               m_connectProgress.dismiss();
               m_connectProgress = null;
            }
         }
      }
   }

   /**
    * Ticks every 1500 ms from the start of a playback connect and does one thing per tick: re-seek
    * after a seek, end playback when RecordInfoStore reports it finished, or match the date
    * controls to the picture's timestamp.
    */
   class MyCountTimerPlayback extends CountDownTimer {

      public MyCountTimerPlayback(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish() {
      }

      @Override
      public void onTick(long millisUntilFinished) {
         if (m_bIsVideo) {
            // The count reaches 1 on the first tick, so a seek is re-applied on exactly one tick
            // and date syncing resumes on the next.
            if (m_bIsSetRecordTime) {
               m_nSetRecordTimeCount++;
               if (m_nSetRecordTimeCount == 1) {
                  m_bIsSetRecordTime = false;
                  m_nSetRecordTimeCount = 0;
               }
               m_playView.SeekVideo();
            } else if (RecordInfoStore.getInstance().GetPlayFinish()) {
               // The toggle only pauses playback, so the session is then closed and the ID zeroed;
               // pressing play afterwards starts a fresh login instead of resuming.
               onBtnPlay(null);
               RDSDKAdapt.LogoutCamera(m_nLoginID);
               m_nLoginID = 0;
               ShowInfo(R.string.videoPlaybackFinish);
            } else {
               long nCurrentTime = m_playView.GetCurrentTime();
               if(nCurrentTime != 0) {
                  // The play view's time is treated as seconds since the epoch. 28800 is
                  // subtracted before the conversion to milliseconds, and the fields are read in
                  // the device's default time zone.
                  Date date = new Date((nCurrentTime - 28800) * 1000);
                  Calendar cal = Calendar.getInstance();
                  cal.setTime(date);

                  long nYear = cal.get(Calendar.YEAR);
                  long nMonth = cal.get(Calendar.MONTH) + 1;
                  long nDate = cal.get(Calendar.DATE);
                  long nHour = cal.get(Calendar.HOUR_OF_DAY);
                  long nMinute = cal.get(Calendar.MINUTE);
                  long nSecond = cal.get(Calendar.SECOND);

                  // Calendar months count from 0, hence the +1 above. The date is packed as
                  // year*10000 + month*100 + day, an eight-digit YYYYMMDD number, for comparison
                  // with RecordInfoStore's day.
                  long nDay = nYear * 10000 + nMonth * 100 + nDate;

                  long nCurrentDay = RecordInfoStore.getInstance().GetCurrentDay();
                  byte nCurrentHour = RecordInfoStore.getInstance().GetCurrentHour();
                  byte nCurrentMinute = RecordInfoStore.getInstance().GetCurrentMinute();
                  long nCurrentSecond = RecordInfoStore.getInstance().GetCurrentSecond();

                  // The controls are locked while the store is updated and unlocked at the end,
                  // which also re-enables them after a picker seek.
                  EnableDateButtonControl(false);
                  boolean bShouldUpdate = false;
                  // Only the coarsest changed unit is handled per tick: a new day queries that
                  // day's hours, a new hour its minutes, and a new minute just updates. When a
                  // query fails, the old value is put back and the labels stay as they were.
                  if(nDay != nCurrentDay){
                     RecordInfoStore.getInstance().SetCurrentDay(nDay);
                     bShouldUpdate = RecordInfoStore.getInstance().QueryHourInfo(m_nLoginID);
                     if(!bShouldUpdate)
                        RecordInfoStore.getInstance().SetCurrentDay(nCurrentDay);
                  }else {
                     if(nHour != nCurrentHour){
                        RecordInfoStore.getInstance().SetCurrentHour((byte)nHour);
                        bShouldUpdate = RecordInfoStore.getInstance().QueryMinuteInfo(m_nLoginID);
                        if(!bShouldUpdate)
                           RecordInfoStore.getInstance().SetCurrentHour(nCurrentHour);
                     }else {
                        if(nMinute != nCurrentMinute) {
                           RecordInfoStore.getInstance().SetCurrentMinute((byte)nMinute);
                           bShouldUpdate = true;
                        }
                     }
                  }

                  // The second is written straight to the store and the bar on each change,
                  // without a query.
                  if(nSecond != nCurrentSecond) {
                     RecordInfoStore.getInstance().SetCurrentSecond(nSecond);
                     SeekBar seekSecond = (SeekBar) findViewById(R.id.seek_second);
                     seekSecond.setProgress((int) nSecond);
                  }

                  if(bShouldUpdate) {
                     UpdateControlPanel();
                  }

                  EnableDateButtonControl(true);
               }
            }
         }
      }
   }
}

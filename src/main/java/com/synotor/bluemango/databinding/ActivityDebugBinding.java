/*
 * Binds the debug screen's layout. bind takes a root view that is already inflated and looks up
 * each required child by its resource id in a fixed order. It then hands all of them to a private
 * constructor, which stores them in final fields. The root must be a ConstraintLayout, because it
 * is cast both for the stored root and for contentLayout. If a required child cannot be found, the
 * lookup stops and throws a NullPointerException naming that id, so a binding object exists only
 * when every view was found.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.UrlInputView;

/**
 * Immutable holder: every field is final and set once in the constructor. Adding a view to the
 * layout therefore means adding a field, a constructor parameter, an assignment and a lookup step
 * in bind, all at matching positions.
 */
public final class ActivityDebugBinding implements ViewBinding {
  /**
   * The exact view passed to bind, handed back by getRoot. It is kept private, so callers reach it
   * through the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every other public field here, this is never null once a binding exists, because bind
   * refuses to build one with any view missing.
   */
  @NonNull
  public final FrameLayout WebViewContainer;

  @NonNull
  public final TextView btKeyboard;

  @NonNull
  public final MaterialButton btStartRecord;

  @NonNull
  public final MaterialButton btStopRecord;

  /**
   * Not looked up by id: bind fills this with the root view itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final EditText edtDomain;

  @NonNull
  public final EditText etBlueMangoServerUrl;

  @NonNull
  public final EditText etPracticeCountOfDay;

  @NonNull
  public final EditText etPracticeCountOfDevice;

  @NonNull
  public final LinearLayout flUrlContainer;

  @NonNull
  public final ImageView ivHint;

  /**
   * The Aec, Agc and Ans buttons are declared in the alphabetical order of their names (0, 100,
   * 30, 60), not in numeric order. Nothing in this class links a button to its group.
   */
  @NonNull
  public final MaterialRadioButton radioAec0;

  @NonNull
  public final MaterialRadioButton radioAec100;

  @NonNull
  public final MaterialRadioButton radioAec30;

  @NonNull
  public final MaterialRadioButton radioAec60;

  @NonNull
  public final MaterialRadioButton radioAgc0;

  @NonNull
  public final MaterialRadioButton radioAgc100;

  @NonNull
  public final MaterialRadioButton radioAns0;

  @NonNull
  public final MaterialRadioButton radioAns100;

  @NonNull
  public final MaterialRadioButton radioAns40;

  @NonNull
  public final MaterialRadioButton radioAns60;

  /**
   * These field names put the feature first (aecRadioGroup), while the constructor parameters and
   * resource ids put it last (radioGroupAec); the constructor maps one onto the other.
   */
  @NonNull
  public final RadioGroup aecRadioGroup;

  @NonNull
  public final RadioGroup agcRadioGroup;

  @NonNull
  public final RadioGroup ansRadioGroup;

  @NonNull
  public final LinearLayout sectionCacheContent;

  @NonNull
  public final TextView sectionCacheTitle;

  @NonNull
  public final LinearLayout sectionDebugContent;

  @NonNull
  public final FrameLayout sectionDebugSwitch;

  @NonNull
  public final TextView sectionDebugTitle;

  @NonNull
  public final LinearLayout sectionJumpContent;

  @NonNull
  public final TextView sectionJumpTitle;

  @NonNull
  public final FrameLayout sectionSheetPractice;

  @NonNull
  public final TextView sectionSheetTitle;

  @NonNull
  public final LinearLayout sectionVideoContent;

  @NonNull
  public final TextView sectionVideoTitle;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final SwitchMaterial switchDokit;

  /**
   * SwitchCompat and SwitchMaterial fields are mixed. Each must match the view class the layout
   * declares, because the generic lookup in bind assigns the found view to this type, and a
   * mismatch would fail with a ClassCastException there.
   */
  @NonNull
  public final SwitchCompat switchEnableDebug;

  @NonNull
  public final SwitchCompat switchForcePracticeResultOnline;

  @NonNull
  public final SwitchMaterial switchJpushMessage;

  @NonNull
  public final SwitchMaterial switchRtc;

  @NonNull
  public final SwitchMaterial switchRtcClassAudioType;

  @NonNull
  public final SwitchMaterial switchRtcClassPreCheck;

  @NonNull
  public final SwitchCompat switchUseApiTest;

  @NonNull
  public final SwitchCompat switchUseApiTestWeb;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvTemp;

  /**
   * An app-defined view type. bind requires it to be present, just like the platform views.
   */
  @NonNull
  public final UrlInputView urlInputView;

  /**
   * Private, so instances come only from bind, which has already rejected any null lookup. The
   * constructor makes no checks of its own and only copies references in parameter order.
   */
  private ActivityDebugBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout WebViewContainer, @NonNull TextView btKeyboard,
      @NonNull MaterialButton btStartRecord, @NonNull MaterialButton btStopRecord,
      @NonNull ConstraintLayout contentLayout, @NonNull EditText edtDomain,
      @NonNull EditText etBlueMangoServerUrl,
      @NonNull EditText etPracticeCountOfDay, @NonNull EditText etPracticeCountOfDevice,
      @NonNull LinearLayout flUrlContainer, @NonNull ImageView ivHint,
      @NonNull MaterialRadioButton radioAec0, @NonNull MaterialRadioButton radioAec100,
      @NonNull MaterialRadioButton radioAec30, @NonNull MaterialRadioButton radioAec60,
      @NonNull MaterialRadioButton radioAgc0, @NonNull MaterialRadioButton radioAgc100,
      @NonNull MaterialRadioButton radioAns0, @NonNull MaterialRadioButton radioAns100,
      @NonNull MaterialRadioButton radioAns40, @NonNull MaterialRadioButton radioAns60,
      @NonNull RadioGroup radioGroupAec, @NonNull RadioGroup radioGroupAgc,
      @NonNull RadioGroup radioGroupAns, @NonNull LinearLayout sectionCacheContent,
      @NonNull TextView sectionCacheTitle, @NonNull LinearLayout sectionDebugContent,
      @NonNull FrameLayout sectionDebugSwitch, @NonNull TextView sectionDebugTitle,
      @NonNull LinearLayout sectionJumpContent, @NonNull TextView sectionJumpTitle,
      @NonNull FrameLayout sectionSheetPractice, @NonNull TextView sectionSheetTitle,
      @NonNull LinearLayout sectionVideoContent, @NonNull TextView sectionVideoTitle,
      @NonNull Spinner spinner, @NonNull SwitchMaterial switchDokit,
      @NonNull SwitchCompat switchEnableDebug,
      @NonNull SwitchCompat switchForcePracticeResultOnline,
      @NonNull SwitchMaterial switchJpushMessage, @NonNull SwitchMaterial switchRtc,
      @NonNull SwitchMaterial switchRtcClassAudioType,
      @NonNull SwitchMaterial switchRtcClassPreCheck, @NonNull SwitchCompat switchUseApiTest,
      @NonNull SwitchCompat switchUseApiTestWeb, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvTemp, @NonNull UrlInputView urlInputView) {
    this.rootView = rootView;
    this.WebViewContainer = WebViewContainer;
    this.btKeyboard = btKeyboard;
    this.btStartRecord = btStartRecord;
    this.btStopRecord = btStopRecord;
    this.contentLayout = contentLayout;
    this.edtDomain = edtDomain;
    this.etBlueMangoServerUrl = etBlueMangoServerUrl;
    this.etPracticeCountOfDay = etPracticeCountOfDay;
    this.etPracticeCountOfDevice = etPracticeCountOfDevice;
    this.flUrlContainer = flUrlContainer;
    this.ivHint = ivHint;
    this.radioAec0 = radioAec0;
    this.radioAec100 = radioAec100;
    this.radioAec30 = radioAec30;
    this.radioAec60 = radioAec60;
    this.radioAgc0 = radioAgc0;
    this.radioAgc100 = radioAgc100;
    this.radioAns0 = radioAns0;
    this.radioAns100 = radioAns100;
    this.radioAns40 = radioAns40;
    this.radioAns60 = radioAns60;
    // Names change here: the parameter radioGroupAec goes into the field aecRadioGroup, and the
    // next two lines do the same for Agc and Ans.
    this.aecRadioGroup = radioGroupAec;
    this.agcRadioGroup = radioGroupAgc;
    this.ansRadioGroup = radioGroupAns;
    this.sectionCacheContent = sectionCacheContent;
    this.sectionCacheTitle = sectionCacheTitle;
    this.sectionDebugContent = sectionDebugContent;
    this.sectionDebugSwitch = sectionDebugSwitch;
    this.sectionDebugTitle = sectionDebugTitle;
    this.sectionJumpContent = sectionJumpContent;
    this.sectionJumpTitle = sectionJumpTitle;
    this.sectionSheetPractice = sectionSheetPractice;
    this.sectionSheetTitle = sectionSheetTitle;
    this.sectionVideoContent = sectionVideoContent;
    this.sectionVideoTitle = sectionVideoTitle;
    this.spinner = spinner;
    this.switchDokit = switchDokit;
    this.switchEnableDebug = switchEnableDebug;
    this.switchForcePracticeResultOnline = switchForcePracticeResultOnline;
    this.switchJpushMessage = switchJpushMessage;
    this.switchRtc = switchRtc;
    this.switchRtcClassAudioType = switchRtcClassAudioType;
    this.switchRtcClassPreCheck = switchRtcClassPreCheck;
    this.switchUseApiTest = switchUseApiTest;
    this.switchUseApiTestWeb = switchUseApiTestWeb;
    this.toolbar = toolbar;
    this.tvTemp = tvTemp;
    this.urlInputView = urlInputView;
  }

  /**
   * Returns the very view bind received, already cast to ConstraintLayout, not a copy or a newly
   * inflated view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates nothing: rootView must already hold the debug layout. Each step stores the resource
   * id in id before the lookup, so after a break id still names the view that failed. When several
   * views are missing, only the first one in this sequence is reported. A root that is not a
   * ConstraintLayout fails with a ClassCastException at the contentLayout step instead, provided
   * the four earlier lookups succeeded.
   */
  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    // Every break jumps past the return at the end of this block to the error path that follows
    // it. That return is the only normal way out.
    missingId: {
      // Example: if WebViewContainer is absent, id equals R.id.WebViewContainer when the break
      // happens, and the exception message ends with that id's full resource name.
      id = R.id.WebViewContainer;
      FrameLayout WebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (WebViewContainer == null) {
        break missingId;
      }

      id = R.id.bt_keyboard;
      TextView btKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (btKeyboard == null) {
        break missingId;
      }

      id = R.id.bt_start_record;
      MaterialButton btStartRecord = ViewBindings.findChildViewById(rootView, id);
      if (btStartRecord == null) {
        break missingId;
      }

      id = R.id.bt_stop_record;
      MaterialButton btStopRecord = ViewBindings.findChildViewById(rootView, id);
      if (btStopRecord == null) {
        break missingId;
      }

      // The root doubles as contentLayout, so there is no id to check and no break here. The cast
      // throws if the root is some other layout type.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.edt_domain;
      EditText edtDomain = ViewBindings.findChildViewById(rootView, id);
      if (edtDomain == null) {
        break missingId;
      }

      id = R.id.etBlueMangoServerUrl;
      EditText etBlueMangoServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (etBlueMangoServerUrl == null) {
        break missingId;
      }

      id = R.id.etPracticeCountOfDay;
      EditText etPracticeCountOfDay = ViewBindings.findChildViewById(rootView, id);
      if (etPracticeCountOfDay == null) {
        break missingId;
      }

      id = R.id.etPracticeCountOfDevice;
      EditText etPracticeCountOfDevice = ViewBindings.findChildViewById(rootView, id);
      if (etPracticeCountOfDevice == null) {
        break missingId;
      }

      id = R.id.flUrlContainer;
      LinearLayout flUrlContainer = ViewBindings.findChildViewById(rootView, id);
      if (flUrlContainer == null) {
        break missingId;
      }

      id = R.id.iv_hint;
      ImageView ivHint = ViewBindings.findChildViewById(rootView, id);
      if (ivHint == null) {
        break missingId;
      }

      id = R.id.radio_aec_0;
      MaterialRadioButton radioAec0 = ViewBindings.findChildViewById(rootView, id);
      if (radioAec0 == null) {
        break missingId;
      }

      id = R.id.radio_aec_100;
      MaterialRadioButton radioAec100 = ViewBindings.findChildViewById(rootView, id);
      if (radioAec100 == null) {
        break missingId;
      }

      id = R.id.radio_aec_30;
      MaterialRadioButton radioAec30 = ViewBindings.findChildViewById(rootView, id);
      if (radioAec30 == null) {
        break missingId;
      }

      id = R.id.radio_aec_60;
      MaterialRadioButton radioAec60 = ViewBindings.findChildViewById(rootView, id);
      if (radioAec60 == null) {
        break missingId;
      }

      id = R.id.radio_agc_0;
      MaterialRadioButton radioAgc0 = ViewBindings.findChildViewById(rootView, id);
      if (radioAgc0 == null) {
        break missingId;
      }

      id = R.id.radio_agc_100;
      MaterialRadioButton radioAgc100 = ViewBindings.findChildViewById(rootView, id);
      if (radioAgc100 == null) {
        break missingId;
      }

      id = R.id.radio_ans_0;
      MaterialRadioButton radioAns0 = ViewBindings.findChildViewById(rootView, id);
      if (radioAns0 == null) {
        break missingId;
      }

      id = R.id.radio_ans_100;
      MaterialRadioButton radioAns100 = ViewBindings.findChildViewById(rootView, id);
      if (radioAns100 == null) {
        break missingId;
      }

      id = R.id.radio_ans_40;
      MaterialRadioButton radioAns40 = ViewBindings.findChildViewById(rootView, id);
      if (radioAns40 == null) {
        break missingId;
      }

      id = R.id.radio_ans_60;
      MaterialRadioButton radioAns60 = ViewBindings.findChildViewById(rootView, id);
      if (radioAns60 == null) {
        break missingId;
      }

      // The groups are looked up after all their buttons. This order only decides which missing id
      // gets reported first.
      id = R.id.radio_group_aec;
      RadioGroup radioGroupAec = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupAec == null) {
        break missingId;
      }

      id = R.id.radio_group_agc;
      RadioGroup radioGroupAgc = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupAgc == null) {
        break missingId;
      }

      id = R.id.radio_group_ans;
      RadioGroup radioGroupAns = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupAns == null) {
        break missingId;
      }

      id = R.id.section_cache_content;
      LinearLayout sectionCacheContent = ViewBindings.findChildViewById(rootView, id);
      if (sectionCacheContent == null) {
        break missingId;
      }

      id = R.id.section_cache_title;
      TextView sectionCacheTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionCacheTitle == null) {
        break missingId;
      }

      id = R.id.section_debug_content;
      LinearLayout sectionDebugContent = ViewBindings.findChildViewById(rootView, id);
      if (sectionDebugContent == null) {
        break missingId;
      }

      id = R.id.section_debug_switch;
      FrameLayout sectionDebugSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sectionDebugSwitch == null) {
        break missingId;
      }

      id = R.id.section_debug_title;
      TextView sectionDebugTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionDebugTitle == null) {
        break missingId;
      }

      id = R.id.section_jump_content;
      LinearLayout sectionJumpContent = ViewBindings.findChildViewById(rootView, id);
      if (sectionJumpContent == null) {
        break missingId;
      }

      id = R.id.section_jump_title;
      TextView sectionJumpTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionJumpTitle == null) {
        break missingId;
      }

      id = R.id.section_sheet_practice;
      FrameLayout sectionSheetPractice = ViewBindings.findChildViewById(rootView, id);
      if (sectionSheetPractice == null) {
        break missingId;
      }

      id = R.id.section_sheet_title;
      TextView sectionSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionSheetTitle == null) {
        break missingId;
      }

      id = R.id.section_video_content;
      LinearLayout sectionVideoContent = ViewBindings.findChildViewById(rootView, id);
      if (sectionVideoContent == null) {
        break missingId;
      }

      id = R.id.section_video_title;
      TextView sectionVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionVideoTitle == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.switch_dokit;
      SwitchMaterial switchDokit = ViewBindings.findChildViewById(rootView, id);
      if (switchDokit == null) {
        break missingId;
      }

      id = R.id.switchEnableDebug;
      SwitchCompat switchEnableDebug = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableDebug == null) {
        break missingId;
      }

      id = R.id.switch_force_practice_result_online;
      SwitchCompat switchForcePracticeResultOnline = ViewBindings.findChildViewById(rootView, id);
      if (switchForcePracticeResultOnline == null) {
        break missingId;
      }

      id = R.id.switch_jpush_message;
      SwitchMaterial switchJpushMessage = ViewBindings.findChildViewById(rootView, id);
      if (switchJpushMessage == null) {
        break missingId;
      }

      id = R.id.switch_rtc;
      SwitchMaterial switchRtc = ViewBindings.findChildViewById(rootView, id);
      if (switchRtc == null) {
        break missingId;
      }

      id = R.id.switch_rtc_class_audio_type;
      SwitchMaterial switchRtcClassAudioType = ViewBindings.findChildViewById(rootView, id);
      if (switchRtcClassAudioType == null) {
        break missingId;
      }

      id = R.id.switch_rtc_class_pre_check;
      SwitchMaterial switchRtcClassPreCheck = ViewBindings.findChildViewById(rootView, id);
      if (switchRtcClassPreCheck == null) {
        break missingId;
      }

      id = R.id.switchUseApiTest;
      SwitchCompat switchUseApiTest = ViewBindings.findChildViewById(rootView, id);
      if (switchUseApiTest == null) {
        break missingId;
      }

      id = R.id.switchUseApiTestWeb;
      SwitchCompat switchUseApiTestWeb = ViewBindings.findChildViewById(rootView, id);
      if (switchUseApiTestWeb == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_temp;
      TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvTemp == null) {
        break missingId;
      }

      id = R.id.url_input_view;
      UrlInputView urlInputView = ViewBindings.findChildViewById(rootView, id);
      if (urlInputView == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. The argument order must match the
      // constructor's parameter order exactly, because many neighbours share a type and a swap
      // would still compile.
      return new ActivityDebugBinding((ConstraintLayout) rootView, WebViewContainer, btKeyboard,
          btStartRecord, btStopRecord, contentLayout, edtDomain, etBlueMangoServerUrl,
          etPracticeCountOfDay, etPracticeCountOfDevice, flUrlContainer, ivHint, radioAec0,
          radioAec100, radioAec30,
          radioAec60, radioAgc0, radioAgc100, radioAns0, radioAns100, radioAns40, radioAns60,
          radioGroupAec, radioGroupAgc, radioGroupAns, sectionCacheContent, sectionCacheTitle,
          sectionDebugContent, sectionDebugSwitch, sectionDebugTitle, sectionJumpContent,
          sectionJumpTitle, sectionSheetPractice, sectionSheetTitle, sectionVideoContent,
          sectionVideoTitle, spinner, switchDokit, switchEnableDebug, switchForcePracticeResultOnline,
          switchJpushMessage, switchRtc, switchRtcClassAudioType, switchRtcClassPreCheck,
          switchUseApiTest, switchUseApiTestWeb, toolbar, tvTemp, urlInputView);
    }
    // Reached only through a break, with id holding the first id that was not found.
    // getResourceName expands it into the package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is built in this case, so there is never a partially filled object left for
    // callers to use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

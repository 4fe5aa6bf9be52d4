/*
 * Gives typed access to the views of the fragment_me layout, whose root is a ScrollView. inflate
 * builds the view tree and hands it to bind, which looks up each required child by ID in a fixed
 * order and wraps four included sub-layouts in their own binding classes. It then passes
 * everything to the private constructor. The first required view that cannot be found stops the
 * lookup with a NullPointerException naming that ID; only the content container may be absent.
 * Every field is final, so the binding stays tied to the one view tree it was created from.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot(), while the public
 * final fields give direct, cast-free access to each bound view.
 */
public final class FragmentMeBinding implements ViewBinding {
    /**
     * Always the same object as scrollView, because bind passes the cast root for both; getRoot
     * returns it.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * bind requires both barriers to be present, so removing either from the layout makes binding
     * fail even though they are ConstraintLayout helpers rather than visible content.
     */
    @NonNull
    public final Barrier barrierAccountBottom;

    @NonNull
    public final Barrier barrierEntryBottom;

    /**
     * Typed as plain View, so any view class carrying this ID satisfies the lookup; the other
     * divider fields and viewSubjectInfoRedPoint work the same way.
     */
    @NonNull
    public final View dividerSubjectInfo;

    @NonNull
    public final View dividerSubscriptionManagement;

    @NonNull
    public final View dividerTeacherTrial;

    @NonNull
    public final ConstraintLayout flAccountInfo;

    @NonNull
    public final ImageView ivSubjectInfoIcon;

    /**
     * Result of LayoutMeAssetStudentBinding.bind on the view found under
     * R.id.layout_asset_student; the teacher and VIP fields below are built the same way from
     * their own IDs.
     */
    @NonNull
    public final LayoutMeAssetStudentBinding layoutAssetStudent;

    @NonNull
    public final LayoutMeAssetTeacherBinding layoutAssetTeacher;

    @NonNull
    public final LayoutMeVipBluemangoBinding layoutVipBluemango;

    @NonNull
    public final LinearLayout llSettingCard;

    @NonNull
    public final LinearLayout llStudentDiaryCard;

    @NonNull
    public final LinearLayout llTeacherEntryCard;

    // Optional: not every layout variant contains this container
    @Nullable
    public final ConstraintLayout contentContainer;

    /**
     * Built by LayoutMeHeaderNormalBinding.bind from the view with ID R.id.normalHeader, received
     * through the constructor parameter named header.
     */
    @NonNull
    public final LayoutMeHeaderNormalBinding normalHeader;

    @NonNull
    public final ImageButton qrLoginScan;

    @NonNull
    public final RelativeLayout rlSubscriptionManagement;

    @NonNull
    public final RelativeLayout rlTeacherTrial;

    /**
     * Holds the root ScrollView itself, not a child, so scrolling calls on it and on getRoot() act
     * on the same view.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView tvFeedback;

    @NonNull
    public final TextView tvJoin;

    @NonNull
    public final TextView tvPaymentAccount;

    @NonNull
    public final TextView tvSettings;

    @NonNull
    public final TextView tvStudentDiary;

    @NonNull
    public final TextView tvStudentOrders;

    @NonNull
    public final TextView tvStudentSubscriptions;

    /**
     * Typed ConstraintLayout although its name starts with tv, so TextView methods such as setText
     * are not available on it.
     */
    @NonNull
    public final ConstraintLayout tvSubjectInfo;

    @NonNull
    public final TextView tvSubjectInfoLabel;

    @NonNull
    public final TextView tvSubscriptionManagement;

    @NonNull
    public final TextView tvTeacherTrial;

    @NonNull
    public final TextView tvTeacherTrialSummary;

    @NonNull
    public final View viewSubjectInfoRedPoint;

    /**
     * Private, so bind is the only way to create an instance; it stores each argument unchecked
     * and relies on bind having rejected nulls for every required view, while contentContainer may
     * arrive null.
     */
    private FragmentMeBinding(@NonNull ScrollView rootView,
                              @NonNull Barrier barrierAccountBottom,
                              @NonNull Barrier barrierEntryBottom,
                              @NonNull View dividerSubjectInfo,
                              @NonNull View dividerSubscriptionManagement,
                              @NonNull View dividerTeacherTrial,
                              @NonNull ConstraintLayout flAccountInfo,
                              @NonNull ImageView ivSubjectInfoIcon,
                              @NonNull LayoutMeAssetStudentBinding assetStudent,
                              @NonNull LayoutMeAssetTeacherBinding assetTeacher,
                              @NonNull LayoutMeVipBluemangoBinding vipBluemango,
                              @NonNull LinearLayout llSettingCard,
                              @NonNull LinearLayout llStudentDiaryCard,
                              @NonNull LinearLayout llTeacherEntryCard,
                              @Nullable ConstraintLayout contentContainer,
                              @NonNull LayoutMeHeaderNormalBinding header,
                              @NonNull ImageButton qrLoginScan,
                              @NonNull RelativeLayout rlSubscriptionManagement,
                              @NonNull RelativeLayout rlTeacherTrial,
                              @NonNull ScrollView scrollView,
                              @NonNull TextView tvFeedback,
                              @NonNull TextView tvJoin,
                              @NonNull TextView tvPaymentAccount,
                              @NonNull TextView tvSettings,
                              @NonNull TextView tvStudentDiary,
                              @NonNull TextView tvStudentOrders,
                              @NonNull TextView tvStudentSubscriptions,
                              @NonNull ConstraintLayout tvSubjectInfo,
                              @NonNull TextView tvSubjectInfoLabel,
                              @NonNull TextView tvSubscriptionManagement,
                              @NonNull TextView tvTeacherTrial,
                              @NonNull TextView tvTeacherTrialSummary,
                              @NonNull View viewSubjectInfoRedPoint) {
        this.rootView = rootView;
        this.barrierAccountBottom = barrierAccountBottom;
        this.barrierEntryBottom = barrierEntryBottom;
        this.dividerSubjectInfo = dividerSubjectInfo;
        this.dividerSubscriptionManagement = dividerSubscriptionManagement;
        this.dividerTeacherTrial = dividerTeacherTrial;
        this.flAccountInfo = flAccountInfo;
        this.ivSubjectInfoIcon = ivSubjectInfoIcon;
        this.layoutAssetStudent = assetStudent;
        this.layoutAssetTeacher = assetTeacher;
        this.layoutVipBluemango = vipBluemango;
        this.llSettingCard = llSettingCard;
        this.llStudentDiaryCard = llStudentDiaryCard;
        this.llTeacherEntryCard = llTeacherEntryCard;
        this.contentContainer = contentContainer;
        this.normalHeader = header;
        this.qrLoginScan = qrLoginScan;
        this.rlSubscriptionManagement = rlSubscriptionManagement;
        this.rlTeacherTrial = rlTeacherTrial;
        this.scrollView = scrollView;
        this.tvFeedback = tvFeedback;
        this.tvJoin = tvJoin;
        this.tvPaymentAccount = tvPaymentAccount;
        this.tvSettings = tvSettings;
        this.tvStudentDiary = tvStudentDiary;
        this.tvStudentOrders = tvStudentOrders;
        this.tvStudentSubscriptions = tvStudentSubscriptions;
        this.tvSubjectInfo = tvSubjectInfo;
        this.tvSubjectInfoLabel = tvSubjectInfoLabel;
        this.tvSubscriptionManagement = tvSubscriptionManagement;
        this.tvTeacherTrial = tvTeacherTrial;
        this.tvTeacherTrialSummary = tvTeacherTrialSummary;
        this.viewSubjectInfoRedPoint = viewSubjectInfoRedPoint;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the ScrollView the binding was built on; nothing is looked up again.
        return rootView;
    }

    @NonNull
    public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false, so a non-null parent only supplies layout parameters;
        // attaching is done separately below, before bind runs.
        View rootView = inflater.inflate(R.layout.fragment_me, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; with a null parent this
            // call throws a NullPointerException before any binding is made.
            parent.addView(rootView);
        }
        // Binds whether or not the view was attached, so the returned binding's getRoot() is the
        // freshly inflated ScrollView in both cases.
        return bind(rootView);
    }

    @NonNull
    public static FragmentMeBinding bind(@NonNull View rootView) {
        // Holds the ID most recently looked up; when a lookup fails, the code after the block
        // turns this value into the resource name in the error message.
        int id;
        // Labeled block: each break on a missing view jumps past the return to the throw below, so
        // the first absent view in this order is the one reported and later ones are never looked
        // up.
        missingId: {
            id = R.id.barrier_account_bottom;
            // ViewBindings.findChildViewById searches only the views beneath rootView, not
            // rootView itself, and the result is cast to the declared type, so a view with the
            // right ID but another class fails with ClassCastException rather than null.
            Barrier barrierAccountBottom = ViewBindings.findChildViewById(rootView, id);
            if (barrierAccountBottom == null) {
                break missingId;
            }

            id = R.id.barrier_entry_bottom;
            Barrier barrierEntryBottom = ViewBindings.findChildViewById(rootView, id);
            if (barrierEntryBottom == null) {
                break missingId;
            }

            id = R.id.divider_subject_info;
            View dividerSubjectInfo = ViewBindings.findChildViewById(rootView, id);
            if (dividerSubjectInfo == null) {
                break missingId;
            }

            id = R.id.divider_subscription_management;
            View dividerSubscriptionManagement = ViewBindings.findChildViewById(rootView, id);
            if (dividerSubscriptionManagement == null) {
                break missingId;
            }

            id = R.id.divider_teacher_trial;
            View dividerTeacherTrial = ViewBindings.findChildViewById(rootView, id);
            if (dividerTeacherTrial == null) {
                break missingId;
            }

            id = R.id.fl_account_info;
            ConstraintLayout flAccountInfo = ViewBindings.findChildViewById(rootView, id);
            if (flAccountInfo == null) {
                break missingId;
            }

            id = R.id.iv_subject_info_icon;
            ImageView ivSubjectInfoIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivSubjectInfoIcon == null) {
                break missingId;
            }

            id = R.id.layout_asset_student;
            // Looked up as a plain View because it is the include's root; typed access to its
            // contents comes through the nested binding built next.
            View assetStudentView = ViewBindings.findChildViewById(rootView, id);
            if (assetStudentView == null) {
                break missingId;
            }
            // If this nested bind throws, the exception leaves this method directly and bypasses
            // the error path below, so the message then comes from the nested binding.
            LayoutMeAssetStudentBinding assetStudent = LayoutMeAssetStudentBinding.bind(assetStudentView);

            id = R.id.layout_asset_teacher;
            View assetTeacherView = ViewBindings.findChildViewById(rootView, id);
            if (assetTeacherView == null) {
                break missingId;
            }
            LayoutMeAssetTeacherBinding assetTeacher = LayoutMeAssetTeacherBinding.bind(assetTeacherView);

            id = R.id.layout_vip_bluemango;
            View vipBluemangoView = ViewBindings.findChildViewById(rootView, id);
            if (vipBluemangoView == null) {
                break missingId;
            }
            LayoutMeVipBluemangoBinding vipBluemango = LayoutMeVipBluemangoBinding.bind(vipBluemangoView);

            id = R.id.ll_setting_card;
            LinearLayout llSettingCard = ViewBindings.findChildViewById(rootView, id);
            if (llSettingCard == null) {
                break missingId;
            }

            id = R.id.ll_student_diary_card;
            LinearLayout llStudentDiaryCard = ViewBindings.findChildViewById(rootView, id);
            if (llStudentDiaryCard == null) {
                break missingId;
            }

            id = R.id.ll_teacher_entry_card;
            LinearLayout llTeacherEntryCard = ViewBindings.findChildViewById(rootView, id);
            if (llTeacherEntryCard == null) {
                break missingId;
            }

            // The only lookup that neither sets id nor breaks: a layout without
            // R.id.me_content_container still binds, and the field is then null, so callers must
            // check it.
            ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, R.id.me_content_container);

            id = R.id.normalHeader;
            View normalHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (normalHeaderView == null) {
                break missingId;
            }
            LayoutMeHeaderNormalBinding header = LayoutMeHeaderNormalBinding.bind(normalHeaderView);

            id = R.id.qr_login_scan;
            ImageButton qrLoginScan = ViewBindings.findChildViewById(rootView, id);
            if (qrLoginScan == null) {
                break missingId;
            }

            id = R.id.rl_subscription_management;
            RelativeLayout rlSubscriptionManagement = ViewBindings.findChildViewById(rootView, id);
            if (rlSubscriptionManagement == null) {
                break missingId;
            }

            id = R.id.rl_teacher_trial;
            RelativeLayout rlTeacherTrial = ViewBindings.findChildViewById(rootView, id);
            if (rlTeacherTrial == null) {
                break missingId;
            }

            // Casts the root, so bind throws ClassCastException if handed a view other than a
            // ScrollView. A root that is not a ViewGroup never reaches this cast, since the first
            // lookup already returns null and reports barrier_account_bottom.
            ScrollView rootScrollView = (ScrollView) rootView;

            id = R.id.tvFeedback;
            TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
            if (tvFeedback == null) {
                break missingId;
            }

            id = R.id.tv_join;
            TextView tvJoin = ViewBindings.findChildViewById(rootView, id);
            if (tvJoin == null) {
                break missingId;
            }

            id = R.id.tv_payment_account;
            TextView tvPaymentAccount = ViewBindings.findChildViewById(rootView, id);
            if (tvPaymentAccount == null) {
                break missingId;
            }

            id = R.id.tvSettings;
            TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
            if (tvSettings == null) {
                break missingId;
            }

            id = R.id.tv_student_diary;
            TextView tvStudentDiary = ViewBindings.findChildViewById(rootView, id);
            if (tvStudentDiary == null) {
                break missingId;
            }

            id = R.id.tv_student_orders;
            TextView tvStudentOrders = ViewBindings.findChildViewById(rootView, id);
            if (tvStudentOrders == null) {
                break missingId;
            }

            id = R.id.tv_student_subscriptions;
            TextView tvStudentSubscriptions = ViewBindings.findChildViewById(rootView, id);
            if (tvStudentSubscriptions == null) {
                break missingId;
            }

            id = R.id.tv_subject_info;
            // Declared ConstraintLayout to match the field, so a TextView carrying this ID would
            // fail the cast.
            ConstraintLayout tvSubjectInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvSubjectInfo == null) {
                break missingId;
            }

            id = R.id.tv_subject_info_label;
            TextView tvSubjectInfoLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvSubjectInfoLabel == null) {
                break missingId;
            }

            id = R.id.tv_subscription_management;
            TextView tvSubscriptionManagement = ViewBindings.findChildViewById(rootView, id);
            if (tvSubscriptionManagement == null) {
                break missingId;
            }

            id = R.id.tv_teacher_trial;
            TextView tvTeacherTrial = ViewBindings.findChildViewById(rootView, id);
            if (tvTeacherTrial == null) {
                break missingId;
            }

            id = R.id.tv_teacher_trial_summary;
            TextView tvTeacherTrialSummary = ViewBindings.findChildViewById(rootView, id);
            if (tvTeacherTrialSummary == null) {
                break missingId;
            }

            id = R.id.view_subject_info_red_point;
            View viewSubjectInfoRedPoint = ViewBindings.findChildViewById(rootView, id);
            if (viewSubjectInfoRedPoint == null) {
                break missingId;
            }

            // Passes rootScrollView twice, once as the private root and once as the public
            // scrollView field; the argument order must match the constructor's parameter order
            // exactly, since many neighbours share a type and a swap would still compile.
            return new FragmentMeBinding(rootScrollView, barrierAccountBottom, barrierEntryBottom,
                    dividerSubjectInfo, dividerSubscriptionManagement, dividerTeacherTrial, flAccountInfo,
                    ivSubjectInfoIcon, assetStudent, assetTeacher, vipBluemango, llSettingCard,
                    llStudentDiaryCard, llTeacherEntryCard, contentContainer, header, qrLoginScan,
                    rlSubscriptionManagement, rlTeacherTrial, rootScrollView, tvFeedback, tvJoin,
                    tvPaymentAccount, tvSettings, tvStudentDiary, tvStudentOrders, tvStudentSubscriptions,
                    tvSubjectInfo, tvSubjectInfoLabel, tvSubscriptionManagement, tvTeacherTrial,
                    tvTeacherTrialSummary, viewSubjectInfoRedPoint);
        }
        // Reached only through a break. Example: if every view through ll_teacher_entry_card is
        // found but normalHeader is missing, id holds R.id.normalHeader and getResourceName yields
        // the package-qualified name, in the form package:id/normalHeader, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view raises NullPointerException instead of returning null, keeping the
        // @NonNull contract on bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

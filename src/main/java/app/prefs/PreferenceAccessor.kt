package app.prefs

/**
 * 偏好设置访问接口：提供类型安全的偏好设置读写方法
 */
interface PreferenceAccessor {
    /** 是否开启通知权限提醒（默认 false） */
    var isNotificationAlert: Boolean

    /** 通知权限引导阶段标记（通用偏好，非用户级） */
    var notificationPermissionGuideStage: Int

    /** 左滑展示计数（默认 -1） */
    var leftSlideCount: Int

    /** 学员问卷 pending 数据（commonPrefs，非用户级） */
    var studentQuestionnairePending: String?

    /** 隐私协议弹窗展示标记（用户级，默认 false） */
    var isPrivacyDialogShown: Boolean

    /** API 是否需要验证（默认 false） */
    var isApiNeedVerify: Boolean
}
